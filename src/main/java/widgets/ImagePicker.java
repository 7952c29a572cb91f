package widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import in.pelbeza.pgcloud.R;

/**
 * Asks where a new image comes from: the camera or the gallery. The click listeners dismiss the
 * dialog themselves.
 */
public class ImagePicker {

    private final Dialog dialog;

    /**
     * The content view is set here, so the listener setters find their views before show is
     * called.
     */
    public ImagePicker(Context context) {
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout must contain cameraOption and galleryOption.
        this.dialog.setContentView(R.layout.image_picker);
    }

    public static ImagePicker create(Context context) {
        return new ImagePicker(context);
    }

    /**
     * Returns this so calls can be chained after create.
     */
    public ImagePicker setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public ImagePicker setOnCameraClickListener(View.OnClickListener listener) {
        // findViewById returns null if the layout lacks this id, and the call then throws
        // NullPointerException.
        this.dialog.findViewById(R.id.cameraOption).setOnClickListener(listener);
        return this;
    }

    public ImagePicker setOnGalleryClickListener(View.OnClickListener listener) {
        this.dialog.findViewById(R.id.galleryOption).setOnClickListener(listener);
        return this;
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
