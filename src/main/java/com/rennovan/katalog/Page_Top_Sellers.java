/*
 * Fetches the recommended-book list for this device from the catalog server and shows it in a list
 * view, with a status panel for the loading, offline and failure states. onCreateView builds the
 * views, binds the adapter to feedItems and, when a network is up, calls viewData, which sends a
 * Volley GET. The response reaches parseJsonFeed, which refills feedItems and swaps the panel for
 * the list. The offline and failure paths leave the panel up with a reload button that repeats the
 * same request.
 */
package com.rennovan.katalog;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_Top_Sellers extends Fragment {
    private static final String TAG = Page_News.class.getSimpleName();
    private ListView listView;
    private ImageView btReload;
    private FeedListAdapterTopSeller listAdapter;
    private List<FeedItem> feedItems;
    private LinearLayout lindialog;
    /**
     * Base URL that viewData joins with lk, giving for example Koneksi.server +
     * "getBestSeller?imei=abc".
     */
    private String URL_FEED = Koneksi.server;
    private Bundle savedState = null;
    private TextView txtKet;
    String imei;
    private ProgressBar pb;
    RequestParams params;
    DBHelper dbhelper;
    private ProgressDialog prgDialog;
    /**
     * Relative path plus query string for the request; empty until onCreateView sets it, which
     * happens before any viewData call.
     */
    private String lk = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.page_top_sellers, container, false);
        getActivity().setTitle("Recommended Book");

        // Created here but only dismissed in the shown code, on both the success and the
        // JSON-error paths of parseJsonFeed.
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setMessage("Please wait . . .");
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // A retained instance survives configuration changes, but onCreateView still runs again
        // for the new activity, so the views, the adapter and the request are all rebuilt.
        setRetainInstance(true);
        params = new RequestParams();
        lindialog = (LinearLayout) rootView.findViewById(R.id.lindialog);
        listView = (ListView) rootView.findViewById(R.id.list);
        btReload = (ImageView) rootView.findViewById(R.id.btReload);
        txtKet = (TextView) rootView.findViewById(R.id.txtKet);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        // Start state: the panel with its spinner is visible, and the list and reload button are
        // hidden until a result or an error arrives.
        btReload.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        lindialog.setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);
        feedItems = new ArrayList<FeedItem>();

        // membuat objek database
        dbhelper = new DBHelper(getActivity());

        // The adapter holds this same list object. parseJsonFeed only refills feedItems and
        // calls notifyDataSetChanged, so feedItems must not be reassigned after this point.
        listAdapter = new FeedListAdapterTopSeller(getActivity(), feedItems);
        listView.setAdapter(listAdapter);

        // mengambil IMEI
        imei = dbhelper.getDevImei();
        params.put("imei", imei);

        // With imei "abc" this gives lk = "getBestSeller?imei=abc". The IMEI travels in the query
        // string of the GET.
        lk="getBestSeller?imei="+imei;
        // mengecek koneksi internet
        if (isNetworkAvailable(getActivity())) {
            viewData();
        } else {
            Toast.makeText(getActivity(), "Internet is Not Connected", Toast.LENGTH_SHORT).show();
            lindialog.setVisibility(View.VISIBLE);
            btReload.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            txtKet.setText("Check your internet connection and Try again");
        }

        btReload.setClickable(true);
        btReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again on each tap. viewData only queues the request and
                // its callbacks run later on the main thread, so the "Please wait" text is set
                // before any result can replace it.
                if (isNetworkAvailable(getActivity())) {
                    btReload.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    // parseJsonFeed replaces the rows in feedItems with the new results.
                    viewData();
                    txtKet.setText("Please wait . . .");
                } else {
                    Toast.makeText(getActivity(), "Internet is Not Connected", Toast.LENGTH_SHORT).show();
                    btReload.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                    txtKet.setText("Check your internet connection and Try again");
                }
            }
        });


        return rootView;
    }

    //----------Fungsi untuk menampilkan data
    private void viewData(){

        // GET with no body. Volley delivers both callbacks on the main thread, so parseJsonFeed
        // can touch views directly. On error the panel offers the reload button, as when offline.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, URL_FEED+lk, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is logged at debug level before it is parsed.
                        VolleyLog.d(TAG, "Response: " + response.toString());
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // Network or HTTP failure: the spinner is hidden and the reload button
                        // returns, so the user can try again.
                        btReload.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.GONE);
                        txtKet.setText("Check your internet connection and Try again");
                    }
                });

        // Adding request to request queue
        FeedAppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Expects {"seller":[...]}, which replaces the rows shown. A missing key, a non-object element
     * or a bad field throws JSONException. The panel then offers the reload button, and rows
     * already added stay in feedItems without a notifyDataSetChanged.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            // Clearing first makes each reload replace the rows instead of appending to them.
            feedItems.clear();
            JSONArray feedArray = response.getJSONArray("seller");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                // kode_buku is read twice, as an int for the id and as a string for the code.
                // getInt throws JSONException when the value is not numeric.
                item.setId(feedObj.isNull("kode_buku") ? null : feedObj
                        .getInt("kode_buku"));
                item.setKode_buku(feedObj.isNull("kode_buku") ? null : feedObj
                        .getString("kode_buku"));
                item.setName(feedObj.isNull("judul") ? null : feedObj
                        .getString("judul"));

                // The same cover value is stored both as the item image and as the profile
                // picture.
                String image = feedObj.isNull("cover") ? null : feedObj
                        .getString("cover");
                item.setImge(image);

                // The pengarang value becomes the time-stamp text after capitalizing, and sinopsis
                // goes into the status field.
                String status = feedObj.isNull("pengarang") ? null : feedObj
                        .getString("pengarang");
                String sinopsis = feedObj.isNull("sinopsis") ? null : feedObj
                        .getString("sinopsis");
                item.setStatus(sinopsis);



                item.setProfilePic(feedObj.isNull("cover") ? null : feedObj
                        .getString("cover"));

                // capitalizer needs a non-null string; a book without an author shows none.
                String prg = status == null ? null : capitalizer(status);
                item.setTimeStamp(prg);

                item.setUrl(feedObj.isNull("url") ? null : feedObj
                        .getString("url"));

                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

            // A new listener replaces the previous one on each successful parse. Its body is
            // empty, so taps on rows do nothing.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    }
            );


            // Success path: dismiss the dialog, hide the status panel and reveal the list.
            prgDialog.dismiss();
            lindialog.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            prgDialog.dismiss();
            btReload.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            txtKet.setText("Check your internet connection and Try again");
        }
    }

    /**
     * Title-cases text split on single spaces: each piece gets an upper-case first letter and a
     * lower-case rest. Empty pieces keep their space, so "JOHN  smith" gives "John  Smith". If the
     * first piece is empty, as with a leading space in " ann" or with "", the result is "".
     */
    private String capitalizer(String word){

        String[] words = word.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                if (words[i].length() > 0){
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
                }

            }
        }

        return sb.toString();
    }

    // method for checking network connection
    public boolean isNetworkAvailable(Context mContext)
    {
        // True only when an active network exists and reports itself connected. Reading it needs
        // the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
