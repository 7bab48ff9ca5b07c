/*
 * Holds one asked-question record as built by getAsked; its values are set only in the
 * constructor. It implements Serializable.
 */
package com.a007.robot.icanhelp.profileActivity.AskQuestionHistory;

import java.io.Serializable;

public class AskedQuestion implements Serializable {

    private int ask_id;
    private int user_id;
    private String ask_detail;
    private int is_solved;
    private  int answer_id;

    /**
     * Note the argument order: is_solved comes before ask_detail, unlike the field order.
     */
    public AskedQuestion(int ask_id, int user_id, int is_solved, String ask_detail, int answer_id) {

        this.ask_id = ask_id;
        this.user_id = user_id;
        this.ask_detail = ask_detail;
        this.is_solved = is_solved;
        this.answer_id = answer_id;
    }

    public int getUserID() {

        return user_id;
    }

    public int getAskID() {

        return ask_id;
    }

    public String getAskedDetail() {

        return ask_detail;
    }

    public int getIsSolved() {

        return is_solved;
    }

    /**
     * 0 means no answer, as set by getAsked when the server sends "null". Any value of 1 or more
     * opens the recommender page.
     */
    public int getAnswerID()
    {
        return answer_id;
    }


    @Override
    public String toString() {
        return "AskedQuestion{" +
                "ask_id=" + ask_id +
                ", user_id=" + user_id +
                ", is_solved=" + is_solved +
                ", ask_detail='" + ask_detail + '\'' +
                ", answer_id='" + answer_id + '\'' +
                '}';
    }
}
