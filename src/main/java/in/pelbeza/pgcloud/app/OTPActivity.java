/*
 * Verifies a mobile number by one-time code, for either registration or password reset; the
 * "requester" extra chooses which. initViews asks the server to send a code, and
 * startResendCountdown keeps resend disabled for 40 seconds. The SMS user-consent flow can fill
 * the code automatically: smsReceiver launches the consent screen through smsConsentLauncher, and
 * onSmsConsentResult pulls the digits from the SMS. Proceed checks the code's length, then
 * validateOtp checks it with the server. After that, the reset path forwards the extras plus the
 * code to PasswordResetActivity, and the registration path builds and posts the new account.
 */
package in.pelbeza.pgcloud.app;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.RequestParams;

import app.keys.ExtraKey;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.dto.InmateDetailsDto;
import in.pelbeza.pgcloud.model.dto.InmateDto;
import in.pelbeza.pgcloud.views.otpview.OtpView;

import network.ApiClient;
import network.ResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.JsonUtils;
import app.util.Navigator;

public class OTPActivity extends BaseActivity {
    private Bundle requestExtras;
    private OtpView otpView;
    private TextView timerButton;
    private Button proceedButton;
    private CountDownTimer resendTimer;
    private LinearLayout otpLayout;
    /**
     * Must be created in onCreate before the activity starts, because registerForActivityResult
     * may not be called later. smsReceiver uses it to show the consent screen.
     */
    private ActivityResultLauncher smsConsentLauncher;
    private boolean isPasswordReset;

    private void registerSmsRetriever() {
        // Starts listening for one incoming SMS for user consent. The null argument sets no sender
        // filter.
        SmsRetriever.getClient(this).startSmsUserConsent(null);
    }

    private void initViews() {
        requestExtras = getIntent().getExtras();
        // Every later branch reads this flag: which code endpoint is called, where a valid code
        // leads, and where Back goes.
        isPasswordReset = "forgotPassword".equals(requestExtras.getString("requester"));
        otpLayout = findViewById(R.id.otpScreen);
        otpView = findViewById(R.id.otpView);
        timerButton = findViewById(R.id.otpTimerButton);
        proceedButton = findViewById(R.id.proceedButton);
        // Hidden until the first code request answers, in either callback of requestOtp.
        timerButton.setVisibility(View.INVISIBLE);
        ProgressButtonHolderKt.bindProgressButton(this, proceedButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(proceedButton);
        // The first code is requested as soon as the screen opens. Passing false skips the "code
        // resent" message.
        requestOtp(false);
        timerButton.setOnClickListener(this::onResendClick);
        proceedButton.setOnClickListener(this::onProceedClick);
    }

    private void onResendClick(View view) {
        // Disabled at once so a second click cannot start another request before this one answers.
        timerButton.setEnabled(false);
        requestOtp(true);
    }

    private void onProceedClick(View view) {
        String otp = otpView.getText().toString();
        int otpViewItemCount = otpView.getItemCount();
        // The entered code must fill every box: with 6 boxes, "1234" is rejected locally and no
        // request is sent.
        if (otp.length() != otpViewItemCount) {
            showErrorMessage(otpLayout, getString(R.string.invalid_otp));
            return;
        }
        validateOtp(otp);
    }

    private void onSmsConsentResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                // find() returns the first run of six digits anywhere in the message, so "Code
                // 482913 for login" fills "482913". With no six-digit run, the field is left
                // unchanged.
                Pattern p = Pattern.compile("(|^)\\d{6}");
                Matcher m = p.matcher(message);
                if (m.find()) {
                    otpView.setText(m.group(0));
                }
            }
        }
    }

    private void goToPasswordReset() {
        // The code is added to the same extras bundle, so the mobile number and requester go on to
        // the reset screen with it.
        requestExtras.putString("otp", otpView.getText().toString());
        Navigator.navigateWithExtras(this, PasswordResetActivity.class, requestExtras);
    }

    private void registerUser(String otp, StringEntity otpEntity) {
        // The code is sent in the URL path, and the account details in the JSON body.
        String url = "https://backend.example/rest/user/register/" + otp;
        ApiClient registrationClient = new ApiClient(this, url, proceedButton);
        registrationClient.postJson(otpEntity, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only status 200 counts as success. Other success codes show the generic error.
                if (statusCode == 200) {
                    showMessageDialog(OTPActivity.this, getString(R.string.registration_success), this::onRegistrationSuccess);
                    return;
                }
                showErrorMessage(OTPActivity.this.otpLayout, getString(R.string.exception_message));
            }

            private void onRegistrationSuccess(View view) {
                // The success dialog leads to the login screen once the user dismisses it.
                goToLogin();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                showErrorMessage(OTPActivity.this.otpLayout, errorResponse);
            }
        });
    }

    /**
     * Used both when the countdown finishes and when a code request fails, so the user can always
     * retry.
     */
    private void enableResend() {
        timerButton.setEnabled(true);
        timerButton.setText(getString(R.string.resend_otp));
        timerButton.setTextColor(getColor(R.color.colorPrimaryDark));
    }

    /**
     * Builds the send-code path from the mobile number. For 9876543210 it is
     * "/rest/user/9876543210/sendOtp", or "/rest/user/9876543210/sendPasswordResetOtp" on the
     * reset path. isResend only decides whether a success message is shown.
     */
    private void requestOtp(boolean isResend) {
        String mobile = requestExtras.getString(ExtraKey.MOBILE_NUMBER.get());
        String otpServicePath = "/" + mobile + "/sendOtp";
        String serviceUrlPath = "/rest/user" + otpServicePath;
        if (isPasswordReset) {
            otpServicePath = "/" + mobile + "/sendPasswordResetOtp";
            serviceUrlPath = "/rest/user" + otpServicePath;
        }
        String url = "https://backend.example" + serviceUrlPath;
        ApiClient otpClient = new ApiClient(this, url);
        otpClient.get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    if (isResend) {
                        showSuccessMessage(OTPActivity.this.otpLayout, getString(R.string.resend_otp_success));
                    }
                    // A 200 answer starts the 40-second lock on resend. Any other status
                    // re-enables resend at once.
                    startResendCountdown();
                } else {
                    showErrorMessage(OTPActivity.this.otpLayout, getString(R.string.resend_otp_error));
                    enableResend();
                }
                timerButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                showErrorMessage(OTPActivity.this.otpLayout, errorResponse);
                timerButton.setVisibility(View.VISIBLE);
                enableResend();
            }
        });
    }

    private void startResendCountdown() {
        timerButton.setTextColor(getColor(R.color.mainTextColor));
        timerButton.setEnabled(false);
        // Ticks every second for 40 seconds. Each tick shows the whole seconds left as "00:SS".
        // For example, 9500 ms gives "9", padded to "00:09", and 40000 ms gives "00:40".
        resendTimer = new CountDownTimer(40 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String seconds = String.valueOf(millisUntilFinished / 1000);
                String paddedSeconds;
                if (seconds.length() == 1) {
                    paddedSeconds = "0" + seconds;
                } else {
                    paddedSeconds = seconds;
                }
                String displayTime = "00:" + paddedSeconds;
                timerButton.setText(displayTime);
            }

            @Override
            public void onFinish() {
                enableResend();
            }
        };
        resendTimer.start();
    }

    /**
     * Builds the registration body from the extras passed in by the register screen: an InmateDto
     * with the mobile number, holding details with name and email. The code is taken from the
     * field again and sent in the URL.
     */
    private void createAccount() {
        String name = requestExtras.getString(ExtraKey.NAME.get());
        String mobile = requestExtras.getString(ExtraKey.MOBILE_NUMBER.get());
        String email = requestExtras.getString(ExtraKey.EMAIL.get());
        String otp = otpView.getText().toString();
        InmateDetailsDto inmateDetails = new InmateDetailsDto();
        inmateDetails.setName(name);
        inmateDetails.setEmail(email);
        InmateDto inmate = new InmateDto();
        inmate.setMobile(mobile);
        inmate.setInmateDetails(inmateDetails);
        try {
            String json = JsonUtils.toJson(inmate);
            StringEntity userInfoEntity = new StringEntity(json, "UTF-8");
            userInfoEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            registerUser(otp, userInfoEntity);
        } catch (Exception e) {
            // A serialization failure shows a generic error and sends no registration request.
            showErrorMessage(otpLayout, getString(R.string.exception_message));
        }
    }

    private void validateOtp(String otp) {
        String mobile = requestExtras.getString(ExtraKey.MOBILE_NUMBER.get());
        RequestParams paramsForOtpValidation = new RequestParams();
        // Mobile and code go as query parameters on a GET, with the proceed button passed to the
        // client.
        paramsForOtpValidation.put("mobile", mobile);
        paramsForOtpValidation.put("otp", otp);
        String url = "https://backend.example/rest/user/validateOtp";
        ApiClient otpClient = new ApiClient(this, url, proceedButton);
        otpClient.get(paramsForOtpValidation, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    // After a valid code, the reset path moves to the new-password screen, and the
                    // registration path creates the account.
                    if (isPasswordReset) {
                        goToPasswordReset();
                    } else {
                        createAccount();
                    }
                } else {
                    showErrorMessage(OTPActivity.this.otpLayout, getString(R.string.exception_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse) {
                showErrorMessage(OTPActivity.this.otpLayout, errorResponse);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isPasswordReset) {
            goToLogin();
        } else {
            // On the registration path, Back returns to RegisterActivity with the same extras this
            // screen received.
            Navigator.navigateWithExtras(this, RegisterActivity.class, requestExtras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getColor(R.color.mainBackground));
        setContentView(R.layout.activity_otp);
        // Registration of the consent launcher comes before listening starts, so smsReceiver
        // always has a launcher to use.
        registerConsentLauncher();
        registerSmsRetriever();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            // Stops a running countdown so its ticks do not keep updating views after the activity
            // is destroyed.
            resendTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Listens only between onStart and onStop. Broadcasts are delivered only from senders
        // holding SmsRetriever.SEND_PERMISSION.
        ContextCompat.registerReceiver(this, smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration in onStart. While the activity is stopped, the consent
        // broadcast is not received.
        unregisterReceiver(smsReceiver);
    }

    private void goToLogin() {
        Navigator.navigateTo(this, LoginActivity.class);
    }

    private void registerConsentLauncher() {
        smsConsentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSmsConsentResult(result));
    }

    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Any status other than SUCCESS, such as a timeout, is ignored, and the user types
                // the code by hand.
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    try {
                        smsConsentLauncher.launch(consentIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity can handle the consent intent, the error is only printed
                        // and the user enters the code manually.
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
