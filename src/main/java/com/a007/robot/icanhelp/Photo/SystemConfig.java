/*
 * Keeps the screen width in pixels; getWidth returns 0 until init has been called.
 */
package com.a007.robot.icanhelp.Photo;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数，应用启动时初始化
 */
public class SystemConfig {
    private static int width;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
    }

    /**
     * @return 屏幕宽度（像素）
     */
    public static int getWidth() {
        return width;
    }
}
