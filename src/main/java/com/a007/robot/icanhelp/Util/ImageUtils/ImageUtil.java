package com.a007.robot.icanhelp.Util.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 旋转图片
     *
     * @param b            原图
     * @param rotateDegree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
    }
}
