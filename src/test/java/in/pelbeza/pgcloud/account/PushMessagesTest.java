/*
 * Tests the Firebase messaging service directly: each call builds a fresh service and hands it a
 * RemoteMessage or a new token, then checks posted notifications, dialogs and stored preferences.
 * Whether a message becomes a system notification or an in-app dialog depends on the process
 * importance that appInBackground sets through the shadow ActivityManager and on which activity is
 * running. Data messages carry their fields as one JSON string under the data key. The tests check
 * that a message missing a field is dropped.
 */
package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import app.keys.AppPreferenceKey;
import app.util.CheckInStatus;

import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.UserAccountActivity;
import in.pelbeza.pgcloud.service.MyFirebaseMessagingService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Push messages in the background and in front, and refreshed tokens. */
public class PushMessagesTest extends AccountTestCase {

    /**
     * Builds and creates a new service each call, so only what the app stores carries over between
     * messages.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A data message whose "data" value is the JSON object the service reads; a field can be left out. */
    private static RemoteMessage dataMessage(String image, String leftOut) {
        // is_background and payload are written unquoted, as a JSON boolean and a nested object.
        String[][] fields = {{"title", "\"Rent due\""}, {"message", "\"Pay the March rent\""},
                {"is_background", "false"}, {"image", "\"" + image + "\""},
                {"timestamp", "\"2025-03-05 10:00:00\""}, {"payload", "{\"paymentId\":103}"}};
        StringBuilder json = new StringBuilder();
        for (String[] field : fields) {
            if (!field[0].equals(leftOut)) {
                json.append(json.length() == 0 ? "{" : ",").append('"').append(field[0]).append("\":").append(field[1]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", json.append('}').toString());
        return new RemoteMessage(bundle);
    }

    private void appInBackground() {
        // Reports this app's single process as cached, which the first test pairs with a posted
        // notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Reads the intent saved in the notification's PendingIntent, which is what a tap would start.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void backgroundMessageBecomesANotificationOpeningTheRightScreen() throws Exception {
        loginAsTenant();
        appInBackground();
        // Logged in and in the background, a plain message becomes one notification that opens the
        // account screen with the message text as an extra.
        service().onMessageReceived(dataMessage("", null));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Rent due", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pay the March rent", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UserAccountActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals("Pay the March rent", opens(notification).getStringExtra("message"));

        // Logged out, and with an image: the big-picture notification opens the login screen.
        CheckInStatus.setLoggedIn(context, false);
        // A 4 by 4 PNG is served from a local HTTP server on a free port, so the service has a
        // real image to download.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/rent.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            service().onMessageReceived(dataMessage("http://127.0.0.1:" + images.getAddress().getPort() + "/rent.png", null));
        } finally {
            // The server is stopped even if delivery throws.
            images.stop(0);
        }
        assertEquals(2, notifications().size());
        // The list order is not assumed: the new notification is whichever entry is not the
        // earlier one.
        Notification withImage = notifications().get(0) == notification ? notifications().get(1) : notifications().get(0);
        assertEquals(LoginActivity.class.getName(), opens(withImage).getComponent().getClassName());
        // The downloaded image switches the notification to the big-picture style.
        assertEquals("android.app.Notification$BigPictureStyle", withImage.extras.getString(Notification.EXTRA_TEMPLATE));

        // A message missing a field is dropped.
        service().onMessageReceived(dataMessage("", "timestamp"));
        // No new notification was posted.
        assertEquals(2, notifications().size());
    }

    @Test
    public void messagesInFrontAreShownByTheLoginScreen() {
        // With the login screen set up and no background process reported, the message is shown as
        // a dialog with its text, and no notification is posted.
        Robolectric.buildActivity(LoginActivity.class).setup();
        service().onMessageReceived(dataMessage("", null));
        Dialog alert = waitForDialog("Pay the March rent");
        assertTrue(notifications().isEmpty());

        // A message missing a field is dropped.
        service().onMessageReceived(dataMessage("", "payload"));
        idle();
        // After draining the looper the latest dialog is still the first alert, so no second
        // dialog appeared.
        assertSame(alert, ShadowDialog.getLatestDialog());

        // A notification-type message built from gcm.n keys is also shown as a dialog while the
        // app is in front.
        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Notice");
        notification.putString("gcm.n.body", "Water supply off at 2 pm");
        service().onMessageReceived(new RemoteMessage(notification));
        waitForDialog("Water supply off at 2 pm");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsStoredAsNotYetSentAndAnEmptyOneIsAskedOfFirebase() {
        // Marks the token as already sent, so the test can see a new token reset it.
        CheckInStatus.setTokenSaved(context, true);
        List<Intent> announced = new ArrayList<>();
        // Collects the local broadcasts sent on the registration-complete action.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(AppPreferenceKey.REGISTRATION_COMPLETE.get()));

        // A non-empty token is stored, marked not yet sent and broadcast with a token extra; idle
        // lets the broadcast be delivered.
        service().onNewToken("fcm-token-1");
        idle();
        assertEquals("fcm-token-1", CheckInStatus.getAppConfigString(context, AppPreferenceKey.FIREBASE_TOKEN.get()));
        assertFalse(CheckInStatus.isTokenSaved(context));
        assertEquals("fcm-token-1", announced.get(0).getStringExtra("token"));

        // Initializes a default FirebaseApp only if none exists yet, so FirebaseMessaging can be
        // reached.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0a1b2c3d")
                    .setProjectId("pgcloud-test").setApiKey("test-key").build());
        }
        // An empty token is not stored: FirebaseMessaging is asked for one. This test app has no
        // messaging component (library registrars are not in the app's manifest), so the real
        // call ends in Firebase's own "not present" check.
        try {
            // Reaching fail means the service returned without calling FirebaseMessaging for an
            // empty token.
            service().onNewToken("");
            fail("Firebase was not asked");
        } catch (NullPointerException e) {
            // Only where the exception came from matters: a frame in FirebaseMessaging proves the
            // service called it.
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(frame ->
                    frame.getClassName().equals("com.google.firebase.messaging.FirebaseMessaging")));
        }
        idle();
        // The stored token and the broadcast count are unchanged, so the empty token was neither
        // stored nor announced.
        assertEquals("fcm-token-1", CheckInStatus.getAppConfigString(context, AppPreferenceKey.FIREBASE_TOKEN.get()));
        assertEquals(1, announced.size());
    }
}
