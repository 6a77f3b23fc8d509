/*
 * Stand-in for android-gif-drawable's native GIF decoder, which cannot load on the JVM
 * (Robolectric, this app's host here). It tells GifImageView that a resource is no GIF, so the
 * view falls back to ImageView.setImageResource, as it does on a device for a PNG. Registered in
 * src/test/resources/robolectric.properties.
 */
package pl.droidsonroids.gif;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

   @Implementation
   protected static boolean setResource(ImageView view, boolean isBackground, int resId) {
      return false;
   }
}
