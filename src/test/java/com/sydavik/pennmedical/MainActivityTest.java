/*
 * Robolectric tests of MainActivity's start-up, tabs and location handling, plus static helpers
 * the other test classes share. start grants fine location, runs the activity through setup and
 * idles the main looper, so work posted during start-up has run before callers assert. startOn
 * then switches to the named tab and idles again. fix builds a GPS Location for simulateLocation,
 * which the tests use to drive the location listeners counted and read here.
 */
package com.sydavik.pennmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        // Granting before setup sends the activity down the permitted path;
        // startAsksForLocationWithoutPermission covers the path without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainActivity startOn(String tag) {
        MainActivity activity = start();
        activity.tabHost.setCurrentTabByTag(tag);
        // Idling lets work queued by the tab change run before the caller inspects the new tab's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Location fix(double latitude, double longitude) {
        // GPS_PROVIDER matches the provider whose listeners locationUpdatesStopWithTheirScreens
        // counts.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startShowsFiveTabsWithHomeFirst() {
        MainActivity activity = start();

        assertEquals("Home", activity.getActionBar().getTitle());
        // The activity requests portrait orientation at start.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        TabWidget tabs = activity.tabHost.getTabWidget();
        String[] titles = {"Home", "Hospitals", "Nearby", "Rescue", "Ref"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
            // Each tab indicator carries both a title and an icon view.
            assertNotNull(tabs.getChildTabViewAt(i).findViewById(R.id.icon));
        }
        assertEquals("Home", activity.tabHost.getCurrentTabTag());
    }

    @Test
    public void startAsksForLocationWithoutPermission() {
        // With no grant, start-up must request ACCESS_FINE_LOCATION, and it is the first
        // permission in the last request.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void locationUpdatesStopWithTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Exactly one GPS listener exists after setup, before any tab change.
        assertEquals(1, manager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        String[] tags = {"Hospitals", "Nearby", "Home"};
        // The counts pair with the tags. Hospitals and Nearby each show two listeners while
        // current, and returning to Home drops back to one, so a tab's listener goes away when the
        // tab leaves the screen.
        int[] listeners = {2, 2, 1};
        for (int i = 0; i < tags.length; i++) {
            activity.tabHost.setCurrentTabByTag(tags[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(listeners[i], manager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        }

        // Destroying the activity must leave no GPS listener at all.
        controller.destroy();
        assertEquals(0, manager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationFixIsKept() {
        MainActivity activity = start();
        Location location = fix(39.95, -75.16);

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        // The delivered fix is kept in mLocation; the latitude is compared within 1e-9 degrees.
        assertEquals(39.95, activity.mLocation.getLatitude(), 1e-9);
    }

    @Test
    public void everyTabOpens() {
        MainActivity activity = start();
        String[] tags = {"Hospitals", "Nearby", "Rescue", "Ref", "Home"};
        for (int i = 0; i < tags.length; i++) {
            // The tabs are visited in turn, ending back on Home, and each must become the current
            // tab.
            activity.tabHost.setCurrentTabByTag(tags[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(tags[i], activity.tabHost.getCurrentTabTag());
        }
    }
}
