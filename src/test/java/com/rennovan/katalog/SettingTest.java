/*
 * Checks the notification interval setting. The pickers start at 0 minutes and 10 seconds, and
 * setting new values stores them in the database, then finishes and restarts the activity. The
 * restarted activity schedules one alarm with the new interval.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.NumberPicker;

import com.rennovan.katalog.fungsi.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends KatalogHarness {

    @Test
    public void setStoresIntervalAndRestartsAppWithNewAlarm() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        waitFor(() -> activity.findViewById(R.id.np_jam) != null);
        NumberPicker minutes = activity.findViewById(R.id.np_jam);
        NumberPicker seconds = activity.findViewById(R.id.np_menit);
        assertEquals(0, minutes.getValue());
        assertEquals(10, seconds.getValue());

        minutes.setValue(1);
        seconds.setValue(30);
        activity.findViewById(R.id.btSet).performClick();
        assertEquals("Waktu update notifikasi sudah di atur", ShadowToast.getTextOfLatestToast());
        DBHelper db = new DBHelper(activity);
        // Both values are stored as text, one per picker.
        assertEquals("1", db.getMenit());
        assertEquals("30", db.getDetik());
        assertTrue(activity.isFinishing());

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building the activity from the restart intent runs its start-up again, and that start-up
        // reads the stored interval.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        AlarmManager alarms = again.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Only one alarm is scheduled, and its interval is the stored setting in milliseconds: 1
        // minute 30 seconds gives (60 + 30) × 1000 = 90000.
        assertEquals(90000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }
}
