package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.UserAccountActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens the account home and reads its tabs, rows, popups, dialogs and messages. */
abstract class AccountTestCase extends AppTestCase {
    protected UserAccountActivity home;

    /** The account home of whoever is stored as logged in, on the given tab. */
    protected void openHome(int tab) {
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    protected PopupWindow popup() {
        return shadowOf((Application) context).getLatestPopupWindow();
    }

    /** Runs the action and returns the content of the popup it opens. */
    protected View popupAfter(Runnable action) {
        PopupWindow before = popup();
        action.run();
        waitUntil(() -> popup() != null && popup() != before && popup().isShowing());
        return popup().getContentView();
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected Dialog waitForDialog(String message) {
        waitUntil(() -> dialog() != null && contains(dialog().getWindow().getDecorView(), message));
        return dialog();
    }

    /** Waits for the message (a snackbar) on the given screen. */
    protected void waitForMessage(android.app.Activity screen, String message) {
        waitUntil(() -> contains(screen.getWindow().getDecorView(), message));
    }

    protected long count(String request) {
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static boolean contains(View view, String expected) {
        if (view instanceof TextView && expected.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), expected)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A direct call to the backend stand-in (test set-up), returning the status code. */
    protected int call(String method, String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(new ByteArrayOutputStream());
                }
            }
            return status;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
