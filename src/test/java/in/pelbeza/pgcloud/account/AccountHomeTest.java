package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.keys.ExtraKey;
import app.util.CheckInStatus;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.UserAccountActivity;
import in.pelbeza.pgcloud.app.intro.WelcomeActivity;
import in.pelbeza.pgcloud.app.fragments.FoodRegisterFragment;
import in.pelbeza.pgcloud.app.fragments.InmateLandingFragment;
import in.pelbeza.pgcloud.app.fragments.IssuesFragment;
import in.pelbeza.pgcloud.app.fragments.PayRentFragment;
import in.pelbeza.pgcloud.app.fragments.RentReceiptsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account home's tabs and the landing page with its branding. */
public class AccountHomeTest extends AccountTestCase {

    /**
     * The tests expect "" here for a key nothing has stored, as the closed-home test shows.
     */
    private String pref(ExtraKey key) {
        return CheckInStatus.getUserString(context, key.get());
    }

    @Test
    public void eachTabShowsItsFragmentFilledFromTheServer() {
        loginAsTenant();
        openHome(0);
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Five tabs, index 0 "Home" to 4 "Food"; openHome and selectTab take these indices.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Food", tabs.getTabAt(4).getText().toString());

        View landing = fragment(InmateLandingFragment.class).getView();
        // The landing reply is asynchronous, so its name is awaited; the other tabs wait inside
        // list() for their row counts.
        waitUntil(() -> "Ravi Kumar".equals(text(landing, R.id.notifications_name)));
        selectTab(1);
        list(fragment(PayRentFragment.class).getView(), R.id.pay_rent_recycler_view, 2);
        selectTab(2);
        list(fragment(RentReceiptsFragment.class).getView(), R.id.receipts_recycler_view, 2);
        selectTab(3);
        RecyclerView issues = list(fragment(IssuesFragment.class).getView(), R.id.issues_recycler_view, 1);
        assertEquals("Leaking tap", text(row(issues, 0), R.id.issue_title));
        selectTab(4);
        RadioButton maybe = fragment(FoodRegisterFragment.class).getView().findViewById(R.id.today_breakfast_may_be_radio);
        // With no earlier choice, the food page defaults to "may be".
        assertTrue(maybe.isChecked());
    }

    @Test
    public void landingShowsTenantPgAndOneRowPerUnpaidPaymentAndCachesThem() {
        loginAsTenant();
        openHome(0);
        View landing = fragment(InmateLandingFragment.class).getView();
        // The seed has two unpaid payments, hence two notification rows.
        RecyclerView notifications = list(landing, R.id.notifications_recycler_view, 2);

        assertEquals("Ravi Kumar", text(landing, R.id.notifications_name));
        assertEquals(context.getString(R.string.pg_cloud_id_label, "PGC00001", "PG Cloud"), text(landing, R.id.pg_cloud_id));
        assertEquals(context.getString(R.string.pg_name_label, "Green Nest PG"), text(landing, R.id.notifications_pg_name));
        assertFalse(text(row(notifications, 0), R.id.notificationText).isEmpty());
        assertEquals("Ravi Kumar", pref(ExtraKey.NAME));
        assertEquals("PGC00001", pref(ExtraKey.PG_CLOUD_ID));
        assertEquals("Green Nest PG", pref(ExtraKey.PG_NAME));
        assertEquals("c7d1f0a2-5b3e-4f6a-9d21-3e8b7a1c4f10", pref(ExtraKey.USER_ID));
        // The logo comes from the separate branding request, so it is awaited rather than asserted
        // at once.
        waitUntil(() -> "https://pgcloud.example/logo.png".equals(pref(ExtraKey.LOGO_URL)));
        assertEquals("PG Cloud", pref(ExtraKey.BRAND_NAME));
        // The seeded brand's welcome activity exists, so no branding confirmation is asked.
        assertNull(dialog());
    }

    @Test
    public void responsesArrivingAfterTheHomeIsClosedAreDropped() {
        loginAsTenant();
        // The stand-in answers nothing while its state is locked, so both replies come after the close.
        synchronized (server.store()) {
            // The whole lifecycle, up to destroy, runs while the lock is held, so both requests
            // are sent but get their replies only after the home is gone.
            Robolectric.buildActivity(UserAccountActivity.class).setup().pause().stop().destroy();
        }
        waitUntil(() -> count("GET /rest/user/landing") == 1 && count("GET /rest/branding") == 1);
        long replied = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > replied);
        assertEquals("", pref(ExtraKey.NAME));
        assertEquals("", pref(ExtraKey.BRAND_NAME));
    }

    @Test
    public void brandWithoutItsOwnWelcomeScreenIsConfirmedThenTheDefaultOneIsDismissed() {
        // The seeded PG's brand gets an id for which the app has no welcome screen, which makes
        // the home ask for confirmation.
        server.store().pgs().get(0).brand.brandId = "app.GreenNestWelcomeActivity";
        loginAsTenant();
        openHome(0);
        Dialog confirmation = waitForDialog(context.getString(R.string.branding_confirmation, "PG Cloud"));
        ComponentName welcome = new ComponentName(context, WelcomeActivity.class);
        // Before confirming, the default welcome component keeps its default state; after the
        // positive click it is disabled and the brand id is stored.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                context.getPackageManager().getComponentEnabledSetting(welcome));

        click(confirmation.findViewById(R.id.positiveButton));
        assertEquals("app.GreenNestWelcomeActivity", pref(ExtraKey.BRAND_ID));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(welcome));
    }

    @Test
    public void tenantWithoutPgSeesNoPgAndNoNotifications() {
        String mobile = "9000000001";
        assertEquals(200, call("GET", "/rest/user/" + mobile + "/sendOtp", null, null));
        assertEquals(200, call("POST", "/rest/user/register/" + server.lastOtp(mobile),
                "{\"mobile\":\"" + mobile + "\",\"inmateDetails\":{\"name\":\"Asha Rao\",\"email\":\"asha@example.com\"}}", null));
        CheckInStatus.setAuthorization(context, server.issueToken(mobile));
        CheckInStatus.setLoggedIn(context, true);

        openHome(0);
        View landing = fragment(InmateLandingFragment.class).getView();
        waitUntil(() -> "Asha Rao".equals(text(landing, R.id.notifications_name)));
        assertEquals(context.getString(R.string.no_pg), text(landing, R.id.notifications_pg_name));
        // Without a PG, the notifications list never gets an adapter.
        assertNull(((RecyclerView) landing.findViewById(R.id.notifications_recycler_view)).getAdapter());
    }

    @Test
    public void failedLandingStoresDefaultBrandingAndItsDialogLogsOut() {
        CheckInStatus.setAuthorization(context, "unknown-token");
        CheckInStatus.setLoggedIn(context, true);
        openHome(0);

        Dialog dialog = waitForDialog(context.getString(R.string.landing_error, "Please login to continue"));
        // The dialog cannot be cancelled, so its button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        // On failure, branding falls back to the app's own resources, stored in preferences.
        waitUntil(() -> context.getString(R.string.site_url).equals(pref(ExtraKey.BRAND_URL)));
        assertEquals("app.intro.WelcomeActivity", pref(ExtraKey.BRAND_ID));
        assertEquals(context.getString(R.string.app_name), pref(ExtraKey.BRAND_NAME));
        assertEquals(context.getString(R.string.logo_url), pref(ExtraKey.LOGO_URL));

        // The dialog button clears the login flag and starts LoginActivity.
        click(dialog.findViewById(R.id.dialogButton));
        assertFalse(CheckInStatus.isLoggedIn(context));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
