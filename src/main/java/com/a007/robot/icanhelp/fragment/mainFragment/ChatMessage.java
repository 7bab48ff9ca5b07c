/*
 * Plain serializable bean for one chat entry, with getters and setters only and no checks.
 * SharedpreferencesUtil stores and reads it with Gson, which uses field names as JSON keys by
 * default. Renaming a field therefore means saved histories lose that value when they are read
 * back.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import java.io.Serializable;

/**
 * 聊天消息（msgType 0 发送，1 接收，2 推荐动态）
 */
public class ChatMessage implements Serializable {
    private String date;
    private String name;
    private String faceImage;
    /**
     * Defaults to 0 when it is never set or is absent from the stored JSON.
     */
    private int msgType;
    private String msgText;
    private String community;
    private String question;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
