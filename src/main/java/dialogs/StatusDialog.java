/*
 * Builds a title-less status dialog with a message, an icon whose color and image follow a Status,
 * and one button that closes it. The constructor casts the context to AppCompatActivity, so the
 * context must be an activity of that type. It also caches the button and image views. Setters
 * return this, so calls can be chained before show.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.pelbeza.pgcloud.R;

public class StatusDialog {

    private final AppCompatActivity activity;
    private final Dialog dialog;
    private final Button button;
    private final ImageView image;

    public StatusDialog(Context context) {
        this.activity = (AppCompatActivity) context;
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog);
        this.button = this.dialog.findViewById(R.id.dialogButton);
        this.image = this.dialog.findViewById(R.id.dialogImageView);

        // By default the button only dismisses the dialog, until setOnButtonClickListener replaces
        // this listener.
        this.button.setOnClickListener(this::onButtonClick);
    }

    public StatusDialog setMessage(String message) {
        TextView textView = this.dialog.findViewById(R.id.dialogText);
        textView.setText(message);
        return this;
    }

    public StatusDialog setStatus(Status status ) {
        // A null or unlisted status leaves the image unchanged, and calling equals on the constant
        // keeps a null argument from throwing.
        if (Status.SUCCESS.equals(status)) {
            this.image.setBackgroundColor(activity.getColor(R.color.successColor));
            this.image.setImageResource(R.drawable.ic_check_circle);
        } else if (Status.ERROR.equals(status)) {
            this.image.setBackgroundColor(activity.getColor(R.color.errorColor));
            this.image.setImageResource(R.drawable.ic_error_outline);
        } else if (Status.INFO.equals(status)) {
            this.image.setBackgroundColor(activity.getColor(R.color.infoColor));
            this.image.setImageResource(R.drawable.ic_info);
        }
        return this;
    }

    public static StatusDialog create(Context context) {
        return new StatusDialog(context);
    }

    private void onButtonClick(View view) {
        this.dialog.dismiss();
    }

    public StatusDialog setOnButtonClickListener(View.OnClickListener listener) {
        // This replaces the default listener; it dismisses first and then calls the caller's
        // listener, so that listener need not close the dialog itself.
        this.button.setOnClickListener(view -> {
            this.dialog.dismiss();
            listener.onClick(view);
        });
        return this;
    }

    public StatusDialog setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        this.dialog.show();
    }


    public enum Status {
        SUCCESS,
        ERROR,
        INFO
    }
}
