/*
 * Sets up process-wide services when the application starts: the iFlytek speech utility,
 * SystemConfig, the Universal Image Loader and a Volley request queue. The instance and the queue
 * go into static fields so that other code can reach them through getInstance and getRequestQueue.
 * Both of these return null until onCreate has run. The server base URL is read once, at class
 * load, from a system property, with a fixed fallback.
 */
package com.a007.robot.icanhelp;

import android.app.Application;
import android.content.Context;

import com.a007.robot.icanhelp.Photo.SystemConfig;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SpeechApp extends Application {
    /** 服务器地址：系统属性 icanhelp.server，默认为正式服务器 */
    public static final String SERVER = System.getProperty("icanhelp.server", "http://203.0.113.10:18007");
    public static SpeechApp speechApp;
    public static RequestQueue queue;

    public static SpeechApp getInstance() {
        return speechApp;
    }

    @Override
    public void onCreate() {
        speechApp = this;
        // The speech utility is created with the app id taken from a string resource.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        super.onCreate();
        SystemConfig.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        queue = Volley.newRequestQueue(getApplicationContext());
    }

    private void initImageLoader(Context context) {
        // A gray colour stands in for images with an empty URI or a failed load, and loaded images
        // are cached both in memory and on disk.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.img_default_gray)
                .showImageOnFail(R.color.img_default_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        // Keeps one decoded size per image URI in memory instead of several.
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache is capped at 2 × 1024 × 1024 = 2,097,152 bytes, and the oldest entries
        // are evicted first once the cap is passed.
        config.memoryCache(new FIFOLimitedMemoryCache(2 * 1024 * 1024));
        config.defaultDisplayImageOptions(option);
        // Disk cache files are named by the MD5 hash of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO loads the most recently requested images first, for example the rows just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoaderConfiguration imgconfig = config.build();

        ImageLoader.getInstance().init(imgconfig);
    }

    public static RequestQueue getRequestQueue() {
        return queue;
    }

}
