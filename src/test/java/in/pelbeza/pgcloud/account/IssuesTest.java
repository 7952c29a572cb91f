/*
 * Drives the tenant's issues screen end to end against the test backend. Each test sets the
 * authorization, opens the screen through issues(), acts on its views and popups, then checks both
 * what the screen shows and what the server store holds. The form tests read errors field by field
 * in the order the form reports them. They use request counts to prove nothing reached the server
 * before the form was complete. The seed data holds one open issue, Leaking tap, at store index 0,
 * and one closed issue.
 */
package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CheckInStatus;

import backend.BackendServer;
import backend.Store;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.fragments.IssuesFragment;

import org.junit.Test;

/** The open and closed issue lists, search, creating and resolving an issue. */
public class IssuesTest extends AccountTestCase {

    /**
     * Opens the home screen with argument 3 and returns the root view of the IssuesFragment found
     * there; every test calls this after the authorization is set up.
     */
    private View issues() {
        openHome(3);
        return fragment(IssuesFragment.class).getView();
    }

    /**
     * Reads the title text of the row at an adapter position, so position 0 is the first row after
     * the screen's sorting and filtering.
     */
    private static String title(RecyclerView list, int position) {
        return text(row(list, position), R.id.issue_title);
    }

    @Test
    public void createdIssueIsSavedAndListedAfterEachFieldIsChecked() {
        loginAsTenant();
        View root = issues();
        // Only the seeded open issue is listed before the new one is added.
        list(root, R.id.issues_recycler_view, 1);
        // popupAfter returns the content view of the popup the add button opens, so fields can be
        // typed into and errors read from it.
        View popup = popupAfter(() -> click(root.findViewById(R.id.add_issue_button)));

        // The empty form reports the missing title first; the type and description errors appear
        // on later submits as each earlier field is filled.
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.issue_title_missing), error(popup, R.id.issueTitleInput));
        type(popup, R.id.issueTitleText, "Broken fan");
        // Typing the title clears its error without a resubmit.
        assertNull(error(popup, R.id.issueTitleInput));
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.issue_type_missing), error(popup, R.id.issueTypeInput));
        // The type is set to the first entry of the issue type array resource.
        type(popup, R.id.issueTypeText, context.getResources().getStringArray(R.array.issue_type_array)[0]);
        click(popup.findViewById(R.id.submitButton));
        assertEquals(context.getString(R.string.issue_description_missing), error(popup, R.id.issueDescriptionInput));
        // No POST was sent through the three failed submits.
        assertEquals(0, count("POST /rest/issue"));

        // The description is padded with spaces; the stored value checked below has them trimmed.
        type(popup, R.id.issueDescriptionText, "  The ceiling fan does not turn.  ");
        click(popup.findViewById(R.id.submitButton));
        waitForText(home, context.getString(R.string.issue_saved_successfully));
        assertFalse(popup().isShowing());
        RecyclerView list = list(root, R.id.issues_recycler_view, 2);
        assertEquals("Broken fan", title(list, 0));
        // Index 2 because the store already holds the two seeded issues, so the new one is the
        // third.
        Store.Issue saved = server.store().issues().get(2);
        assertEquals("The ceiling fan does not turn.", saved.description);
        assertEquals("open", saved.status);
    }

    @Test
    public void listIsSortedByTitleAndSearchMatchesTitleTypeOrDate() {
        loginAsTenant();
        // Two issues are created straight through the REST API with a token for the seeded tenant,
        // so the screen loads three open issues when it opens.
        String token = server.issueToken(BackendServer.SEED_MOBILE);
        call("POST", "/rest/issue", "{\"title\":\"Window latch\",\"type\":\"Carpentry\",\"description\":\"Loose\"}", token);
        call("POST", "/rest/issue", "{\"title\":\"Broken fan\",\"type\":\"Electrical\",\"description\":\"Stuck\"}", token);
        View root = issues();
        // Rows are ordered by title, not by creation: the issue created last sorts first and the
        // seeded one sits between.
        RecyclerView list = list(root, R.id.issues_recycler_view, 3);
        assertEquals("Broken fan", title(list, 0));
        assertEquals("Leaking tap", title(list, 1));
        assertEquals("Window latch", title(list, 2));
        // The type line is formatted through the type_label string resource.
        assertEquals(context.getString(R.string.type_label, "Plumbing"), text(row(list, 1), R.id.issue_type));

        EditText search = root.findViewById(R.id.issues_search);
        // Uppercase text still finds the Plumbing issue, so the type match ignores case.
        search.setText("PLUMB");
        list(root, R.id.issues_recycler_view, 1);
        assertEquals("Leaking tap", title(list, 0));
        // A date in day-month-year form matches only the seeded issue.
        search.setText("10-02-2025");
        list(root, R.id.issues_recycler_view, 1);
        assertEquals("Leaking tap", title(list, 0));
        search.setText("window");
        list(root, R.id.issues_recycler_view, 1);
        assertEquals("Window latch", title(list, 0));
        // Clearing the search brings back all three rows.
        search.setText("");
        list(root, R.id.issues_recycler_view, 3);
    }

    @Test
    public void resolvingNeedsCommentsAndMovesTheIssueToTheClosedList() {
        loginAsTenant();
        View root = issues();
        RecyclerView list = list(root, R.id.issues_recycler_view, 1);
        // Tapping the card opens a details popup; for an open issue the comments input is visible
        // so it can be filled before resolving.
        View details = popupAfter(() -> click(row(list, 0).findViewById(R.id.issue_card_view)));
        assertEquals("Leaking tap", text(details, R.id.issue_title));
        assertEquals(View.VISIBLE, details.findViewById(R.id.input_issue_comments).getVisibility());

        // Resolving with no comments shows an error and sends no PUT.
        click(details.findViewById(R.id.issue_resolved_button));
        assertEquals(context.getString(R.string.issue_comments_missing), error(details, R.id.input_issue_comments));
        assertEquals(0, count("PUT /rest/issue"));
        // A comment in a non-Latin script checks that the text reaches the store unchanged.
        type(details, R.id.issue_comments_text, "வாஷர் மாற்றப்பட்டது");
        click(details.findViewById(R.id.issue_resolved_button));
        waitForText(home, context.getString(R.string.issue_saved_successfully));
        // Once resolved, the issue leaves the open list, which is now empty.
        list(root, R.id.issues_recycler_view, 0);
        Store.Issue issue = server.store().issues().get(0);
        assertEquals("closed", issue.status);
        assertEquals("வாஷர் மாற்றப்பட்டது", issue.comments);

        // The resolved radio switches to closed issues: the one just resolved plus the seeded
        // closed issue, with the resolved one first.
        root.findViewById(R.id.issue_resolved_radio).performClick();
        RecyclerView closed = list(root, R.id.issues_recycler_view, 2);
        assertEquals("Leaking tap", title(closed, 0));
        View closedDetails = popupAfter(() -> click(row(closed, 0).findViewById(R.id.issue_card_view)));
        assertEquals("வாஷர் மாற்றப்பட்டது", text(closedDetails, R.id.issue_comments));
        // A closed issue shows its stored comments with no resolve button.
        assertEquals(View.GONE, closedDetails.findViewById(R.id.issue_resolved_button).getVisibility());
        assertEquals(View.VISIBLE, closedDetails.findViewById(R.id.comments_container).getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndAnEmptyList() {
        // An authorization value the backend does not know makes the open-issues request fail.
        CheckInStatus.setAuthorization(context, "unknown-token");
        View root = issues();
        // The error view appears after the failed request returns, so the test waits for it.
        waitUntil(() -> root.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("Please login to continue", text(root, R.id.error_view));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.issues_recycler_view)).getAdapter().getItemCount());
        // At least one GET for the open list was made, so the error comes from a real failed load.
        assertTrue(count("GET /rest/issue/open") > 0);
    }
}
