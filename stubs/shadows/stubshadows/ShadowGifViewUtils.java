// Stand-in for android-gif-drawable's native GIF decoder (pl.droidsonroids.gif), which cannot load
// under Robolectric: a shadow of pl.droidsonroids.gif.GifViewUtils whose setResource declines every
// resource, so GifImageView shows it as a plain ImageView does. Registered for every test run in
// src/test/resources/robolectric.properties (shadows=).
package stubshadows;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    //不解码GIF：返回false，由ImageView自己显示资源
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
