/*
 * Inflates the checkout notice layout into a BottomPopupWindow, optionally prefilled from a stored
 * notice, and lets the date be chosen through a MaterialDatePicker. On submit it checks the date,
 * then the reason, writes both into the stored notice or a new one, and sends it as JSON to one
 * endpoint. It uses POST when nothing was stored and PUT otherwise. Both requests share
 * NoticeSavedCallback, which closes the popup on success and reports the outcome on messageAnchor.
 */
package popups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import network.ApiClient;
import network.ResponseCallback;

import app.util.AmountFormatter;
import app.util.JsonUtils;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.dto.CheckoutNoticeDto;

/**
 * Bottom popup with the checkout notice form. Without a notice it creates one (POST); given the
 * stored notice it is prefilled and saves the changes to that notice (PUT), keeping its ids.
 */
public class CheckoutNoticePopup {
    /**
     * The same endpoint serves creating and updating; the HTTP method tells them apart.
     */
    private static final String NOTICE_URL = "https://service.example/rest/user/notice";

    private final BaseActivity activity;
    private final View messageAnchor;
    private BottomPopupWindow popupWindow;
    private TextInputLayout checkoutDateLayout;
    private TextInputLayout reasonLayout;
    private TextInputEditText checkoutDateText;
    private TextInputEditText reasonText;

    /**
     * The activity must be a BaseActivity, whose message helpers show the result on messageAnchor.
     */
    public CheckoutNoticePopup(Activity activity, View messageAnchor) {
        // Cast once here; an Activity that is not a BaseActivity fails with a ClassCastException.
        this.activity = (BaseActivity) activity;
        this.messageAnchor = messageAnchor;
    }

    /**
     * A null notice opens an empty form.
     */
    public void show(ViewGroup root, CheckoutNoticeDto checkoutNoticeDto) {
        View popupView = activity.getLayoutInflater().inflate(R.layout.checkout_notice_popup, root, false);

        popupWindow = BottomPopupWindow.showAtBottom(root, popupView, activity.getString(R.string.checkout_notice_title));

        checkoutDateLayout = popupView.findViewById(R.id.checkoutDateInput);
        reasonLayout = popupView.findViewById(R.id.checkoutReasonInput);
        checkoutDateText = popupView.findViewById(R.id.checkoutDateText);
        reasonText = popupView.findViewById(R.id.checkoutReasonText);
        Button submitButton = popupView.findViewById(R.id.submitButton);

        if (checkoutNoticeDto != null) {
            // The stored strings are shown as they are, without reformatting.
            checkoutDateText.setText(checkoutNoticeDto.getCheckoutDate());
            reasonText.setText(checkoutNoticeDto.getReason());
        }

        // The date field is not editable by typing; a click opens the date picker.
        checkoutDateText.setOnClickListener(view -> showDatePicker());
        // The lambda keeps the notice from this show call, so submit later knows whether to create
        // or update.
        submitButton.setOnClickListener(view -> submit(checkoutNoticeDto));
    }

    /**
     * A checkout can only be noticed for today or a later day.
     */
    private void showDatePicker() {
        CalendarConstraints constraints = new CalendarConstraints.Builder()
                .setValidator(DateValidatorPointForward.now())
                .build();
        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(activity.getString(R.string.checkout_date_hint))
                .setCalendarConstraints(constraints)
                .build();
        // The picker's selection is a time in milliseconds; AmountFormatter turns it into the text
        // that is kept in the field and later sent.
        datePicker.addOnPositiveButtonClickListener(selectedDate ->
                checkoutDateText.setText(AmountFormatter.formatDate(selectedDate)));
        // The picker is shown through the activity's support fragment manager under the tag
        // checkoutDate.
        datePicker.show(activity.getSupportFragmentManager(), "checkoutDate");
    }

    private void submit(CheckoutNoticeDto storedNotice) {
        if (!validateCheckoutDate() || !validateReason()) {
            return;
        }
        // An update changes the stored notice, so its id, bed and inmate are sent back unchanged.
        CheckoutNoticeDto notice = storedNotice != null ? storedNotice : new CheckoutNoticeDto();
        // With a stored notice, these setters change the caller's object itself, so it holds the
        // new values from here on, whether or not the request succeeds.
        notice.setCheckoutDate(checkoutDateText.getText().toString());
        notice.setReason(reasonText.getText().toString().trim());
        try {
            StringEntity entity = new StringEntity(JsonUtils.toJson(notice), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            LoadingDialog loader = activity.createLoadingDialog(activity, activity.getString(R.string.saving));
            ApiClient client = new ApiClient(activity, NOTICE_URL, loader);
            // A null stored notice means none exists yet, so POST creates one; otherwise PUT
            // updates it.
            if (storedNotice == null) {
                client.postJson(entity, new NoticeSavedCallback());
            } else {
                client.putJson(entity, new NoticeSavedCallback());
            }
        } catch (Exception e) {
            // If building the body or the client fails, a generic message shows and no request is
            // sent.
            activity.showErrorMessage(messageAnchor, activity.getString(R.string.exception_message));
        }
    }

    private boolean validateCheckoutDate() {
        // The date is checked without trimming, since it comes from the picker or the stored
        // notice; the reason is trimmed, so a reason of only spaces counts as missing.
        if (checkoutDateText.getText().toString().isEmpty()) {
            activity.showInputError(checkoutDateLayout, activity.getString(R.string.checkout_date_missing));
            return false;
        }
        activity.clearInputError(checkoutDateLayout);
        return true;
    }

    private boolean validateReason() {
        if (reasonText.getText().toString().trim().isEmpty()) {
            activity.showInputError(reasonLayout, activity.getString(R.string.checkout_reason_missing));
            return false;
        }
        activity.clearInputError(reasonLayout);
        return true;
    }

    /**
     * One callback type serves both create and update.
     */
    private class NoticeSavedCallback implements ResponseCallback {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            popupWindow.dismiss();
            activity.showSuccessMessage(messageAnchor, activity.getString(R.string.notice_saved));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse) {
            // The server's error text is shown, and the popup stays open for another try.
            activity.showErrorMessage(messageAnchor, errorResponse);
        }
    }
}
