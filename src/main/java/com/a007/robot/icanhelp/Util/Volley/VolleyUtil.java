/*
 * Holds one lazily created Volley ImageLoader backed by a small in-memory LRU cache. getImage
 * loads a URL into an ImageView through that loader. formatGetUrl appends URL-encoded query
 * parameters to a base address.
 */
package com.a007.robot.icanhelp.Util.Volley;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.android.volley.toolbox.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley 工具：拼接 GET 地址，加载网络图片
 */
public class VolleyUtil {
    /**
     * Null until the first init call; after that it is shared by every getImage call.
     */
    private static ImageLoader imageLoader;

    /**
     * 准备图片加载器（带内存缓存）
     */
    public static void init() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(SpeechApp.getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts each entry as one by default, so this keeps at most 20 bitmaps
                // whatever their byte size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
    }

    public static void getImage(String url, ImageView imageView) {
        init();
        // The same gray color resource is shown while loading and on error.
        imageLoader.get(url, ImageLoader.getImageListener(imageView, R.color.img_default_gray, R.color.img_default_gray));
    }

    /**
     * @return url?key=value&...，参数经 URL 编码
     */
    public static String formatGetUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // A base that already has a query continues with &. For example, a/b?x=1 with {city: New
        // York} gives a/b?x=1&city=New+York, because URLEncoder turns spaces into +.
        String separator = url.contains("?") ? "&" : "?";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text null instead of failing; the
                // pairs follow the map's iteration order.
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = "&";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
