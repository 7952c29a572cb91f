/*
 * Receives Firebase Cloud Messaging callbacks and turns them into notifications or in-app
 * broadcasts. Data messages are parsed into JSON. When the app is in the background they become a
 * system notification, with an image if one is given, that opens the account screen for a
 * logged-in user and the login screen otherwise. In the foreground they go out as a local
 * PUSH_NOTIFICATION broadcast with a sound. Notification-only messages are broadcast the same way,
 * but only in the foreground. A new token is stored, marked as not yet sent and announced through
 * a local registrationComplete broadcast.
 */
package in.pelbeza.pgcloud.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.keys.AppPreferenceKey;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.CheckInStatus;
import app.util.PushNotifier;

import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.UserAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Replaced by a fresh PushNotifier each time a notification is shown, so it holds only the
     * latest one.
     */
    private PushNotifier notificationHelper;

    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        this.notificationHelper = new PushNotifier(context);
        // NEW_TASK is required to launch an activity from a service context; CLEAR_TASK makes the
        // tapped notification start its target on an emptied task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.notificationHelper.showNotificationMessageWithImage(title, message, timeStamp, intent, imageUrl);
    }

    private boolean isLoggedIn() {
        return CheckInStatus.isLoggedIn(this);
    }

    /**
     * Expects a data object holding title, message, is_background, image, timestamp and payload.
     * getString and getJSONObject throw on any missing key, so the catch logs it and nothing is
     * shown. is_background is only logged; the branch rests on the app's actual state.
     */
    private void handleDataPayload(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);
            if (PushNotifier.isAppInBackground(getApplicationContext())) {
                Intent intent;
                if (isLoggedIn()) {
                    intent = new Intent(getApplicationContext(), UserAccountActivity.class);
                    intent.putExtra("message", message);
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("message", message);
                }
                // An empty image string gives a plain notification; any other value is passed on
                // as the image URL.
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotification(getApplicationContext(), title, message, timestamp, intent);
                } else {
                    showImageNotification(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                }
                return;
            }
            Intent pushNotification = new Intent(AppPreferenceKey.PUSH_NOTIFICATION.get());
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            new PushNotifier(getApplicationContext()).playNotificationSound();
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void handleNotificationPayload(RemoteMessage.Notification notification) {
        // Does nothing when the app is in the background. In the foreground the broadcast carries
        // title, body and, when present, the image URL as a string.
        if (!PushNotifier.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent(AppPreferenceKey.PUSH_NOTIFICATION.get());
            pushNotification.putExtra("title", notification.getTitle());
            pushNotification.putExtra("message", notification.getBody());
            if (notification.getImageUrl() != null) {
                pushNotification.putExtra("imageUrl", notification.getImageUrl().toString());
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            new PushNotifier(getApplicationContext()).playNotificationSound();
        }
    }

    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        this.notificationHelper = new PushNotifier(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.notificationHelper.showNotificationMessage(title, message, timeStamp, intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            // The data check comes first, so a message carrying both data and a notification only
            // takes the data path.
            if (remoteMessage.getData().size() > 0) {
                try {
                    handleDataPayload(new JSONObject(remoteMessage.getData().toString()));
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            } else if (remoteMessage.getNotification() != null) {
                handleNotificationPayload(remoteMessage.getNotification());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty token only triggers a new token request, whose returned Task is not observed
        // here; nothing is saved or broadcast.
        if ("".equals(token)) {
            FirebaseMessaging.getInstance().getToken();
            return;
        }
        saveFirebaseToken(token);
        // Clears the saved flag so the freshly stored token counts as not yet sent.
        resetTokenSentStatus();
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void saveFirebaseToken(String token) {
        CheckInStatus.setAppConfig(this, AppPreferenceKey.FIREBASE_TOKEN.get(), token);
    }

    private void resetTokenSentStatus() {
        CheckInStatus.setTokenSaved(this, false);
    }
}
