/*
 * Checks what the client does on a 406: it refreshes the token, replays the request once, and ends
 * the session if the refresh fails. The first three tests use the backend stub, whose expireTokens
 * makes the next profile GET or PUT fail, and compare the app's request log. The last two point
 * the app at a loopback HttpServer through the "pgcloud.server" system property. That server
 * records each request's method, path, token and body, so the tests can check that a form PUT is
 * replayed with the same params and the new token.
 */
package in.pelbeza.pgcloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.MoreOptionsActivity;
import in.pelbeza.pgcloud.app.PasswordResetActivity;
import in.pelbeza.pgcloud.app.ProfileActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

/** A 406 refreshes the token and replays the request once; a failed refresh ends the session. */
public class SessionRefreshTest extends AppTestCase {
    /**
     * The loopback server of the last two tests; null in the others, and stopped after each test.
     */
    private HttpServer local;

    @After
    public void stopLocalServer() {
        if (local != null) {
            // stop(0) closes the server at once, without waiting for open exchanges.
            local.stop(0);
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheProfileFetchReplayed() {
        loginAsTenant();
        String expired = CheckInStatus.getAuthorization(context);
        // The token expires after login, so the first profile GET is refused.
        server.expireTokens();

        ProfileActivity profile = start(ProfileActivity.class, openProfileFromMore());

        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.inmate_name)).getText().toString());
        // The exact order is the refused GET, one refresh, and the replayed GET; query strings are
        // stripped by requests().
        assertEquals(List.of("GET /rest/user", "GET /rest/refreshToken", "GET /rest/user"), requests());
        String refreshed = CheckInStatus.getAuthorization(context);
        assertFalse(refreshed.isEmpty());
        // The refresh stored a new, non-empty token that differs from the expired one.
        assertNotEquals(expired, refreshed);
    }

    @Test
    public void jsonBodyIsSentAgainWithTheNewToken() {
        loginAsTenant();
        ProfileActivity profile = start(ProfileActivity.class, openProfileFromMore());
        // The token expires after the profile has loaded, so only the PUT is refused and replayed.
        server.expireTokens();

        ((EditText) profile.findViewById(R.id.inmate_address)).setText("7 Hill Road, Ooty");
        assertTrue(profile.findViewById(R.id.submitButton).performClick());
        Dialog saved = waitForDialog(profile.getString(R.string.profile_saved));

        // The PUT is replayed with its JSON body, as the saved address in the store shows.
        assertEquals(List.of("GET /rest/user", "PUT /rest/user", "GET /rest/refreshToken", "PUT /rest/user"),
                requests());
        assertEquals("7 Hill Road, Ooty",
                server.store().account(BackendServer.SEED_MOBILE).inmateDetails.address);
        assertTrue(saved.isShowing());
    }

    @Test
    public void failedRefreshShowsSessionExpiredAndItsButtonLeadsToLogin() {
        loginAsTenant();
        MoreOptionsActivity more = start(MoreOptionsActivity.class, new Intent());
        server.expireTokens();
        // The account is gone on the server, so its token can no longer be refreshed.
        server.store().accounts().removeIf(a -> a.mobile.equals(BackendServer.SEED_MOBILE));

        clickOption(more, "Profile");
        Dialog alert = waitForDialog("Your session has expired. Please login again to continue.");
        // The refresh failed, so nothing is replayed, and the user stays logged in until the
        // dialog is confirmed.
        assertEquals(List.of("GET /rest/user", "GET /rest/refreshToken"), requests());
        assertTrue(CheckInStatus.isLoggedIn(context));

        // Pressing the dialog button logs out, clears the token to "", starts Login and finishes
        // More.
        alert.findViewById(R.id.dialogButton).performClick();
        idle();

        assertFalse(alert.isShowing());
        assertFalse(CheckInStatus.isLoggedIn(context));
        assertEquals("", CheckInStatus.getAuthorization(context));
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(more.isFinishing());
        // Logging out sent no further requests.
        assertEquals(2, requests().size());
    }

    @Test
    public void formPutIsSentAgainWithItsParams() throws Exception {
        // Here the refresh succeeds, so the PUT should be sent once stale and once fresh.
        List<String> seen = serveTokens(200);
        submitPasswordReset();
        waitForDialog(context.getString(R.string.change_password_success));

        // Three requests: the stale PUT with its form body, the refresh carrying the stale token
        // and no body, and the replay.
        assertEquals(3, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("PUT /rest/user/resetPassword stale ")
                && seen.get(0).contains("newPassword=brandnew123"));
        assertEquals("GET /rest/refreshToken stale ", seen.get(1));
        // Swapping the token in the first line gives the third exactly, so the replay has the same
        // method, path and params.
        assertEquals(seen.get(0).replace(" stale ", " fresh "), seen.get(2));
    }

    @Test
    public void refreshAnsweredWith406EndsTheSession() throws Exception {
        // The refresh itself answers 406, which ends the session after two requests, with no
        // replay and no second refresh.
        List<String> seen = serveTokens(406);
        submitPasswordReset();
        waitForDialog("Your session has expired. Please login again to continue.");

        assertEquals(2, seen.size());
        assertEquals("GET /rest/refreshToken stale ", seen.get(1));
    }

    /**
     * A server that answers 406 to the token "stale" and 200 to "fresh"; its refresh call answers
     * refreshStatus, handing out "fresh". Returns the requests it sees as "METHOD path token body".
     */
    private List<String> serveTokens(int refreshStatus) throws Exception {
        // CopyOnWriteArrayList because the server's handler threads add to it while the test
        // thread reads it.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port on the loopback address.
        local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + token + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean refresh = exchange.getRequestURI().getPath().endsWith("/refreshToken");
            // Every reply offers "fresh" as the token; the 200 case shows the app sends it on the
            // replay after the refresh.
            exchange.getResponseHeaders().add("Authorization", "fresh");
            // The refresh path answers refreshStatus, any other path 200 only for the token
            // "fresh" and otherwise 406; -1 sends no body.
            exchange.sendResponseHeaders(refresh ? refreshStatus : "fresh".equals(token) ? 200 : 406, -1);
            exchange.close();
        });
        local.start();
        // Points the app at the port this server actually bound.
        System.setProperty("pgcloud.server", "http://127.0.0.1:" + local.getAddress().getPort());
        // Starting with "stale" makes the first request fail with 406.
        CheckInStatus.setAuthorization(context, "stale");
        return seen;
    }

    private void submitPasswordReset() {
        // The reset screen gets the extras that the OTP screen passes on; the local server never
        // checks the OTP.
        PasswordResetActivity reset = start(PasswordResetActivity.class, new Intent()
                .putExtra(ExtraKey.MOBILE_NUMBER.get(), BackendServer.SEED_MOBILE).putExtra("otp", "123456"));
        ((EditText) reset.findViewById(R.id.newPasswordText)).setText("brandnew123");
        ((EditText) reset.findViewById(R.id.confirmPasswordText)).setText("brandnew123");
        assertTrue(reset.findViewById(R.id.submitButton).performClick());
    }

    /**
     * Opens Profile from More and returns the intent of the very next started screen, failing if
     * it is not ProfileActivity, so callers can start the screen after changing server state.
     */
    private Intent openProfileFromMore() {
        MoreOptionsActivity more = start(MoreOptionsActivity.class, new Intent());
        clickOption(more, "Profile");
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent found by the wait.
        waitUntil(() -> (next[0] = shadowOf((Application) context).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Clicks each adapter row whose tag equals the title; the rows are built from the adapter, not
     * taken from the list's children.
     */
    private void clickOption(MoreOptionsActivity more, String title) {
        ListView options = more.findViewById(R.id.moreOptionsListView);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (title.equals(row.getTag())) {
                options.performItemClick(row, i, i);
            }
        }
    }

    /** The app's requests so far, without their query strings. */
    private List<String> requests() {
        // Drops everything from "?" on, so "GET /rest/user?x=1" becomes "GET /rest/user".
        return server.requests().stream().map(r -> r.replaceAll("\\?.*", "")).collect(Collectors.toList());
    }
}
