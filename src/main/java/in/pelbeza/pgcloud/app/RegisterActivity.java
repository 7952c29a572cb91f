/*
 * Collects a name, mobile and email, checks them, and posts them as a new InmateDto in JSON to the
 * user validation endpoint; a success reply forwards the values to OTPActivity. The "requester"
 * extra picks the mode: unless it equals "login", the fields are prefilled from the extras. The
 * same extras bundle is updated and passed on to the OTP screen, so it must be present at launch.
 * Watchers give lenient feedback on each edit, while the register button runs the strict checks in
 * order; back and the login link both open the login screen.
 */
package in.pelbeza.pgcloud.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.keys.ExtraKey;
import app.util.JsonUtils;
import app.util.Navigator;
import network.ApiClient;
import network.ResponseCallback;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.dto.InmateDetailsDto;
import in.pelbeza.pgcloud.model.dto.InmateDto;

public class RegisterActivity extends BaseActivity {

    private Bundle extras;

    /**
     * True only when requester is exactly "login". A missing key reads as "", which selects the
     * register flow with prefilling.
     */
    private boolean isLoginFlow;

    private LinearLayout rootLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout emailLayout;
    private TextInputEditText nameField;
    private TextInputEditText mobileField;
    private TextInputEditText emailField;

    private Button registerButton;

    // ------------------------
    // Lifecycle
    // ------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupActionBar();
        setupWindow();
        initViews();
    }

    // ------------------------
    // Init
    // ------------------------
    private void initViews()
    {
        // Must be non-null at launch, since the mode, the prefill values and the OTP hand-off all
        // read it.
        extras = getIntent().getExtras();

        isLoginFlow = "login".equals(
            extras.getString("requester", "")
        );

        rootLayout = findViewById(R.id.activity_register);

        nameLayout = findViewById(R.id.nameInput);
        mobileLayout = findViewById(R.id.mobileInput);
        emailLayout = findViewById(R.id.emailInput);

        nameField = findViewById(R.id.nameText);
        mobileField = findViewById(R.id.mobileText);
        emailField = findViewById(R.id.emailText);

        TextView loginLink = findViewById(R.id.register_login);
        registerButton = findViewById(R.id.register_button);

        ProgressButtonHolderKt.bindProgressButton(this, registerButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(registerButton);

        // Prefill in register flow
        if (!isLoginFlow)
        {
            // A missing key gives "", which leaves that field blank.
            nameField.setText(extras.getString(
                ExtraKey.NAME.get(), ""));

            mobileField.setText(extras.getString(
                ExtraKey.MOBILE_NUMBER.get(), ""));

            emailField.setText(extras.getString(
                ExtraKey.EMAIL.get(), ""));
        }

        // Added after prefilling, so prefilled values raise no errors when the screen opens;
        // errors appear only once the user edits a field.
        nameField.addTextChangedListener(new RegisterFieldWatcher(nameField));
        mobileField.addTextChangedListener(new RegisterFieldWatcher(mobileField));
        emailField.addTextChangedListener(new RegisterFieldWatcher(emailField));

        loginLink.setOnClickListener(this::onLoginClicked);
        registerButton.setOnClickListener(this::onRegisterClicked);
    }

    /**
     * Does no local checking itself, because submitRegistration has already validated the fields.
     * It serializes the DTO to a UTF-8 JSON body and posts it, handing registerButton to ApiClient
     * with the request.
     */
    private void validateAndRegister(InmateDto inmateDto)
    {
        try
        {
            StringEntity stringEntity =
                    new StringEntity(JsonUtils.toJson(inmateDto), "UTF-8");

            stringEntity.setContentType(
                    new BasicHeader(
                            "Content-Type",
                            "application/json"
                    )
            );

            new ApiClient(
                RegisterActivity.this,
                "https://hostel-api.example/rest/user/validate",
                registerButton
            ).postJson(stringEntity, new ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    // Any success callback, whatever its code, moves on with the same DTO built
                    // from the trimmed input.
                    navigateToOtp(inmateDto);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response)
                {
                    showErrorMessage(rootLayout, response);
                }
            });
        }
        catch (Exception e)
        {
            // Reached if building the body or starting the request throws; a generic message is
            // shown.
            showErrorMessage(rootLayout, getString(R.string.exception_message));
        }
    }

    private void navigateToOtp(InmateDto inmateDto)
    {
        // Changes the bundle received at launch in place, so any other keys it carried go along to
        // OTPActivity. requester is set to "register" whichever flow was active.
        extras.putString(
            "requester",
            "register"
        );

        extras.putString(ExtraKey.NAME.get(), inmateDto.getInmateDetails().getName());
        extras.putString(ExtraKey.MOBILE_NUMBER.get(), inmateDto.getMobile());
        extras.putString(ExtraKey.EMAIL.get(), inmateDto.getInmateDetails().getEmail());

        Navigator.navigateWithExtras(
            this,
            OTPActivity.class,
            extras
        );
    }

    // ------------------------
    // Click handlers
    // ------------------------
    private void onLoginClicked(View view)
    {
        navigateToLogin();
    }

    private void onRegisterClicked(View view)
    {
        submitRegistration();
    }

    private void submitRegistration()
    {
        // Checks run name, mobile, email and stop at the first failure, so only that field's error
        // is updated.
        if (!validateName())
        {
            return;
        }

        if (!validateMobile(true))
        {
            return;
        }

        if (!validateEmail(true))
        {
            return;
        }

        // The mobile has already passed the digits-only check, so trimming leaves it unchanged.
        String name = nameField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        // A fresh DTO on each click holds only the name, email and mobile; nothing else is set on
        // it here.
        InmateDetailsDto inmateDetailsDto = new InmateDetailsDto();

        inmateDetailsDto.setName(name);
        inmateDetailsDto.setEmail(email);

        InmateDto inmateDto = new InmateDto();

        inmateDto.setMobile(mobile);
        inmateDto.setInmateDetails(inmateDetailsDto);

        validateAndRegister(inmateDto);
    }

    // ------------------------
    // Validation
    // ------------------------
    private boolean validateName()
    {
        String name = nameField.getText().toString().trim();

        if (name.isEmpty())
        {
            showInputError(nameLayout,
                getString(R.string.empty_field_error));
            return false;
        }

        clearInputError(nameLayout);
        return true;
    }

    /**
     * Unlike the other fields, the text is not trimmed, and the digits rule applies even while
     * typing. "98765abc" fails at once, "98765" passes while typing but fails on submit, and "
     * 9876543210" fails because its leading space is not a digit.
     */
    private boolean validateMobile(boolean validateLength)
    {
        String mobile = mobileField.getText().toString();

        if (mobile.isEmpty())
        {
            showInputError(mobileLayout,
                getString(R.string.empty_mobile));
            return false;
        }

        if (!TextUtils.isDigitsOnly(mobile))
        {
            showInputError(mobileLayout,
                getString(R.string.invalid_mobile));
            return false;
        }

        if (validateLength && mobile.length() < 10)
        {
            showInputError(mobileLayout,
                getString(R.string.invalid_mobile));
            return false;
        }

        clearInputError(mobileLayout);
        return true;
    }

    /**
     * The syntax check, delegated to JsonUtils.isValidEmail, runs only on submit; empty input
     * always fails.
     */
    private boolean validateEmail(boolean validateSyntax)
    {
        String email = emailField.getText().toString().trim();

        if (email.isEmpty())
        {
            showInputError(emailLayout,
                getString(R.string.empty_field_error));
            return false;
        }

        if (validateSyntax &&
            !JsonUtils.isValidEmail(email))
        {
            showInputError(emailLayout,
                getString(R.string.invalid_email));
            return false;
        }

        clearInputError(emailLayout);
        return true;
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
    // Inner class
    // ------------------------
    private class RegisterFieldWatcher implements TextWatcher
    {

        /**
         * Used only for its id.
         */
        private final View view;

        private RegisterFieldWatcher(View view)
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
            // Three ids map to the lenient validators; any other id leaves the field unchecked.
            if (id == R.id.nameText)
            {
                validateName();
            }
            else if (id == R.id.mobileText)
            {
                validateMobile(false);
            }
            else if (id == R.id.emailText)
            {
                validateEmail(false);
            }
        }
    }
}
