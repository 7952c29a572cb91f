package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Screen helpers shared by the sign-in, profile and documents tests. */
public abstract class ScreenTestCase extends AppTestCase {

    protected Application app() {
        return (Application) context;
    }

    /** What a user grants on first start: the network set LoginActivity asks for. */
    protected void grantNetworkPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the app to start the given screen and returns the intent it used. */
    protected Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = shadowOf(app()).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Follows the app to the next screen of the given type. */
    protected <T extends Activity> T follow(Class<T> type) {
        return start(type, started(type));
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    protected String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    protected String text(int resId) {
        return context.getString(resId);
    }

    protected boolean requested(String request) {
        return server.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    protected long count(String request) {
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** Waits until the screen (or a dialog over it) shows the text, e.g. a snackbar message. */
    protected void waitForText(Activity activity, String expected) {
        waitUntil(() -> contains(activity.getWindow().getDecorView(), expected)
                || (showingDialog() != null && contains(showingDialog().getWindow().getDecorView(), expected)));
    }

    protected Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for the status dialog with this message and presses its button. */
    protected void confirmStatusDialog(String message) {
        waitUntil(() -> showingDialog() != null && contains(showingDialog().getWindow().getDecorView(), message));
        View button = showingDialog().findViewById(R.id.dialogButton);
        assertNotNull(button);
        button.performClick();
        idle();
    }

    protected static boolean contains(View view, String expected) {
        if (view instanceof TextView && expected.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), expected)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void assertText(Activity activity, int id, String expected) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }
}
