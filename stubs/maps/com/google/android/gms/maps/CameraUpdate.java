// Stand-in for the Google Maps API, which cannot be had here. It draws no map and
// keeps what it is given so a run can read it back.

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
