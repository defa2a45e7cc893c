package com.rennovan.katalog.fungsi;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.rennovan.katalog.MainActivity;
import com.rennovan.katalog.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * Shows the notification assembled by MyBC. It is started with the extras intntdata, summary and
 * id_notif.
 */
public class MyService extends Service {

    ProgressDialog prgDialog;
    //HashMap Object
    HashMap<String, String> queryValues;

    MediaPlayer player;
    //Fragment object
    Fragment fragment;
    public String isi;
    public String lo_koneksi;
    int numMessages = 0;

    //Our Constructor
    public MyService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding always throws.
        throw new UnsupportedOperationException("Sorry, Can't run !");
    }

    @Override
    public void onCreate() {
        // aplikasi context -> mengambil setting url remote server
        Koneksi vd = new Koneksi();



    }


    /**
     * Service processing
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Legacy start callback, still invoked by the default onStartCommand. A sticky restart after
        // the process was killed brings a null intent and nothing to show.
        if (intent == null) {
            stopSelf(startId);
            return;
        }
        String dataPesan = intent.getStringExtra("intntdata");
        String ket = intent.getStringExtra("summary");

        String id_notif = intent.getStringExtra("id_notif");

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("action", "notif");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // panggil service NotificationManager dari Android OS
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId is a unique int for each notification that you must define
        int notifyID = 9001;

        //buat builder notifikasinya
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Katalog Buku")
                .setContentText(dataPesan)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSubText(ket);

        // The fixed id 9001 makes each new notification replace the previous one instead of
        // stacking. The expanded style shows the full multi-line title list.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(dataPesan);
        bigText.setBigContentTitle("Katalog Buku");
        bigText.setSummaryText(ket);

        mNotifyBuilder.setStyle(bigText);
        // PRIORITY_MAX allows heads-up display where the platform supports it.
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        mNotifyBuilder.setContentIntent(resultPendingIntent);

        int defaults = 0;

        // if lights
        defaults |= Notification.DEFAULT_LIGHTS;

        // if vibrate
        defaults |= Notification.DEFAULT_VIBRATE;

        //ambil bunyi dari resource file
        Uri notification = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notif);
        // The defaults below leave out DEFAULT_SOUND, so this raw resource sound is not
        // overridden. Lights and vibration use the system defaults.
        mNotifyBuilder.setSound(notification);

        mNotifyBuilder.setDefaults(defaults);

        // boolean autocancel
        // By default, it is set to false, which means that, if the user
        // touches a notification in the Notification Manager, the notification
        // menu item remains displayed, even after the user selects it.
        mNotifyBuilder.setAutoCancel(true);

        // trigger the notification
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        stopSelf(startId);
    }

    /**
     * Posts id_notif to isi + "get_notifUpdate.php". Failures are reported by toast: 404, 500, and
     * any other status treated as a connection problem.
     */
    public void updateNotif(String idnotif){

        //Membuat object AsyncHttpClient
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("id_notif", idnotif);

        client.post(isi + "get_notifUpdate.php", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {

                if(statusCode == 404) {
                            // jika file JSON tidak ditemukan
                    Toast.makeText(getApplicationContext(), "Sorry, can't send data !", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                            // jika error dalam codeing php
                    Toast.makeText(getApplicationContext(), "Maaf, server is problem", Toast.LENGTH_LONG).show();
                } else {
                            // pengecekan koneksi internet ketika tidak bisa
                            // koneksi
                    Toast.makeText(getApplicationContext(), "Please, Cek your internet connection !", Toast.LENGTH_LONG).show();
                }
            }

        });


    }



}
