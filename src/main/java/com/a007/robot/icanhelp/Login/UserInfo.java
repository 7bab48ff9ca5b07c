/*
 * Mutable bean for a user account: identity, contact, login, profile and score fields, each with a
 * plain getter and setter and no checks. A login reply carries one as its user, while registration
 * may leave fields unset, so any field can still be at its default: null for strings, 0 for ints
 * and the zero char for gender.
 */
package com.a007.robot.icanhelp.Login;

import java.io.Serializable;

/**
 * 用户信息（登录返回的 user，注册时逐步填写）
 */
public class UserInfo implements Serializable {
    private int id;
    private String idNum;
    private String realName;
    private String jobNum;
    private String phoneNum;
    private String password;
    /**
     * A char, not a String; when unset it holds the zero char rather than a letter.
     */
    private char gender;
    private String sortkey;
    private String city;
    private String school;
    private String faceImage;
    /**
     * Both scores are plain ints with no range check here, and read 0 when unset.
     */
    private int rankScore;
    private int creditScore;
    /**
     * The creation time is kept as a string, not parsed into a date type.
     */
    private String createTime;
    private String nickName;
    private String job;
    private String sign;

    /**
     * The id reads 0 until it is set or filled from a login reply.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public char getGender() {
        return gender;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public String getSortkey() {
        return sortkey;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public int getRankScore() {
        return rankScore;
    }

    public void setRankScore(int rankScore) {
        this.rankScore = rankScore;
    }

    public int getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
