/*
 * On each broadcast, asks the server for notifications using the last stored number. It stores
 * every returned row through DBHelper and starts MyService with the joined titles as notification
 * text. It then uploads every local comment whose status is '0' and passes each id the server
 * returns to UpdateStatusComment. Both posts go out asynchronously through AsyncHttpClient and
 * share the params field and dbhelper.
 */
package com.rennovan.katalog.fungsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBC extends BroadcastReceiver{

    /**
     * Static, so the count is shared by all instances and grows by one on each onReceive for the
     * life of the process.
     */
    static int noOfTimes = 0;

    String no_urut;

    private Location mobileLocation;
    double lat, lon;
    private LocationManager locManager;
    private LocationListener locListener;

    private String nama_user, kode_cabang, divisi;

    // proses ambil no baris data yang terseleksi
    private String jumBaris="";
    private String iduser="";
    private String username="";

    /**
     * One params object serves both posts. sendComment adds imei and dataPesan to the same object,
     * which already holds no_urut from onReceive.
     */
    RequestParams params = new RequestParams();
    DBHelper dbhelper;

    public String username_root;
    String imei;

    public String isi; // atau link menggunakan IP address
    public String lo_koneksi;


    @Override
    public void onReceive(final Context context, Intent intent) {

        dbhelper = new DBHelper(context);
        new Koneksi();


        no_urut = dbhelper.getLastNumberNotif();

        noOfTimes++;
        AsyncHttpClient client = new AsyncHttpClient();
        String imei = dbhelper.getDevImei();

        params.put("no_urut", no_urut);
        params.put("imei", imei);


        // The response must be a JSON array of objects with count, no_urut, pesan, tgl, title and
        // pesan_html. A missing key makes obj.get throw JSONException, which ends the loop, but
        // rows stored before that point stay stored.
        client.post(Koneksi.server+"getListNotif", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {

                System.out.println(response);

                try {
                    String pesanNotif = "";
                    JSONArray arr = new JSONArray(response);
                    System.out.println(arr.length());

                    if (arr.length()!= 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            jumBaris = obj.get("count")
                                    .toString();

                            String no_urut = obj.get("no_urut")
                                    .toString();

                            String pesan = obj.get("pesan")
                                    .toString();

                            String tgl = obj.get("tgl")
                                    .toString();

                            String title = obj.get("title")
                                    .toString();

                            String pesan_html = obj.get("pesan_html")
                                    .toString();

                            // A row with an empty no_urut is not stored, but its title is still
                            // added to the notification text.
                            if (!no_urut.equals("")) {
                                // insert data ke table notif
                                dbhelper.add_notif(no_urut, pesan, tgl, title, pesan_html);
                            }

                            pesanNotif = pesanNotif + title + " \n";

                        }

                        // creating an intent
                        if (!jumBaris.equals("0")) {
                            // Each title was followed by " \n", so dropping the last two
                            // characters removes the trailing separator: titles A and B give "A
                            // \nB \n", which becomes "A \nB". The array is non-empty here, so the
                            // string has at least two characters.
                            String cust = removeLastTwoChar(pesanNotif);
                            Intent intnt = new Intent(context, MyService.class);
                            // putting data to the intent
                            // mengirim value ke service
                            intnt.putExtra("intntdata", cust);
                            // For example, count "3" gives the summary "3 info".
                            intnt.putExtra("summary", jumBaris + " info");
                            intnt.putExtra("id_notif", "");
                            context.startService(intnt);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
            }

        });

        // Runs right away rather than after the notification request finishes, so both requests
        // can be in flight at once.
        sendComment();

    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty string.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Needs at least two characters, or substring throws StringIndexOutOfBoundsException.
     */
    private static String removeLastTwoChar(String str) {
        return str.substring(0, str.length() - 2);
    }


    public void sendComment(){
        AsyncHttpClient client = new AsyncHttpClient();
        Gson gson = new GsonBuilder().create();

        imei = dbhelper.getDevImei();

        params.put("imei", imei);

        // One map per unsent comment. Gson turns the list into a JSON array of objects, and into
        // "[]" when there are no rows.
        ArrayList<HashMap<String, String>> rowdata = new ArrayList<>();

        // ambil komentar yang belum terkirim
        String sql = "select * from tb_comment where status='0' ";
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()){
            do{
                HashMap<String, String> map = new HashMap<>();

                // Local columns are renamed for the server: idx becomes id_comment, email becomes
                // sender, pesan becomes message and tgl becomes timeG.
                map.put("id_comment", Integer.toString(cursor.getInt(cursor.getColumnIndex("idx"))));
                map.put("sender", cursor.getString(cursor.getColumnIndex("email")));
                map.put("message", cursor.getString(cursor.getColumnIndex("pesan")));
                map.put("timeG", cursor.getString(cursor.getColumnIndex("tgl")));
                map.put("subjek", cursor.getString(cursor.getColumnIndex("subjek")));

                rowdata.add(map);

            }while (cursor.moveToNext());
        }
        cursor.close();
        // The cursor and the database are closed before the upload starts, since the payload is
        // already serialized.
        db.close();

        params.put("dataPesan", gson.toJson(rowdata));

        // The post is sent even when there are no unsent comments.
        client.post(Koneksi.server + "sendComment", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                sendCommentData(response);

            }

            public void onFailure(int statusCode, Throwable error, String content) {
            }
        });

    }

    /**
     * Expects a JSON array of objects that each have id_comment, and passes each id to
     * UpdateStatusComment. A malformed response is only printed, so no status is changed.
     */
    public void sendCommentData(String response) {

        try {
            JSONArray arr = new JSONArray(response);
            System.out.println(arr.length());

            if (arr.length()!= 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    String id_comment = obj.get("id_comment").toString();

                    dbhelper.UpdateStatusComment(id_comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
