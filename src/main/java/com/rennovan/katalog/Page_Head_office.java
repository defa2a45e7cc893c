/*
 * Shows the head office page: a sliding pane that starts open, social text links and a map centred
 * on the office. onCreateView opens the pane and wires the Facebook link to an external view
 * intent. It then sets up the map from the child MapFragment inside a try block, so a failure
 * there only skips the map setup and the view is still returned. onDestroyView tries to remove a
 * MapFragment with id R.id.map, ignoring any error.
 */
package com.rennovan.katalog;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class Page_Head_office extends Fragment {

    private TextView txtYt;
    private TextView txtFb;
    private TextView txtTw;
    private TextView txtIg;
    private TextView txtYg;


    MapFragment mapFragment;
    MapView mapView;
    Marker mMarker;
    private Button btGetloc;
    private Button btn_myloc;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    double latitudeDouble;
    double longitudeDouble;
    public LocationManager locationManager;
    ArrayList<LatLng> markerPoints;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_head_office, container,
                false);

        final float scale = getResources().getDisplayMetrics().density;

        // The top shadow is set before openPane, so the pane is shown open with its shadow when
        // the page appears.
        SlidingUpPaneLayout slidingUpPaneLayout = (SlidingUpPaneLayout) rootView.findViewById(R.id.sliding_up_layout);
        slidingUpPaneLayout.setShadowResourceTop(R.drawable.shadow_top);
        slidingUpPaneLayout.openPane();


        // Same point as the rennovan LatLng below. Keep both in sync.
        longitudeDouble = 106.8717707;
        latitudeDouble = -6.3209022;


        txtYt = (TextView) rootView.findViewById(R.id.txtYoutube);
        txtFb = (TextView) rootView.findViewById(R.id.txtFb);
        txtTw = (TextView) rootView.findViewById(R.id.txtTw);
        txtIg = (TextView) rootView.findViewById(R.id.txtIg);
        txtYg = (TextView) rootView.findViewById(R.id.txtGy);

        // In this method only the Facebook text gets a click listener. ACTION_VIEW with an https
        // URI hands the link to whatever app on the device handles it.
        txtFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page")));
            }
        });


        // Any exception in map setup is printed and swallowed, for example a SecurityException
        // from setMyLocationEnabled when location permission is missing.
        try
        {
            // The map is found in the child fragment manager, so the MapFragment must be declared
            // inside page_head_office's layout.
            mMap = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            LatLng chongquing = new LatLng(35.21843892856462,33.41662287712097);
            LatLng rennovan = new LatLng(-6.3209022, 106.8717707);

            // Guards the layer, UI, camera and marker calls below against a map that getMap did
            // not return.
            if (mMap != null) {
                // Enable MyLocation Layer of Google Map
                mMap.setMyLocationEnabled(true);
                UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setCompassEnabled(false);
                uiSettings.setMapToolbarEnabled(false);
                // Center the camera on the office location
                LatLng latLng = new LatLng(rennovan.latitude, rennovan.longitude);
                // Jumps to the office at zoom 14 without animating, then places the "Kantor Pusat"
                // marker on the same point.
                mMap.moveCamera( CameraUpdateFactory.newLatLngZoom(latLng , 14.0f) );
                mMap.addMarker(new MarkerOptions().position(rennovan).title("Kantor Pusat"));
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up R.id.map in the manager that holds this fragment, not in the child manager that
        // onCreateView used. If a fragment is found, it is removed in its own transaction, and any
        // exception is ignored.
        try {
            android.app.FragmentManager fm = getFragmentManager();
            MapFragment f = (MapFragment) fm.findFragmentById(R.id.map);
            if (f != null) {
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(f);
                ft.commit();
            }
        } catch (Exception e) {
        }
    }

    final String[] mapTypeNames = {"Normal","Satellite","Hybrid"};

    /**
     * Starts at 0, the first entry of both mapTypeNames and MAP_TYPES.
     */
    private int curMapTypeIndex = 0;

    private final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE };
}
