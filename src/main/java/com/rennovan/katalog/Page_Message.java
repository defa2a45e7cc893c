/*
 * Shows the comments stored in the local database, lets the user add one or long-press to delete
 * one, and uploads comments the server has not yet taken. On Send, a row is written through
 * DBHelper with a timestamp and the first Google account name, the list is rebuilt, and
 * sendComment posts every row whose status is '0' along with the device IMEI. The server answers
 * with a JSON array of id_comment values, and sendCommentData marks each of those rows through
 * UpdateStatusComment. showData rebuilds the whole list from the database after each edit, and
 * also on a handler that polls while the view exists.
 */
package com.rennovan.katalog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_Message extends Fragment {
    private Button btSend;

	// Progress Dialog Object
    private ProgressDialog prgDialog;
    /**
     * Used by the list, add, delete and upload paths; each of them opens its own database handle
     * through it.
     */
    DBHelper dbhelper;
    Fragment fragment = null;
    FragmentManager fragmentManager;
    /**
     * The same object is reused for every send, and imei and dataPesan are put into it again each
     * time.
     */
    RequestParams params;
    private ListView lv;
    private EditText etSubjek,etPesan;
    String sender, message, time, imei;
    /**
     * Replaced by a new adapter on every showData call, so it always refers to the most recent
     * list.
     */
    private SimpleAdapter adapter;
    private Handler handler;
    private Runnable runable;
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
	    View rootView = inflater.inflate(R.layout.page_message, container, false);
	    getActivity().setTitle("Comment");
	    lv = (ListView) rootView.findViewById(R.id.list);
	    prgDialog = new ProgressDialog(getActivity());
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait . . .");
        // Set Indeterminate as False
        prgDialog.setIndeterminate(false);
        // Set Cancelable as True
        prgDialog.setCancelable(true);
        // Instantiate Http Request Param Object
        params = new RequestParams();
        dbhelper = new DBHelper(getActivity());
	    etSubjek = (EditText) rootView.findViewById(R.id.etSubjek);
        etPesan = (EditText) rootView.findViewById(R.id.etPesan);
	    btSend= (Button) rootView.findViewById(R.id.btSend);
	    // Fills the list at once, before the polling below makes its first run.
	    showData();

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subjek = etSubjek.getText().toString();
                String pesan = etPesan.getText().toString();
                // Only an exact empty string is rejected, so text made only of spaces passes. The
                // subject is checked before the message, so only one toast is shown.
                if(subjek.equals("")){
                    Toast.makeText(getActivity(), "Subjek masih kosong", Toast.LENGTH_SHORT).show();
                } else if(pesan.equals("")){
                    Toast.makeText(getActivity(), "Pesan masih kosong", Toast.LENGTH_SHORT).show();
                }else{
                    Calendar c = Calendar.getInstance();
                    // Must match the pattern showData parses. Its fixed-width fields also make
                    // text order equal time order, which the "order by ... desc" query relies on.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String strDate = sdf.format(c.getTime());
                    // email() may return null when the device has no Google account, and that null
                    // is passed on.
                    dbhelper.add_comment(subjek, pesan, strDate, email());
                    Toast.makeText(getActivity(), "Terimakasih, pesan dikirim ", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    showData();
                    etSubjek.setText("");
                    etPesan.setText("");
                    // Runs last so that its query reads the table after this insert.
                    sendComment();
                }
            }
        });

        // Refreshes the list every 5000 ms, with the first run after 10 ms, until onDestroyView. If
        // showData throws, the repost is skipped and polling stops.
        handler = new Handler();
        runable = new Runnable() {
            public void run() {
                try {
                    showData();
                    handler.postDelayed(this, 5000);
                } catch (Exception e) {} }
            };
        handler.postDelayed(runable, 10);
	    
	    return rootView;
	
	}

	/**
	 * Stops the list refresh that onCreateView started, so it does not go on after the page is left.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(runable);
	}

	/**
	 * Collects the names of all accounts of type "com.google" and returns the first, in the order
	 * AccountManager gives them. Returns null when there are none.
	 */
	public String email(){
		AccountManager manager = AccountManager.get(getActivity()); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		List<String> possibleEmails = new LinkedList<String>();    

		for (Account account : accounts) {
		  // TODO: Check possibleEmail against an email regex or treat
		  // account.name as an email address only for certain account.type values.
		    possibleEmails.add(account.name);
		}

		String email = null;     
		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
			email = possibleEmails.get(0);
		    String[] parts = email.split("@");
		    if(parts.length <= 0 || parts[0] == null)
		    	email = null;
		} 
		
		return email;
    }

    /**
     * Reads every comment, newest first, into maps keyed id, tgl, pesan and title, then builds a
     * new SimpleAdapter for the list. If a SQLException occurs, the list shows whatever rows were
     * read before it.
     */
    public void showData(){
        List<HashMap<String, String>> aListVia = new ArrayList<HashMap<String, String>>();

        try{
            SQLiteDatabase db=dbhelper.getReadableDatabase();
            Cursor cursor=db.rawQuery("SELECT * from "+ DBHelper.TABLE_COMMENT + " order by "+ DBHelper.TC_TGL +" desc", null);

            if (cursor.moveToFirst()) {
                do{
                    // Columns are read by position: 0 is the id, 1 the title, 2 the message and 6
                    // the stored date. The table's column order must keep these positions.
                    String str_date=cursor.getString(6);

                    SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = formatter.parse(str_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Drops the milliseconds so the span is counted from whole seconds: 12,345 ms
                    // becomes 12,000.
                    long parse = date.getTime() / 1000 * 1000;
                    // Gives text relative to the current time, such as "5 minutes ago", with one
                    // second as the smallest unit.
                    CharSequence now = DateUtils.getRelativeTimeSpanString(parse,
                            System.currentTimeMillis(),
                            DateUtils.SECOND_IN_MILLIS);

                    HashMap<String, String> hm = new HashMap<String,String>();
                    hm.put("id", ""+ cursor.getString(0));
                    hm.put("tgl", ""+ now);
                    hm.put("pesan", ""+ cursor.getString(2));
                    hm.put("title", ""+ cursor.getString(1));

                    aListVia.add(hm);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }catch(SQLException sqle){ Log.e("DB Error", sqle.toString());	sqle.printStackTrace(); }

        //keep your current scroll position
        int firstPosition = lv.getFirstVisiblePosition();

        String[] from = { "tgl", "pesan","title" };
        int[] to = {R.id.txtTgl, R.id.txtPesan, R.id.txtTitle};

        adapter = new SimpleAdapter(getActivity(),aListVia,R.layout.page_notif_list,from,to);
        lv.setAdapter(adapter);

        //recall scroller position
        lv.setSelection(firstPosition);
        lv.smoothScrollToPosition(firstPosition);

        // Set again on each rebuild, replacing the previous listener on the same ListView.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,final int pos, long id) {

                HashMap<String, String> hm = (HashMap<String, String>)
                        parent.getAdapter().getItem(pos); // selected item
                // The row's database id, kept as text in the map, is the key that del_comment
                // receives.
                final String keyID = hm.get("id");

                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage("Hapus pesan ?");
                builder1.setCancelable(true);
                builder1.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Toast.makeText(getActivity(), " dihapus ", Toast.LENGTH_LONG).show();

                                dbhelper.del_comment(keyID);
                                adapter.notifyDataSetChanged();
                                showData();
                            }
                        });

                builder1.setNegativeButton("No",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                // Returning true consumes the long-press, so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Builds a JSON array from every row with status '0' and posts it with the IMEI to the
     * server's sendComment endpoint. On success the response goes to sendCommentData; on failure a
     * toast shows which case occurred.
     */
    public void sendComment()
	{
        AsyncHttpClient client = new AsyncHttpClient();
        // The failure toast may come after the page is left, when getActivity() is null.
        final Context context = getActivity().getApplicationContext();

        Gson gson = new GsonBuilder().create();

        imei = dbhelper.getDevImei();
        params.put("imei", imei);

        ArrayList<HashMap<String, String>> rowdata = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from tb_comment where status='0' " ,new String[0]);
        if (cursor.moveToFirst()) {
            do{
                HashMap<String, String> map = new HashMap<String, String>();
                // Table columns are renamed for the server: idx, email, pesan, tgl and subjek
                // become id_comment, sender, message, timeG and subjek.
                map.put("id_comment", Integer.toString(cursor.getInt(cursor.getColumnIndex("idx"))));
                map.put("sender", cursor.getString(cursor.getColumnIndex("email")));
                map.put("message", cursor.getString(cursor.getColumnIndex("pesan")));
                map.put("timeG", cursor.getString(cursor.getColumnIndex("tgl")));
                map.put("subjek", cursor.getString(cursor.getColumnIndex("subjek")));
                rowdata.add(map);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

		// Gson turns the list of maps into an array of objects. One row gives
		// [{"id_comment":"3","sender":...}].
		params.put("dataPesan", gson.toJson(rowdata));
		
		client.post(Koneksi.server+"sendComment", params ,new AsyncHttpResponseHandler() {
        	@Override
	      	public void onSuccess(String response) {
	      		sendCommentData(response);
	      	}
        // When the response returned by REST has Http
        // response code '404'
        	@Override
        	public void onFailure(int statusCode, Throwable error, String content) {
        		// A 404 and a 500 each get their own message. Every other code, including 0 when
        		// no response arrived, is reported as a connection problem.
        		if(statusCode == 404){
        			Toast.makeText(context, "Maaf, File tidak ditemukan !", Toast.LENGTH_LONG).show();
        			prgDialog.dismiss();
        		}else if(statusCode == 500){
        			Toast.makeText(context, "Sorry, Server is trouble", Toast.LENGTH_LONG).show();
	      			prgDialog.dismiss();
        		}else{
        			Toast.makeText(context, "Please, check your internet connection !", Toast.LENGTH_LONG).show();
	    			prgDialog.dismiss();
        		}
	  		}

	  	});
	}

    /**
     * Rows whose ids are missing from the array keep status '0' and are sent again by the next
     * sendComment. A response that is not a JSON array is only printed, and nothing is updated.
     */
    public void sendCommentData(String response)
	{
		try{
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
            // An empty array leaves the list and the dialog untouched.
            if(arr.length() != 0){
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    //mengambil data dari response flag
                    String id_comment = obj.get("id_comment").toString();
                    dbhelper.UpdateStatusComment(id_comment); //input buat nge input data
                }
                prgDialog.dismiss();
                // The list is shown again only while the page is still open.
                if (getActivity() != null) {
                    showData();
                }
            }
		}catch(JSONException e){ e.printStackTrace(); }
	}



    }
