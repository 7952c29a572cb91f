/*
 * Inflates the change password layout into a BottomPopupWindow, keeps its fields, and on submit
 * checks the current, new and confirmed password in that order. When all pass, the trimmed old and
 * new passwords are sent as a JSON object in a PUT through ApiClient. Success closes the popup and
 * reports on messageAnchor; failure reports the server's error text and leaves the popup open. The
 * popup and field references are set in show, which must run before any submit.
 */
package popups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import network.ApiClient;
import network.ResponseCallback;

import app.util.JsonUtils;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bottom popup that changes the password of the logged-in user. The fields are checked with the
 * rules of the password reset screen; the outcome is reported on the screen that opened it.
 */
public class ChangePasswordPopup {
    /**
     * Cast once in the constructor; any other Activity fails with a ClassCastException there.
     */
    private final BaseActivity activity;
    private final View messageAnchor;
    /**
     * Set by show and dismissed by the success callback.
     */
    private BottomPopupWindow popupWindow;
    private TextInputLayout currentPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private TextInputEditText currentPasswordText;
    private TextInputEditText newPasswordText;
    private TextInputEditText confirmPasswordText;

    /**
     * The activity must be a BaseActivity, whose message helpers show the result on messageAnchor.
     */
    public ChangePasswordPopup(Activity activity, View messageAnchor) {
        this.activity = (BaseActivity) activity;
        this.messageAnchor = messageAnchor;
    }

    public void show(ViewGroup root) {
        // Inflated with root for its layout parameters but not attached, because the popup window
        // holds the view.
        View popupView = activity.getLayoutInflater().inflate(R.layout.change_password_popup, root, false);

        popupWindow = BottomPopupWindow.showAtBottom(root, popupView, activity.getString(R.string.change_password_title));

        currentPasswordLayout = popupView.findViewById(R.id.currentPasswordInput);
        newPasswordLayout = popupView.findViewById(R.id.newPasswordInput);
        confirmPasswordLayout = popupView.findViewById(R.id.confirmPasswordInput);
        currentPasswordText = popupView.findViewById(R.id.currentPasswordText);
        newPasswordText = popupView.findViewById(R.id.newPasswordText);
        confirmPasswordText = popupView.findViewById(R.id.confirmPasswordText);
        Button submitButton = popupView.findViewById(R.id.submitButton);

        // submit runs only from this button, so the field references are set by then.
        submitButton.setOnClickListener(view -> submit());
    }

    /**
     * The checks stop at the first failing field, so only one field shows an error at a time.
     */
    private void submit() {
        if (!validateCurrentPassword() || !validateNewPassword() || !validateConfirmPassword()) {
            return;
        }
        // The linked map keeps the keys in insertion order, oldPassword then newPassword, when it
        // is turned into JSON.
        Map<String, String> passwords = new LinkedHashMap<>();
        // Values are trimmed as in validation, so the password sent is the one that was checked.
        passwords.put("oldPassword", currentPasswordText.getText().toString().trim());
        passwords.put("newPassword", newPasswordText.getText().toString().trim());
        try {
            // If building the JSON body fails, no request is made and only a generic error shows.
            StringEntity entity = new StringEntity(JsonUtils.toJson(passwords), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            changePassword(entity);
        } catch (Exception e) {
            activity.showErrorMessage(messageAnchor, activity.getString(R.string.exception_message));
        }
    }

    private void changePassword(StringEntity entity) {
        // A new loader and client are made for each submit, with the loader labelled as saving.
        LoadingDialog loader = activity.createLoadingDialog(activity, activity.getString(R.string.saving));
        ApiClient client = new ApiClient(activity, "https://service.example/rest/user/changePassword", loader);
        client.putJson(entity, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The popup closes only on success.
                popupWindow.dismiss();
                activity.showSuccessMessage(messageAnchor, activity.getString(R.string.change_password_success));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                // The popup stays open, so the user can correct the fields and try again.
                activity.showErrorMessage(messageAnchor, errorResponse);
            }
        });
    }

    private boolean validateCurrentPassword() {
        if (currentPasswordText.getText().toString().trim().isEmpty()) {
            activity.showInputError(currentPasswordLayout, activity.getString(R.string.empty_field_error));
            return false;
        }
        // Clearing here removes an error left by an earlier failed submit.
        activity.clearInputError(currentPasswordLayout);
        return true;
    }

    private boolean validateNewPassword() {
        String newPassword = newPasswordText.getText().toString().trim();
        if (newPassword.isEmpty()) {
            activity.showInputError(newPasswordLayout, activity.getString(R.string.empty_field_error));
            return false;
        }
        // Length counts the trimmed text: "  abc123  " has 6 characters after trimming and fails,
        // while "abc12345" passes.
        if (newPassword.length() < 8) {
            activity.showInputError(newPasswordLayout, activity.getString(R.string.password_length_error));
            return false;
        }
        activity.clearInputError(newPasswordLayout);
        return true;
    }

    private boolean validateConfirmPassword() {
        String confirmPassword = confirmPasswordText.getText().toString().trim();
        if (confirmPassword.isEmpty()) {
            activity.showInputError(confirmPasswordLayout, activity.getString(R.string.empty_field_error));
            return false;
        }
        // Both sides are trimmed, so "secret12 " confirms "secret12".
        if (!confirmPassword.equals(newPasswordText.getText().toString().trim())) {
            activity.showInputError(confirmPasswordLayout, activity.getString(R.string.password_mismatch));
            return false;
        }
        activity.clearInputError(confirmPasswordLayout);
        return true;
    }
}
