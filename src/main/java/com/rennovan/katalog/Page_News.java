/*
 * Reads every row of tb_notif ordered by no_urut descending and copies title, tgl and pesan of
 * each into a map. A SimpleAdapter binds the three keys to txtTitle, txtTgl and txtPesan of
 * page_notif_list. The table is read once per view creation, so notifications stored later appear
 * only when the page is rebuilt.
 */
package com.rennovan.katalog;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rennovan.katalog.fungsi.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the notifications that MyBC stored in tb_notif, newest first.
 */
public class Page_News extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_news, container, false);
        getActivity().setTitle("Notifikasi");

        List<HashMap<String, String>> aListVia = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT title, tgl, pesan from tb_notif order by no_urut desc", null);
        // moveToFirst is false on an empty table, leaving the list empty instead of reading a
        // missing row.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("title", cursor.getString(0));
                hm.put("tgl", cursor.getString(1));
                hm.put("pesan", cursor.getString(2));
                aListVia.add(hm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // from and to pair up by index, so their orders must stay aligned.
        String[] from = { "title", "tgl", "pesan" };
        int[] to = { R.id.txtTitle, R.id.txtTgl, R.id.txtPesan };
        ((ListView) rootView.findViewById(R.id.list)).setAdapter(
                new SimpleAdapter(getActivity(), aListVia, R.layout.page_notif_list, from, to));
        return rootView;
    }
}
