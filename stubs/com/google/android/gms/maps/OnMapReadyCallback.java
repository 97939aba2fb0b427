/* Stand-in for Google Play services maps, which no machine here has: the members NearbyView calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
