/*
 * Keeps a daily meal register in the foodRegister preferences by rolling tomorrow's choices into
 * today's slots once a day. scheduleDailyReset sets a repeating alarm whose PendingIntent
 * broadcasts back to this same receiver with a fixed action, and onReceive checks that action and
 * runs the rollover. The alarm has to be scheduled before any reset can happen. Scheduling also
 * writes a flag to a separate preferences file.
 */
package in.pelbeza.pgcloud.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class FoodRegisterEventReceiver extends BroadcastReceiver {
    /**
     * Request code 0 and a fixed action make every call yield a matching PendingIntent.
     * FLAG_UPDATE_CURRENT reuses it, and AlarmManager replaces the earlier alarm instead of
     * stacking a second one.
     */
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, FoodRegisterEventReceiver.class);
        intent.setAction("ACTION_START_FOOD_REGISTER_SERVICE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Next occurrence of 01:00:00, today or tomorrow
    private static long getNextResetTimeMillis() {
        Calendar resetCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Milliseconds keep the current value.
        resetCal.set(Calendar.HOUR_OF_DAY, 1);
        resetCal.set(Calendar.MINUTE, 0);
        resetCal.set(Calendar.SECOND, 0);
        // At 00:30 the result is 01:00 today; at 01:00:00.5 it is already past, so
        // DAY_OF_MONTH moves it to 01:00 tomorrow.
        if (now.after(resetCal)) {
            resetCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return resetCal.getTimeInMillis();
    }

    /**
     * Each tomorrow value is read from prefs, which still hold the old values, because the
     * editor's changes only land on apply, which writes asynchronously. For example, an unset
     * tomorrow_lunch leaves today_lunch as M.
     */
    private void resetMeals(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("today_breakfast", prefs.getString("tomorrow_breakfast", "M"));
        editor.putString("today_lunch", prefs.getString("tomorrow_lunch", "M"));
        editor.putString("today_dinner", prefs.getString("tomorrow_dinner", "M"));
        editor.putString("tomorrow_breakfast", "M");
        editor.putString("tomorrow_lunch", "M");
        editor.putString("tomorrow_dinner", "M");
        editor.apply();
    }

    public static void scheduleDailyReset(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createAlarmIntent(context);
        // Inexact timing lets the system shift delivery, so the reset may run some time after
        // 01:00.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, getNextResetTimeMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        SharedPreferences prefs = context.getSharedPreferences("FOOD_REGISTER_RESET_SERVICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FOOD_REGISTER_RESET_SERVICE", true);
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores broadcasts with any other action, so only the alarm triggers the rollover.
        if ("ACTION_START_FOOD_REGISTER_SERVICE".equals(intent.getAction())) {
            resetMeals(context);
        }
    }
}
