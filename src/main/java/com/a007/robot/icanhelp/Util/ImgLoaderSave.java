/*
 * Loads a user's avatar by file name in the background. The first request downloads it from the
 * server's user_image path into a user_image folder under the app cache directory. Later requests
 * decode that cached file without using the network. The ImageView's tag holds the name last
 * requested for it, so a task that finishes after the view was given another name leaves the view
 * alone.
 */
package com.a007.robot.icanhelp.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.a007.robot.icanhelp.SpeechApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载用户头像（服务器 user_image 目录），下载后保存在缓存目录，下次直接读取
 */
public class ImgLoaderSave {

    public void showImgByAsync(ImageView imageView, String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        // The tag is set before the task starts so that onPostExecute can tell whether this view
        // still wants this name; null or empty names return before this and leave the view's image
        // and tag as they were.
        imageView.setTag(name);
        new LoadTask(imageView, name).execute();
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String name;
        private final File file;

        LoadTask(ImageView imageView, String name) {
            this.imageView = imageView;
            this.name = name;
            // For the name a.jpg this resolves to <cacheDir>/user_image/a.jpg.
            this.file = new File(new File(imageView.getContext().getCacheDir(), "user_image"), name);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (!file.exists()) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SpeechApp.SERVER + "/user_image/" + name).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    // The user_image folder is created only once a 200 reply has arrived.
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                } catch (Exception e) {
                    // Any failure deletes the file so a partly written download is not found by
                    // the exists check next time and is fetched again.
                    file.delete();
                    return null;
                }
            }
            return BitmapFactory.decodeFile(file.getPath());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap comes from a non-200 reply, a failed download or an undecodable file,
            // and it leaves the view unchanged. A tag that no longer matches also drops the
            // result.
            if (bitmap != null && name.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
