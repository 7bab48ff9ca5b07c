/*
 * Mutable bean for one phone contact: display name, number, optional photo bitmap, contact and
 * photo ids, and an int type code, with accessors only and no checks.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.graphics.Bitmap;

/**
 * 手机联系人（type：3 已关注，2 已注册，1 未注册）
 */
public class PhoneUser {
    private String name;
    private String phoneNum;
    private Bitmap photo;
    /**
     * These ids are boxed Long values, so they are null rather than 0 until set.
     */
    private Long contactid;
    private Long photoid;
    /**
     * An int field, so it reads 0 until set, which is outside the codes 1 to 3.
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Long getContactid() {
        return contactid;
    }

    public void setContactid(Long contactid) {
        this.contactid = contactid;
    }

    public Long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(Long photoid) {
        this.photoid = photoid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
