/*
 * Walks through forgot password from start to end: the reset link opens the OTP screen, the test
 * reads the issued code from the backend, passes it on, and the reset screen checks its fields in
 * a fixed order before the PUT. After the reset the old password is refused and the new one logs
 * in. A second test sends a code that differs from the issued one and expects the server's
 * refusal.
 */
package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.views.otpview.OtpView;

import org.junit.Test;

/** Forgot password with a reset OTP, the password rules, and the new password in use. */
public class SignResetTest extends ScreenTestCase {

    /**
     * Starts a fresh login with the seed mobile and the given password and presses login,
     * returning the screen so callers can wait for an error or for the next screen.
     */
    private LoginActivity login(String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        type(login, R.id.passwordText, password);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void resetThePasswordWithTheSmsOtp() {
        grantNetworkPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mobileText, BackendServer.SEED_MOBILE);
        click(login, R.id.login_reset_password);
        OTPActivity otp = follow(OTPActivity.class);
        // The OTP is issued through a request that ends after the screen opens, so the test waits
        // until the backend records it.
        waitUntil(() -> server.lastOtp(BackendServer.SEED_MOBILE) != null);
        assertTrue(requested("GET /rest/user/" + BackendServer.SEED_MOBILE + "/sendPasswordResetOtp"));
        String code = server.lastOtp(BackendServer.SEED_MOBILE);
        ((OtpView) otp.findViewById(R.id.otpView)).setText(code);
        click(otp, R.id.proceedButton);
        Intent resetIntent = started(PasswordResetActivity.class);
        // The OTP screen passes the entered code and the mobile on as extras, and the reset screen
        // is started from that same intent.
        assertEquals(code, resetIntent.getStringExtra("otp"));
        assertEquals(BackendServer.SEED_MOBILE, resetIntent.getStringExtra(ExtraKey.MOBILE_NUMBER.get()));
        PasswordResetActivity reset = start(PasswordResetActivity.class, resetIntent);

        // The checks run in order: empty new password, then too short, then empty confirmation,
        // then a mismatch, and no PUT is sent while any of them fails.
        click(reset, R.id.submitButton);
        assertEquals(text(R.string.empty_field_error), error(reset, R.id.newPasswordInput));
        type(reset, R.id.newPasswordText, "short");
        click(reset, R.id.submitButton);
        assertEquals(text(R.string.password_length_error), error(reset, R.id.newPasswordInput));
        type(reset, R.id.newPasswordText, "brandnew123");
        click(reset, R.id.submitButton);
        assertEquals(text(R.string.empty_field_error), error(reset, R.id.confirmPasswordInput));
        type(reset, R.id.confirmPasswordText, "brandnew124");
        click(reset, R.id.submitButton);
        assertEquals(text(R.string.password_mismatch), error(reset, R.id.confirmPasswordInput));
        assertFalse(requested("PUT /rest/user/resetPassword"));

        type(reset, R.id.confirmPasswordText, "brandnew123");
        click(reset, R.id.submitButton);
        confirmStatusDialog(text(R.string.change_password_success));
        assertTrue(requested("PUT /rest/user/resetPassword"));
        started(LoginActivity.class);

        // The old password is now refused by the server, and the new one logs in below.
        waitForText(login(BackendServer.SEED_PASSWORD), "Invalid mobile number or password");
        login("brandnew123");
        started(UserAccountActivity.class);
        assertTrue(CheckInStatus.isLoggedIn(context));
    }

    @Test
    public void wrongResetOtpIsRefusedByTheServer() {
        Intent intent = new Intent().putExtra("requester", "forgotPassword")
                .putExtra(ExtraKey.MOBILE_NUMBER.get(), BackendServer.SEED_MOBILE);
        OTPActivity otp = start(OTPActivity.class, intent);
        waitUntil(() -> server.lastOtp(BackendServer.SEED_MOBILE) != null);
        // Picks a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        String wrong = server.lastOtp(BackendServer.SEED_MOBILE).equals("000000") ? "111111" : "000000";
        ((OtpView) otp.findViewById(R.id.otpView)).setText(wrong);
        click(otp, R.id.proceedButton);
        waitForText(otp, "Invalid OTP");
        // Back from the OTP screen returns the user to Login.
        otp.onBackPressed();
        started(LoginActivity.class);
    }
}
