/*
 * Covers registration: a valid form is checked by the server, an OTP is sent, and confirming it
 * registers the account, whose password arrives by SMS and logs in. Other tests cover local field
 * errors and a mobile the server already knows. They also cover a short OTP refused without a
 * request, with Back refilling the form, the 40-second resend countdown, and an OTP filled in from
 * a consented SMS. The helpers chain together: openRegister reaches the form through Login, and
 * submitRegistration returns an OTP screen whose countdown has started.
 */
package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.CheckInStatus;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.views.otpview.OtpView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Registration with an OTP, the resend countdown and the SMS-consent autofill. */
public class SignUpTest extends ScreenTestCase {
    /**
     * Not the seeded mobile, so the server takes it as a new account; the known-mobile test uses
     * the seed instead.
     */
    private static final String MOBILE = "9000000001";

    private RegisterActivity openRegister() {
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.login_register);
        return follow(RegisterActivity.class);
    }

    /**
     * Fills a valid form, follows to the OTP screen and waits until an OTP exists for MOBILE and
     * the timer button is visible, so callers start with the countdown running.
     */
    private OTPActivity submitRegistration(RegisterActivity register) {
        type(register, R.id.nameText, "Asha Rao");
        type(register, R.id.mobileText, MOBILE);
        type(register, R.id.emailText, "asha@example.com");
        click(register, R.id.register_button);
        OTPActivity otp = follow(OTPActivity.class);
        waitUntil(() -> server.lastOtp(MOBILE) != null
                && otp.findViewById(R.id.otpTimerButton).getVisibility() == View.VISIBLE);
        return otp;
    }

    @Test
    public void registerWithTheSmsOtpThenLogIn() {
        OTPActivity otp = submitRegistration(openRegister());
        // The server first checks the form, then sends the OTP, and registers the account only
        // after the code is entered.
        assertTrue(requested("POST /rest/user/validate"));
        assertTrue(requested("GET /rest/user/" + MOBILE + "/sendOtp"));
        OtpView otpView = otp.findViewById(R.id.otpView);
        otpView.setText(server.lastOtp(MOBILE));
        click(otp, R.id.proceedButton);
        confirmStatusDialog(text(R.string.registration_success));
        assertTrue(requested("POST /rest/user/register/"));
        LoginActivity login = follow(LoginActivity.class);

        // The password is read from the last SMS sent to MOBILE: the regex takes the run of
        // non-spaces between "password is " and a period, so "… password is Xy12ab." gives
        // "Xy12ab".
        Matcher password = Pattern.compile("password is (\\S+)\\.").matcher(server.lastSms(MOBILE));
        assertTrue(password.find());
        type(login, R.id.mobileText, MOBILE);
        type(login, R.id.passwordText, password.group(1));
        click(login, R.id.login_button);
        started(UserAccountActivity.class);
        assertTrue(CheckInStatus.isLoggedIn(context));
    }

    @Test
    public void badRegistrationFieldsSendNothing() {
        RegisterActivity register = openRegister();
        // An empty form reports empty_field_error on the name first.
        click(register, R.id.register_button);
        assertEquals(text(R.string.empty_field_error), error(register, R.id.nameInput));
        type(register, R.id.nameText, "Asha Rao");
        // Non-digits in the mobile raise invalid_mobile as soon as they are typed, while the
        // five-digit value fails only once submitted.
        type(register, R.id.mobileText, "90000x");
        assertEquals(text(R.string.invalid_mobile), error(register, R.id.mobileInput));
        type(register, R.id.mobileText, "90000");
        click(register, R.id.register_button);
        assertEquals(text(R.string.invalid_mobile), error(register, R.id.mobileInput));
        type(register, R.id.mobileText, MOBILE);
        type(register, R.id.emailText, "asha@");
        // An unfinished email is not flagged while typing; the invalid_email error comes on
        // submit.
        assertNull(error(register, R.id.emailInput));
        click(register, R.id.register_button);
        assertEquals(text(R.string.invalid_email), error(register, R.id.emailInput));
        // None of these attempts reached the validate request.
        assertFalse(requested("POST /rest/user/validate"));
    }

    @Test
    public void knownMobileIsRefusedByTheServer() {
        RegisterActivity register = openRegister();
        type(register, R.id.nameText, "Ravi Again");
        type(register, R.id.mobileText, backend.BackendServer.SEED_MOBILE);
        type(register, R.id.emailText, "ravi2@example.com");
        // The server refuses the seeded mobile, its message is shown, and no OTP screen is
        // started.
        click(register, R.id.register_button);
        waitForText(register, "An account with this mobile number already exists");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void shortOtpIsRefusedAndBackRefillsTheForm() {
        OTPActivity otp = submitRegistration(openRegister());
        ((OtpView) otp.findViewById(R.id.otpView)).setText("1234");
        click(otp, R.id.proceedButton);
        waitForText(otp, text(R.string.invalid_otp));
        assertFalse(requested("GET /rest/user/validateOtp"));

        // Back from the OTP screen starts Register again, with the name, mobile and email filled
        // back in.
        otp.onBackPressed();
        RegisterActivity register = follow(RegisterActivity.class);
        assertText(register, R.id.nameText, "Asha Rao");
        assertText(register, R.id.mobileText, MOBILE);
        assertText(register, R.id.emailText, "asha@example.com");
    }

    @Test
    public void resendCountsDownFromFortySecondsAndSendsANewOtp() {
        OTPActivity otp = submitRegistration(openRegister());
        TextView timer = otp.findViewById(R.id.otpTimerButton);
        // The first tick shows the whole seconds left of 00:40.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:(40|39)"));
        // The seconds sit after "00:", e.g. "00:39" gives 39.
        int first = Integer.parseInt(timer.getText().toString().substring(3));
        assertFalse(timer.isEnabled());
        // Ten seconds of main-looper time take the display down by ten, e.g. from 00:39 to 00:29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(String.format("00:%02d", first - 10), timer.getText().toString());
        // Another 31 seconds makes 41 in all, past the 40-second countdown, so the button is
        // enabled and reads resend_otp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(timer.isEnabled());
        assertEquals(text(R.string.resend_otp), timer.getText().toString());

        // Resending asks for a second sendOtp and disables the button again while a new countdown
        // runs.
        click(otp, R.id.otpTimerButton);
        waitForText(otp, text(R.string.resend_otp_success));
        assertEquals(2, count("GET /rest/user/" + MOBILE + "/sendOtp"));
        assertFalse(timer.isEnabled());
    }

    @Test
    public void consentedSmsFillsTheOtpView() {
        OTPActivity otp = submitRegistration(openRegister());
        // The SMS_RETRIEVED broadcast carries a SUCCESS status and the consent intent that the app
        // is expected to launch.
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // Play services sends it holding the SMS Retriever permission.
        shadowOf(app()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app().sendBroadcast(retrieved);
        idle();
        // The app launched the consent intent for a result, with the same action.
        Intent launched = shadowOf(otp).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), launched.getAction());
        // A RESULT_OK reply carrying the SMS text makes the screen pull the six digits out of the
        // message into the OTP view.
        shadowOf(otp).receiveResult(launched, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 482913 is your PG Cloud OTP"));
        idle();
        assertEquals("482913", ((OtpView) otp.findViewById(R.id.otpView)).getText().toString());
        // The OTP view holds six cells, matching the six digits taken from the message.
        assertEquals(6, ((OtpView) otp.findViewById(R.id.otpView)).getItemCount());
    }
}
