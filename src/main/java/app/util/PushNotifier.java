/*
 * Builds and posts system notifications for push messages, with an optional picture fetched over
 * HTTP, and offers static helpers to clear them and to check whether the app is in the foreground.
 * Both show methods first build the same base notification: channel, tap intent, a time taken from
 * the push timestamp, and the default sound. They then post it under an id taken from the clock.
 * The image variant adds a big-picture style only when the download succeeds. The instance keeps
 * only the context it was created with.
 */
package app.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows push messages as system notifications and plays the notification sound.
 */
public class PushNotifier {
    private static final String TAG = "PushNotifier";
    /**
     * Ties every notification to the single channel that createChannel registers on Android 8.0
     * and later.
     */
    private static final String CHANNEL_ID = "pgcloud_push";

    private final Context context;

    public PushNotifier(Context context) {
        this.context = context;
    }

    /**
     * Removes every notification this app has posted, not only the push ones.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * True when no process of this app runs with foreground importance.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only foreground processes that have a package list are checked; a process matches
            // when any of its packages is this app's.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                if (packageName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        notify(buildNotification(title, message, timeStamp, intent));
    }

    /**
     * The image is fetched from the url here, so this must not run on the main thread (push
     * messages arrive on a background thread). When it cannot be fetched the text-only
     * notification is shown.
     */
    public void showNotificationMessageWithImage(String title, String message, String timeStamp,
                                                 Intent intent, String imageUrl) {
        NotificationCompat.Builder builder = buildNotification(title, message, timeStamp, intent);
        // A blocking fetch; a null result (network, url or decode failure) leaves the builder
        // text-only.
        Bitmap bitmap = fetchBitmap(imageUrl);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(bitmap));
        }
        notify(builder);
    }

    /**
     * Plays the default notification sound once.
     */
    public void playNotificationSound() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(this.context, soundUri);
        // getRingtone returns null when the uri cannot be played, and then nothing sounds.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private NotificationCompat.Builder buildNotification(String title, String message,
                                                         String timeStamp, Intent intent) {
        // Called on every build; registering an id that already exists keeps the channel and only
        // refreshes its name.
        createChannel();
        // Immutable, as Android 12 and later require; the request code keeps each message's
        // extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // setSound takes effect only before Android 8.0; on later versions the channel's settings
        // decide the sound.
        return new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(R.drawable.pg_cloud_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMillis(timeStamp))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The id is the clock in milliseconds cast to int, which keeps the low 32 bits, so
        // successive messages get separate entries; setAutoCancel removes an entry when it is
        // tapped.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private void createChannel() {
        // Notification channels exist only from API 26 (Android 8.0), so earlier versions skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The url goes to the server setting's origin like every other request. Returns null when the
     * image cannot be fetched or decoded.
     */
    private Bitmap fetchBitmap(String imageUrl) {
        try {
            URL url = new URL(BaseActivity.getRequestUrl(this.context, imageUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream first, and then the finally block disconnects.
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, and the caller treats
                // that like a failed fetch.
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "Image not fetched: " + e.getMessage());
            return null;
        }
    }

    /**
     * The push timestamp is "yyyy-MM-dd HH:mm:ss"; any other text gives the current time.
     */
    private static long getTimeMillis(String timeStamp) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // parsing uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return format.parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
