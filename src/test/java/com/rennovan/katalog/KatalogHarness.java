package com.rennovan.katalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.catalog.CatalogServer;

/**
 * Runs the app under Robolectric against the catalogue server stand-in: the host's part that a
 * device and the real server would do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KatalogHarness {
    static final String DEVICE_ID = "358240051111110";
    static final String THIS_YEAR = "" + Calendar.getInstance().get(Calendar.YEAR);
    static final String LAST_YEAR = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
    protected CatalogServer server;

    @Before
    public void startHost() throws Exception {
        server = CatalogServer.start(0);
        Koneksi.IP = "127.0.0.1:" + server.port();
        Koneksi.server = "http://" + Koneksi.IP + "/catalog/json/";
        Koneksi.image_thumb = "http://" + Koneksi.IP + "/catalog/asset/cover/thumb/";
        Koneksi.image = "http://" + Koneksi.IP + "/catalog/asset/cover/";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.gridView1) != null);
        return activity;
    }

    static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs Page_Update from the app's menu for one category and year, until the book list shows. */
    static void update(MainActivity activity, String jenjang, String year) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_update);
        waitFor(() -> current(activity) instanceof Page_Update);
        Spinner spYear = activity.findViewById(R.id.spYear);
        waitFor(() -> spYear.getCount() > 0);
        Spinner spJenjang = activity.findViewById(R.id.spJenjang);
        for (int i = 0; i < spJenjang.getCount(); i++) {
            if (jenjang.equals(((Map<?, ?>) spJenjang.getItemAtPosition(i)).get("id"))) {
                spJenjang.setSelection(i);
            }
        }
        spYear.setSelection(((ArrayAdapter<String>) spYear.getAdapter()).getPosition(year));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btUpdate).performClick();
        waitFor(() -> current(activity) instanceof Page_Book_List);
    }

    /**
     * Lets the main looper and its clock run until the condition holds, as the app's callbacks
     * arrive there. The looper is run again soon after each pause: loopj holds a response handler
     * only weakly once its request is done, so a garbage collection before the looper runs loses
     * that callback.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(1);
        }
        throw new AssertionError("timed out");
    }

    /** Whether nothing holds the object any more once the garbage collector has run. */
    static boolean released(WeakReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        return ref.get() == null;
    }

    /** The first column of a query on the app's database. */
    static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        Cursor cursor = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** The texts a user sees in the view tree, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
