/*
 * Lists the preference flags and stored values the app keeps, each paired with its string key; the
 * key is fixed once in the constructor and get returns it unchanged.
 */
package app.keys;

/**
 * Enum class for storing keys.
 */
public enum AppPreferenceKey {
    IS_FIRST_LAUNCH("isFirstLaunch"),
    IS_LOGGED_IN("isLoggedIn"),
    IS_TOKEN_SAVED("isTokenSaved"),
    IS_PERMISSION_SAVED("isPermissionSaved"),
    IS_FIRST_LOGIN("isFirstLogin"),
    NOTIFICATION_QUEUE("notificationQueue"),
    NOTIFICATION_QUEUE_CREATION_STATE("notificationQueueCreationState"),
    PUSH_NOTIFICATION("pushNotification"),
    REGISTRATION_COMPLETE("registrationComplete"),
    FIREBASE_TOKEN("firebaseToken"),
    INSTALLATION_ID("installationId"),
    RENT_FEED_NOTIFICATION_STATUS("rentFeedNotificationStatus");

    private final String key;

    AppPreferenceKey(String value) {
        key = value;
    }

    public String get() {
        return key;
    }
}
