package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dialogs.StatusDialog;

/**
 * Static helpers for moving between screens and for short messages. A screen opened here leaves
 * no way back: every screen handles back by navigating explicitly.
 */
public abstract class Navigator {

    /**
     * The new screen starts a fresh task (NEW_TASK also lets a plain Context start it), and an
     * Activity context is finished.
     */
    public static void navigateTo(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        startCleared(context, intent);
    }

    public static void navigateWithExtras(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        startCleared(context, intent);
    }

    private static void startCleared(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The context must be an AppCompatActivity (see StatusDialog). The dialog cannot be cancelled;
     * its button dismisses it, then runs the listener.
     */
    public static void showMessageDialog(Context context, String message, View.OnClickListener listener) {
        StatusDialog.create(context)
                .setStatus(StatusDialog.Status.INFO)
                .setMessage(message)
                .setCancelable(false)
                .setOnButtonClickListener(listener)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
