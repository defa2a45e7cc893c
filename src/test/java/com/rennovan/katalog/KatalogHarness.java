package com.rennovan.katalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.Koneksi;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

    /** Lets the main looper run until the condition holds, as the app's callbacks arrive there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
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
