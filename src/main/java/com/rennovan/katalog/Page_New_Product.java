/*
 * Loads the new-products feed from the server with Volley and shows it in a list backed by
 * FeedListAdapterNewProduct. A panel (lindialog, with a progress bar, a status text and a reload
 * button) covers the list until data arrives. When there is no network, or the request or parsing
 * fails, the panel stays and offers reload. viewData queues the request on FeedAppController's
 * shared queue. Its response goes to parseJsonFeed, which appends FeedItems to the list shared
 * with the adapter and then swaps the panel for the list.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_New_Product extends Fragment {
    private static final String TAG = Page_News.class.getSimpleName();
    /**
     * The base address; lk supplies the endpoint and query string that are appended to it.
     */
    private String URL_FEED = Koneksi.server;
    private String lk ="";
    private FeedListAdapterNewProduct listAdapter;
    private ListView listView;
    /**
     * The adapter holds this same list object, so appending to it and calling notifyDataSetChanged
     * updates the view.
     */
    private List<FeedItem> feedItems;
    private LinearLayout lindialog;
    private TextView txtKet;
    private ProgressDialog prgDialog;
    private ProgressBar pb;
    DBHelper dbhelper;
    JSONObject params;
    String imei;
    private ImageView btReload;

    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.page_top_sellers, container, false);

        getActivity().setTitle("New Products");

        prgDialog = new ProgressDialog(getActivity());
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait . . .");
        // Set Indeterminate as False
        prgDialog.setIndeterminate(false);
        // Set Cancelable as True
        prgDialog.setCancelable(true);

        lindialog = (LinearLayout) rootView.findViewById(R.id.lindialog);
        btReload = (ImageView) rootView.findViewById(R.id.btReload);
        txtKet = (TextView) rootView.findViewById(R.id.txtKet);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        listView = (ListView) rootView.findViewById(R.id.list);
        // The list stays hidden and the panel visible until parseJsonFeed succeeds.
        listView.setVisibility(View.GONE);

        lindialog.setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);

        feedItems = new ArrayList<FeedItem>();

        dbhelper = new DBHelper(getActivity());

        listAdapter = new FeedListAdapterNewProduct(getActivity(), feedItems);
        listView.setAdapter(listAdapter);

        imei= dbhelper.getDevImei();
        // Gives a URL of the form base + "GetNewProduct?imei=" + the stored IMEI.
        lk="GetNewProduct?imei="+imei;

        btReload.setVisibility(View.GONE);

        // The IMEI is also placed in this JSON object, which viewData passes to the request as its
        // body.
        params = new JSONObject();
        try {
            params.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Connectivity is checked before the first request; without it the panel switches straight
        // to its reload state.
        if(isNetworkAvailable(getActivity()))
            viewData();
        else{
            Toast.makeText(getActivity(), "Internet is Not Connected", Toast.LENGTH_SHORT).show();

            lindialog.setVisibility(View.VISIBLE);
            btReload.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            txtKet.setText("Check your internet connection and Try again");
        }


        btReload.setClickable(true);
        btReload.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable(getActivity())){
                    btReload.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);

                    viewData();
                    // The request is asynchronous, so this text appears before any response and is
                    // replaced on failure.
                    txtKet.setText("Please wait . . .");
                }else{
                    Toast.makeText(getActivity(),"Internet is Not Connected", Toast.LENGTH_SHORT).show();
                    btReload.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                    txtKet.setText("Check your internet connection and Try again");
                }
            }
        });


        return rootView;

    }

    /**
     * Sends one GET request for the feed. Both the error path and a failed parse leave the panel
     * showing the reload button and the connection message.
     */
    public void viewData()
    {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, URL_FEED+lk,params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response changes nothing, so the panel keeps showing its progress
                        // state.
                        if (response != null) {
                            try{
                                parseJsonFeed(response);
                            }catch(Exception e){
                                btReload.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                                txtKet.setText("Check your internet connection and Try again");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    String responseBody = "";
                    try {
                        // networkResponse is null when no response arrived; the inner catch then
                        // leaves the body empty, and parsing it throws the JSONException caught
                        // below.
                        responseBody = new String(error.networkResponse.data, "utf-8");
                    }catch(Exception e){ }

                    JSONObject jsonObject = new JSONObject(responseBody);
                }catch(JSONException e){
                }
                // Runs whatever the error body held, so every error ends in the same reload state.
                btReload.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                txtKet.setText("Check your internet connection and Try again");
            }
        });
        FeedAppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Expects a "product" array. A missing key throws before the panel is hidden, and the panel
     * then offers the reload button.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("product");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                // kode_buku fills both the numeric id and the code text; a value that is not a
                // number makes getInt throw, which leads to the reload state.
                item.setId(feedObj.isNull("kode_buku") ? null : feedObj.getInt("kode_buku"));
                item.setKode_buku(feedObj.isNull("kode_buku") ? null : feedObj.getString("kode_buku"));

                item.setName(feedObj.isNull("judul") ? null : feedObj.getString("judul"));

                String image = feedObj.isNull("cover") ? null : feedObj.getString("cover");
                item.setImge(image);
                // The author (pengarang) is title-cased and stored as the timestamp, the synopsis
                // is stored as the status, and the cover fills both the image and the profile
                // picture.
                String status = feedObj.isNull("pengarang") ? null : feedObj.getString("pengarang");
                String sinopsis = feedObj.isNull("sinopsis") ? null : feedObj.getString("sinopsis");
                item.setStatus(sinopsis);
                item.setProfilePic(feedObj.isNull("cover") ? null : feedObj.getString("cover"));
                String prg= status == null ? null : capitalizer(status);
                item.setTimeStamp(prg);

                item.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));

                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });


            // Reached only after every item has been parsed, so on any exception the panel stays
            // in place.
            lindialog.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            btReload.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            txtKet.setText("Check your internet connection and Try again");
        }
    }

    /**
     * Splits the text on single spaces and upper-cases the first letter of each piece while
     * lower-casing the rest: "andrea HIRATA" becomes "Andrea Hirata". Empty pieces from repeated
     * spaces are kept, so "a  b" gives "A  B", and empty input gives "".
     */
    private String capitalizer(String word){
        String[] words = word.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                if (words[i].length() > 0)
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return sb.toString();
    }


    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    public boolean isNetworkAvailable(Context cnt) {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}
