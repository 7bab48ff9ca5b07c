/*
 * Shows and saves the signed-in user's avatar, keyed by the phoneNum stored in the user
 * preferences. loadUserImage first decodes <external
 * storage>/com.a007.robot.icanhelp/pictures/<phoneNum>.jpg. Only when that yields nothing does it
 * pass the same file name to ImgLoaderSave, which loads from the cache or the server.
 * saveUserImage writes the file that loadUserImage tries first.
 */
package com.a007.robot.icanhelp.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户头像：优先显示本地保存的头像，没有时从服务器加载
 */
public class UserImageUtil {

    private String pathSdcard = Environment.getExternalStorageDirectory() + "/com.a007.robot.icanhelp/pictures/";
    private String phoneNum;

    public UserImageUtil(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Read once in the constructor, so an instance keeps the number that was stored when it
        // was created; with no stored number the value is an empty string.
        phoneNum = sp.getString("phoneNum", "");
    }

    /**
     * 显示当前用户的头像
     */
    public void loadUserImage(ImageView imageView) {
        File file = new File(pathSdcard + phoneNum + ".jpg");
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            // Clearing the tag makes a still-running ImgLoaderSave task for this view fail its tag
            // check, so it cannot replace the local image.
            imageView.setTag(null);
            imageView.setImageBitmap(bitmap);
        } else {
            new ImgLoaderSave().showImgByAsync(imageView, phoneNum + ".jpg");
        }
    }

    /**
     * 把新头像保存到本地 <sd卡>/com.a007.robot.icanhelp/pictures/<手机号>.jpg
     */
    public void saveUserImage(Bitmap bitmap) {
        File dir = new File(pathSdcard);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(new File(dir, phoneNum + ".jpg")));
            // Quality 100 is the highest JPEG quality. A failure to open or write the file is only
            // logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
