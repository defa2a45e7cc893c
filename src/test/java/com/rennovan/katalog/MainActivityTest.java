/*
 * Checks the start screen and what the first start leaves behind: the menu grid, the device record
 * in the database, and the repeating alarm aimed at MyBC. It also checks that the menu fragment
 * can be collected once another page replaces it.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Intent;
import android.widget.GridView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.MyBC;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class MainActivityTest extends KatalogHarness {

    @Test
    public void startsOnMenuRecordsDeviceAndSchedulesPoll() throws Exception {
        MainActivity activity = startApp();
        assertEquals("Katalog Buku", activity.getTitle().toString());
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        assertEquals(11, grid.getAdapter().getCount());
        // texts gathers only the visible texts in the grid, so each menu name must appear as the
        // user sees it.
        String shown = texts(grid);
        for (String name : Katalog_Menu.prgmNameList) {
            assertTrue(name, shown.contains(name));
        }

        DBHelper db = new DBHelper(activity);
        assertEquals("1", db.getCountDevice());
        assertEquals(DEVICE_ID, db.getDevImei());
        assertEquals("11", db.cekEsensi());

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The first alarm repeats every 10000 ms, which matches the 0 minutes and 10 seconds the
        // setting pickers show by default.
        assertEquals(10000, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBC.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void menuThatWasLeftIsNotKeptByItsBackStackListener() throws Exception {
        MainActivity activity = startApp();
        WeakReference<Fragment> menu = new WeakReference<>(current(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_news);
        waitFor(() -> current(activity) instanceof Page_News);
        // released forces garbage collection, so if a back stack listener still held the old menu,
        // it would stay alive and this assertion would fail.
        assertTrue(released(menu));
    }
}
