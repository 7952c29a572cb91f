/*
 * Tests the More options screen, reached from the tenant's account home by its more button, and
 * each action it offers: the option menu, change password, the rent feed setting, checkout notice
 * create, update and delete, and logout. openMore builds the next started activity from its
 * recorded intent and keeps it in the more field that options and choose read, so it must run
 * first in each test. Options are chosen by row tag rather than position. Results are checked in
 * the popup, in the screen's messages and in the backend store.
 */
package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.datepicker.MaterialDatePicker;

import app.keys.AppPreferenceKey;
import app.util.CheckInStatus;

import backend.BackendServer;
import backend.Store;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.MoreOptionsActivity;
import in.pelbeza.pgcloud.app.UserAccountActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The "More" menu, change password, settings, checkout notice and logout. */
public class MoreOptionsTest extends AccountTestCase {
    /**
     * Set by openMore; the helpers and tests read the screen through it.
     */
    private MoreOptionsActivity more;

    /** The logged-in tenant's account home, then its "more" button. */
    private void openMore() {
        loginAsTenant();
        openHome(0);
        click(home.findViewById(R.id.more_options_button));
        // Robolectric records the started intent without launching it, so the activity is built
        // and set up from that intent next.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreOptionsActivity.class.getName(), next.getComponent().getClassName());
        more = Robolectric.buildActivity(MoreOptionsActivity.class, next).setup().get();
        // Drains the main-thread work queued during setup before the tests read the options list.
        idle();
    }

    private ListView options() {
        return more.findViewById(R.id.moreOptionsListView);
    }

    /**
     * Finds the row whose tag equals the title and clicks it through the list so the item-click
     * listener runs, then drains the main looper. An unknown title fails the test instead of
     * clicking nothing.
     */
    private void choose(String title) {
        ListAdapter adapter = options().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter rather than read from the laid-out list, so
            // every position can be checked.
            View row = adapter.getView(i, null, options());
            if (title.equals(row.getTag())) {
                // The row index is passed as both the position and the id.
                options().performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    @Test
    public void menuListsTheSixOptionsInOrderAndBackReturnsHome() {
        openMore();
        // Each row's tag and its visible title carry the same string, which choose relies on.
        String[] titles = {"Profile", "Change Password", "Documents", "Notice", "Settings", "Logout"};
        ListAdapter adapter = options().getAdapter();
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = adapter.getView(i, null, options());
            assertEquals(titles[i], row.getTag());
            assertEquals(titles[i], text(row, R.id.option_title));
            assertTrue(((ImageView) row.findViewById(R.id.option_icon)).getDrawable() != null);
        }
        View profile = adapter.getView(0, null, options());
        // The profile row's icon background is a solid color drawable with this exact color.
        assertEquals(Color.parseColor("#FDB36B"),
                ((ColorDrawable) profile.findViewById(R.id.option_icon).getBackground()).getColor());

        // Back from this screen starts the account home activity.
        more.onBackPressed();
        Intent back = shadowOf(more).getNextStartedActivity();
        assertEquals(UserAccountActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksTheFieldsAndReportsTheServersAnswer() {
        openMore();
        View popup = popupAfter(() -> choose("Change Password"));
        // Checks run in field order, so the empty current password is reported first.
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.empty_field_error), error(popup, R.id.currentPasswordInput));
        type(popup, R.id.currentPasswordText, "wrongpass1");
        type(popup, R.id.newPasswordText, "short");
        // With the current password filled its error clears, and a new password that is too short
        // is rejected.
        click(popup.findViewById(R.id.submitButton));
        assertNull(error(popup, R.id.currentPasswordInput));
        assertEquals(context.getString(R.string.password_length_error), error(popup, R.id.newPasswordInput));
        type(popup, R.id.newPasswordText, "newpassword9");
        type(popup, R.id.confirmPasswordText, "newpassword8");
        // Mismatched new and confirm fields are caught on the device: no PUT has been sent through
        // all three failures.
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.password_mismatch), error(popup, R.id.confirmPasswordInput));
        assertEquals(0, count("PUT /rest/user/changePassword"));

        type(popup, R.id.confirmPasswordText, "newpassword9");
        // The wrong current password passes the local checks, so the server's rejection text is
        // shown and the popup stays open for another try.
        click(popup.findViewById(R.id.submitButton));
        waitForText(more, "Old password is incorrect");
        assertTrue(popup().isShowing());

        // Correcting only the current password is enough; on success the popup closes.
        type(popup, R.id.currentPasswordText, BackendServer.SEED_PASSWORD);
        click(popup.findViewById(R.id.submitButton));
        waitForText(more, context.getString(R.string.change_password_success));
        assertFalse(popup().isShowing());
        // The new password now authenticates with the backend, so the change was stored.
        assertEquals(200, call("POST", "/rest/authenticate",
                "{\"mobile\":\"" + BackendServer.SEED_MOBILE + "\",\"password\":\"newpassword9\"}", null));
    }

    @Test
    public void settingsSwitchKeepsTheRentFeedNotificationFlag() {
        openMore();
        View popup = popupAfter(() -> choose("Settings"));
        SwitchCompat rentFeed = popup.findViewById(R.id.rentFeedNotificationSwitch);
        // The switch starts on, matching the default of true used in the read below.
        assertTrue(rentFeed.isChecked());
        // Toggling writes the flag at once, with no save step.
        rentFeed.performClick();
        assertFalse(CheckInStatus.getAppConfigBooleanOrDefault(context,
                AppPreferenceKey.RENT_FEED_NOTIFICATION_STATUS.get(), true));
        click(popup.findViewById(R.id.popupCloseButton));
        assertFalse(popup().isShowing());

        // Reopening reads the stored flag, so the switch now starts off.
        View again = popupAfter(() -> choose("Settings"));
        assertFalse(((SwitchCompat) again.findViewById(R.id.rentFeedNotificationSwitch)).isChecked());
    }

    @Test
    public void checkoutNoticeIsCreatedThenUpdatedThenDeleted() {
        openMore();
        // No notice yet: the empty form creates one.
        View popup = popupAfter(() -> choose("Notice"));
        assertEquals("", text(popup, R.id.checkoutDateText));
        // Tapping the date field opens a date picker tagged checkoutDate; it is dismissed so the
        // date can be typed instead.
        click(popup.findViewById(R.id.checkoutDateText));
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) more.getSupportFragmentManager().findFragmentByTag("checkoutDate");
        picker.dismiss();
        click(popup.findViewById(R.id.submitButton));
        // With no date only the date error is shown; once a date is typed, the reason error
        // follows.
        assertEquals(context.getString(R.string.checkout_date_missing), error(popup, R.id.checkoutDateInput));
        type(popup, R.id.checkoutDateText, "15-08-2030");
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.checkout_reason_missing), error(popup, R.id.checkoutReasonInput));
        type(popup, R.id.checkoutReasonText, "Moving to Pune");
        click(popup.findViewById(R.id.submitButton));
        waitForText(more, context.getString(R.string.notice_saved));
        // The stored date keeps the typed day-month-year text.
        Store.Notice notice = server.store().notices().get(0);
        assertEquals("15-08-2030", notice.checkoutDate);

        // A notice exists: update opens the form prefilled and saves the same notice.
        choose("Notice");
        // With a notice stored, choosing the option first shows a prompt; its positive button
        // opens the form prefilled with the stored values.
        Dialog prompt = waitForDialog(context.getString(R.string.checkout_notice_prompt_text));
        View form = popupAfter(() -> click(prompt.findViewById(R.id.positiveButton)));
        assertEquals("15-08-2030", text(form, R.id.checkoutDateText));
        assertEquals("Moving to Pune", text(form, R.id.checkoutReasonText));
        type(form, R.id.checkoutReasonText, "Moving to Chennai");
        click(form.findViewById(R.id.submitButton));
        // Waiting for the single PUT and the closed popup makes sure the store is read only after
        // the update is saved.
        waitUntil(() -> count("PUT /rest/user/notice") == 1 && !popup().isShowing());
        // Still one notice: the update changed it in place.
        assertEquals(1, server.store().notices().size());
        assertEquals("Moving to Chennai", server.store().notices().get(0).reason);

        // Delete removes it.
        choose("Notice");
        Dialog second = waitForDialog(context.getString(R.string.checkout_notice_prompt_text));
        // Each choice shows a new prompt dialog rather than reusing the earlier one.
        assertTrue(second != prompt);
        // The negative button deletes the notice.
        click(second.findViewById(R.id.negativeButton));
        waitForText(more, context.getString(R.string.notice_deleted));
        assertTrue(server.store().notices().isEmpty());
    }

    @Test
    public void logoutShowsTheLoaderForTwoSecondsThenOpensLogin() {
        openMore();
        choose("Logout");
        Dialog loader = waitForDialog(context.getString(R.string.logging_out));
        // After 1.9 seconds of main-looper time nothing has happened yet: no activity started and
        // the session still logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(more).getNextStartedActivity());
        assertTrue(CheckInStatus.isLoggedIn(context));

        // Another 0.2 seconds, 2.1 in all, passes the delay: the loader is closed, the login flag
        // cleared and the login screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(loader.isShowing());
        assertFalse(CheckInStatus.isLoggedIn(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
