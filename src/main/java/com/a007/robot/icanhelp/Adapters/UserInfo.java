/*
 * Immutable author record for a community post, read through FriendCommunity's author getters; it
 * is Serializable because posts carrying it are put in Intent extras.
 */
package com.a007.robot.icanhelp.Adapters;

import java.io.Serializable;

/**
 * 动态作者
 */
public class UserInfo implements Serializable {
    private int id;
    private String realName;
    private String faceImage;

    public UserInfo(int id, String realName, String faceImage) {
        this.id = id;
        this.realName = realName;
        this.faceImage = faceImage;
    }

    public int getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getFaceImage() {
        return faceImage;
    }
}
