/*
 * 代替极光推送（JPush）客户端 cn.jpush.android.api.JPushInterface：推送服务不在本机。
 * 只有应用用到的广播动作、附加字段名和 setTags；setTags 记下当前标签，供测试读取。
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Set<String> tags = Collections.emptySet();

    /** 设置本机的标签（替换原有标签）；callback 在此不回调 */
    public static synchronized void setTags(Context context, Set<String> newTags, Object callback) {
        // Only this static copy changes, unlike JPush, which registers the tags with its push
        // service for tag-targeted pushes.
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
    }

    /** 当前标签 */
    public static synchronized Set<String> getTags() {
        return tags;
    }
}
