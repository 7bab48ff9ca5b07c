/*
 * Holds one community post together with its author, and is Serializable so a whole post can be
 * put in an Intent extra. The name, face image and user id getters all read through the wrapped
 * UserInfo, so they need a non-null author. The image getter turns the single stored url field
 * into a list.
 */
package com.a007.robot.icanhelp.Adapters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态（type：0 视频，1 文字，2 图片）
 */
public class FriendCommunity implements Serializable {
    private int message_id;
    private String message_url;
    private String message_text;
    private String update_time;
    private int type;
    private UserInfo userInfo;

    public FriendCommunity(int message_id, String message_url, String message_text, String update_time,
                           int type, UserInfo userInfo) {
        this.message_id = message_id;
        this.message_url = message_url;
        this.message_text = message_text;
        this.update_time = update_time;
        this.type = type;
        this.userInfo = userInfo;
    }

    public int getMessage_id() {
        return message_id;
    }

    public String getMessage_url() {
        return message_url;
    }

    public String getMessage_text() {
        return message_text;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getFriend_type() {
        return type;
    }

    /**
     * Delegates to the author object, so this, the other author getters and toString all throw
     * NullPointerException if the post was built with a null UserInfo.
     */
    public int getUserId() {
        return userInfo.getId();
    }

    public String getFriend_name() {
        return userInfo.getRealName();
    }

    public String getFriend_image() {
        return userInfo.getFaceImage();
    }

    /**
     * 图片动态的多张图片地址以逗号分隔
     */
    public List<String> getImageDatas() {
        List<String> urls = new ArrayList<>();
        if (message_url != null) {
            // Splits on commas, trims each piece and drops blank ones; for example "a.jpg, ,b.jpg"
            // gives [a.jpg, b.jpg], and a null or empty url gives an empty list.
            for (String url : message_url.split(",")) {
                if (url.trim().length() > 0) {
                    urls.add(url.trim());
                }
            }
        }
        return urls;
    }

    @Override
    public String toString() {
        return "FriendCommunity{message_id=" + message_id + ", message_url='" + message_url
                + "', message_text='" + message_text + "', update_time='" + update_time
                + "', type=" + type + ", user=" + getFriend_name() + "}";
    }
}
