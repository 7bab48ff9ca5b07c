/*
 * 代替 AndroidBucket 库的 com.wangjie.androidbucket.services.network.http.ABHttpUtil（注册库中没有）：
 * 应用只用到它的日志标签 TAG。
 */
package com.wangjie.androidbucket.services.network.http;

public class ABHttpUtil {
    public static final String TAG = ABHttpUtil.class.getSimpleName();
}
