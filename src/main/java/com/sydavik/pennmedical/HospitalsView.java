/*
 * Lists the hospitals from the bundled data/hospitals.xml asset as rows for
 * AbstractTwoColumnWithButtonListAdapter. onCreateView parses the asset into the hospitals node
 * list and fills listData with rows that have no distance yet. It hands that same listData
 * instance to the adapter and starts GPS and network location updates. Each fix reaches
 * MyLocationListener, which rebuilds listData in place from the same nodes, adds a miles-away
 * line, and tells the adapter to redraw. onDestroyView stops the updates, and a later onCreateView
 * starts them again.
 */
package com.sydavik.pennmedical;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HospitalsView extends Fragment {
    private View view;
    public ViewGroup viewCont;
    /**
     * The parsed hospital elements are kept here so the location listener can rebuild rows from
     * them. onCreateView must have filled this before the first fix arrives.
     */
    private NodeList hospitals;
    private ListView listView;
    private AbstractTwoColumnWithButtonListAdapter twoColumnListAdapter;
    /**
     * These row keys must match the adapter's constants of the same names, because the adapter
     * reads the maps through its own copies.
     */
    public final static String LABEL = "label";
    public final static String DESCRIPTION = "description";
    public final static String DESTINATION = "destination";
    public final static String TYPE = "type";
    public final static String TRAUMA = "trauma";
    public final static String PENN = "penn";
    /**
     * Holds the latest fix coordinates, written by MyLocationListener. Inside its loop, local
     * strings with the same names shadow these fields.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private Location mLocation;

    /**
     * The adapter shares this list by reference, so rows are replaced by clearing and refilling
     * it. Assigning a new list would leave the adapter showing the old one.
     */
    public ArrayList<HashMap> listData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null){
            // This detaches the previously inflated view from its old parent before it is
            // replaced.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.hospitals_tab_wrapper, container, false);
        }
        catch (InflateException e){
            Log.e("HospitalsView", "InflateException:" + e.getMessage());
        }

        viewCont = container;

        locationManager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();
        try {
            // GPS updates come at most every 5000 ms and only after 10 m of movement, while the
            // network provider is asked for every change; both feed one listener. Without location
            // permission the SecurityException is logged and the rows keep no distance line.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException se) {
            Log.e("HospitalsView", "location not allowed:" + se.getMessage());
        }

        InputStream is = null;
        try {
            is  = getActivity().getAssets().open("data/hospitals.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            is.close();
            // Every hospital element anywhere in the document is collected, in document order.
            hospitals = doc.getElementsByTagName("hospital");
        } catch (IOException e) {
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }

        // The fragment and this field outlive its view, so clearing stops a second onCreateView
        // from appending duplicate rows.
        listData.clear();
        for(int i = 0; i < hospitals.getLength(); i ++) {
            Element childElement = (Element) hospitals.item(i);
            // getAttribute yields "" for an absent attribute, so a missing penn or trauma
            // attribute reads as not "true" below.
            String name = childElement.getAttribute("name");
            String address = childElement.getAttribute("address");
            String city = childElement.getAttribute("city");
            String state = childElement.getAttribute("state");
            String zip = childElement.getAttribute("zip");
            String county = childElement.getAttribute("county");
            String phone = childElement.getAttribute("phone");
            String command = childElement.getAttribute("command");
            String notification = childElement.getAttribute("notification");
            String latitude = childElement.getAttribute("latitude");
            String longitude = childElement.getAttribute("longitude");
            String gps = childElement.getAttribute("gps");
            String penn = childElement.getAttribute("penn");
            String trauma = childElement.getAttribute("trauma");

            HashMap tmp = new HashMap();

            // TYPE picks the row color and favors trauma. An element with trauma="true" and
            // penn="true" gets TYPE "TRAUMA", but both badge flags below are still "true".
            if(trauma.equalsIgnoreCase("true")) {
                tmp.put(TYPE, "TRAUMA");
            }
            else if(penn.equalsIgnoreCase("true")) {
                tmp.put(TYPE, "PENN");
            }
            else {
                tmp.put(TYPE, "HOSPITAL");
            }
            if(trauma.equalsIgnoreCase("true")) {
                tmp.put(TRAUMA, "true");
            }
            else {
                tmp.put(TRAUMA, "false");
            }
            if(penn.equalsIgnoreCase("true")) {
                tmp.put(PENN, "true");
            }
            else {
                tmp.put(PENN, "false");
            }
            tmp.put(LABEL, name);
            // DESTINATION feeds the maps query and DESCRIPTION the HTML text; both use "<br/>" as
            // the line break that the adapter expects.
            tmp.put(DESTINATION, address + "<br/>" + city + ", " + state + " " + zip);
            // A non-empty notification adds the Command line even when command is empty, e.g.
            // command="" and notification="X" give "Command: <br/>Notification: X".
            if (notification.length() > 0) {
                tmp.put(DESCRIPTION, address + "<br/>" + city + ", " + state + " " + zip + "<br/>ED Phone: " + phone + "<br/>Command: " + command + "<br/>Notification: " + notification + "<br/>");
            }
            else if (command.length() > 0) {
                tmp.put(DESCRIPTION, address + "<br/>" + city + ", " + state + " " + zip + "<br/>ED Phone: " + phone + "<br/>Command: " + command + "<br/>");
            }
            else {
                tmp.put(DESCRIPTION, address + "<br/>" + city + ", " + state + " " + zip + "<br/>ED Phone: " + phone + "<br/>");
            }
            listData.add(tmp);
    
        }

        listView = view.findViewById(R.id.listView);
        // The adapter receives this exact listData object, so the listener's later in-place
        // rebuilds appear after notifyDataSetChanged.
        twoColumnListAdapter = new AbstractTwoColumnWithButtonListAdapter(getActivity(), listData, viewCont);
        listView.setAdapter(twoColumnListAdapter);

        ActionBar abf = getActivity().getActionBar();
        abf.setTitle("Hospitals");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopping updates here keeps the listener from rewriting listData and notifying an
        // adapter whose list view is gone.
        super.onDestroyView();
        // onCreateView requests the updates again when the view comes back.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Receives fixes from both providers. Each fix replaces every row with one that also shows
     * that hospital's distance from the fix.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            mLocation = loc;

            // update list
            List<Hospital> hospitalList = new ArrayList<>(hospitals.getLength());
            // Builds one Hospital per element, in element order, from the same XML values, so the
            // rows match those made in onCreateView apart from the distance.
            for (int i = 0; i < hospitals.getLength(); i++) {
                Element childElement = (Element) hospitals.item(i);
                String name = childElement.getAttribute("name");
                String address = childElement.getAttribute("address");
                String city = childElement.getAttribute("city");
                String state = childElement.getAttribute("state");
                String zip = childElement.getAttribute("zip");
                String county = childElement.getAttribute("county");
                String phone = childElement.getAttribute("phone");
                String command = childElement.getAttribute("command");
                String notification = childElement.getAttribute("notification");
                String latitude = childElement.getAttribute("latitude");
                String longitude = childElement.getAttribute("longitude");
                String gps = childElement.getAttribute("gps");
                String penn = childElement.getAttribute("penn");
                String trauma = childElement.getAttribute("trauma");

                Hospital hospital = new Hospital();
                hospital.name = name;
                hospital.address = address;
                hospital.city = city;
                hospital.state = state;
                hospital.zip = zip;
                hospital.county = county;
                hospital.phone = phone;
                hospital.command = command;
                hospital.notification = notification;
                if (penn.equalsIgnoreCase("true")) {
                    hospital.penn = true;
                }
                else {
                    hospital.penn = false;
                }
                if (trauma.equalsIgnoreCase("true")) {
                    hospital.trauma = true;
                }
                else {
                    hospital.trauma = false;
                }
                hospital.latitude = latitude;
                hospital.longitude = longitude;

                // Each element needs numeric latitude and longitude attributes for parseDouble.
                // The "blank" provider string only labels this synthetic Location.
                Location tmpLoc = new Location("blank");
                tmpLoc.setLatitude(Double.parseDouble(latitude));
                tmpLoc.setLongitude(Double.parseDouble(longitude));
                hospital.location = tmpLoc;
                // distanceTo returns the distance in meters.
                hospital.distance = tmpLoc.distanceTo(loc);

                hospitalList.add(hospital);
            }
    
            // The pattern gives grouping and two forced decimals. 0.5 prints as ".50" because the
            // integer digits are optional, and 12345.678 prints as "12,345.68".
            DecimalFormat myFormatter = new DecimalFormat("#,###.00");
            listData.clear();
            // hospitalList keeps the order the elements were read in, so the rows appear in XML
            // order.
            for(int i = 0; i < hospitalList.size(); i ++) {
                Hospital hospital = hospitalList.get(i);

                HashMap tmp = new HashMap();
                if (hospital.trauma) {
                    tmp.put(TYPE, "TRAUMA");
                }
                else if (hospital.penn) {
                    tmp.put(TYPE, "PENN");
                }
                else {
                    tmp.put(TYPE, "HOSPITAL");
                }
                if (hospital.trauma) {
                    tmp.put(TRAUMA, "true");
                }
                else {
                    tmp.put(TRAUMA, "false");
                }
                if (hospital.penn) {
                    tmp.put(PENN, "true");
                }
                else {
                    tmp.put(PENN, "false");
                }
                tmp.put(LABEL, hospital.name);
                tmp.put(DESTINATION, hospital.address + "<br/>" + hospital.city + ", " + hospital.state + " " + hospital.zip);
                if (hospital.notification.length() > 0) {
                    // 0.00062137 converts meters to miles. A hospital 1609 m away gives 1609 ×
                    // 0.00062137 ≈ 0.99978, shown as "1.00 miles away".
                    tmp.put(DESCRIPTION, hospital.address + "<br/>" + hospital.city + ", " + hospital.state + " " + hospital.zip + "<br/>ED Phone: " + hospital.phone + "<br/>Command: " + hospital.command + "<br/>Notification: " + hospital.notification + "<br/>" + myFormatter.format(hospital.distance * 0.00062137) + " miles away");
                }
                else if (hospital.command.length() > 0) {
                    tmp.put(DESCRIPTION, hospital.address + "<br/>" + hospital.city + ", " + hospital.state + " " + hospital.zip + "<br/>ED Phone: " + hospital.phone + "<br/>Command: " + hospital.command + "<br/>" + myFormatter.format(hospital.distance * 0.00062137) + " miles away");
                }
                else {
                    tmp.put(DESCRIPTION, hospital.address + "<br/>" + hospital.city + ", " + hospital.state + " " + hospital.zip + "<br/>ED Phone: " + hospital.phone + "<br/>" + myFormatter.format(hospital.distance * 0.00062137) + " miles away");
                }
                listData.add(tmp);
            }
            // The rows were changed in place, so notifying the adapter is enough to redraw them
            // with the new text.
            twoColumnListAdapter.notifyDataSetChanged();
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Works like the adapter's getDirections but starts the intent from this fragment. It reads
     * MainActivity's stored fix, not this fragment's mLocation, and uses a "0,0" source when that
     * fix is null.
     */
    public void getDirections(final String destination) {
        Location mLocation = ((MainActivity) getActivity()).mLocation;
        double mySourceLatitude = 0;
        double mySourceLongitude = 0;
        String src_latit = "0";
        String src_longi = "0";

        if (mLocation != null) {
            mySourceLatitude = mLocation.getLatitude();
            mySourceLongitude = mLocation.getLongitude();
            src_latit = String.valueOf(mySourceLatitude);
            src_longi = String.valueOf(mySourceLongitude);
        }

        try {

            // URL-encoding keeps the spaces and commas in the address from breaking the daddr
            // parameter.
            String dst_address = URLEncoder.encode(destination, "utf-8");

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="
                            + src_latit + "," + src_longi + "&daddr="
                            + dst_address));
            startActivity(intent);
        } catch (UnsupportedEncodingException unse) {

        }
    }

}
