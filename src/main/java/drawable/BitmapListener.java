/*
 * Callback for when a bitmap becomes ready and when it is recycled.
 */
package drawable;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);

    void onBitmapRecycled(Bitmap bitmap);
}
