/*
 * Wraps a title-less Dialog built from the progress layout, with chainable setters for its text
 * and cancelability. Create it, configure it, call show, then call dismiss when the work ends.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import in.pelbeza.pgcloud.R;

public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(Context context) {
        this.dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android throws
        // if a feature is requested after content is added.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.progress_dialog_new);
    }

    public LoadingDialog setMessage(String message) {
        TextView textView = this.dialog.findViewById(R.id.dialogText);
        textView.setText(message);
        return this;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        this.dialog.show();
    }
}
