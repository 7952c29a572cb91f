package in.pelbeza.pgcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import app.util.AmountFormatter;

import backend.Store;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.fragments.FoodRegisterFragment;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The food register's choices, sending them, and the daily reset alarm. */
public class FoodRegisterTest extends AccountTestCase {

    private View foodRegister() {
        loginAsTenant();
        openHome(4);
        return fragment(FoodRegisterFragment.class).getView();
    }

    private SharedPreferences meals() {
        return context.getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Unlike click(), this neither runs the looper nor asserts the click result; the test reads
     * the preferences right after.
     */
    private void check(View root, int radioId) {
        ((RadioButton) root.findViewById(radioId)).performClick();
    }

    @Test
    public void choicesAreKeptAndSentWithTheirDatesWhenLeavingTheTab() {
        View root = foodRegister();
        check(root, R.id.today_lunch_no_radio);
        check(root, R.id.tomorrow_dinner_yes_radio);
        assertEquals("N", meals().getString("today_lunch", null));
        assertEquals("Y", meals().getString("tomorrow_dinner", null));

        // Leaving the tab sends the choices. Entry 0 is today and entry 1 is tomorrow; today's
        // untouched breakfast stays "M".
        selectTab(0);
        waitUntil(() -> server.store().food().size() == 2);
        Store.Food today = server.store().food().get(0);
        Store.Food tomorrow = server.store().food().get(1);
        assertEquals(AmountFormatter.today(), today.serveDate);
        assertEquals("M", today.breakfast);
        assertEquals("N", today.lunch);
        assertEquals(AmountFormatter.tomorrow(), tomorrow.serveDate);
        assertEquals("Y", tomorrow.dinner);
    }

    @Test
    public void firstUseStoresMaybeForAllAndSchedulesTheResetOnlyOnce() {
        View root = foodRegister();
        for (String meal : new String[]{"today_breakfast", "today_lunch", "today_dinner",
                "tomorrow_breakfast", "tomorrow_lunch", "tomorrow_dinner"}) {
            assertEquals("M", meals().getString(meal, null));
        }
        assertTrue(((RadioButton) root.findViewById(R.id.tomorrow_dinner_may_be_radio)).isChecked());

        // Exactly one alarm: RTC_WAKEUP, repeating daily, next due at 01:00.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger lies in (now, now + one day], i.e. the next 01:00.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // Coming back to the tab does not schedule it again.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        selectTab(0);
        selectTab(4);
        // The page's view is recreated, yet no new alarm appears, so the one-time scheduling does
        // not depend on the view instance.
        assertTrue(fragment(FoodRegisterFragment.class).getView() != root);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void resetAlarmMovesTomorrowToTodayAndBootReschedulesIt() throws Exception {
        View root = foodRegister();
        check(root, R.id.today_breakfast_yes_radio);
        check(root, R.id.today_lunch_no_radio);
        check(root, R.id.today_dinner_yes_radio);
        check(root, R.id.tomorrow_breakfast_no_radio);
        check(root, R.id.tomorrow_lunch_yes_radio);
        check(root, R.id.tomorrow_dinner_no_radio);
        selectTab(0);
        waitUntil(() -> count("POST /rest/food") == 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Firing the alarm's PendingIntent runs the reset; idle() delivers it. Today takes
        // tomorrow's N, Y, N and tomorrow returns to "M".
        alarm.operation.send();
        idle();
        assertEquals("N", meals().getString("today_breakfast", null));
        assertEquals("Y", meals().getString("today_lunch", null));
        assertEquals("N", meals().getString("today_dinner", null));
        assertEquals("M", meals().getString("tomorrow_breakfast", null));
        assertEquals("M", meals().getString("tomorrow_dinner", null));

        // A Food page re-created after the reset shows and sends the reset choices, not its old radios.
        selectTab(4);
        assertTrue(((RadioButton) fragment(FoodRegisterFragment.class).getView()
                .findViewById(R.id.tomorrow_lunch_may_be_radio)).isChecked());
        selectTab(0);
        waitUntil(() -> count("POST /rest/food") == 2);
        Store.Food today = server.store().food().get(0);
        Store.Food tomorrow = server.store().food().get(1);
        // The second post carries the reset values, not the radios set before the reset.
        assertEquals("NYN", today.breakfast + today.lunch + today.dinner);
        assertEquals("MMM", tomorrow.breakfast + tomorrow.lunch + tomorrow.dinner);

        // After the alarm fired, the shadow lists no alarm; a boot broadcast schedules one again.
        assertEquals(0, alarms().getScheduledAlarms().size());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
