/*
 * On every creation it opens DBHelper, records a device profile only while the stored device count
 * is zero, and re-arms the repeating alarm that broadcasts to MyBC. A fresh start shows Page_News
 * when the launch intent's "action" extra is "notif", else Katalog_Menu; after recreation the
 * restored page is kept. Pages are swapped into frame_container by displayView. The exception is
 * the settings tab, a support fragment, while the other pages are framework fragments, so each
 * switch first clears the other manager.
 */
package com.rennovan.katalog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.MyBC;

/**
 * The app's start: records the device profile on the first start, schedules the notification
 * poll, and shows the catalogue menu, or the notifications when opened from one.
 */
public class MainActivity extends FragmentActivity {
    DBHelper dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbhelper = new DBHelper(this);

        // The count arrives as text and is parsed before comparing.
        if (Integer.parseInt(dbhelper.getCountDevice()) == 0) {
            addDevice();
        }
        // Runs on every creation. The same request code and intent with FLAG_UPDATE_CURRENT give
        // the same PendingIntent, so the alarm is replaced rather than added.
        scheduleNotif();

        // On recreation the fragment managers restore the shown page themselves.
        if (savedInstanceState == null) {
            if ("notif".equals(getIntent().getStringExtra("action"))) {
                displayView(new Page_News());
            } else {
                displayView(new Katalog_Menu());
            }
        }
    }

    // profil perangkat yang dikirim ke server pada update pertama
    private void addDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // Null when the device has no Google account.
        String gmail = accounts.length > 0 ? accounts[0].name : null;
        // The Page_Update is created only to call getSDKCodeName and is never attached.
        dbhelper.add_device(tm.getDeviceId(), "0.0", "0.0", Build.MODEL, "" + Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, new Page_Update().getSDKCodeName(), gmail);
    }

    // MyBC dipanggil berulang sesuai menit dan detik di tb_notif_setting
    private void scheduleNotif() {
        // Minutes and seconds are stored as text: menit 1 and detik 30 give (1*60+30)*1000 = 90000
        // ms.
        long interval = (Long.parseLong(dbhelper.getMenit()) * 60 + Long.parseLong(dbhelper.getDetik())) * 1000;
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, MyBC.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes one interval from now, then one every interval, waking the
        // device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);
    }

    private void displayView(Fragment fragment) {
        // The settings tab sits in the support manager, so it must be removed or it stays drawn in
        // frame_container under the new page.
        android.support.v4.app.Fragment setting = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (setting != null) {
            getSupportFragmentManager().beginTransaction().remove(setting).commit();
        }
        // Empties the framework back stack so pages never pile up.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_katalog:
                displayView(new Katalog_Menu());
                return true;
            case R.id.menu_top_sellers:
                displayView(new Page_Top_Sellers());
                return true;
            case R.id.menu_new_product:
                displayView(new Page_New_Product());
                return true;
            case R.id.menu_news:
                displayView(new Page_News());
                return true;
            case R.id.menu_message:
                displayView(new Page_Message());
                return true;
            case R.id.menu_head_office:
                displayView(new Page_Head_office());
                return true;
            case R.id.menu_update:
                displayView(new Page_Update());
                return true;
            case R.id.menu_setting:
                // Mirror of displayView: a framework page in frame_container is removed before the
                // support fragment takes the container.
                Fragment current = getFragmentManager().findFragmentById(R.id.frame_container);
                if (current != null) {
                    getFragmentManager().beginTransaction().remove(current).commit();
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, new Tab_Setting_Notifikasi()).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
