// Stand-in for the Google Maps API, which cannot be had here. It draws no map and
// keeps what it is given so a run can read it back.

package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;
    private boolean compassEnabled;
    private boolean mapToolbarEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
