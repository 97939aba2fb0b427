/* Stand-in for Google Play services maps, which no machine here has: the members NearbyView calls. */
package com.google.android.gms.maps;

public class UiSettings {
    boolean scrollGestures, tiltGestures, rotateGestures, compass, myLocationButton;

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
