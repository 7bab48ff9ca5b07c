/*
 * Downloads a URL into a directory on OkHttp's background thread, using one shared client. The
 * response body is streamed to a file named after the URL's last path segment, and progress
 * percentages are reported from that thread. Success or failure is posted to the main thread
 * through mainHandler.
 */
package com.a007.robot.icanhelp.Util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载：保存在 saveDir 下，文件名取 URL 最后一段。
 * 下载进度在下载线程中回调，成功、失败回到主线程。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so the success and failure callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on first use and reused after that.
     */
    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url      下载地址
     * @param saveDir  保存目录
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; both callbacks run on OkHttp's worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failed(listener);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // For an unsuccessful HTTP status, the body is closed without being read and
                    // failure is reported.
                    response.body().close();
                    failed(listener);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[2048];
                int len;
                try {
                    File dir = new File(saveDir);
                    // Missing directories are created, parents included.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A URL ending in /a/b.mp3 saves as b.mp3 in dir; an existing file with that
                    // name is overwritten.
                    final File file = new File(dir, getNameFromUrl(url));
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Copies up to 2048 bytes per read.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is reported only when the length is known. The multiplication
                        // is done in long before dividing, so large files do not overflow: 512 of
                        // 2048 bytes gives 25.
                        if (total > 0) {
                            // 下载中
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                    // 下载完成
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    // Any error while writing, including one thrown by onDownloading, is reported
                    // as failure.
                    failed(listener);
                } finally {
                    // Both streams are closed whether the copy succeeded or not.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void failed(final OnDownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    /**
     * 从下载地址中取出文件名
     */
    private String getNameFromUrl(String url) {
        // With no slash the whole URL becomes the name, since lastIndexOf returns -1.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * onDownloading is called on the download thread; the other two callbacks run on the main
     * thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String path);

        /**
         * @param progress 下载进度（0-100）
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
