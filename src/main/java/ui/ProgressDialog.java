/*
 * Shows a modal loading dialog, either with a caller-supplied view or with the default layout, and
 * can cycle four drawables in an ImageView. startAnimation starts a Timer that fires every 500 ms;
 * each tick posts a FrameUpdater to the activity's UI thread, which advances a shared frame index
 * and swaps the image. Dismissing the dialog passes the timer to the same timerUtil call used
 * before a restart.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.payu.custombrowser.R;
import com.payu.custombrowser.util.c_2;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialog extends Dialog {
    Activity activity;
    private View view;
    private TextView description;
    private Timer timer = null;
    private c_2 timerUtil;

    public ProgressDialog(Context context, View loadingScreenView) {
        super(context, R.style.cb_progress_dialog);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity)context;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (loadingScreenView != null) {
            this.view = loadingScreenView;
            // A view can have only one parent, so it is detached first; setContentView would
            // otherwise throw IllegalStateException.
            if (this.view.getParent() != null) {
                ((ViewGroup)this.view.getParent()).removeView(this.view);
            }

            this.setContentView(this.view);
        } else {
            this.view = inflater.inflate(R.layout.cb_prog_dialog, null, false);
            this.setContentView(this.view);
            // Only the default layout supplies the description view that setMessage writes to.
            this.description = this.view.findViewById(R.id.dialog_desc);
        }

        this.setCancelable(true);
        // The back key can cancel the dialog, but taps outside it cannot.
        this.setCanceledOnTouchOutside(false);
    }

    public void startAnimation(Context context) {
        this.timerUtil = new c_2();
        Drawable[] frames = new Drawable[]{this.loadDrawable(context.getApplicationContext(), R.drawable.l_icon1), this.loadDrawable(context.getApplicationContext(), R.drawable.l_icon2), this.loadDrawable(context.getApplicationContext(), R.drawable.l_icon3), this.loadDrawable(context.getApplicationContext(), R.drawable.l_icon4)};
        // The content view must contain an ImageView with this id.
        ImageView target = this.view.findViewById(R.id.imageView);
        // The old timer is passed on before the field is overwritten, since its reference is lost
        // afterwards.
        this.timerUtil.y(this.timer);
        this.timer = new Timer();
        // A zero delay shows the first frame at once; the four frames then cycle every 2 seconds.
        this.timer.scheduleAtFixedRate(new AnimationTask(this, frames, target), 0L, 500L);
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ProgressDialog.this.timerUtil.y(ProgressDialog.this.timer);
            }
        });
    }

    private Drawable loadDrawable(Context context, int drawableId) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        return resources.getDrawable(drawableId, theme);
    }

    public void setMessage(String message) {
        this.description.setText(message);
    }

    class AnimationTask extends TimerTask {
        final Drawable[] frames;
        final ImageView target;
        final ProgressDialog dialog;
        int index = -1;

        AnimationTask(ProgressDialog dialog, Drawable[] frames, ImageView target) {
            this.dialog = dialog;
            this.frames = frames;
            this.target = target;
        }

        public synchronized void run() {
            // Runs on the Timer thread, so the view work is posted to the UI thread, and only
            // while the activity is not finishing.
            if (ProgressDialog.this.activity != null && !ProgressDialog.this.activity.isFinishing()) {
                ProgressDialog.this.activity.runOnUiThread(new FrameUpdater(this));
            }

        }

        class FrameUpdater implements Runnable {
            final AnimationTask task;

            FrameUpdater(AnimationTask task) {
                this.task = task;
            }

            public void run() {
                if (AnimationTask.this.dialog.activity != null) {
                    // The index starts at -1, so the first tick shows frame 0, and after frame 3
                    // it wraps: 0, 1, 2, 3, 0.
                    ++this.task.index;
                    if (this.task.index >= AnimationTask.this.frames.length) {
                        this.task.index = 0;
                    }

                    // Clears the old image before setting the next frame.
                    this.task.target.setImageBitmap(null);
                    this.task.target.destroyDrawingCache();
                    this.task.target.refreshDrawableState();
                    this.task.target.setImageDrawable(this.task.frames[this.task.index]);
                }

            }
        }
    }
}
