/*
 * Hosts the app's five tabs in a FragmentTabHost locked to portrait, keeps the latest device
 * location in mLocation, and shows the EULA on start. onCreate asks for fine-location permission
 * if it is missing, registers one listener for both GPS and network updates, then builds the tab
 * indicators and tabs. A tap on the fifth tab while it is already selected empties
 * referenceFragmentStack and swaps in a fresh ReferenceView, which returns that tab to its root
 * list. pushFragment and performTransaction let fragments share that same stack. A permission
 * grant registers the updates again, and onDestroy removes them.
 */
package com.sydavik.pennmedical;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

public class MainActivity extends FragmentActivity {
    /**
     * Public so that fragments can read the selected tab; PDFViewContainer casts its activity to
     * MainActivity and checks tabHost.getCurrentTab().
     */
    public FragmentTabHost tabHost;
    /**
     * Stays null until the first fix arrives, then holds the most recent fix from either provider.
     */
    public Location mLocation;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    public final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION=1;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Fragments shown in the Ref tab; it is emptied and reseeded with a new ReferenceView when the
     * selected Ref tab is tapped again.
     */
    public Stack<Fragment> referenceFragmentStack = new Stack<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait; onConfigurationChanged sets it again on every
        // configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Check Permissions
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request only when no explanation has to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The request runs asynchronously and its answer arrives in
                // onRequestPermissionsResult; onCreate carries on without waiting.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }

        // Start location services
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Each callback overwrites the previous value, so a GPS fix and a network fix
                // simply replace each other.
                mLocation = location;
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Register the listener with the Location Manager to receive location updates
        try {
            // Without the permission, this throws SecurityException, which is logged here;
            // registration happens again once the permission is granted.
            requestLocationUpdates();
        }
        catch (SecurityException e) {
            Log.e("MainActivity", "LocationServices denied"+e.getMessage());
        }



        // Colours the platform action bar; the fragments later set its title.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2f548a")));

        setContentView(R.layout.tab);


        // The tab layout must contain views with the ids android.R.id.tabhost and
        // android.R.id.tabcontent, and setup must run before any addTab call.
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // These tags are what getCurrentTabTag returns; the click listener below compares against
        // "Ref".
        TabHost.TabSpec homeTabSpec = tabHost.newTabSpec("Home");
        TabHost.TabSpec hospitalsTabSpec = tabHost.newTabSpec("Hospitals");
        TabHost.TabSpec nearbyTabSpec = tabHost.newTabSpec("Nearby");
        TabHost.TabSpec rescueTabSpec = tabHost.newTabSpec("Rescue");
        TabHost.TabSpec refTabSpec = tabHost.newTabSpec("Ref");

        // Each indicator is inflated from the same layout with no parent, then given its own title
        // and icon.
        View homeIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, null);
        TextView homeTitle = homeIndicator.findViewById(R.id.title);
        homeTitle.setText("Home");
        ImageView homeIcon = homeIndicator.findViewById(R.id.icon);
        homeIcon.setImageResource(R.drawable.home);
        homeTabSpec.setIndicator(homeIndicator);

        View hospitalsIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, null);
        TextView hospitalsTitle = hospitalsIndicator.findViewById(R.id.title);
        hospitalsTitle.setText("Hospitals");
        ImageView hospitalsIcon = hospitalsIndicator.findViewById(R.id.icon);
        hospitalsIcon.setImageResource(R.drawable.hospital);
        hospitalsTabSpec.setIndicator(hospitalsIndicator);

        View nearbyIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, null);
        TextView nearbyTitle = nearbyIndicator.findViewById(R.id.title);
        nearbyTitle.setText("Nearby");
        ImageView nearbyIcon = nearbyIndicator.findViewById(R.id.icon);
        nearbyIcon.setImageResource(R.drawable.location);
        nearbyTabSpec.setIndicator(nearbyIndicator);

        View rescueIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, null);
        TextView rescueTitle = rescueIndicator.findViewById(R.id.title);
        rescueTitle.setText("Rescue");
        ImageView rescueIcon = rescueIndicator.findViewById(R.id.icon);
        rescueIcon.setImageResource(R.drawable.rescue);
        rescueTabSpec.setIndicator(rescueIndicator);

        View refIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, null);
        TextView refTitle = refIndicator.findViewById(R.id.title);
        refTitle.setText("Ref");
        ImageView refIcon = refIndicator.findViewById(R.id.icon);
        refIcon.setImageResource(R.drawable.collection);
        refTabSpec.setIndicator(refIndicator);

        // The order of adding fixes the tab indices used elsewhere: 0 Home, which PDFViewContainer
        // checks; 1 Hospitals, which performTransaction and pushFragment check; and 4 Ref.
        tabHost.addTab(homeTabSpec, HomeView.class, null);
        tabHost.addTab(hospitalsTabSpec, HospitalsView.class, null);
        tabHost.addTab(nearbyTabSpec, NearbyView.class, null);
        tabHost.addTab(rescueTabSpec, RescueView.class, null);
        tabHost.addTab(refTabSpec, ReferenceView.class, null);

        tabHost.getTabWidget().setStripEnabled(true);

        // This replaces the indicator's own click handling, so the Ref tab is selected only
        // through the setCurrentTab calls inside this listener.
        tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reset happens only when Ref is already selected and the stack holds
                // something; with an empty stack, a tap on the selected tab does nothing.
                if(tabHost.getCurrentTabTag().equals("Ref")) {

                    if(referenceFragmentStack.size() > 0) {

                        tabHost.invalidate();

                        // Every entry is popped and any live view is invalidated first, so the
                        // loop always leaves the stack empty.
                        while(referenceFragmentStack.size() > 0) {
                            Fragment f = referenceFragmentStack.peek();
                            if(f != null && f.getView() != null) {
                                f.getView().invalidate();
                            }
                            referenceFragmentStack.pop();
                        }

                        // After the reset the stack holds exactly one entry, the new root list.
                        Fragment newReferenceFragment = new ReferenceView();
                        referenceFragmentStack.push(newReferenceFragment);

                        FragmentManager manager = getSupportFragmentManager();
                        //Transaction also to replace (or add) a fragment
                        FragmentTransaction transaction = manager.beginTransaction();
                        // The replacement is not added to the back stack, so Back does not restore
                        // the fragment that was replaced.
                        transaction.disallowAddToBackStack();
                        transaction.replace(android.R.id.tabcontent, referenceFragmentStack.peek());
                        transaction.commit();

                        tabHost.setCurrentTab(4);
                    }
                }
                else {
                    // From any other tab, the tap only switches to Ref.
                    tabHost.setCurrentTab(4);
                }
            }
        });

        /* EULA */
        SimpleEula eula = new SimpleEula(this);

        // SimpleEula receives this activity and is shown after the tabs are built.
        eula.show();
    }



    // When orientation changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Locks portrait again, because configuration changes are delivered here instead of
        // through recreation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Acts only when tab index 1 is selected and the stack is not empty. In that case the new
     * fragment is pushed, since push returns its argument, and it replaces the tab content under
     * the given tag. Otherwise an empty transaction is committed. executePendingTransactions runs
     * the commit at once, so the fragment is in place when the method returns.
     */
    public void performTransaction(Fragment newFragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        //Transaction also to replace (or add) a fragment
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.disallowAddToBackStack();

        if(tabHost.getCurrentTab() == 1) {
            if(referenceFragmentStack.size() > 0) {
                Fragment thisFragment = referenceFragmentStack.push(newFragment);
                transaction.replace(android.R.id.tabcontent, thisFragment, tag);
            }
        }

        transaction.commit();
        manager.executePendingTransactions();
    }

    /**
     * Seeds the stack only while it is empty and tab 1 is selected, and ignores every other call;
     * performTransaction needs this first entry before it will do anything.
     */
    public void pushFragment(Fragment newFragment) {
        if(tabHost.getCurrentTab() == 1) {
            if(referenceFragmentStack.size() == 0) {
                referenceFragmentStack.push(newFragment);
            }
        }
    }

    /**
     * GPS reports at most once per 1000 ms and only after 1 m of movement. The network provider
     * has no time limit but needs 1000 m of movement. Both deliver to the same listener, and each
     * call throws SecurityException without the permission.
     */
    private void requestLocationUpdates() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000, locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates requested in onCreate or on the permission grant.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Without the permission the requests in onCreate were refused, so a grant makes
            // them again.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // An empty result array means the request was interrupted; only the first entry is
                // checked because only one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationUpdates();
                }
                return;
            }
        }
    }

    /**
     * Inflates fragment_main without attaching it, leaving attachment to the container.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
            return rootView;
        }
    }




}
