// Stand-in for the app's REST backend (not served): sign-in, sign-up, OTP, passwords, profile, branding, landing.
package backend;

import backend.Call.Fail;
import backend.Call.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/** The account calls of /rest/authenticate, /rest/refreshToken, /rest/branding and /rest/user. */
final class AccountApi {
    private static final Pattern MOBILE = Pattern.compile("\\d{10,}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 8;

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    /** POST /rest/authenticate {mobile, password}: the token comes back in the Authorization header. */
    Reply authenticate(Call call) {
        Map<String, String> fields = call.fields();
        Store.Account account = store.account(String.valueOf(fields.get("mobile")).trim());
        if (account == null || !account.password.equals(fields.get("password"))) {
            throw new Fail(401, "Invalid mobile number or password");
        }
        return Reply.message("Welcome " + account.inmateDetails.name).header("Authorization", store.issueToken(account.mobile));
    }

    /** GET /rest/refreshToken: a known token, expired or not, is traded for a new one. */
    Reply refreshToken(Call call) {
        Store.Token token = store.token(call.header("Authorization"));
        if (token == null || store.account(token.mobile) == null) {
            throw new Fail(401, "Your session is not valid. Please login again.");
        }
        return Reply.message("Token refreshed").header("Authorization", store.issueToken(token.mobile));
    }

    /** POST /rest/user/validate (InmateDto): may this name/mobile/e-mail sign up? */
    Object validate(Call call) {
        Store.Account dto = call.json(Store.Account.class);
        String mobile = checkMobile(dto.mobile);
        Store.Details details = dto.inmateDetails == null ? new Store.Details() : dto.inmateDetails;
        if (store.account(mobile) != null) {
            throw new Fail(409, "An account with this mobile number already exists");
        }
        checkDetails(details.name, details.email, null);
        return Reply.message("Details are valid");
    }

    /** GET /rest/user/{mobile}/sendOtp: sign-up code for a mobile that has no account yet. */
    Object sendOtp(Call call) {
        String mobile = checkMobile(call.path("mobile"));
        if (store.account(mobile) != null) {
            throw new Fail(409, "An account with this mobile number already exists");
        }
        store.sendOtp(mobile, "register");
        return Reply.message("OTP sent to " + mobile);
    }

    /** GET /rest/user/{mobile}/sendPasswordResetOtp: reset code for an existing account. */
    Object sendPasswordResetOtp(Call call) {
        String mobile = checkMobile(call.path("mobile"));
        if (store.account(mobile) == null) {
            throw new Fail(404, "No account found for this mobile number");
        }
        store.sendOtp(mobile, "reset");
        return Reply.message("OTP sent to " + mobile);
    }

    /** GET /rest/user/validateOtp?mobile&otp: checks the code without using it up. */
    Object validateOtp(Call call) {
        Map<String, String> fields = call.fields();
        checkOtp(Call.required(fields, "mobile"), Call.required(fields, "otp"), null);
        return Reply.message("OTP verified");
    }

    /** POST /rest/user/register/{otp} (InmateDto): creates the account and sends its first password by SMS. */
    Object register(Call call) {
        Store.Account account = call.json(Store.Account.class);
        String mobile = checkMobile(account.mobile);
        if (account.inmateDetails == null) throw new Fail(400, "inmateDetails is required");
        if (store.account(mobile) != null) {
            throw new Fail(409, "An account with this mobile number already exists");
        }
        checkDetails(account.inmateDetails.name, account.inmateDetails.email, null);
        checkOtp(mobile, call.path("otp"), "register");
        store.otps.remove(mobile);
        account.id = store.nextId();
        account.uuid = UUID.randomUUID().toString();
        account.mobile = mobile;
        account.pgCloudId = String.format("PGC%05d", account.id);
        account.password = Store.randomHex(4);
        account.pgId = null;
        account.bedId = null;
        account.bedInfo = null;
        store.accounts.add(account);
        store.sendSms(mobile, "Welcome to PG Cloud. Your password is " + account.password
                + ". Please change it after you log in.");
        store.sendEmail(account.inmateDetails.email, "Welcome to PG Cloud",
                "Hello " + account.inmateDetails.name + ", your PG Cloud id is " + account.pgCloudId + ".");
        return Reply.json(200, inmate(account));
    }

    /** PUT /rest/user/resetPassword (form mobile, otp, newPassword). */
    Object resetPassword(Call call) {
        Map<String, String> fields = call.fields();
        String mobile = Call.required(fields, "mobile");
        Store.Account account = store.account(mobile);
        if (account == null) throw new Fail(404, "No account found for this mobile number");
        checkOtp(mobile, Call.required(fields, "otp"), "reset");
        account.password = checkNewPassword(fields.get("newPassword"));
        store.otps.remove(mobile);
        return Reply.message("Password changed");
    }

    /** PUT /rest/user/changePassword (JSON or form oldPassword, newPassword) for the signed-in tenant. */
    Object changePassword(Call call) {
        Map<String, String> fields = call.fields();
        if (!call.account.password.equals(Call.required(fields, "oldPassword"))) {
            throw new Fail(400, "Old password is incorrect");
        }
        String newPassword = checkNewPassword(fields.get("newPassword"));
        if (newPassword.equals(call.account.password)) {
            throw new Fail(400, "New password must be different from the old password");
        }
        call.account.password = newPassword;
        return Reply.message("Password changed");
    }

    /** GET /rest/user: the tenant as an InmateDto. */
    Object profile(Call call) {
        return inmate(call.account);
    }

    /** PUT /rest/user (InmateDto): replaces the tenant's details and mobile; the tokens follow the mobile. */
    Object updateProfile(Call call) {
        Store.Account dto = call.json(Store.Account.class);
        String mobile = checkMobile(dto.mobile);
        if (dto.inmateDetails == null) throw new Fail(400, "inmateDetails is required");
        Store.Details details = dto.inmateDetails;
        checkDetails(details.name, details.email, call.account);
        if (!mobile.equals(call.account.mobile)) {
            if (store.account(mobile) != null) {
                throw new Fail(409, "An account with this mobile number already exists");
            }
            store.tokens.values().stream().filter(t -> t.mobile.equals(call.account.mobile)).forEach(t -> t.mobile = mobile);
            call.account.mobile = mobile;
        }
        call.account.inmateDetails = details;
        return inmate(call.account);
    }

    /** GET /rest/branding: the brand of the tenant's PG. */
    Object branding(Call call) {
        Store.Pg pg = store.pg(call.account.pgId);
        if (pg == null || pg.brand == null) throw new Fail(404, "No branding: you are not assigned to a PG");
        return pg.brand;
    }

    /** GET /rest/user/landing (InmateLandingWrapper): the tenant, the PG, and one notice per unpaid payment. */
    Object landing(Call call) {
        Store.Account account = call.account;
        Store.Pg pg = store.pg(account.pgId);
        List<String> notifications = new ArrayList<>();
        for (Store.Payment p : PaymentApi.unpaid(store, account)) {
            notifications.add(String.format("%s of Rs. %.2f for %s is due", PaymentApi.label(p.paymentType),
                    p.amountDue, PaymentApi.monthName(p.month)));
        }
        return Call.map("inmateDetails", Call.map("inmateUuid", account.uuid, "mobile", account.mobile,
                        "name", account.inmateDetails.name, "pgCloudId", account.pgCloudId,
                        "pgName", pg == null ? null : pg.name, "bedInfo", pg == null ? null : account.bedInfo),
                "paymentNotifications", notifications);
    }

    private static Map<String, Object> inmate(Store.Account account) {
        return Call.map("id", account.id, "uuid", account.uuid, "mobile", account.mobile,
                "inmateDetails", account.inmateDetails);
    }

    private static String checkMobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile.trim()).matches()) {
            throw new Fail(400, "Enter a valid mobile number of at least 10 digits");
        }
        return mobile.trim();
    }

    /** Name and a well-formed e-mail are required; the e-mail may not belong to another account. */
    private void checkDetails(String name, String email, Store.Account self) {
        if (name == null || name.isBlank()) throw new Fail(400, "Name is required");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw new Fail(400, "Enter a valid e-mail address");
        for (Store.Account other : store.accounts) {
            if (other != self && email.trim().equalsIgnoreCase(other.inmateDetails.email)) {
                throw new Fail(409, "This e-mail address is already registered");
            }
        }
    }

    private void checkOtp(String mobile, String code, String purpose) {
        Store.Otp otp = store.otps.get(mobile);
        if (otp == null || !otp.code.equals(code) || (purpose != null && !purpose.equals(otp.purpose))) {
            throw new Fail(400, "Invalid OTP");
        }
    }

    private static String checkNewPassword(String password) {
        if (password == null || password.trim().length() < MIN_PASSWORD) {
            throw new Fail(400, "The new password must have at least " + MIN_PASSWORD + " characters");
        }
        return password.trim();
    }
}
