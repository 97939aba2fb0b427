/*
 * Holds one hospital's attributes as read from the hospitals XML, plus its Location and its
 * distance in meters from the latest fix.
 */
package com.sydavik.pennmedical;

import android.location.Location;

public class Hospital implements Comparable<Hospital>{
    String name = "";
    String address = "";
    String city = "";
    String state = "";
    String zip = "";
    String county = "";
    String phone = "";
    String command = "";
    String notification = "";
    String latitude = "";
    String longitude = "";
    String gps = "";
    boolean penn = false;
    boolean trauma = false;
    boolean landingZone = false;
    Location location;
    float distance = 0;

    Hospital() {}

    /**
     * Orders hospitals by distance, nearest first; equal distances compare as 0.
     */
    public int compareTo(Hospital another) {
        return distance < another.distance ? -1
                : distance > another.distance ? 1 : 0;
    }
}
