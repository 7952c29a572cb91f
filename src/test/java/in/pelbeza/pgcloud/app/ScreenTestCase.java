package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;

/** Screen helpers shared by the sign-in, profile and documents tests. */
public abstract class ScreenTestCase extends AppTestCase {

    protected Application app() {
        // Under Robolectric the test context is the Application.
        return (Application) context;
    }

    /** What a user grants on first start: the network set LoginActivity asks for. */
    protected void grantNetworkPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
    }

    /** Waits for the app to start the given screen and returns the intent it used. */
    protected Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            // Screens of other types are taken off the queue and skipped, so a later call will not
            // see them.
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
        click(activity.findViewById(id));
    }

    protected String error(Activity activity, int layoutId) {
        return error(activity.getWindow().getDecorView(), layoutId);
    }

    protected String text(int resId) {
        return context.getString(resId);
    }

    protected boolean requested(String request) {
        // Prefix match, so a path also matches when longer ones follow it or a query string is
        // added.
        return server.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    /** Waits for the status dialog with this message and presses its button. */
    protected void confirmStatusDialog(String message) {
        View button = waitForDialog(message).findViewById(R.id.dialogButton);
        assertNotNull(button);
        button.performClick();
        // Runs what the button posts, such as starting the next screen.
        idle();
    }

    protected static void assertText(Activity activity, int id, String expected) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }
}
