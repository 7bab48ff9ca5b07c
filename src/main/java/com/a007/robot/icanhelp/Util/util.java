package com.a007.robot.icanhelp.Util;

/**
 * 评论等处使用的时间工具
 */
public class util {

    /**
     * @return 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        return DateUtil.getDate();
    }
}
