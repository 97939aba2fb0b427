/* Stand-in for Google Play services maps, which no machine here has: the members NearbyView calls. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() { return options.title; }

    public String getSnippet() { return options.snippet; }

    public LatLng getPosition() { return options.position; }

    public BitmapDescriptor getIcon() { return options.icon; }
}
