/*
 * Lets the user set a new password: it is typed twice, checked, and sent by PUT to the reset
 * endpoint along with the mobile number and OTP from the launching intent's extras. Per-field text
 * watchers re-run the lenient checks on every edit. The submit click runs the strict checks, new
 * password first, and sends nothing until both pass. A 200 reply shows a confirmation dialog whose
 * callback opens the login screen, and back navigation goes there as well.
 */
package in.pelbeza.pgcloud.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.keys.ExtraKey;
import app.util.Navigator;
import network.ApiClient;
import network.ResponseCallback;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;

public class PasswordResetActivity extends BaseActivity {

    /**
     * Read once in initViews and used only at submit time. By then it must hold the mobile number
     * and the "otp" entry that are sent to the server.
     */
    private Bundle extras;

    private LinearLayout rootLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private TextInputEditText newPasswordField;
    private TextInputEditText confirmPasswordField;

    private Button submitButton;

    // ------------------------
    // Lifecycle
    // ------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        initViews();
    }

    private void initViews()
    {
        extras = getIntent().getExtras();

        rootLayout = findViewById(R.id.passwordResetScreen);

        newPasswordLayout = findViewById(R.id.newPasswordInput);
        confirmPasswordLayout = findViewById(R.id.confirmPasswordInput);

        newPasswordField = findViewById(R.id.newPasswordText);
        confirmPasswordField = findViewById(R.id.confirmPasswordText);

        submitButton = findViewById(R.id.submitButton);

        // Registers the submit button with the progress-button library for this activity and turns
        // on its text-change animation; the same button is later handed to ApiClient with the
        // request.
        ProgressButtonHolderKt.bindProgressButton(this, submitButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(submitButton);

        // Each watcher keeps the field it was built for, so one watcher class can route edits to
        // the right validator.
        newPasswordField.addTextChangedListener(new PasswordResetWatcher(newPasswordField));
        confirmPasswordField.addTextChangedListener(new PasswordResetWatcher(confirmPasswordField));

        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    // ------------------------
    // Validation
    // ------------------------
    
    private boolean validateNewPassword(boolean validateLength)
    {
        // Checks the trimmed text, so whitespace alone counts as empty. With validateLength set,
        // fewer than 8 characters fails: "  abc1234 " trims to 7 and is rejected. On success it
        // clears the layout's error and returns true.
        String newPassword = newPasswordField.getText().toString().trim();

        if (newPassword.isEmpty())
        {
            showInputError(newPasswordLayout,
                getString(R.string.empty_field_error));
            return false;
        }

        if (validateLength && newPassword.length() < 8)
        {
            showInputError(newPasswordLayout,
                getString(R.string.password_length_error));
            return false;
        }

        clearInputError(newPasswordLayout);
        return true;
    }
    /**
     * The empty check always runs; the match check runs only when asked. Both sides are trimmed
     * first, so "secret12 " matches "secret12". The new password field's own state is not checked
     * here.
     */
    private boolean validateConfirmPassword(boolean validateMismatch)
    {
        String newPassword = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        if (confirmPassword.isEmpty())
        {
            showInputError(confirmPasswordLayout,
                getString(R.string.empty_field_error));
            return false;
        }

        if (validateMismatch && !newPassword.equals(confirmPassword))
        {
            showInputError(confirmPasswordLayout,
                getString(R.string.password_mismatch));
            return false;
        }

        clearInputError(confirmPasswordLayout);
        return true;
    }

    // ------------------------
    // Submit reset
    // ------------------------
    private void submitReset()
    {
        // The confirm field is only checked once the new password passes, so at most one field
        // gains an error per click.
        if (!validateNewPassword(true))
        {
            return;
        }

        if (!validateConfirmPassword(true))
        {
            return;
        }

        String mobileNumber = extras.getString(ExtraKey.MOBILE_NUMBER.get());
        String otp = extras.getString("otp");
        // Read from the confirm field; once both checks have passed, its trimmed text equals the
        // new password's.
        String newPassword = confirmPasswordField.getText().toString().trim();

        ApiClient apiClient = new ApiClient(this, "https://hostel-api.example/rest/user/resetPassword", submitButton);
        RequestParams params = new RequestParams();

        params.add("mobile", mobileNumber);
        params.add("otp", otp);
        params.add("newPassword", newPassword);

        // Only the entered password, the mobile and the OTP are sent; nothing else from the extras
        // is included.
        apiClient.put(params, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody)
            {
                // Only status 200 counts as done. Any other code delivered to onSuccess, such as
                // 204, shows the generic exception message instead.
                if (statusCode == 200)
                {
                    showMessageDialog(PasswordResetActivity.this, getString(R.string.change_password_success), this::onSuccessDismissed);
                }
                else
                {
                    showErrorMessage(rootLayout,
                        getString(R.string.exception_message));
                }
            }

            // Passed to showMessageDialog as its callback; it opens the login screen.
            private void onSuccessDismissed(View v)
            {
                navigateToLogin();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                String responseBody)
            {
                // The server's failure text is shown as is.
                showErrorMessage(rootLayout,responseBody);
            }
        });
    }

    // ------------------------
    // Click handlers
    // ------------------------
    private void onSubmitClicked(View v)
    {
        submitReset();
    }

    // ------------------------
    // Navigation
    // ------------------------
    private void navigateToLogin()
    {
        Navigator.navigateTo(this, LoginActivity.class);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the default back handling is replaced by opening the login
        // screen.
        navigateToLogin();
    }

    // ------------------------
    // Inner classes
    // ------------------------
    private class PasswordResetWatcher implements TextWatcher
    {

        /**
         * Used only for its id, which decides which validator runs.
         */
        private final View view;

        private PasswordResetWatcher(View view)
        {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Live validation while typing skips the stricter checks
            int id = view.getId();
            // Edits to the new password do not re-check the confirm field. A mismatch error raised
            // on submit therefore stays until the confirm field is edited or submit runs again.
            if (id == R.id.newPasswordText)
            {
                validateNewPassword(false);
            }
            else if (id == R.id.confirmPasswordText)
            {
                validateConfirmPassword(false);
            }
        }
    }
}
