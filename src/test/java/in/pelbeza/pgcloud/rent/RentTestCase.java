package in.pelbeza.pgcloud.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.UserAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Opens the account home on a tab and reads its rows, popups, dialogs and messages. */
abstract class RentTestCase extends AppTestCase {
    protected UserAccountActivity home;

    /** The logged-in tenant's account home on the given tab (1 pay rent, 2 receipts). */
    protected void openTab(int tab) {
        home = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.account_view_pager)).setCurrentItem(tab);
        idle();
    }

    protected View fragmentView(Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Waits for the list to hold count rows and returns the row at position. */
    protected View row(View root, int listId, int count, int position) {
        RecyclerView list = root.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    protected PopupWindow popup() {
        return shadowOf((Application) context).getLatestPopupWindow();
    }

    /** Waits for a new popup (other than the one given) and returns its content. */
    protected View nextPopup(PopupWindow previous) {
        waitUntil(() -> popup() != null && popup() != previous && popup().isShowing());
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

    /** Waits for the message (a snackbar) on the screen or on the current popup. */
    protected void waitForMessage(String message) {
        waitUntil(() -> contains(home.getWindow().getDecorView(), message)
                || (popup() != null && contains(popup().getContentView().getRootView(), message)));
    }

    protected long count(String request) {
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** The checkout the app started for a result, run to its end and its result handed back. */
    protected ShadowActivity.IntentForResult checkout(Class<? extends Activity> type) {
        waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
        return request;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
}
