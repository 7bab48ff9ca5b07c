/*
 * Checks the server for a newer build of the app, then downloads and installs it. onCreate stores
 * the activity in a static context, creates MyHandler and shows a blocking spinner. It then sends
 * a Volley JSON request whose fields (version, apkDownUrl, updateType, size) land in static fields
 * before message 0 is posted. The handler compares the server version with the installed
 * versionCode, then offers an optional or forced update or finishes with a toast.
 * DownloadFilesTask resumes a partial file under external storage using an HTTP Range request and
 * publishes percent progress; at 100 it triggers the system installer. Every background outcome
 * reaches the UI through MyHandler codes: 0 version loaded, 1 network error, 3 download complete,
 * 4 no storage, 5 too little space.
 */
package com.a007.robot.icanhelp.profileActivity.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新界面
 */
public class UpdateActivity extends Activity {

    /**
     * Endpoint answering with JSON fields version, apkDownUrl, updateType and size.
     */
    private static String requestUrl = SpeechApp.SERVER + "/app/version_check.php";
    /**
     * Static so the static showDialog and the handler can reach them; checkDialog is dismissed in
     * handler case 0.
     */
    private static ProgressDialog pbar, checkDialog;
    private static String version;
    private static String updateType;
    /**
     * Current activity, set in onCreate; dialogs are built on it and handler callbacks finish it.
     */
    private static Activity context;
    private static String apkDownUrl;
    /**
     * Expected APK length in bytes; it decides whether a local file is stale or complete and is
     * the denominator for progress.
     */
    private static long fileTotalSize;
    private static int retry = 0;
    private int TryDownTotal = 5;

    /**
     * Set from the installed package in handler case 0, before any download, and used as the
     * folder name on external storage.
     */
    private static String packageName;
    /**
     * Built on the UI thread in onCreate, so messages sent from Volley or the download thread are
     * handled there.
     */
    private static MyHandler mHandler;
    private static String fileName = "成电财宝.apk";

    /**
     * Callback run when a dialog button is pressed.
     */
    private interface DialogHandler {
        void fun();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.i("DQ", "更新界面");
        pbar = new ProgressDialog(this);
        context = this;
        mHandler = new MyHandler();

        // Not cancelable, so the user waits for the version reply.
        checkDialog = ProgressDialog.show(this, null,
                this.getString(R.string.version_check_msg), true);
        checkDialog.setCancelable(false);
        // Called last because the callbacks use mHandler and context.
        versionCheck();
    }

    /**
     * 请求服务器上的版本信息
     */
    private void versionCheck() {
        JsonObjectRequest versionChecktask = new JsonObjectRequest(
                requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Liu", "version---" + response.toString());
                        UpdateActivity.version = response.optString("version");
                        apkDownUrl = response.optString("apkDownUrl");
                        updateType = response.optString("updateType");
                        // A missing or non-numeric size throws here before message 0 is sent.
                        fileTotalSize = Long.valueOf(response.optString("size"));
                        Message msg = Message.obtain(mHandler);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error leads to the network-error dialog, which finishes the activity.
                mHandler.sendEmptyMessage(1);
            }
        });
        SpeechApp.getRequestQueue().add(versionChecktask);
    }

    /**
     * 弹出提示窗
     */
    private static void showDialog(String title, String content, String rightButton,
                                   String leftButton, final DialogHandler Rhandler, final DialogHandler Lhandler) {
        // A null rightButton gives a single positive button labelled leftButton that runs
        // Lhandler. With both labels, positive leftButton runs Lhandler and negative rightButton
        // runs Rhandler. Dialogs are not cancelable, so a button press is the only way out.
        if (rightButton == null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(content).setCancelable(false).setPositiveButton(leftButton,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (Lhandler != null) {
                                        Lhandler.fun();
                                    }
                                }

                            }).show();
        } else {
            // This branch needs both labels; a null leftButton with a non-null rightButton shows
            // nothing.
            if (leftButton != null && rightButton != null) {
                new AlertDialog.Builder(context).setTitle(title)
                        .setMessage(content).setCancelable(false).setPositiveButton(leftButton,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Lhandler.fun();
                                    }

                                }).setNegativeButton(rightButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (Rhandler != null) {
                            Rhandler.fun();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * 不需要更新时调用
     */
    private void finishWithoutUpdate() {
        // Reached when the installed versionCode is at least the server version.
        Toast.makeText(getApplicationContext(), "亲，没有更新哦", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void cancel() {
        finish();
    }

    /**
     * 弹出更新进度条
     */
    private void predownloadapk() {
        // Resets the counter before each fresh download; downloadapk itself does not reset it.
        retry = 0;
        downloadapk();
    }

    /**
     * 下载apk
     */
    private void downloadapk() {
        // Reconfigures the shared dialog each time as a determinate bar from 0 to 100, matching
        // the percentages the task publishes.
        pbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbar.setTitle("成电财宝正在升级！");
        pbar.setMessage("正在下载中，请稍后...");
        pbar.setCancelable(false);
        pbar.setProgress(0);
        pbar.setMax(100);
        pbar.show();
        new DownloadFilesTask().execute(apkDownUrl);
    }

    private static String path;

    /**
     * Returns the byte position reached; onPostExecute ignores it, so results travel only through
     * mHandler messages.
     */
    class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

        /**
         * Offset to resume from, advanced as bytes are written, so it ends as the number of bytes
         * on disk.
         */
        private long beginPosition;
        private URL url;

        @Override
        protected Long doInBackground(String... params) {

            InputStream inputStream = null;
            HttpURLConnection httpURLConnection = null;
            RandomAccessFile output = null;
            try { // 判断SD卡上是否有足够的空间
                String storage = Environment.getExternalStorageState();
                if (storage.equals(Environment.MEDIA_MOUNTED) == false) {
                    Message msg = Message.obtain(mHandler);
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                    return 0L;
                }
                long storageSize = getUsableStorage();
                // getUsableStorage reports megabytes, so at least 100 MB free is required; its -1
                // for unmounted storage also lands here.
                if (storageSize < 100) {
                    Message msg = Message.obtain(mHandler);
                    msg.what = 5;
                    mHandler.sendMessage(msg);
                    return 0L;
                }
                File apkFile;
                String sddir;
                sddir = getSDCardPath();
                // Saved statically so handler case 3 can find the finished file.
                path = sddir + "/" + packageName;
                File apkDir = new File(sddir + "/" + packageName);
                if (apkDir.exists() == false) {
                    apkDir.mkdir();
                }
                apkFile = new File(sddir + "/" + packageName + "/" + fileName);
                // 比新包还长的文件是旧版本留下的，不能接着下载，删掉重下
                if (apkFile.length() > fileTotalSize) {
                    apkFile.delete();
                }
                if (apkFile.exists() == false) {
                    try {
                        apkFile.createNewFile();
                    } catch (IOException e) {
                    }
                }
                output = new RandomAccessFile(apkFile, "rw");
                // Length of any earlier partial download, e.g. 3 MB already on disk of a 10 MB APK
                // resumes at byte 3145728.
                long downloadedLength = apkFile.length();
                // File already complete: 100 is published, which sends message 3 from
                // onProgressUpdate, and message 3 is also sent directly; ReplaceLaunchApk returns
                // early once the activity is finishing.
                if (fileTotalSize == downloadedLength) {
                    publishProgress(100);
                    Message msg = Message.obtain(mHandler);
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                    return downloadedLength;
                }
                beginPosition = downloadedLength;
            } catch (FileNotFoundException e1) {
                mHandler.sendEmptyMessage(4);
                return 0L;
            }
            try {
                Log.i("cherry", params[0]);
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
            }
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
            }
            httpURLConnection.setAllowUserInteraction(true);
            try {
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
            } catch (ProtocolException e) {
            }
            // A read stalling longer than 4 s throws inside the copy loop, which sends message 1.
            httpURLConnection.setReadTimeout(4000);
            // Asks the server for the bytes from the offset to the end, e.g. "bytes=3145728-".
            httpURLConnection.setRequestProperty("Range", "bytes=" + beginPosition + "-");
            try {
                Log.i("cherry", "hahhahahah");
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                // Opening the stream failed: the network-error dialog is shown and the partial
                // file is kept for a later resume.
                mHandler.sendEmptyMessage(1);
                return beginPosition;
            }
            try {
                // Positions the writer at the end of the existing part so new bytes continue it.
                output.seek(beginPosition);
            } catch (IOException e) {
            }
            byte[] buf = new byte[100 * 1024];
            int readsize = 0;
            try {
                if (inputStream == null) {
                    Log.i("cherry", "null");
                } else {
                    Log.i("cherry", "not null");
                }
                while ((readsize = inputStream.read(buf)) != -1) {
                    output.write(buf, 0, readsize);
                    beginPosition = beginPosition + readsize;
                    // Percent of the total, e.g. 5242880 of 10485760 bytes gives 50; reaching the
                    // full size publishes 100, which triggers the install.
                    publishProgress((int) (beginPosition * 100.0f / fileTotalSize));
                }
            } catch (IOException e) {
                mHandler.sendEmptyMessage(1);
            } finally {
                if (inputStream == null) {
                } else {
                    try {
                        inputStream.close();
                        if (output == null) {
                        } else {
                            output.close();
                        }
                        if (httpURLConnection == null) {
                        } else {
                            httpURLConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return beginPosition;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; the value 100 doubles as the completion signal.
            pbar.setProgress(values[0]);
            if (values[0] == 100) {
                Message msg = Message.obtain(mHandler);
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(Long size) {
        }
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Free space on external storage in whole megabytes, or -1 when not mounted; the long casts
     * keep the product from overflowing int, e.g. 25600 blocks of 4096 bytes gives 100.
     */
    private static long getUsableStorage() {
        long usableStorage;
        String storage = Environment.getExternalStorageState();
        if (storage.equals(Environment.MEDIA_MOUNTED)) {
            File dataDir = Environment.getExternalStorageDirectory();
            StatFs data = new StatFs(dataDir.getPath());
            usableStorage = ((long) data.getAvailableBlocks()
                    * (long) data.getBlockSize() / 1024 / 1024);
        } else {
            usableStorage = -1;
        }
        return usableStorage;
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 用于接收返回的版本号
                    checkDialog.dismiss();
                    try {
                        PackageManager manager = context
                                .getPackageManager();
                        PackageInfo info = manager.getPackageInfo(
                                context.getPackageName(), 0);
                        int versionCode = info.versionCode;
                        packageName = info.applicationInfo.packageName;
                        // The server version string is parsed as an int, e.g. installed 12 with
                        // server "13" offers the update, while equal or lower finishes.
                        if (versionCode < Integer.valueOf(version)) {
                            // Type 1 gives two buttons, where the negative one starts the download
                            // and the positive one closes; type 2 gives one button that starts it;
                            // other values show no dialog.
                            if (Integer.parseInt(updateType) == 1) {
                                showDialog(
                                        context.getString(R.string.updateTitle),
                                        "  我们为您准备好了新的更新版本哦  ",
                                        "现在升级",
                                        "稍后提醒",
                                        new DialogHandler() {
                                            @Override
                                            public void fun() {
                                                predownloadapk();
                                            }
                                        }, new DialogHandler() {
                                            @Override
                                            public void fun() {
                                                cancel();
                                            }
                                        });

                            } else if (Integer.parseInt(updateType) == 2) {
                                showDialog(
                                        context.getString(R.string.updateTitle),
                                        "请更新为最新版本" + version,
                                        null,
                                        "确定",
                                        null,
                                        new DialogHandler() {
                                            @Override
                                            public void fun() {
                                                predownloadapk();
                                            }
                                        });
                            }
                        } else {
                            finishWithoutUpdate();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    showDialog(
                            context.getString(R.string.networkError),
                            context.getString(R.string.comfirmexist),
                            null,
                            context.getString(R.string.comfirmexist),
                            null, new DialogHandler() {
                                @Override
                                public void fun() {
                                    context.finish();
                                }
                            });
                    break;
                case 3:
                    // path was set by the download task before any message 3 is sent.
                    ReplaceLaunchApk(path + "/" + fileName);
                    break;
                case 4:
                    showDialog(
                            "错误",
                            "请插入外部存储卡",
                            null,
                            context.getString(R.string.miss_sd),
                            null, new DialogHandler() {
                                @Override
                                public void fun() {
                                    context.finish();
                                }
                            });
                    break;
                case 5:
                    showDialog("错误",
                            "存储卡剩余的空间不足，请先删掉些大的文件",
                            null,
                            context.getString(R.string.need_moreSpace),
                            null,
                            new DialogHandler() {
                                @Override
                                public void fun() {
                                    context.finish();
                                }
                            });
                    break;
            }

        }
    }

    /**
     * Hands the file to the system package installer through ACTION_VIEW with a file URI, then
     * finishes. Skips when the file is missing or the activity is already finishing, so a repeated
     * message 3 does not launch twice.
     */
    private void ReplaceLaunchApk(String apkpath) {
        File apkfile = new File(apkpath);
        if (!apkfile.exists() || isFinishing()) {
            return;
        }
        Intent i = new Intent();
        // Needed because the installer is started as its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
        context.finish();
    }

}
