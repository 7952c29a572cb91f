/*
 * Runs the app's launch path as a test. It starts from the package's launch intent, resolves each
 * intent to an activity, and sets up that activity with the looper drained. It then prints the
 * activity's class and the visible text and field hints of its view tree, and follows the next
 * activity that screen started. The loop ends after five screens, when nothing more is started, or
 * when no component resolves.
 */
package in.pelbeza.pgcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): opens the launcher activity under Robolectric against the backend
 * stand-in, follows the screens it opens by itself and prints what each one shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + server.url());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cap of five stops screens that keep starting one another from looping forever.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null) {
                System.out.println("== opens outside the app: " + intent);
                break;
            }
            // asSubclass throws if the resolved class is not an Activity.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // This is null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            System.out.println(indent + "field: " + ((TextInputLayout) view).getHint());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the printout is flat rather than nested.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
