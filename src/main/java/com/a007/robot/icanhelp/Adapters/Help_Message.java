/*
 * Plain holder for one help request as shown in a list row: author image address, name, time,
 * title and detail text. The constructor leaves the id at 0 until setId is called.
 */
package com.a007.robot.icanhelp.Adapters;

/**
 * 一条求助信息
 */
public class Help_Message {
    private int id;
    private String head_image;
    private String name;
    private String time;
    private String title;
    private String detail;

    public Help_Message(String head_image, String name, String time, String title, String detail) {
        this.head_image = head_image;
        this.name = name;
        this.time = time;
        this.title = title;
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The lower-case getter names are called exactly as written by the list adapter.
     */
    public String gethead_image() {
        return head_image;
    }

    public String getname() {
        return name;
    }

    public String gettime() {
        return time;
    }

    public String gettitle() {
        return title;
    }

    public String getdetail() {
        return detail;
    }
}
