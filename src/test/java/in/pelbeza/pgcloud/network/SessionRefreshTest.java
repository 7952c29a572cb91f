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

import app.util.CheckInStatus;
import backend.BackendServer;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.MoreOptionsActivity;
import in.pelbeza.pgcloud.app.ProfileActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Job 23: a 406 refreshes the token and replays the request once; a failed refresh ends the session. */
public class SessionRefreshTest extends AppTestCase {

    @Test
    public void expiredTokenIsRefreshedAndTheProfileFetchReplayed() {
        loginAsTenant();
        String expired = CheckInStatus.getAuthorization(context);
        server.expireTokens();

        ProfileActivity profile = start(ProfileActivity.class, openProfileFromMore());

        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.inmate_name)).getText().toString());
        assertEquals(List.of("GET /rest/user", "GET /rest/refreshToken", "GET /rest/user"), requests());
        String refreshed = CheckInStatus.getAuthorization(context);
        assertFalse(refreshed.isEmpty());
        assertNotEquals(expired, refreshed);
    }

    @Test
    public void jsonBodyIsSentAgainWithTheNewToken() {
        loginAsTenant();
        ProfileActivity profile = start(ProfileActivity.class, openProfileFromMore());
        server.expireTokens();

        ((EditText) profile.findViewById(R.id.inmate_address)).setText("7 Hill Road, Ooty");
        assertTrue(profile.findViewById(R.id.submitButton).performClick());
        Dialog saved = waitForDialog(profile.getString(R.string.profile_saved));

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
        assertEquals(List.of("GET /rest/user", "GET /rest/refreshToken"), requests());
        assertTrue(CheckInStatus.isLoggedIn(context));

        alert.findViewById(R.id.dialogButton).performClick();
        idle();

        assertFalse(alert.isShowing());
        assertFalse(CheckInStatus.isLoggedIn(context));
        assertEquals("", CheckInStatus.getAuthorization(context));
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(more.isFinishing());
        assertEquals(2, requests().size());
    }

    private Intent openProfileFromMore() {
        MoreOptionsActivity more = start(MoreOptionsActivity.class, new Intent());
        clickOption(more, "Profile");
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf((Application) context).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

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
        return server.requests().stream().map(r -> r.replaceAll("\\?.*", "")).collect(Collectors.toList());
    }
}
