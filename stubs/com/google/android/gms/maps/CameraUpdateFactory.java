/* Stand-in for Google Play services maps, which no machine here has: the members NearbyView calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    /** The bounds' centre, at the largest Web Mercator zoom (256 px tiles) that fits them in the size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double ySouth = mercatorY(sw.latitude), yNorth = mercatorY(ne.latitude);
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2))),
                (sw.longitude + ne.longitude) / 2);
        double lngFraction = (ne.longitude - sw.longitude) / 360;
        double latFraction = (yNorth - ySouth) / (2 * Math.PI);
        double zoom = Math.min(fit(width - 2 * padding, lngFraction), fit(height - 2 * padding, latFraction));
        float z = (float) Math.max(0, Math.min(MAX_ZOOM, zoom));
        return new CameraUpdate(new CameraPosition.Builder().target(centre).zoom(z).build());
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double fit(int pixels, double worldFraction) {
        return worldFraction <= 0 ? MAX_ZOOM : Math.log(pixels / (256 * worldFraction)) / Math.log(2);
    }
}
