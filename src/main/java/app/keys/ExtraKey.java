package app.keys;

/**
 * Enumerator to hold common keys.
 *
 */
public enum ExtraKey {
    MOBILE_NUMBER("mobileNumber"),
    /**
     * Unlike the other keys, this text starts with a capital letter; get() returns it exactly as
     * written.
     */
    AUTHORIZATION("Authorization"),
    USER_ID("userId"),
    PG_ID("pgId"),
    PG_DISPLAY_ID("pgDisplayId"),
    PG_STATE("pgState"),
    NAME("name"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    EMAIL("email"),
    ROLES("roles"),
    PERMISSIONS("permissions"),
    REFERRAL_CODE("referralCode"),
    KEEP_ME_LOGGED_IN("keepMeLoggedIn"),
    BIOMETRIC_AUTHENTICATION("biometricAuthentication"),
    PIN_AUTHENTICATION("pinAuthentication"),
    /**
     * Key texts here drop "Authenticated" and differ from the constant names, so look keys up with
     * get(), not name().
     */
    BIOMETRIC_AUTHENTICATED_STATUS("biometricAuthenticationStatus"),
    LAST_BIOMETRIC_AUTHENTICATED_TIME("biometricAuthenticationTime"),
    NOTIFICATIONS("notifications"),
    LOGO_URL("logoUrl"),
    BRAND_URL("brandUrl"),
    BRAND_NAME("brandName"),
    BRAND_ID("brandId"),
    PG_NAME("pgName"),
    PG_CLOUD_ID("pgCloudId");

    private final String key;

    /**
     * Constructor to set the key text.
     *
     * @param value Key text.
     */
    ExtraKey(String value) {
        key = value;
    }

    /**
     * Method to extract the key text.
     * 
     * @return Key text.
     */
    public String get() {
        return key;
    }
}
