/* Stand-in for Google Play services maps, which no machine here has: the members NearbyView calls. */
package com.google.android.gms.maps.model;

/** A marker image, by drawable resource id. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
