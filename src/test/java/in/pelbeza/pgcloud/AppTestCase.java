package in.pelbeza.pgcloud;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;

import in.pelbeza.pgcloud.app.UserAccountActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: one backend stand-in per test JVM, reset to its seed before each test,
 * with the server setting pointed at it; helpers that open screens and read their views, popups,
 * dialogs and messages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started once per JVM on a free port and shared by every test; reset() below gives each test
     * the seed data.
     */
    private static BackendServer shared;
    protected BackendServer server;
    protected Context context;
    protected UserAccountActivity home;

    @Before
    public void startBackend() throws ClassNotFoundException {
        if (shared == null) {
            shared = BackendServer.start(0);
        }
        server = shared;
        server.reset();
        // Set before every test, so every screen started afterwards is pointed at this server.
        System.setProperty("pgcloud.server", server.url());
        context = RuntimeEnvironment.getApplication();
        // Material's SnackbarManager is a static singleton that Robolectric does not reset, and the
        // looper reset drops its timeout: an earlier test's snackbar would stay current, and a new one
        // queued behind it is held only weakly, so a garbage collection before it shows loses it.
        ReflectionHelpers.setStaticField(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** Stores what a successful login stores, for tests that start behind the login screen. */
    protected void loginAsTenant() {
        // Tests that call this skip the login screen; the token is issued for the seed tenant's
        // number.
        CheckInStatus.setAuthorization(context, server.issueToken(BackendServer.SEED_MOBILE));
        CheckInStatus.setUserPreference(context, ExtraKey.MOBILE_NUMBER.get(), BackendServer.SEED_MOBILE);
        CheckInStatus.setLoggedIn(context, true);
    }

    /** Runs the main looper, with short sleeps for the HTTP threads, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // A wall-clock limit of 10 s; the main looper's clock does not move here, so only tasks
        // already due run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            idle();
            try {
                // Gives the HTTP threads real time to answer and post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so work posted together with the result that met the condition also runs.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The account home of whoever is stored as logged in, on the given tab. */
    protected void openHome(int tab) {
        // selectTab and fragment act on home, so a test must call this before using them.
        home = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        idle();
        selectTab(tab);
    }

    protected void selectTab(int tab) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts; the first match is returned, or null if
            // there is none.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Waits for the list to hold count rows, lays it out and returns it. */
    protected RecyclerView list(View root, int listId, int count) {
        RecyclerView list = root.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Measures and lays out at 1080x4000 px so rows get view holders; a row below that height
        // gets none, and row() fails on it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void click(View view) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        idle();
    }

    protected PopupWindow popup() {
        return shadowOf((Application) context).getLatestPopupWindow();
    }

    /** Runs the action and returns the content of the popup it opens. */
    protected View popupAfter(Runnable action) {
        // The popup from before the action is remembered, so only a new popup that is showing
        // counts.
        PopupWindow before = popup();
        action.run();
        waitUntil(() -> popup() != null && popup() != before && popup().isShowing());
        return popup().getContentView();
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected Dialog waitForDialog(String message) {
        waitUntil(() -> dialog() != null && contains(dialog().getWindow().getDecorView(), message));
        return dialog();
    }

    /** Waits until the screen, or a dialog or popup over it, shows the text, e.g. a snackbar message. */
    protected void waitForText(Activity screen, String expected) {
        // Dialogs and popups have windows of their own, so they are searched separately from the
        // screen's decor view.
        waitUntil(() -> contains(screen.getWindow().getDecorView(), expected)
                || (dialog() != null && contains(dialog().getWindow().getDecorView(), expected))
                || (popup() != null && contains(popup().getContentView().getRootView(), expected)));
    }

    protected long count(String request) {
        // Counts the recorded requests that start with the given prefix.
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String error(View root, int layoutId) {
        CharSequence error = ((TextInputLayout) root.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** Whether the view or one of its children is a shown TextView with the text. */
    protected static boolean contains(View view, String expected) {
        // The whole text must match exactly, and isShown requires the view and all its ancestors
        // to be visible.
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
}
