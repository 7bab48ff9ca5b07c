/*
 * Read-only shape of the login reply: a status code, the user, the lists of followed and following
 * ids and a sign-in status. It has only getters; the login screen treats status 1 as success and
 * any other status as bad credentials.
 */
package com.a007.robot.icanhelp.Login;

import java.util.List;

/**
 * 登录接口返回的数据
 */
public class JsonBean {
    private int status;
    private UserInfo user;
    private List<Attention> attention;
    private List<Follower> follower;
    private int signinStatus;

    public int getStatus() {
        return status;
    }

    public UserInfo getUser() {
        return user;
    }

    public List<Attention> getAttention() {
        return attention;
    }

    public List<Follower> getFollower() {
        return follower;
    }

    public int getSigninStatus() {
        return signinStatus;
    }

    /** 我关注的人 */
    public static class Attention {
        private int attention_id;

        public int getAttention_id() {
            return attention_id;
        }
    }

    /** 关注我的人 */
    public static class Follower {
        private int user_id;

        public int getUser_id() {
            return user_id;
        }
    }
}
