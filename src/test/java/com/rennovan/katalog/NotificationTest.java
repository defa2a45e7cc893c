/*
 * Exercises the notification path. Firing the alarm's pending intent stores the fetched
 * notifications and starts MyService. The service posts notification 9001, whose content intent
 * reopens MainActivity on the news page. The helper notify runs MyService with a given intent and
 * returns what it posted. The tests also cover a second poll with nothing new and a sticky restart
 * without an intent.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.MyService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

public class NotificationTest extends KatalogHarness {

    static Notification notify(Application app, Intent service) {
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system would after startService.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9001);
    }

    @Test
    public void alarmPollStoresNewNotificationsShowsThemAndUploadsComments() throws Exception {
        MainActivity activity = startApp();
        Application app = activity.getApplication();
        new DBHelper(activity).add_comment("Subjek", "Pesan", "2026-01-05 08:00:00", null);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        ShadowApplication shadowApp = shadowOf(app);

        alarm.operation.send();
        // The poll runs asynchronously, so the started service appears only once the server's
        // answer has been handled.
        waitFor(() -> shadowApp.peekNextStartedService() != null);
        // The server returns three notifications, stored with the numbers 1 to 3.
        assertEquals(Arrays.asList("1", "2", "3"), column("SELECT no_urut from tb_notif"));
        Notification notification = notify(app, shadowApp.getNextStartedService());
        assertEquals("Katalog Buku", shadowOf(notification).getContentTitle().toString());
        // The body joins the titles with a space and a newline, and the subtext counts them.
        assertEquals("Katalog baru tersedia \nDiskon akhir tahun \nJadwal pameran buku",
                shadowOf(notification).getContentText().toString());
        assertEquals("3 info", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The seeded comment is uploaded during the same poll and marked with status 1.
        waitFor(() -> column("SELECT status from tb_comment").equals(Arrays.asList("1")));

        // A second poll finds nothing new, so no service starts and no rows are added; the fixed
        // loop gives the request time to finish, because there is no state change to wait for.
        alarm.operation.send();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowApp.peekNextStartedService());
        assertEquals(3, column("SELECT no_urut from tb_notif").size());
    }

    @Test
    public void notificationOpensStoredNotificationsNewestFirst() throws Exception {
        MainActivity activity = startApp();
        DBHelper db = new DBHelper(activity);
        // The rows are stored directly, so the opened page has two rows with different dates.
        db.add_notif("1", "Katalog baru sudah ada.", "2026-01-06", "Katalog baru", "");
        db.add_notif("2", "Potongan harga 15%.", "2026-02-01", "Diskon", "");
        Intent service = new Intent(activity, MyService.class)
                .putExtra("intntdata", "Katalog baru \nDiskon").putExtra("summary", "2 info");
        // The content intent of the posted notification is the one used to start the activity
        // below.
        Intent open = shadowOf(notify(activity.getApplication(), service).contentIntent).getSavedIntent();

        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> current(opened) instanceof Page_News);
        assertEquals("Notifikasi", opened.getTitle().toString());
        ListView list = opened.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Newest first: the later dated Diskon row comes before Katalog baru.
        assertEquals("Diskon", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("2026-02-01", ((TextView) list.getChildAt(0).findViewById(R.id.txtTgl)).getText().toString());
        assertEquals("Katalog baru", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void stickyRestartWithoutIntentShowsNothingAndStops() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // A null intent with START_FLAG_RETRY is what a restarted sticky service receives; the
        // service must stop itself and post nothing.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service.getSystemService(NotificationManager.class)).getNotification(9001));
    }
}
