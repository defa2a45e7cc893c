// Stand-in for the Google Maps API, which cannot be had here. It draws no map and
// keeps what it is given so a run can read it back.

package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
