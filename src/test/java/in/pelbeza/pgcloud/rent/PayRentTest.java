/*
 * Robolectric tests of the tenant's rent payment page: each signs in, opens home on the
 * PayRentFragment and drives its unpaid rows, payment-option popup, gateway checkout, "already
 * paid" form, history popup and inline error view. Each test checks what the views show and what
 * the inherited server recorded, such as request counts, created orders and stored payments. The
 * private helpers build on each other: payRent gives the page root, unpaid waits for a row,
 * options opens the option list from the first row, choose clicks an option by label, and
 * breakdown joins them to reach the fee popup. checkout takes the activity started for a result,
 * runs it with Robolectric from the same intent and hands its result back to home, so the app's
 * own result handling runs.
 */
package in.pelbeza.pgcloud.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity;
import com.paytm.pgsdk.PaytmPGActivity;

import app.util.AmountFormatter;
import app.util.CheckInStatus;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.fragments.PayRentFragment;
import in.pelbeza.pgcloud.app.fragments.RentReceiptsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The unpaid list, payment options, paying online, "already paid" and the history. */
public class PayRentTest extends AppTestCase {

    /**
     * Returns the root of the PayRentFragment shown by openHome(1), so later findViewById calls
     * search only that fragment's views.
     */
    private View payRent() {
        loginAsTenant();
        openHome(1);
        return fragment(PayRentFragment.class).getView();
    }

    private View options(View root) {
        // Always uses row 0, so every payment-option test acts on the first unpaid payment
        // (March'25, payment 103 in the server data); each call opens a fresh option list.
        return popupAfter(() -> click(unpaid(root, 0).findViewById(R.id.pay_now_button)));
    }

    /** Waits for the two unpaid rows and returns the one at position. */
    private View unpaid(View root, int position) {
        // A server holding other than two unpaid payments makes this wait fail before any row is
        // read.
        return row(list(root, R.id.pay_rent_recycler_view, 2), position);
    }

    private void choose(View optionsPopup, String type) {
        ListView list = optionsPopup.findViewById(R.id.payment_options_list);
        // Items are compared with equals against the label, so the adapter items must be the label
        // strings themselves, as unpaidRowsAndPayNowListOptionTypes asserts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.equals(list.getAdapter().getItem(i))) {
                // A null view is passed and the position doubles as the id; idle() then lets work
                // the click posts finish before the caller looks for the next popup.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // An option that is renamed or removed fails here with its label instead of the test
        // silently clicking nothing.
        throw new AssertionError("no option " + type);
    }

    /** Pay now -> "Payment Gateway": the amount breakdown popup. */
    private View breakdown(View root) {
        View optionsPopup = options(root);
        // The options popup is fetched before popupAfter, so the lambda clicks inside it and not
        // inside the breakdown popup that popupAfter returns.
        return popupAfter(() -> choose(optionsPopup, "Payment Gateway"));
    }

    private void pressContinue(View breakdown) {
        click(breakdown.findViewById(R.id.continue_button));
    }

    /** The checkout the app started for a result, run to its end and its result handed back. */
    private ShadowActivity.IntentForResult checkout(Class<? extends Activity> type) {
        // The start can come after a server round trip (the PayU txnid is a stored order id),
        // hence the wait; peek leaves the request in place and get below consumes it, so a second
        // checkout call sees the next start.
        waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // setup() runs the checkout screen through create, start and resume with the app's intent;
        // whatever result it sets there is read back below.
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        // Robolectric matches request.intent to find the request code, so the result reaches
        // home's onActivityResult as if the checkout had finished.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
        return request;
    }

    @Test
    public void unpaidRowsAndPayNowListOptionTypes() {
        View root = payRent();

        View first = unpaid(root, 0);
        // Row 0 is the March'25 rent of 8500; row 1 is electricity, checked only by its "Towards"
        // text.
        assertEquals("March'25", text(first, R.id.rent_month));
        assertEquals(AmountFormatter.formatCurrency(8500f, 2), text(first, R.id.rent_amount));
        assertEquals("Towards Rent", text(first, R.id.amount_towards));
        assertEquals("Towards Electricity", text(unpaid(root, 1), R.id.amount_towards));

        ListAdapter adapter = ((ListView) options(root).findViewById(R.id.payment_options_list)).getAdapter();
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItem(i));
        }
        // List equality also fixes the order in which the four options appear.
        assertEquals(List.of("Net Banking", "UPI", "Payment Gateway", "Payment Link"), types);
        assertEquals(1, count("GET /rest/payment/options"));
    }

    @Test
    public void bankAndUpiDetailsHideEmptyFields() {
        View root = payRent();

        View upi = popupAfter(() -> choose(options(root), "UPI"));
        assertEquals("UPI details", text(upi, R.id.popupTitle));
        // Only the UPI id is filled for this option, so every bank field and its label must be
        // GONE.
        assertEquals("greennest@okhdfc", text(upi, R.id.payment_option_detail_upi_id));
        assertEquals(View.VISIBLE, upi.findViewById(R.id.payment_option_detail_upi_id).getVisibility());
        for (int id : new int[]{R.id.payment_option_detail_account_number, R.id.payment_option_detail_ifsc,
                R.id.payment_option_detail_bank, R.id.payment_option_detail_branch,
                R.id.payment_option_detail_account_number_label, R.id.payment_option_detail_bank_label}) {
            assertEquals(View.GONE, upi.findViewById(id).getVisibility());
        }

        // The UPI popup is closed first; options(root) then opens a new option list for the bank
        // choice.
        click(upi.findViewById(R.id.popupCloseButton));
        View bank = popupAfter(() -> choose(options(root), "Net Banking"));
        assertEquals("50200012345678", text(bank, R.id.payment_option_detail_account_number));
        assertEquals("HDFC0001234", text(bank, R.id.payment_option_detail_ifsc));
        assertEquals("Green Nest Hospitality", text(bank, R.id.payment_option_detail_acc_holder_name));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.payment_option_detail_branch).getVisibility());
        // The reverse case: bank details are shown and the UPI id and its label are GONE.
        assertEquals(View.GONE, bank.findViewById(R.id.payment_option_detail_upi_id).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.payment_option_detail_upi_label).getVisibility());
    }

    @Test
    public void paymentLinkOpensChromeAndAnyBrowserWithoutChrome() {
        View root = payRent();
        String link = "https://pay.greennest.example/rent";

        choose(options(root), "Payment Link");
        // First attempt: an ACTION_VIEW for the link pinned to the Chrome package; Robolectric
        // does not check resolution by default, so it is recorded even without Chrome.
        Intent chrome = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chrome.getAction());
        assertEquals(Uri.parse(link), chrome.getData());
        assertEquals("com.android.chrome", chrome.getPackage());

        // No Chrome on the device: only a browser without a fixed package handles the link.
        shadowOf(home.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        choose(options(root), "Payment Link");
        Intent any = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse(link), any.getData());
        // The retry carries no package, so any installed browser may open the link.
        assertNull(any.getPackage());
    }

    @Test
    public void breakdownThenPayUNotPaidOffersRetryAndSuccessReloadsTheList() {
        View root = payRent();

        View breakdown = breakdown(root);
        // Fee arithmetic on the 8500 rent: 2% processing is 170, convenience is 20, GST 18% of
        // (170 + 20) = 190 is 34.2, and the total is 8500 + 170 + 20 + 34.2 = 8724.2.
        assertEquals(AmountFormatter.formatCurrency(8500f, 2), text(breakdown, R.id.payment_gateway_rent));
        assertEquals("Processing fee 2%", text(breakdown, R.id.payment_gateway_procesing_fee_label));
        assertEquals(AmountFormatter.formatCurrency(170f, 2), text(breakdown, R.id.payment_gateway_procesing_fee));
        assertEquals(AmountFormatter.formatCurrency(20f, 2), text(breakdown, R.id.payment_gateway_convenience_fee));
        assertEquals("GST 18%", text(breakdown, R.id.payment_gateway_gst_label));
        assertEquals(AmountFormatter.formatCurrency(34.2f, 2), text(breakdown, R.id.payment_gateway_gst));
        assertEquals(AmountFormatter.formatCurrency(8724.2f, 2), text(breakdown, R.id.payment_gateway_total));

        pressContinue(breakdown);
        ShadowActivity.IntentForResult request = checkout(PayUmoneyActivity.class);
        HashMap<?, ?> params = (HashMap<?, ?>) request.intent.getSerializableExtra(PayUmoneyActivity.EXTRA_PARAMS);
        // The total is passed as the string "8724.2", and the txnid is the id of the first order
        // the server stored, so the order exists before checkout starts.
        assertEquals("8724.2", params.get("amount"));
        assertEquals(server.store().orders().get(0).orderId, params.get("txnid"));
        assertEquals("gnKey01", params.get("key"));
        assertEquals("GN-MERCHANT-01", params.get("merchantId"));
        assertEquals("9876543210", params.get("phone"));
        assertEquals("RENT", params.get("productinfo"));
        // The breakdown popup is closed once checkout starts.
        assertFalse(popup().isShowing());

        // Nothing was paid: retry reopens a fresh amount breakdown.
        Dialog failed = waitForDialog("Payment failed: not paid");
        // The positive button opens a new breakdown popup; a second GET of payment 103's details
        // shows the breakdown is reloaded rather than reused.
        View again = popupAfter(() -> click(failed.findViewById(R.id.positiveButton)));
        assertFalse(failed.isShowing());
        assertEquals(2, count("GET /rest/payment/103/details"));

        // Without this the PayU run reports "not paid", as in the first attempt above.
        PayUmoneyActivity.setNextResult(TransactionResponse.TransactionStatus.SUCCESSFUL, "paid");
        pressContinue(again);
        checkout(PayUmoneyActivity.class);
        Dialog success = waitForDialog("Payment successful");
        click(success.findViewById(R.id.dialogButton));
        // The first GET of unpaid payments was the initial load, so a count of 2 means the list
        // was reloaded after success.
        waitUntil(() -> count("GET /rest/payment/unpaid") == 2);
        assertFalse(popup().isShowing());
    }

    @Test
    public void paytmGatewayStartsPaytmAndCancelClosesTheFailure() {
        // Switching the first PG's gateway name before login makes the app start Paytm instead of
        // PayU.
        server.store().pgs().get(0).gateway.name = "paytm";
        View root = payRent();

        pressContinue(breakdown(root));
        ShadowActivity.IntentForResult request = checkout(PaytmPGActivity.class);
        // Paytm is started with request code 2; its order id and transaction token come from the
        // first stored order.
        assertEquals(2, request.requestCode);
        assertEquals(server.store().orders().get(0).orderId, request.intent.getStringExtra("ORDER_ID"));
        assertEquals(server.store().orders().get(0).transactionToken, request.intent.getStringExtra("TXN_TOKEN"));
        assertEquals("GN-MERCHANT-01", request.intent.getStringExtra("MID"));

        Dialog failed = waitForDialog("Payment failed: not paid");
        click(failed.findViewById(R.id.negativeButton));
        assertFalse(failed.isShowing());
        // Cancel only closes the failure: no new breakdown (one details GET) and no list reload
        // (one unpaid GET).
        assertEquals(1, count("GET /rest/payment/103/details"));
        assertEquals(1, count("GET /rest/payment/unpaid"));
    }

    @Test
    public void alreadyPaidFormChecksEachFieldAndSubmitsForApproval() {
        View root = payRent();
        View form = popupAfter(() -> click(unpaid(root, 0).findViewById(R.id.already_paid_button)));
        View confirm = form.findViewById(R.id.confirm_payment_button);

        // Each press of confirm reports the first empty field in order: reference, mode, bank,
        // date; filling a field clears its error.
        click(confirm);
        assertEquals("Please enter the reference number", error(form, R.id.input_reference_number));
        type(form, R.id.reference_number, "UTR12345");
        assertNull(error(form, R.id.input_reference_number));
        click(confirm);
        assertEquals("Please choose a payment mode", error(form, R.id.paymentModeInput));
        type(form, R.id.paymentModeText, "NEFT/IMPS");
        click(confirm);
        assertEquals("Please enter the bank name", error(form, R.id.input_bank_name));
        type(form, R.id.bank_name, "HDFC Bank");
        click(confirm);
        assertEquals("Please choose the payment date", error(form, R.id.payment_date_input));
        // Nothing is posted while any field is missing.
        assertEquals(0, count("POST /rest/payment/approval"));

        // pickToday also checks that the picker allows no date after today.
        String date = pickToday(form.findViewById(R.id.payment_date));
        assertEquals(AmountFormatter.formatDate(MaterialDatePicker.todayInUtcMilliseconds()), date);
        assertNull(error(form, R.id.payment_date_input));

        click(confirm);
        waitForText(home, "Your payment was sent for approval");
        assertFalse(popup().isShowing());
        // Payment 103 becomes PENDING approval, and the typed mode "NEFT/IMPS" is stored as
        // "NEFT_IMPS".
        assertEquals("PENDING", server.store().payments().stream()
                .filter(p -> p.paymentId == 103L).findFirst().get().approvePayment);
        assertEquals("NEFT_IMPS", server.store().payments().stream()
                .filter(p -> p.paymentId == 103L).findFirst().get().paymentMode);
    }

    @Test
    public void historyButtonShowsOneLinePerEntry() {
        View root = payRent();
        View history = popupAfter(() -> click(root.findViewById(R.id.payment_history_button)));

        assertEquals("Payment history", text(history, R.id.popupTitle));
        android.widget.LinearLayout lines = history.findViewById(R.id.payment_history_data_container);
        // Two history entries give two child lines, the first for the February 2025 rent paid on
        // 04-02-2025.
        assertEquals(2, lines.getChildCount());
        assertTrue(((android.widget.TextView) lines.getChildAt(0)).getText().toString()
                .startsWith("04-02-2025: Rent for February 2025"));
    }

    @Test
    public void failedLoadsShowTheInlineErrorView() {
        loginAsTenant();
        // The token is replaced after login, so every later load is refused; openHome(2) is used
        // so both the pay and receipts fragments can be fetched.
        CheckInStatus.setAuthorization(context, "not-a-token");
        openHome(2);

        for (View root : new View[]{fragment(PayRentFragment.class).getView(),
                fragment(RentReceiptsFragment.class).getView()}) {
            // Loads finish asynchronously, so each root is polled until its error view is shown.
            waitUntil(() -> root.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
            assertEquals("Please login to continue", text(root, R.id.error_view));
        }
    }

    /** Opens the date picker from the field, checks it ends today and picks today. */
    private String pickToday(View dateField) {
        click(dateField);
        // The picker is looked up by a tag equal to the payment_date string resource.
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.payment_date));
        CalendarConstraints constraints = picker.requireArguments().getParcelable("CALENDAR_CONSTRAINTS_KEY");
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        // Today is valid but today plus 86,400,000 ms (one day) is not, and the range ends no
        // later than today, so future payment dates cannot be picked.
        assertTrue(constraints.getDateValidator().isValid(today));
        assertFalse(constraints.getDateValidator().isValid(today + 24 * 60 * 60 * 1000L));
        assertTrue(constraints.getEndMs() <= today);

        View decor = picker.requireDialog().getWindow().getDecorView();
        // The dialog is measured and laid out at 1080x1920 so the calendar grids have child views
        // for getChildAt below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        GridView grid = monthOf(decor, today);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Long.valueOf(today).equals(grid.getAdapter().getItem(i))) {
                // Child views are indexed from the first visible position, so the adapter position
                // is shifted before the click.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        click(decor.findViewById(com.google.android.material.R.id.confirm_button));
        // Returns the text the form now shows in the date field.
        return text(dateField, R.id.payment_date);
    }

    /**
     * Depth-first search for the GridView whose adapter holds the Long day; items are compared
     * with Long.equals, so only cells whose item is that exact UTC millisecond value match; null
     * if no grid holds it.
     */
    private static GridView monthOf(View view, long day) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = monthOf(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
