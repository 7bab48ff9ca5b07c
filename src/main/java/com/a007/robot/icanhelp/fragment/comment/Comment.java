/*
 * Immutable holder for one comment's text, update time and author id, all set only through the
 * constructor.
 */
package com.a007.robot.icanhelp.fragment.comment;

/**
 * 一条评论
 */
public class Comment {
    private String message;
    private String updateTime;
    private String userId;

    public Comment(String message, String updateTime, String userId) {
        this.message = message;
        this.updateTime = updateTime;
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }
}
