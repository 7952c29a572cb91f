/*
 * Covers the intro slides and the login screen. It checks the welcome flow on a fresh install and
 * for a logged-in user, and a successful login that stores the token and brand name. It also
 * covers the redirect of an already logged-in user, field validation that sends nothing, a server
 * error message and the register and reset links. Each test starts screens directly and checks,
 * through started, which screen the app opens next. The last test shows that the form stays
 * unwired until the permission result arrives.
 */
package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.keys.AppPreferenceKey;
import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.intro.WelcomeActivity;

import org.junit.Test;

/** The intro slides and the login screen. */
public class SignInTest extends ScreenTestCase {

    @Test
    public void freshInstallGoesFromWelcomeToLogin() {
        // On a fresh install Welcome goes straight on to Login, finishes itself and clears the
        // first-launch flag.
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        started(LoginActivity.class);
        assertTrue(welcome.isFinishing());
        assertFalse(CheckInStatus.isFirstLaunch(context));
    }

    @Test
    public void loggedInUserSeesFourSlidesAndStartLeadsOn() {
        loginAsTenant();
        // Once a user is logged in, the slides are shown: the pager has four pages and the dot row
        // has four dots.
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        // Each Next click moves one page; idle lets the pager settle before the index is read, so
        // after three clicks it sits on page 3, the last one.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page Next reads "start" and Skip is gone; one more click leads to Login.
        assertEquals(text(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        next.performClick();
        started(LoginActivity.class);
    }

    @Test
    public void goodCredentialsLogInAndTheMobileIsRemembered() {
        // Granted before the start, otherwise the login button has no listener, as the last test
        // shows.
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        type(login, R.id.passwordText, BackendServer.SEED_PASSWORD);
        click(login, R.id.login_button);
        started(UserAccountActivity.class);
        // A successful login authenticates and then fetches the branding; both the token and the
        // brand name are kept in preferences.
        assertTrue(requested("POST /rest/authenticate"));
        assertTrue(requested("GET /rest/branding"));
        assertTrue(CheckInStatus.isLoggedIn(context));
        assertFalse(CheckInStatus.getAuthorization(context).isEmpty());
        assertEquals("PG Cloud", CheckInStatus.getUserString(context, ExtraKey.BRAND_NAME.get()));

        // A logged-in user skips the form on the next start.
        start(LoginActivity.class, new Intent());
        // The second start skips the form and goes straight on to the account screen.
        started(UserAccountActivity.class);
        // Logged out, the stored mobile is prefilled.
        CheckInStatus.setLoggedIn(context, false);
        // Once logged out, the form comes back with the stored mobile already filled in.
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertText(again, R.id.mobileText, BackendServer.SEED_MOBILE);
    }

    @Test
    public void badFieldsShowTheirOwnErrorAndSendNothing() {
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // An empty mobile gets empty_mobile, while letters in it get invalid_mobile.
        click(login, R.id.login_button);
        assertEquals(text(R.string.empty_mobile), error(login, R.id.mobileInput));
        type(login, R.id.mobileText, "98765abcde");
        click(login, R.id.login_button);
        assertEquals(text(R.string.invalid_mobile), error(login, R.id.mobileInput));
        type(login, R.id.mobileText, "98765");
        // Editing the mobile clears its error before any submit; the five-digit value still fails
        // once submitted.
        assertNull(error(login, R.id.mobileInput));
        click(login, R.id.login_button);
        assertEquals(text(R.string.invalid_mobile), error(login, R.id.mobileInput));
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        // A password of spaces only counts as empty; the mobile error is gone because the seed
        // mobile is valid.
        type(login, R.id.passwordText, "   ");
        click(login, R.id.login_button);
        assertNull(error(login, R.id.mobileInput));
        assertEquals(text(R.string.empty_password), error(login, R.id.passwordInput));
        // The reset link checks the mobile the same way.
        type(login, R.id.mobileText, "12345");
        click(login, R.id.login_reset_password);
        assertEquals(text(R.string.invalid_mobile), error(login, R.id.mobileInput));
        // None of the failed attempts started a screen or sent an authenticate request.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(requested("POST /rest/authenticate"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        type(login, R.id.passwordText, "not-my-password");
        click(login, R.id.login_button);
        // The text shown is the server's own message, not a string resource.
        waitForText(login, "Invalid mobile number or password");
        assertFalse(CheckInStatus.isLoggedIn(context));
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() {
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.login_register);
        // Register is opened with requester "login"; the reset link, given a valid mobile, opens
        // the OTP screen with requester "forgotPassword" and that mobile.
        assertEquals("login", started(RegisterActivity.class).getStringExtra("requester"));
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        click(login, R.id.login_reset_password);
        Intent otp = started(OTPActivity.class);
        assertEquals("forgotPassword", otp.getStringExtra("requester"));
        assertEquals(BackendServer.SEED_MOBILE, otp.getStringExtra(ExtraKey.MOBILE_NUMBER.get()));
    }

    @Test
    public void pushAlertShowsAfterPermissionsAreGrantedLate() {
        // No grant comes before this start, so the login button has no click listener yet.
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Asked for the permissions first: the form is not wired yet.
        assertFalse(login.findViewById(R.id.login_button).hasOnClickListeners());
        grantNetworkPermissions();
        // Replays the permission callback with both results 0, which is
        // PackageManager.PERMISSION_GRANTED; after that the button is wired.
        login.onRequestPermissionsResult(105, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET}, new int[]{0, 0});
        assertTrue(login.findViewById(R.id.login_button).hasOnClickListeners());
        // A local broadcast with the push action and a "message" extra gets its text shown on the
        // login screen.
        LocalBroadcastManager.getInstance(login).sendBroadcast(
                new Intent(AppPreferenceKey.PUSH_NOTIFICATION.get()).putExtra("message", "Rent is due"));
        idle();
        waitForText(login, "Rent is due");
    }
}
