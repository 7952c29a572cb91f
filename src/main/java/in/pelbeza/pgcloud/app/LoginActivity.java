/*
 * Signs a user in by mobile number and password, then loads branding before opening the account
 * screen. onCreate first checks network permissions; views and click handlers are wired in
 * setupViews, either right away or once permission is granted. A login click runs submitLogin,
 * which validates the fields and calls authenticate. A successful authenticate stores the session
 * and calls fetchBranding, which opens UserAccountActivity or asks the user to confirm a branding
 * switch. While the screen is in front, a local push receiver shows incoming push messages as
 * alerts.
 */
package in.pelbeza.pgcloud.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branding.AppUtils;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.keys.AppPreferenceKey;
import app.keys.ExtraKey;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.dto.BrandingInfoDto;

import network.ApiClient;
import network.ResponseCallback;

import org.json.JSONObject;

import app.util.CheckInStatus;
import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.PermissionHelper;
import app.util.PushNotifier;

public class LoginActivity extends BaseActivity {
    /**
     * Public constant that no code shown here reads.
     */
    public static final int DEFAULT_CODE = 0;
    private Button loginButton;
    private LinearLayout rootLayout;
    /**
     * Created in onCreate before the permission check, so onPause and onResume always have a
     * receiver to unregister or register, even when setupViews has not run yet.
     */
    private BroadcastReceiver pushReceiver;
    private TextInputLayout mobileInputLayout;
    private TextInputLayout passwordInputLayout;
    private TextInputEditText mobileText;
    private TextInputEditText passwordText;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupWindow();
        setupActionBar();
        // Built before the permission check; onResume registers it with LocalBroadcastManager and
        // onPause unregisters it, so alerts show only while this screen is in front.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the push action is acted on; any other broadcast this receiver sees is
                // ignored.
                if (AppPreferenceKey.PUSH_NOTIFICATION.get().equals(intent.getAction())) {
                    String message = intent.getStringExtra("message");
                    showAlert(LoginActivity.this, message);
                    // The message is already shown as an alert, so the matching system
                    // notifications are cleared.
                    PushNotifier.clearNotifications(getApplicationContext());
                }
            }
        };
        permissionHelper = new PermissionHelper();
        // Without the permissions, view setup is deferred to onRequestPermissionsResult, so the
        // fields and listeners stay unset on this pass.
        if (!permissionHelper.hasNetworkPermissions(this)) {
            permissionHelper.requestNetworkPermissions(this);
            return;
        }
        setupViews();
        // The stored number fills the mobile field only on this path; when views are set up later
        // in onRequestPermissionsResult, the field is not filled.
        String mobileNumber = CheckInStatus.getUserString(this, ExtraKey.MOBILE_NUMBER.get());
        if (!mobileNumber.isEmpty()) {
            mobileText.setText(mobileNumber);
        }
    }

    /**
     * Finds and wires every view that the validation, login and navigation methods use, so those
     * methods depend on this having run. Branding comes from stored preferences: with no stored
     * logo URL the bundled logo is used, and the brand URL falls back to the site_url string.
     */
    private void setupViews() {
        ImageView loginLogo = findViewById(R.id.login_logo);
        TextView poweredBy = findViewById(R.id.powered_by);
        String logoUrl = CheckInStatus.getUserStringOrDefault(this, ExtraKey.LOGO_URL.get(), null);
        String brandUrl = CheckInStatus.getUserStringOrDefault(this, ExtraKey.BRAND_URL.get(), getString(R.string.site_url));
        if (logoUrl == null) {
            ImageLoader.loadDrawable(this, R.drawable.pg_cloud_logo, loginLogo);
        } else {
            ImageLoader.loadUrl(this, logoUrl, loginLogo, R.drawable.pg_cloud_logo);
        }
        poweredBy.setText(brandUrl);

        rootLayout = findViewById(R.id.activity_login);
        mobileInputLayout = findViewById(R.id.mobileInput);
        passwordInputLayout = findViewById(R.id.passwordInput);
        mobileText = findViewById(R.id.mobileText);
        passwordText = findViewById(R.id.passwordText);
        TextView resetPassword = findViewById(R.id.login_reset_password);
        TextView goToRegister = findViewById(R.id.login_register);
        loginButton = findViewById(R.id.login_button);
        ProgressButtonHolderKt.bindProgressButton(this, loginButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(loginButton);
        mobileText.addTextChangedListener(new FieldWatcher(mobileText));
        passwordText.addTextChangedListener(new FieldWatcher(passwordText));
        loginButton.setOnClickListener(this::onLoginClick);
        resetPassword.setOnClickListener(this::onForgotPasswordClick);
        goToRegister.setOnClickListener(this::onRegisterClick);

        // Runs after the views are wired, so a user who already has a session goes straight to the
        // account screen.
        if (CheckInStatus.isLoggedIn(this)) {
            openUserAccount();
        }
    }

    private void onForgotPasswordClick(View view) {
        // The full 10-digit check applies here, because the OTP screen uses this number to request
        // a reset code.
        boolean isMobileValid = validateMobile(true);
        if (isMobileValid) {
            openPasswordResetOtp();
        }
    }

    private void openPasswordResetOtp() {
        String mobileString = mobileText.getText().toString();
        Bundle passwordResetExtras = new Bundle();
        passwordResetExtras.putString(ExtraKey.MOBILE_NUMBER.get(), mobileString);
        // The "forgotPassword" requester tells OTPActivity to request a password-reset code rather
        // than a registration code.
        passwordResetExtras.putString("requester", "forgotPassword");
        Navigator.navigateWithExtras(this, OTPActivity.class, passwordResetExtras);
    }

    private void onRegisterClick(View view) {
        openRegister();
    }

    private void openRegister() {
        Bundle extras = new Bundle();
        // The "login" requester identifies this screen as the caller of the register screen.
        extras.putString("requester", "login");
        Navigator.navigateWithExtras(this, RegisterActivity.class, extras);
    }

    /**
     * Posts the JSON credentials built by submitLogin. On success it clears the expired-session
     * flag, saves the Authorization header from the response and stores the mobile number for the
     * next prefill. It then calls fetchBranding; any failure shows the server's error text on the
     * root layout.
     */
    private void authenticate(StringEntity authEntity) {
        ApiClient authenticateClient = new ApiClient(this, "https://backend.example/rest/authenticate", loginButton);
        authenticateClient.postJson(authEntity, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                CheckInStatus.setSessionExpired(LoginActivity.this, false);
                CheckInStatus.setAuthorization(LoginActivity.this, ApiClient.getAuthorizationHeader(headers));
                // The mobile field is read again when the response arrives, so the stored number
                // is whatever the field holds at that moment.
                CheckInStatus.setUserPreference(LoginActivity.this, ExtraKey.MOBILE_NUMBER.get(), mobileText.getText().toString());
                fetchBranding();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                showErrorMessage(rootLayout, errorResponse);
            }
        });
    }

    /**
     * Loads branding for the signed-in user and stores brand id, name, URL and logo URL as
     * preferences, which setupViews and showBrandingConfirmation read later.
     */
    private void fetchBranding() {
        LoadingDialog dialog = createLoadingDialog(this);
        String url = "https://backend.example/rest/branding";
        ApiClient brandingClient = new ApiClient(this, url, dialog);
        brandingClient.get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                BrandingInfoDto info = JsonUtils.fromJsonClass(response, BrandingInfoDto.class);
                CheckInStatus.setUserPreference(LoginActivity.this, ExtraKey.BRAND_ID.get(), info.getBrandId());
                CheckInStatus.setUserPreference(LoginActivity.this, ExtraKey.BRAND_NAME.get(), info.getBrandName());
                CheckInStatus.setUserPreference(LoginActivity.this, ExtraKey.BRAND_URL.get(), info.getBrandUrl());
                CheckInStatus.setUserPreference(LoginActivity.this, ExtraKey.LOGO_URL.get(), info.getLogoUrl());
                String packageName = getPackageName();
                // The stored brand id is treated as a class name relative to the package. With no
                // stored id it defaults to "app.intro.WelcomeActivity", giving packageName +
                // ".app.intro.WelcomeActivity".
                String brandActivity = CheckInStatus.getUserStringOrDefault(LoginActivity.this, ExtraKey.BRAND_ID.get(), "app.intro.WelcomeActivity");
                String brandActivityClass = packageName + "." + brandActivity;
                // If that activity class is not available in this build, the user is asked to
                // confirm the branding instead of being logged in here.
                if (!AppUtils.isActivityAvailable(LoginActivity.this, brandActivityClass)) {
                    showBrandingConfirmation();
                } else {
                    CheckInStatus.setLoggedIn(LoginActivity.this, true);
                    openUserAccount();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                // A branding failure does not block sign-in: the user is marked logged in and sent
                // to the account screen as on success.
                CheckInStatus.setLoggedIn(LoginActivity.this, true);
                openUserAccount();
            }
        });
    }

    private void showBrandingConfirmation() {
        // The prompt names the stored brand, or the app name if none is stored. Confirming calls
        // onBrandingConfirmed.
        showConfirmation(this, getString(R.string.branding_confirmation, CheckInStatus.getUserStringOrDefault(this, ExtraKey.BRAND_NAME.get(), getString(R.string.app_name))), this::onBrandingConfirmed);
    }

    private void onBrandingConfirmed(View view) {
        AppUtils.getInstance().applyBranding(this);
        // Closes the login screen after applyBranding runs on this activity.
        finish();
    }

    private void submitLogin() {
        // Mobile is checked before password, and the method returns at the first failure. When the
        // mobile is invalid, the password error state is left unchanged.
        if (!validateMobile(true)) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        String mobileString = mobileText.getText().toString();
        String passwordString = passwordText.getText().toString();
        try {
            JSONObject authCredentials = new JSONObject();
            authCredentials.put("mobile", mobileString);
            authCredentials.put("password", passwordString);
            // The body is the JSON object {"mobile": ..., "password": ...} encoded as UTF-8. The
            // password goes in untrimmed, even though validatePassword trims it for the empty
            // check.
            StringEntity authEntity = new StringEntity(authCredentials.toString(), "UTF-8");
            authEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            authenticate(authEntity);
        } catch (Exception e) {
            showErrorMessage(rootLayout, getString(R.string.exception_message));
        }
    }

    /**
     * Checks run in order: empty, then non-digit characters, then length. The first check that
     * fails sets the error on the mobile layout. checkLength is false while typing, so "98765"
     * passes as the user types but fails on submit. "98-765" fails in both cases, and "9876543210"
     * passes.
     */
    private boolean validateMobile(boolean checkLength) {
        String mobileString = mobileText.getText().toString();
        if (mobileString.isEmpty()) {
            showInputError(mobileInputLayout, getString(R.string.empty_mobile));
            return false;
        }
        if (!TextUtils.isDigitsOnly(mobileString)) {
            showInputError(mobileInputLayout, getString(R.string.invalid_mobile));
            return false;
        }
        if (checkLength && mobileString.length() < 10) {
            showInputError(mobileInputLayout, getString(R.string.invalid_mobile));
            return false;
        }
        clearInputError(mobileInputLayout);
        return true;
    }

    private boolean validatePassword() {
        // Trimmed, so a password of only spaces counts as empty.
        String passwordString = passwordText.getText().toString().trim();
        if (passwordString.isEmpty()) {
            showInputError(passwordInputLayout, getString(R.string.empty_password));
            return false;
        }
        clearInputError(passwordInputLayout);
        return true;
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so push alerts stop once another screen covers
        // this one.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 105. Any other code is left to the superclass call above.
        if (requestCode == 105) {
            boolean permissionsGranted = permissionHelper.hasPermissions(this, permissionHelper.getNetworkPermissions());
            if (permissionsGranted) {
                setupViews();
                return;
            }
            // If the system would still show a rationale, the permission dialog is shown again
            // with the same request code. Otherwise the user is told the internet permission is
            // missing, and the views stay unwired.
            boolean shouldRequestPermissionsAgain = permissionHelper.shouldShowRationale(this, permissionHelper.getNetworkPermissions());
            if (shouldRequestPermissionsAgain) {
                permissionHelper.showPermissionDialog(this, requestCode);
            } else {
                showAlert(this, getString(R.string.internet_permission_missing));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(pushReceiver, new IntentFilter(AppPreferenceKey.PUSH_NOTIFICATION.get()));
        // Clears pending push notifications each time the screen comes to the front.
        PushNotifier.clearNotifications(getApplicationContext());
    }

    private void onLoginClick(View view) {
        submitLogin();
    }

    private void openUserAccount() {
        Navigator.navigateTo(this, UserAccountActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so Back never returns to
        // the screen before login.
        moveTaskToBack(true);
    }

    /**
     * Re-validates its field after every edit, so input errors appear and clear as the user types.
     */
    private class FieldWatcher implements TextWatcher {
        private final View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Picks the validator by the id of the watched view. The mobile check skips the length
            // rule so that partial input shows no error.
            switch (view.getId()) {
                case R.id.mobileText:
                    validateMobile(false);
                    break;
                case R.id.passwordText:
                    validatePassword();
                    break;
            }
        }
    }
}
