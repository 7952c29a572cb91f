/*
 * Schedules the daily food register reset on any broadcast it receives, replacing any alarm
 * already set.
 */
package in.pelbeza.pgcloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FoodRegisterServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FoodRegisterEventReceiver.scheduleDailyReset(context);
    }
}
