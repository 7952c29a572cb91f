package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import in.pelbeza.pgcloud.app.core.BaseActivity;

import java.io.File;

/**
 * Static helpers that load images into views through Glide.
 */
public abstract class ImageLoader {

    /**
     * Loads the file as a bitmap into the view, then hands it to the callback. Caches are skipped,
     * because a new file may be written under a path that was loaded before.
     */
    public static void load(Context context, String filePath, ImageView imageView,
                            BitmapCallback callback) {
        Glide.with(context)
                .asBitmap()
                .load(new File(filePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        callback.onBitmapLoaded(resource, transition);
                    }
                });
    }

    public static void loadDrawable(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * The fallback drawable shows while the url loads and stays if it fails. The url goes to the
     * server setting's origin like every other request.
     */
    public static void loadUrl(Context context, String url, ImageView imageView, int fallbackRes) {
        Glide.with(context)
                .load(BaseActivity.getRequestUrl(context, url))
                .placeholder(fallbackRes)
                .error(fallbackRes)
                .into(imageView);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition);
    }
}
