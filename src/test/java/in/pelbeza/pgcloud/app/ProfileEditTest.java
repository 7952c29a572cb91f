/*
 * Checks the tenant profile screen, reached the way a user reaches it: the setup logs in, opens
 * More and clicks its Profile row. One test checks that the fields are prefilled from the server
 * and that a save lands in the backend store, including a changed mobile. Another blanks each
 * required field in turn and expects its own error and no PUT. The last test stores a PG name in
 * the user preferences and expects the save to be refused.
 */
package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;
import backend.Store;

import in.pelbeza.pgcloud.R;

import org.junit.Before;
import org.junit.Test;

/** The profile from More, its required fields, saving, and the checked-in refusal. */
public class ProfileEditTest extends ScreenTestCase {
    /**
     * The profile screen that the setup followed to; every test starts with it already filled in.
     */
    private ProfileActivity profile;

    @Before
    public void openProfileFromMore() {
        loginAsTenant();
        MoreOptionsActivity more = start(MoreOptionsActivity.class, new Intent());
        ListView options = more.findViewById(R.id.moreOptionsListView);
        // Each row is built straight from the adapter with no recycled view, so its tag can be
        // compared with "Profile"; the position also serves as the item id of the click.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if ("Profile".equals(row.getTag())) {
                options.performItemClick(row, i, i);
            }
        }
        // Waits for the intent that the click started and starts ProfileActivity with it, so the
        // screen gets the same extras the app passed.
        profile = follow(ProfileActivity.class);
    }

    @Test
    public void profileIsPrefilledAndSavedChangesAreKept() {
        // contains needs the exact request line, whereas requested matches only its start.
        assertTrue(server.requests().contains("GET /rest/user"));
        assertText(profile, R.id.inmate_name, "Ravi Kumar");
        assertText(profile, R.id.inmate_mobile, BackendServer.SEED_MOBILE);
        assertText(profile, R.id.inmate_email, "ravi@example.com");
        assertText(profile, R.id.inmate_company_college, "Acme Software");

        type(profile, R.id.inmate_address, "7 Hill Road, Ooty");
        // A non-ASCII value is read back unchanged from the store below, so the text survives the
        // PUT body.
        type(profile, R.id.inmate_reference_2, "மீனா ஐயர்");
        // Changing the mobile moves the account: afterwards the seed mobile finds nothing and the
        // details sit under 9123456780.
        type(profile, R.id.inmate_mobile, "9123456780");
        click(profile, R.id.submitButton);
        // The dialog must be confirmed before the app moves back to More, which is checked next.
        confirmStatusDialog(text(R.string.profile_saved));
        started(MoreOptionsActivity.class);
        assertTrue(requested("PUT /rest/user"));
        assertNull(server.store().account(BackendServer.SEED_MOBILE));
        Store.Details details = server.store().account("9123456780").inmateDetails;
        assertEquals("7 Hill Road, Ooty", details.address);
        assertEquals("மீனா ஐயர்", details.reference2);
    }

    @Test
    public void eachRequiredFieldHasItsOwnErrorAndNothingIsSent() {
        // Each row is {EditText id, its wrapping input layout id, expected error string}; the
        // error is read from the layout, not the EditText.
        int[][] cases = {
                {R.id.inmate_name, R.id.input_inmate_name, R.string.name_missing},
                {R.id.inmate_mobile, R.id.input_inmate_mobile, R.string.invalid_mobile},
                {R.id.inmate_email, R.id.input_inmate_email, R.string.empty_email},
                {R.id.emergency_contact_name_inmate, R.id.input_emergency_contact_name_inmate,
                        R.string.emergency_contact_name_missing},
                {R.id.emergency_contact_number_inmate, R.id.input_emergency_contact_number_inmate,
                        R.string.emergency_contact_number_missing},
                {R.id.inmate_address, R.id.input_inmate_address, R.string.address_missing},
        };
        // Blanks one field at a time and puts its old text back, so every later case starts from
        // an otherwise valid form.
        for (int[] field : cases) {
            String kept = ((TextView) profile.findViewById(field[0])).getText().toString();
            type(profile, field[0], "");
            click(profile, R.id.submitButton);
            assertEquals(text(field[2]), error(profile, field[1]));
            type(profile, field[0], kept);
            // Retyping the text clears the error without another submit.
            assertNull(error(profile, field[1]));
        }
        // Five digits fail the length check with the same invalid_mobile error that an empty
        // mobile gets.
        type(profile, R.id.inmate_mobile, "98765");
        click(profile, R.id.submitButton);
        assertEquals(text(R.string.invalid_mobile), error(profile, R.id.input_inmate_mobile));
        type(profile, R.id.inmate_mobile, BackendServer.SEED_MOBILE);
        // An address with no dot after the "@" gets invalid_email, which differs from the
        // empty_email error.
        type(profile, R.id.inmate_email, "ravi@example");
        click(profile, R.id.submitButton);
        assertEquals(text(R.string.invalid_email), error(profile, R.id.input_inmate_email));
        // None of the failed submits above reached the server.
        assertFalse(requested("PUT /rest/user"));
    }

    @Test
    public void checkedInTenantIsRefused() {
        // With a PG name stored, an otherwise valid change is refused on the client with
        // checked_in_error, and no PUT is sent.
        CheckInStatus.setUserPreference(context, ExtraKey.PG_NAME.get(), "Green Nest PG");
        type(profile, R.id.inmate_address, "7 Hill Road, Ooty");
        click(profile, R.id.submitButton);
        waitForText(profile, text(R.string.checked_in_error));
        assertFalse(requested("PUT /rest/user"));
    }
}
