/*
 * Holds an int image id and a text, set once in the constructor and read only through getters.
 */
package com.a007.robot.icanhelp.Adapters;

public class Help_item {

    private int help_imageid;
    private String help_text;

    public Help_item(int help_imageid,String help_text){
        this.help_imageid=help_imageid;
        this.help_text=help_text;
    }

    public int getHelp_imageid() {
        return help_imageid;
    }

    public String getHelp_text() {
        return help_text;
    }
}
