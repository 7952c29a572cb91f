/*
 * Drives a tenant's rent payment screen: it fetches the unpaid payments from the rent portal REST
 * service, lists them, and branches on which row button is tapped. "Pay now" fetches the payment
 * options and shows them in a bottom popup. Choosing an option leads to one of three paths:
 * gateway amounts then an in-app checkout, an external payment link, or the bank or UPI details.
 * "Already paid" opens a form whose four fields are validated and posted as an approval request.
 * All popups share the popupView and popupWindow fields, so each close or dismiss call acts on
 * whichever popup was shown last. Network calls are asynchronous and each continues the flow from
 * its callback.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.rentpayment.PaymentOptionAdapter;
import app.rentpayment.RentPaymentAdapter;

import payment.gateway.PaymentGatewayLauncher;

import app.util.AmountFormatter;
import app.util.JsonUtils;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.InAppPaymentDetailsModel;
import in.pelbeza.pgcloud.model.PayableAmountDetails;
import in.pelbeza.pgcloud.model.PaymentMode;
import in.pelbeza.pgcloud.model.dto.PaymentApprovalDto;
import in.pelbeza.pgcloud.model.dto.PaymentDto;
import in.pelbeza.pgcloud.model.dto.PaymentOptionDto;

import popups.BottomPopupWindow;

import network.ApiClient;
import network.ResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PayRentFragment extends BaseFragment {

    /**
     * Overwritten by every show...Popup method. Handlers that later read these fields get the most
     * recently shown popup, not necessarily the one that installed them.
     */
    private View popupView;
    private BottomPopupWindow popupWindow;

    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * These confirm-form views are bound only in showConfirmPaymentPopup. The validate methods and
     * InputFieldWatcher read them, so they must not be used before that popup has been shown at
     * least once.
     */
    private TextInputLayout referenceNumberLayout;
    private TextInputLayout paymentModeLayout;
    private TextInputLayout bankNameLayout;
    private TextInputLayout paymentDateLayout;
    private TextInputEditText referenceNumberInput;
    private TextInputEditText bankNameInput;
    private TextInputEditText paymentDateInput;
    private AutoCompleteTextView paymentModeInput;

    /**
     * Created for each online payment in startPaymentFlow and kept here so that onActivityResult
     * can forward results to it.
     */
    private PaymentGatewayLauncher paymentLauncher;

    /**
     * Opens the URL through an ACTION_VIEW intent pinned to one fixed browser package. If
     * launching fails, it clears the package and starts the same intent again so any app that
     * handles the URL can open it.
     */
    private void openInChrome(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome"); // Force Chrome

        try {
            startActivity(intent);
        } catch (Exception e) {
            // fall back to any browser
            intent.setPackage(null);
            // The fallback launch is not wrapped, so a device with no handler for the URL makes
            // this second call throw.
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pay_rent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so returning to this fragment re-fetches the unpaid list.
        initViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The launcher is null until an online payment has started; before that, results are only
        // passed to the superclass.
        if (paymentLauncher != null) {
            paymentLauncher.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initialise ui views
     */
    private void initViews(View root) {
        rootLayout = root.findViewById(R.id.fragment_pay_rent);
        progressBar = root.findViewById(R.id.progressBar);

        recyclerView = root.findViewById(R.id.pay_rent_recycler_view);
        // Tells the RecyclerView that item changes do not alter its own size, which lets it skip
        // full layout passes.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // payment history button
        final FloatingActionButton button = root.findViewById(R.id.payment_history_button);
        button.setOnClickListener(this::onHistoryButtonClick);

        // Starts the first load as soon as the views are bound.
        loadUnpaidPayments();
    }

    private void onHistoryButtonClick(View view) {
        loadPaymentHistory();
    }

    /**
     * Load unpaid payments
     */
    private void loadUnpaidPayments() {
        // Hides any error view left from an earlier failed load before a new request starts, so a
        // retry does not keep showing the old error.
        hideErrorView(getView());

        // Uses the inline progress bar rather than a loading dialog, unlike the other requests
        // here, because this load fills the screen itself.
        new ApiClient(getActivity(), "https://rent-portal.example/rest/payment/unpaid", progressBar)
                .get(null, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A TypeToken captures the generic list type so JSON parsing can build
                        // PaymentDto elements instead of untyped maps.
                        final Type listType = new TypeToken<ArrayList<PaymentDto>>() {}.getType();
                        final List<PaymentDto> list = JsonUtils.fromJsonType(responseBody, listType);

                        showPayments(list);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString) {
                        showErrorView(getView(), responseString);
                    }
                });
    }

    /**
     * Show the list of payments
     */
    private void showPayments(List<PaymentDto> list) {
        // Builds a new adapter for each load instead of updating the old one, so a reload after a
        // payment fully replaces the rows.
        final RentPaymentAdapter adapter = new RentPaymentAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);

        // clear recycler view cache
        recyclerView.getRecycledViewPool().clear();
        // Every clickable button in a row reports here, and onPayRentItemClick tells them apart by
        // view id.
        adapter.setClickListener((position, view) -> {
            onPayRentItemClick(position, view);
        });
    }

    /**
     * Handles Payment buttons click in recycler view
     */
    private void onPayRentItemClick(int position, View view) {
        // Expects the adapter to have stored the row's PaymentDto as the tag of the clicked
        // button. Ids other than the two buttons below are ignored.
        final PaymentDto paymentDto = (PaymentDto) view.getTag();

        // pay online button
        if (view.getId() == R.id.pay_now_button) {
            loadPaymentOptions(paymentDto);
        }
        // already paid button
        else if (view.getId() == R.id.already_paid_button) {
            // open confirm payment popup
            final Long paymentId = paymentDto.getPaymentId();
            // Only the payment id travels into the confirm form; it becomes the paymentId of the
            // approval DTO.
            showConfirmPaymentPopup(paymentId);
        }
    }

    /**
     * Loads the available payment options for a payment and shows them in a popup
     */
    private void loadPaymentOptions(PaymentDto paymentDto) {
        // A modal loading dialog is passed to ApiClient for the duration of the request, while the
        // list stays visible underneath.
        final LoadingDialog loadingDialog = createLoadingDialog(getActivity());
        new ApiClient(getActivity(), "https://rent-portal.example/rest/payment/options", loadingDialog)
                .get(null, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The options come back fresh on each tap and are not cached between rows.
                        final Type listType = new TypeToken<ArrayList<PaymentOptionDto>>() {}.getType();
                        final List<PaymentOptionDto> list = JsonUtils.fromJsonType(responseBody, listType);

                        // open popup with payment options
                        showPaymentOptionsPopup(list, paymentDto);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString) {
                        // Errors are shown against the fragment root because no popup is open yet
                        // at this point.
                        showErrorMessage(getActivity(), rootLayout, responseString);
                    }
                });
    }

    /**
     * Shows the popup listing the payment options
     */
    private void showPaymentOptionsPopup(List<PaymentOptionDto> paymentOptions, PaymentDto paymentDto) {
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with a parent for layout params but not attached; the popup window hosts the
        // view instead.
        popupView = layoutInflater.inflate(R.layout.payment_options_popup, getRootViewGroup(), false);

        // Full width and wrap-content height with the focusable flag set. The same setup block is
        // repeated in every popup method.
        popupWindow = new BottomPopupWindow(getRootViewGroup(), popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);

        // Taps outside the popup do not close it, so the close button or a completed action is the
        // way out.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        final TextView popupTitle = popupView.findViewById(R.id.popupTitle);
        // Uses the shared popup header from each popup layout, found by the same popupTitle and
        // popupCloseButton ids.
        popupTitle.setText(getString(R.string.choose_payment_option));
        final ImageView closeButton = popupView.findViewById(R.id.popupCloseButton);

        final ListView listView = popupView.findViewById(R.id.payment_options_list);

        // get payment options names
        final List<String> options = paymentOptions.stream()
                .map(PaymentOptionDto::getType).collect(Collectors.toList());

        // show payment options in list view
        final PaymentOptionAdapter adapter = new PaymentOptionAdapter(getActivity(), options);
        // The list rows show only the option type strings, in the same order as paymentOptions, so
        // a row position indexes straight into options.
        listView.setAdapter(adapter);

        // Maps each type string back to its full DTO for the link and detail branches of the
        // selection handler.
        final Map<String, PaymentOptionDto> optionsByType = new HashMap<>();
        paymentOptions.forEach(option -> putPaymentOption(optionsByType, option));

        // item selection click
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Captures this popup's options and map, so a later selection always resolves against
            // the list it was shown with.
            onPaymentOptionSelected(options, paymentDto, optionsByType, parent, view, position, id);
        });

        closeButton.setOnClickListener(this::onOptionsPopupCloseClick);
    }

    private void onOptionsPopupCloseClick(View view) {
        popupWindow.dismiss();
    }

    /**
     * Keys by type. If two options share a type, the later one replaces the earlier, so both list
     * rows resolve to the same DTO.
     */
    private static void putPaymentOption(Map<String, PaymentOptionDto> optionsByType, PaymentOptionDto option) {
        optionsByType.put(option.getType(), option);
    }

    /**
     * Handles when a payment option is selected
     */
    private void onPaymentOptionSelected(List<String> options, PaymentDto paymentDto, Map<String, PaymentOptionDto> optionsByType, AdapterView<?> parent, View view, int position, long id) {
        // position comes from the ListView and matches the options list because the adapter was
        // built from it.
        final String optionType = options.get(position);

        // for payment gateway
        if (getString(R.string.payment_gateway).equalsIgnoreCase(optionType)) {
            popupWindow.dismiss();
            loadPaymentDetails(paymentDto);
        }
        // do for payment link
        else if (getString(R.string.payment_link).equalsIgnoreCase(optionType)) {
            popupWindow.dismiss();
            // Looked up by the selected type, so for the options shown here the map always holds
            // an entry.
            final PaymentOptionDto paymentOptionDto = optionsByType.get(optionType);
            openInChrome(paymentOptionDto.getPaymentLink());
        }
        // for all bank and upi payment options
        else {
            // Any type that matches neither resource string falls through here and is treated as a
            // bank or UPI option with account details.
            popupWindow.dismiss();
            // fetch selected payment option
            final PaymentOptionDto paymentOptionDto = optionsByType.get(optionType);

            // open options popup
            showPaymentOptionDetailsPopup(paymentOptionDto);
        }
    }

    /**
     * Load payment details
     */
    private void loadPaymentDetails(PaymentDto payment) {
        // The payment id is placed in the path. For id 42 the request goes to
        // .../rest/payment/42/details.
        final String url = "https://rent-portal.example/rest/payment/" + payment.getPaymentId() + "/details";
        final LoadingDialog dialog = createLoadingDialog(getActivity());

        new ApiClient(getActivity(), url, dialog).get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final PayableAmountDetails amountDetails = JsonUtils.fromJsonClass(responseBody,
                        PayableAmountDetails.class);

                // The amounts arrive already computed by the server and are only formatted here;
                // nothing is recalculated on the device.
                showPaymentGatewayPopup(amountDetails, payment);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString) {
                showErrorMessage(getActivity(), rootLayout, responseString);
            }
        });
    }

    /**
     * Show payment gateway amounts
     */
    private void showPaymentGatewayPopup(PayableAmountDetails amountDetails, PaymentDto payment) {
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.payment_gateway_popup, getRootViewGroup(), false);

        popupWindow = new BottomPopupWindow(getRootViewGroup(), popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        final TextView popupTitle = popupView.findViewById(R.id.popupTitle);
        popupTitle.setText(getString(R.string.payment_gateway_title));
        final ImageView closeButton = popupView.findViewById(R.id.popupCloseButton);

        final LinearLayout dataLayout = popupView.findViewById(R.id.payment_gateway_data_container);
        final TextView rent = popupView.findViewById(R.id.payment_gateway_rent);
        final TextView processingFeeLabel = popupView.findViewById(R.id.payment_gateway_procesing_fee_label);
        final TextView processingFee = popupView.findViewById(R.id.payment_gateway_procesing_fee);
        final TextView gstRateLabel = popupView.findViewById(R.id.payment_gateway_gst_label);
        final TextView gst = popupView.findViewById(R.id.payment_gateway_gst);
        final TextView convenienceFee = popupView.findViewById(R.id.payment_gateway_convenience_fee);
        final TextView totalFee = popupView.findViewById(R.id.payment_gateway_total);

        // continue button click
        final Button continueButton = popupView.findViewById(R.id.continue_button);
        // The continue lambda captures this payment, so payOnline requests the checkout for the
        // same id whose amounts are shown.
        continueButton.setOnClickListener(view -> onContinueClick(payment, view));

        closeButton.setOnClickListener(this::onGatewayPopupCloseClick);

        // Each amount is cast from double to float before formatting, with 2 passed as the second
        // argument.
        rent.setText(AmountFormatter.formatCurrency(
                (float) amountDetails.getAmount(), 2));
        // The percentage label is truncated, not rounded, by intValue. A processing fee percent of
        // 1.95 is shown as "1%" and 18.0 as "18%".
        processingFeeLabel.setText(getString(R.string.processing_fee_label) +
                Double.valueOf(amountDetails.getProcessingFeePercent()).intValue() + "%");
        processingFee.setText(AmountFormatter.formatCurrency(
                (float) amountDetails.getProcessingFee(), 2));

        convenienceFee.setText(AmountFormatter.formatCurrency(
                (float) amountDetails.getConvenienceFee(), 2));

        gstRateLabel.setText(getString(R.string.tax) +
                Double.valueOf(amountDetails.getGstPercent()).intValue() + "%");
        gst.setText(AmountFormatter.formatCurrency(
                (float) amountDetails.getGst(), 2));
        totalFee.setText(AmountFormatter.formatCurrency(
                (float) amountDetails.getTotal(), 2));
    }

    private void onGatewayPopupCloseClick(View view) {
        popupWindow.dismiss();
    }

    /**
     * The clicked view is unused; only the captured payment matters.
     */
    private void onContinueClick(PaymentDto paymentDto, View view) {
        payOnline(paymentDto);
    }

    /**
     * Pay click for online payments
     */
    private void payOnline(PaymentDto paymentDto) {
        // Asks the server to prepare an online checkout for this payment id before any gateway
        // screen opens.
        final String url = "https://rent-portal.example/rest/payment/" + paymentDto.getPaymentId() + "/payOnline";
        final LoadingDialog dialog = createLoadingDialog(getActivity());

        new ApiClient(getActivity(), url, dialog).get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Closes the gateway amounts popup before the checkout opens, so popupWindow no
                // longer shows when the listener callbacks check it.
                popupWindow.dismiss();

                final InAppPaymentDetailsModel razorpayResponse =
                        JsonUtils.fromJsonClass(responseBody, InAppPaymentDetailsModel.class);

                startPaymentFlow(razorpayResponse, paymentDto);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString) {
                // On failure the amounts popup stays open and the error is shown over it, so the
                // user can press continue again.
                showErrorMessage(getActivity(), popupView, responseString);
            }
        });
    }

    /**
     * Starts the payment flow
     */
    private void startPaymentFlow(InAppPaymentDetailsModel razorpayResponse, PaymentDto paymentDto) {
        // A new launcher per attempt, configured with this payment's type. Keeping it in the field
        // lets onActivityResult route results to it.
        paymentLauncher = new PaymentGatewayLauncher(getActivity(),
                paymentDto.getPaymentType());

        paymentLauncher.startPayment(razorpayResponse, new PaymentGatewayLauncher.PaymentGatewayListener() {

            @Override
            public void onCancel() {
                // Both checks are needed: popupWindow may never have been set, or may already have
                // been dismissed in payOnline.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }

            @Override
            public void onContinue() {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                // After a completed flow the unpaid list is reloaded, so a payment that the server
                // now records as paid no longer appears in the list.
                loadUnpaidPayments();
            }

            @Override
            public void onRetry() {
                // Retry starts again from the amounts request, which reopens the gateway popup
                // with fresh figures for the same payment.
                loadPaymentDetails(paymentDto);
            }
        });

    }

    /**
     * Load payment history
     */
    private void loadPaymentHistory() {
        final LoadingDialog loadingDialog = createLoadingDialog(getActivity());

        new ApiClient(getActivity(), "https://rent-portal.example/rest/payment/history", loadingDialog)
                .get(null, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // History entries arrive as plain display strings and are shown without
                        // any further parsing.
                        final Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                        final List<String> list = JsonUtils.fromJsonType(responseBody, listType);

                        showPaymentHistoryPopup(list);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString) {
                        showErrorMessage(getActivity(), rootLayout, responseString);
                    }
                });
    }

    /**
     * Shows the history popup
     */
    private void showPaymentHistoryPopup(List<String> list) {
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Each tap on the history button inflates a new popup and fills it from the response, so
        // entries never pile up across opens.
        popupView = layoutInflater.inflate(R.layout.payment_history_popup, getRootViewGroup(), false);

        popupWindow = new BottomPopupWindow(getRootViewGroup(), popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        final TextView popupTitle = popupView.findViewById(R.id.popupTitle);
        popupTitle.setText(getString(R.string.payment_history));

        final ImageView closeButton = popupView.findViewById(R.id.popupCloseButton);
        final LinearLayout dataLayout = popupView.findViewById(R.id.payment_history_data_container);

        // Like the other close handlers, this dismisses whatever popupWindow currently holds.
        closeButton.setOnClickListener(this::onHistoryPopupCloseClick);

        // add history entries to layout
        list.forEach(item -> addHistoryItem(dataLayout, item));
    }

    private void onHistoryPopupCloseClick(View view) {
        popupWindow.dismiss();
    }

    /**
     * Add a popup item
     */
    private void addHistoryItem(LinearLayout layout, String item) {
        // Builds each history row in code instead of inflating a layout: a full-width TextView
        // limited to five lines.
        final TextView textView = new TextView(getActivity());
        textView.setText(item);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // setMargins takes pixels, so the gap above each row is 5 px whatever the screen density.
        layoutParams.setMargins(0, 5, 0, 0);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainTextColor));
        textView.setMaxLines(5);
        textView.setLayoutParams(layoutParams);
        layout.addView(textView);
    }

    /**
     * Shows the popup for confirming an already made payment
     */
    private void showConfirmPaymentPopup(Long paymentId) {
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Re-inflating the form on each open gives empty fields. Re-binding the fields below
        // points validation at the newly shown form.
        popupView = layoutInflater.inflate(R.layout.confirm_payment_popup, getRootViewGroup(), false);

        popupWindow = new BottomPopupWindow(getRootViewGroup(), popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        final TextView popupTitle = popupView.findViewById(R.id.popupTitle);
        popupTitle.setText(getString(R.string.confirm_payment));

        final ImageView closeButton = popupView.findViewById(R.id.popupCloseButton);

        // layouts
        referenceNumberLayout = popupView.findViewById(R.id.input_reference_number);
        paymentModeLayout = popupView.findViewById(R.id.paymentModeInput);
        bankNameLayout = popupView.findViewById(R.id.input_bank_name);
        paymentDateLayout = popupView.findViewById(R.id.payment_date_input);

        // The edit texts are bound separately from their TextInputLayouts: text is read from the
        // inputs, while errors are shown on the layouts.
        referenceNumberInput = popupView.findViewById(R.id.reference_number);
        paymentModeInput = popupView.findViewById(R.id.paymentModeText);
        bankNameInput = popupView.findViewById(R.id.bank_name);
        paymentDateInput = popupView.findViewById(R.id.payment_date);

        // add on text changed listener
        referenceNumberInput.addTextChangedListener(new InputFieldWatcher(referenceNumberInput));
        // Each watcher re-runs the validation for its own field after every edit, so an error
        // clears as soon as the field is no longer blank.
        paymentModeInput.addTextChangedListener(new InputFieldWatcher(paymentModeInput));
        bankNameInput.addTextChangedListener(new InputFieldWatcher(bankNameInput));
        paymentDateInput.addTextChangedListener(new InputFieldWatcher(paymentDateInput));

        // The date field opens a picker on tap; the picker writes the field, which also fires its
        // watcher.
        paymentDateInput.setOnClickListener(this::onPaymentDateClick);

        // get payment modes
        final String[] paymentModes = getResources().getStringArray(R.array.payment_modes);
        // The payment modes come from a string array resource and feed the dropdown suggestions.
        final ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, paymentModes);

        paymentModeInput.setAdapter(paymentModeAdapter);
        // Opens the full list on tap instead of waiting for typed text to match, so every mode can
        // be picked directly.
        paymentModeInput.setOnClickListener(this::showPaymentModeDropDown);

        final Button confirmButton = popupView.findViewById(R.id.confirm_payment_button);

        // add close click event
        closeButton.setOnClickListener(this::onConfirmPopupCloseClick);

        // confirm click event
        confirmButton.setOnClickListener((view) -> {
            // The captured paymentId ties this form to the row whose "already paid" button opened
            // it.
            submitPayment(paymentId, view);
        });
    }

    private void showPaymentModeDropDown(View view) {
        paymentModeInput.showDropDown();
    }

    private void onConfirmPopupCloseClick(View view) {
        // close popup
        popupWindow.dismiss();
    }

    /**
     * Validates the confirm payment form and submits it for approval
     */
    private void submitPayment(Long paymentId, View view) {
        // validate
        if (!validateReferenceNumber()) {
            // Checks run in form order and stop at the first failure, so only the first blank
            // field shows an error per press.
            return;
        }

        if (!validatePaymentMode()) {
            return;
        }

        if (!validateBankName()) {
            return;
        }

        if (!validatePaymentDate()) {
            return;
        }

        // All values are trimmed, matching the trimmed checks done by the validators.
        final String referenceNumber = referenceNumberInput.getText().toString().trim();
        final String paymentMode = paymentModeInput.getText().toString().trim();
        final String bankName = bankNameInput.getText().toString().trim();
        final String paymentDate = paymentDateInput.getText().toString().trim();

        try {
            // PaymentMode.fromString converts the chosen dropdown text into the enum the DTO
            // expects.
            final PaymentApprovalDto dto = new PaymentApprovalDto();
            dto.setPaymentId(paymentId);
            dto.setReferenceNumber(referenceNumber);
            dto.setPaymentMode(PaymentMode.fromString(paymentMode));
            dto.setBank(bankName);
            dto.setPaymentDate(paymentDate);

            // The DTO is serialized to JSON and sent as a UTF-8 body with a JSON content type.
            final StringEntity entity = new StringEntity(JsonUtils.toJson(dto), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            submitPaymentApproval(entity);
        }
        catch (Exception e) {
            // Any exception while building the DTO or the body shows a generic message over the
            // form; no request is sent and the form stays open.
            showErrorMessage(getActivity(), popupView,
                    getString(R.string.exception_message));
        }
    }

    /**
     * Submit payment for approval
     */
    private void submitPaymentApproval(StringEntity entity) {
        // The loading dialog uses the saving text while the POST is in flight.
        final LoadingDialog loadingDialog = createLoadingDialog(getActivity(),
                getString(R.string.saving));

        new ApiClient(getActivity(), "https://rent-portal.example/rest/payment/approval", loadingDialog)
                .postJson(entity, new ResponseCallback() {
                    // On success the form closes and the confirmation appears on the fragment
                    // root; the unpaid list is not reloaded here.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // close popup
                        popupWindow.dismiss();

                        showSuccessMessage(getActivity(), rootLayout,
                                getString(R.string.payment_approval_request_submitted));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString) {
                        // On failure the form stays open with the error shown over it, so the
                        // entered values remain for a resubmit.
                        showErrorMessage(getActivity(), popupView, responseString);
                    }
                });
    }

    private void onPaymentDateClick(View view) {
        // The picker is shown through the activity's support fragment manager, and the localized
        // date label serves as both its title and its tag.
        showDatePicker(getActivity().getSupportFragmentManager(), paymentDateInput,
                getString(R.string.payment_date));
    }

    /**
     * Validation for reference number
     */
    private boolean validateReferenceNumber() {
        // Whitespace-only input counts as missing. Success clears any earlier error on the layout,
        // which the watchers rely on.
        if (referenceNumberInput.getText().toString().trim().isEmpty()) {
            showInputError(referenceNumberLayout, getString(R.string.reference_number_missing));
            return false;
        }

        clearInputError(referenceNumberLayout);
        return true;
    }

    /**
     * Validation for payment mode
     */
    private boolean validatePaymentMode() {
        if (paymentModeInput.getText().toString().trim().isEmpty()) {
            showInputError(paymentModeLayout, getString(R.string.payment_mode_missing));
            return false;
        }

        clearInputError(paymentModeLayout);
        return true;
    }

    /**
     * Validation for bank name
     */
    private boolean validateBankName() {
        if (bankNameInput.getText().toString().trim().isEmpty()) {
            showInputError(bankNameLayout, getString(R.string.bank_name_missing));
            return false;
        }

        clearInputError(bankNameLayout);
        return true;
    }

    /**
     * Validation for payment date
     */
    private boolean validatePaymentDate() {
        if (paymentDateInput.getText().toString().trim().isEmpty()) {
            showInputError(paymentDateLayout, getString(R.string.payment_date_missing));
            return false;
        }

        clearInputError(paymentDateLayout);
        return true;
    }

    /**
     * Shows a material date picker dialog and writes the selected date into the edit text
     */
    private static void showDatePicker(FragmentManager fragmentManager,
                                       EditText editText, String tag) {
        // The current time marks the last month the calendar can show.
        long today = Calendar.getInstance().getTimeInMillis();

        // setEnd bounds the navigable range at today's month, and DateValidatorPointBackward.now
        // disables every day after now, so only past or current dates can be chosen.
        CalendarConstraints.Builder constraintbuilder = new CalendarConstraints.Builder()
                .setEnd(today)
                .setValidator(DateValidatorPointBackward.now());

        final CalendarConstraints calendarConstraints = constraintbuilder.build();

        final MaterialDatePicker<Long> datePicker =
                MaterialDatePicker.Builder.datePicker().setTitleText(tag)
                        .setCalendarConstraints(calendarConstraints).build();

        // The selection is the Long epoch-millisecond value that MaterialDatePicker returns for
        // the chosen day.
        datePicker.addOnPositiveButtonClickListener(selectedDate -> {
            setDateText(editText, selectedDate);
        });

        // show the date picker
        datePicker.show(fragmentManager, tag);
    }

    /**
     * Show selected date in edit text
     */
    private static void setDateText(EditText editText, Long selectedDate) {
        // AmountFormatter turns the millisecond value into the text stored in the field, and that
        // text is sent later as the payment date.
        final String dateText = AmountFormatter.formatDate(
                selectedDate);

        editText.setText(dateText);
    }

    /**
     * Validates the watched input field whenever its text changes
     */
    private class InputFieldWatcher implements TextWatcher {

        /**
         * Stores the view only to compare its id; each watcher is bound to one of the four form
         * fields.
         */
        private final View watchedView;

        private InputFieldWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dispatches by view id to the matching validator; ids not listed here are ignored.
            if (watchedView.getId() == R.id.reference_number) {
                validateReferenceNumber();
            }
            else if (watchedView.getId() == R.id.paymentModeText) {
                validatePaymentMode();
            }
            else if (watchedView.getId() == R.id.bank_name) {
                validateBankName();
            }
            else if (watchedView.getId() == R.id.payment_date) {
                validatePaymentDate();
            }
        }
    }

    /**
     * Shows the details of a bank or upi payment option
     */
    private void showPaymentOptionDetailsPopup(PaymentOptionDto paymentOptionDto) {
        // Shows the account or UPI details for the option picked in the options popup.
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.payment_options_details_popup, getRootViewGroup(), false);

        popupWindow = new BottomPopupWindow(getRootViewGroup(), popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        final TextView popupTitle = popupView.findViewById(R.id.popupTitle);
        popupTitle.setText(getString(R.string.payment_option_detail_title));
        final ImageView closeButton = popupView.findViewById(R.id.popupCloseButton);

        final TextView accountNumber = popupView.findViewById(R.id.payment_option_detail_account_number);
        final TextView upiId = popupView.findViewById(R.id.payment_option_detail_upi_id);
        final TextView ifsc = popupView.findViewById(R.id.payment_option_detail_ifsc);
        final TextView bank = popupView.findViewById(R.id.payment_option_detail_bank);
        final TextView branch = popupView.findViewById(R.id.payment_option_detail_branch);
        final TextView holderName = popupView.findViewById(R.id.payment_option_detail_acc_holder_name);

        // labels
        final TextView accountNumberLabel = popupView.findViewById(R.id.payment_option_detail_account_number_label);
        final TextView upiIdLabel = popupView.findViewById(R.id.payment_option_detail_upi_label);
        final TextView ifscLabel = popupView.findViewById(R.id.payment_option_detail_ifsc_label);
        final TextView bankLabel = popupView.findViewById(R.id.payment_option_detail_bank_label);
        final TextView branchLabel = popupView.findViewById(R.id.payment_option_detail_branch_label);

        // Each value is read once so it can be shown and then tested for emptiness below.
        final String accountNumberVal = paymentOptionDto.getAccountNumber();
        final String upiIdVal = paymentOptionDto.getUpiId();
        final String ifscVal = paymentOptionDto.getIfsc();
        final String bankVal = paymentOptionDto.getBank();
        final String branchVal = paymentOptionDto.getBranch();

        // set text
        popupTitle.setText(getString(R.string.payment_option_details, paymentOptionDto.getType()));
        // Setting text happens before the visibility checks; empty fields are then hidden together
        // with their labels.
        accountNumber.setText(accountNumberVal);
        upiId.setText(upiIdVal);
        ifsc.setText(ifscVal);
        bank.setText(bankVal);
        branch.setText(branchVal);
        holderName.setText(paymentOptionDto.getAccountHolderName());

        // check visibility
        if (TextUtils.isEmpty(accountNumberVal)) {
            // TextUtils.isEmpty treats null and "" alike, so a missing value and an empty value
            // both hide the row. A UPI-only option, for example, shows just its UPI row and the
            // holder name.
            accountNumberLabel.setVisibility(View.GONE);
            accountNumber.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(upiIdVal)) {
            upiIdLabel.setVisibility(View.GONE);
            upiId.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(ifscVal)) {
            ifscLabel.setVisibility(View.GONE);
            ifsc.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bankVal)) {
            bankLabel.setVisibility(View.GONE);
            bank.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(branchVal)) {
            branchLabel.setVisibility(View.GONE);
            branch.setVisibility(View.GONE);
        }

        // The holder name has no emptiness check and is always shown.
        closeButton.setOnClickListener(this::onOptionDetailsCloseClick);
    }

    /**
     * Dismisses the shared popupWindow, which at this point holds the details popup.
     */
    private void onOptionDetailsCloseClick(View view) {
        popupWindow.dismiss();
    }
}
