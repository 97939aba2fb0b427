/*
 * Shows hospitals and landing zones from two bundled XML assets as map pins and as a list, and
 * lets the user call or get directions from a tapped pin. onCreateView starts location updates,
 * requests the map asynchronously, parses the assets into the hospitals and landingZones node
 * lists, and fills listData with every hospital. onMapReady then configures the map and calls
 * dropPins, which reads those node lists. Each location fix replaces listData with five rows
 * chosen by distance, Penn status and trauma status, and notifies the adapter. The toggle button
 * flips lzShown and redraws the pins, and tapping a marker's info window opens a dialog with call
 * and directions buttons.
 */
package com.sydavik.pennmedical;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Receives the touch-wrapper callback and the Maps ready callback; the map field stays null until
 * onMapReady runs.
 */
public class NearbyView extends Fragment implements TouchableWrapper.UpdateMapAfterUserInteraction, OnMapReadyCallback {

	// Keys for the list data
	public static final String TYPE = "type";
	/**
	 * Values per listData row: TYPE is TRAUMA, PENN or HOSPITAL, TRAUMA and PENN hold "true" or
	 * "false", and DESTINATION and DESCRIPTION hold address text split by <br/> tags.
	 */
	public static final String LABEL = "label";
	public static final String DESTINATION = "destination";
	public static final String DESCRIPTION = "description";
	public static final String TRAUMA = "trauma";
	public static final String PENN = "penn";
	/**
	 * The inflated layout is kept across this fragment's onCreateView calls so the nested map
	 * fragment is not inflated twice.
	 */
	private View view;
	private GoogleMap map;
	/**
	 * Hospital elements from data/hospitals.xml, read by onCreateView and later by dropPins, the
	 * info window handler and the location listener; every reader passes the latitude and
	 * longitude attributes to Double.parseDouble, so each element needs numeric coordinates.
	 */
	private NodeList hospitals;
	/**
	 * Landing zone elements from data/landingzones.xml; dropPins pins them only while lzShown is
	 * true, and the info window handler searches them only when no hospital name matched.
	 */
	private NodeList landingZones;
	/**
	 * Latest fix from MyLocationListener, null until the first one arrives; while null the dialog
	 * leaves distance unset and dropPins always fits the camera to the markers.
	 */
	private Location mLocation;
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	private SupportMapFragment mapFragment;
	private ListView listView;
	private Button toggleButton;
	private AbstractTwoColumnWithButtonListAdapter twoColumnListAdapter;
	/**
	 * Flipped by the toggle button; when true, dropPins also adds every landing zone with a green
	 * pin.
	 */
	private boolean lzShown = false;
	/**
	 * Set on each location fix; inside the listener's per-hospital loop, locals of the same names
	 * shadow these fields.
	 */
	public Double latitude = 0.0;
	public Double longitude = 0.0;
	public ViewGroup viewCont;
	/**
	 * Rows shown by the list adapter: onCreateView fills it with every hospital without a
	 * distance, and each location fix replaces it with five rows that end in miles away.
	 */
	public ArrayList<HashMap> listData = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().getActionBar().setTitle("Nearby");

	}

	/**
	 * Works in a fixed order: reuse or inflate the layout, start location updates, request the
	 * map, parse both assets, then build the list. hospitals must be parsed before the list loop
	 * below reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuse the already inflated layout, otherwise inflate it for this fragment
		if (view != null) {
			// A reused view can still be attached to its previous container, and adding a view
			// that already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		} else {
			try {
				view = inflater.inflate(R.layout.nearby_tab_wrapper, container, false);
			} catch (InflateException e) {
				Log.e("NearbyView", "InflateException:" + e.getMessage());
			}
		}

		this.viewCont = container;

		// A fresh manager and listener are obtained on every onCreateView; the listener registered
		// here is the one that onDestroyView removes.
		locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

		locationListener = new MyLocationListener();

		try {
			// GPS updates come at most every 5000 ms and after 10 m of movement; network updates
			// use 0 and 0, so they arrive as often as that provider sends them. Both feed the same
			// listener, so every fix from either source rebuilds the list.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		} catch (SecurityException e) {
			Log.e("NearbyView", "location not allowed:" + e.getMessage());
		}

		// Once onMapReady has set map, later calls skip this whole block and keep the existing map
		// fragment; the first pass creates the fragment and registers this class for getMapAsync.
		if (map == null) {
			if (mapFragment == null) {

				mapFragment = SupportMapFragment.newInstance();
				mapFragment.getMapAsync(this);

			}
			// The nested map fragment goes into the R.id.map container through the child fragment
			// manager.
			getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

			// Check if we were successful in obtaining the map.
			if (map != null) {
				setUpMap();
			}
		}

		AssetManager assetManager = getActivity().getAssets();
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document document = null;
		try {
			// A new factory and builder are created for each asset. Any IOException, parser
			// configuration error or SAXException is caught without further action.
			InputStream inputStream = assetManager.open("data/hospitals.xml");
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(inputStream);
			inputStream.close();
			hospitals = document.getElementsByTagName("hospital");

			InputStream lzInputStream = assetManager.open("data/landingzones.xml");
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(lzInputStream);
			lzInputStream.close();
			landingZones = document.getElementsByTagName("landingzone");

		} catch (IOException | ParserConfigurationException | SAXException e1) {
		}

		// Pin the points on the map
		if (map != null)
			dropPins();
		// List of XML elements
		Element e;

		// default data
		String tl = "";
		String tp = "";
		String td = "";
		String tt = "";

		// fill in our listData
		listData.clear();
		// One row per hospital, in file order; these rows carry no distance.
		for (int i = 0; i < hospitals.getLength(); i++) {
			e = (Element) hospitals.item(i);
			// Set the values to be displayed
			String name = e.getAttribute("name");
			String address = e.getAttribute("address");
			String city = e.getAttribute("city");
			String state = e.getAttribute("state");
			String zip = e.getAttribute("zip");
			String county = e.getAttribute("county");
			String phone = e.getAttribute("phone");
			String command = e.getAttribute("command");
			String notification = e.getAttribute("notification");
			String latitude = e.getAttribute("latitude");
			String longitude = e.getAttribute("longitude");
			String gps = e.getAttribute("gps");
			String pennMedicine = e.getAttribute("penn");
			String traumaCenter = e.getAttribute("trauma");

			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			// adding each child node to HashMap key => value
			if (traumaCenter.equalsIgnoreCase("true")) {
				// Trauma status wins over Penn status, so an element with trauma="true" and
				// penn="true" gets TYPE TRAUMA.
				td = "TRAUMA";
			} else if (pennMedicine.equalsIgnoreCase("true")) {
				td = "PENN";
			} else {
				td = "HOSPITAL";
			}
			map.put(TYPE, td);

			// Flag trauma centers
			if (traumaCenter.equalsIgnoreCase("true")) {
				tt = "true";
			} else {
				tt = "false";
			}
			map.put(TRAUMA, tt);

			if (pennMedicine.equalsIgnoreCase("true")) {
				tp = "true";
			} else {
				tp = "false";
			}
			map.put(PENN, tp);

			tl = name;
			map.put(LABEL, tl);

			// DESTINATION holds only the address lines; DESCRIPTION below repeats them and adds
			// phone lines.
			td = address + "<br/>" + city + ", " + state + " " + zip;
			map.put(DESTINATION, td);

			// A non-empty notification gives all three phone lines, even when command is empty.
			// Otherwise the Command line appears only for a non-empty command. The ED Phone line
			// is always included.
			if (notification.length() > 0) {
				td = address + "<br/>" + city + ", " + state + " " + zip + "<br/>" + "ED Phone: " + phone + "<br/>" + "Command: " + command + "<br/>" + "Notification: "
						+ notification + "<br/>";
			} else if (command.length() > 0) {
				td = address + "<br/>" + city + ", " + state + " " + zip + "<br/>" + "ED Phone: " + phone + "<br/>" + "Command: " + command + "<br/>";
			} else {
				td = address + "<br/>" + city + ", " + state + " " + zip + "<br/>" + "ED Phone: " + phone + "<br/>";
			}
			map.put(DESCRIPTION, td);

			// adding HashMap to ArrayList
			listData.add(map);
		}

		// link the list adapter to the view to render the items
		listView = view.findViewById(R.id.listView);
		// The adapter receives the fragment's container along with the row list.
		twoColumnListAdapter = new AbstractTwoColumnWithButtonListAdapter(getActivity(), listData, this.viewCont);
		listView.setAdapter(twoColumnListAdapter);

		toggleButton = view.findViewById(R.id.button);
		toggleButton.getBackground().setColorFilter(0xFF008811, PorterDuff.Mode.SRC_ATOP);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redraws from scratch: dropPins clears the map and adds the hospitals again, plus
				// the landing zones when lzShown is now true.
				lzShown = !lzShown;
				dropPins();
			}
		});

		getActivity().getActionBar().setTitle("Nearby");

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView requests the updates again when the view comes back.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Runs when the async map request completes: stores the map, applies settings and the info
	 * window handler, then pins the markers.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		setUpMap();

		dropPins();
	}

	/**
	 * setMyLocationEnabled throws SecurityException without location permission, so the failure is
	 * logged and the gesture and listener setup below still runs.
	 */
	private void setUpMap() {
		try {
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.e("NearbyView", "location not allowed:" + e.getMessage());

		}

		UiSettings mapSettings = map.getUiSettings();

		// Set the default gestures and components that are allowed on the map
		// area
		mapSettings.setScrollGesturesEnabled(true);
		mapSettings.setTiltGesturesEnabled(true);
		mapSettings.setRotateGesturesEnabled(false);
		mapSettings.setCompassEnabled(true);
		mapSettings.setMyLocationButtonEnabled(true);

		// Set the listener for the world to know when a user has hit the info
		// window
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			// When the user hits the info window on the map marker fire this
			// listener
			@Override
			public void onInfoWindowClick(Marker marker) {

				// Create the dialog box
				final Dialog dialog = new Dialog(getActivity());
				// The dialog is rebuilt on every tap. The tapped marker is matched back to its XML
				// element by title, because each marker here carries only a title, a snippet and a
				// position.
				dialog.setContentView(R.layout.hospital_dialog);

				// Register the name for the dialog box
				dialog.setTitle(marker.getTitle());

				// Get the hospital
				String title = marker.getTitle();
				String name = "", address = "", city = "", state = "", zip = "", county = "", phone = "", command = "", notification = "";
				String latitude;
				String longitude;
				Location location;
				String gps;

				// Filled from the matching element. The loop does not stop at a match, so if two
				// hospitals share a name ignoring case, the last one in the file wins.
				Hospital thisHospital = new Hospital();
				Element e;

				// Run through all the hospitals and find a hospital that
				// matches by name
				for (int i = 0; i < hospitals.getLength(); i++) {
					e = (Element) hospitals.item(i);

					// Extract attributes from the XML node
					name = e.getAttribute("name");
					address = e.getAttribute("address");
					city = e.getAttribute("city");
					state = e.getAttribute("state");
					zip = e.getAttribute("zip");
					county = e.getAttribute("county");
					phone = e.getAttribute("phone");
					command = e.getAttribute("command");
					notification = e.getAttribute("notification");
					latitude = e.getAttribute("latitude");
					longitude = e.getAttribute("longitude");
					gps = e.getAttribute("gps");
					String pennAttribute = e.getAttribute("penn");
					String traumaAttribute = e.getAttribute("trauma");

					if (name.equalsIgnoreCase(title)) {
						thisHospital.name = name;
						thisHospital.address = address;
						thisHospital.city = city;
						thisHospital.state = state;
						thisHospital.zip = zip;
						thisHospital.county = county;
						thisHospital.phone = phone;
						thisHospital.command = command;
						thisHospital.notification = notification;
						if (pennAttribute.equalsIgnoreCase("true")) {
							thisHospital.penn = true;
						} else {
							thisHospital.penn = false;
						}
						if (traumaAttribute.equalsIgnoreCase("true")) {
							thisHospital.trauma = true;
						} else {
							thisHospital.trauma = false;
						}
						thisHospital.latitude = latitude;
						thisHospital.longitude = longitude;
						location = new Location("blank");
						// Coordinates are parsed into a Location so that distanceTo can give
						// meters to the latest fix.
						location.setLatitude(Double.parseDouble(latitude));
						location.setLongitude(Double.parseDouble(longitude));
						thisHospital.location = location;
						// No distance until the first location fix arrives
						if (mLocation != null) {
							thisHospital.distance = location.distanceTo(mLocation);
						}
					}
				}
				// Landing zones are searched only when no hospital matched. A landing zone match
				// sets phone, command and notification to null, which hides their buttons below.
				if (thisHospital.name.length() == 0) {
					for (int i = 0; i < landingZones.getLength(); i++) {
						e = (Element) landingZones.item(i);

						// Extract attributes from the XML node
						name = e.getAttribute("name");
						address = e.getAttribute("address");
						city = e.getAttribute("city");
						state = e.getAttribute("state");
						zip = e.getAttribute("zip");
						county = e.getAttribute("county");
						latitude = e.getAttribute("latitude");
						longitude = e.getAttribute("longitude");
						gps = e.getAttribute("gps");

						if (name.equalsIgnoreCase(title)) {
							thisHospital.name = name;
							thisHospital.address = address;
							thisHospital.city = city;
							thisHospital.state = state;
							thisHospital.zip = zip;
							thisHospital.county = county;
							thisHospital.phone = null;
							thisHospital.command = null;
							thisHospital.notification = null;
							thisHospital.latitude = latitude;
							thisHospital.longitude = longitude;
							location = new Location("blank");
							location.setLatitude(Double.parseDouble(latitude));
							location.setLongitude(Double.parseDouble(longitude));
							thisHospital.location = location;
							// No distance until the first location fix arrives
							if (mLocation != null) {
								thisHospital.distance = location.distanceTo(mLocation);
							}
						}
					}
				}

				// With no match in either list, the tap does nothing and no dialog is shown.
				if (thisHospital.name.length() > 0) {
					// Set dialog details
					TextView text = dialog.findViewById(R.id.text);
					// The text is the marker snippet, the one-line address built in dropPins, and
					// the same string is sent as the directions destination.
					final String finalTextContent = marker.getSnippet();

					text.setText(finalTextContent);
					Linkify.addLinks(text, Pattern.compile("[0-9]+-[0-9]+-[0-9]+"), "tel://");

					Button cancelButton = dialog.findViewById(R.id.dialogButtonCancel);
					cancelButton.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// Show the phone button if the hospital has that
					// information
					if (thisHospital.phone != null && thisHospital.phone.length() > 0) {
						// Each optional number gets its own button, shown only when the value is
						// non-null and non-empty. Hidden buttons are set to GONE so they take no
						// space in the dialog.
						Button dialogButton = dialog.findViewById(R.id.dialogButton_phone);
						dialogButton.setVisibility(View.VISIBLE);
						dialogButton.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialPhone(thisHospital.phone);
							}
						});
					} else {
						Button dialogButton = dialog.findViewById(R.id.dialogButton_phone);
						dialogButton.setVisibility(View.GONE);
					}

					// Show the command button if the hospital has that information
					if (thisHospital.command != null && thisHospital.command.length() > 0) {
						Button dialogButton = dialog.findViewById(R.id.dialogButton_command);
						dialogButton.setVisibility(View.VISIBLE);
						dialogButton.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialPhone(thisHospital.command);
							}
						});
					} else {
						Button dialogButton = dialog.findViewById(R.id.dialogButton_command);
						dialogButton.setVisibility(View.GONE);
					}

					// Show the notification button if the hospital has
					// that information
					if (thisHospital.notification != null && thisHospital.notification.length() > 0) {
						Button dialogButton = dialog.findViewById(R.id.dialogButton_notification);
						dialogButton.setVisibility(View.VISIBLE);
						dialogButton.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialPhone(thisHospital.notification);
							}
						});
					} else {
						Button dialogButton = dialog.findViewById(R.id.dialogButton_notification);
						dialogButton.setVisibility(View.GONE);
					}

					// The directions button is always shown, for hospitals and landing zones
					// alike.
					Button dialogButton = dialog.findViewById(R.id.dialogButton_directions);
					dialogButton.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							getDirections(finalTextContent);
						}
					});

					// Display the dialog
					dialog.show();
				}

			}

		});

	}

	@Override
	public void onUpdateMapAfterUserInteraction() {
		CameraPosition cameraPosition = map.getCameraPosition();
		Double latitude = cameraPosition.target.latitude;
		Double longitude = cameraPosition.target.longitude;
	}

	/**
	 * Redraws every pin. map.clear removes all markers first, so repeated calls do not stack
	 * duplicates. The method needs map to be set and reads hospitals, plus landingZones when
	 * lzShown is true.
	 */
	public void dropPins() {
		Marker marker;
		map.clear();
		String hospital = "";
		String address = "";
		String city = "";
		String state = "";
		String zip = "";
		String phone = "";
		String command = "";
		String notification = "";
		String latitude;
		String longitude;
		String gps;
		String pennMedicine;
		String traumaCenter;
		// List of map markers so we can zoom to fit
		ArrayList<Marker> markers = new ArrayList<>();
		// List of XML elements
		Element e;

		// First display all the hospitals, Penn facilities in blue.
		for (int i = 0; i < hospitals.getLength(); i++) {
			e = (Element) hospitals.item(i);
			// Set the values to be displayed
			hospital = e.getAttribute("name");
			address = e.getAttribute("address");
			city = e.getAttribute("city");
			state = e.getAttribute("state");
			zip = e.getAttribute("zip");
			String county = e.getAttribute("county");
			phone = e.getAttribute("phone");
			command = e.getAttribute("command");
			notification = e.getAttribute("notification");
			latitude = e.getAttribute("latitude");
			longitude = e.getAttribute("longitude");
			gps = e.getAttribute("gps");
			pennMedicine = e.getAttribute("penn");
			traumaCenter = e.getAttribute("trauma");

			// Now add all the display attributes to the hospital
			MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(hospital);
			// The snippet is the single-line address that the info window dialog shows and that
			// getDirections uses as the destination, so changing its format changes both.
			markerOpt.snippet(address + " " + city + ", " + state + " " + zip);
			// Penn hospitals get the blue pin and all other hospitals the gray pin, whatever their
			// trauma status.
			if (pennMedicine.equalsIgnoreCase("true")) {
				markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue));
			} else {
				markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_gray));
			}
			marker = map.addMarker(markerOpt);
			markers.add(marker);

		}
		if (lzShown) {
			for (int i = 0; i < landingZones.getLength(); i++) {
				e = (Element) landingZones.item(i);
				// Set the values to be displayed
				hospital = e.getAttribute("name");
				address = e.getAttribute("address");
				city = e.getAttribute("city");
				state = e.getAttribute("state");
				zip = e.getAttribute("zip");
				String county = e.getAttribute("county");
				latitude = e.getAttribute("latitude");
				longitude = e.getAttribute("longitude");
				gps = e.getAttribute("gps");

				// Now add all the display attributes to the landing zone
				MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(hospital);
				markerOpt.snippet(address + " " + city + ", " + state + " " + zip);
				// Every landing zone gets the green pin, which sets them apart from both hospital
				// colours.
				markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green));

				marker = map.addMarker(markerOpt);
				markers.add(marker);

			}
		}
		// With a known fix, the camera moves only while the current zoom is exactly 0, so
		// otherwise the current view is kept. Without a fix, every call fits the camera to all of
		// the markers.
		if (mLocation != null) {
			LatLng myCoordinates = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			CameraPosition cameraPosition = new CameraPosition.Builder().target(myCoordinates) // Sets
																								// the
																								// center
																								// of
																								// the
																								// map
																								// to
																								// the
																								// current
																								// location
					.zoom(10) // Sets the zoom
					.bearing(0) // Sets the orientation of the camera to
								// north
					.tilt(0) // Sets the tilt of the camera to 0 degrees
					.build(); // Creates a CameraPosition from the builder
			if (map.getCameraPosition().zoom == 0) {
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				zoomToFitMarkers(markers.toArray(new Marker[markers.size()]));
			}
		} else {
			zoomToFitMarkers(markers.toArray(new Marker[markers.size()]));
		}
	}

	/**
	 * Fits the camera to the bounds of the given markers inside a box derived from the screen.
	 * Width is reduced by half the density in dpi and height by twice that density, with 5 px of
	 * padding. For example, a 1080 by 1920 pixel screen at 420 dpi gives an 870 by 1080 box.
	 */
	public void zoomToFitMarkers(Marker... markers) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Marker marker : markers) {
				builder.include(marker.getPosition());
			}

			// LatLngBounds.Builder.build throws IllegalStateException when no point was included,
			// so an empty marker array is logged and the camera is not moved.
			LatLngBounds bounds = builder.build();
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = getActivity().getWindowManager();
			wm.getDefaultDisplay().getMetrics(metrics);
			int mapHeight = metrics.heightPixels;
			int mapWidth = metrics.widthPixels;
			int mapScreenPadding = metrics.densityDpi;
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth - mapScreenPadding / 2, mapHeight - mapScreenPadding * 2, 5);
			map.animateCamera(camUpdate);
		} catch (IllegalStateException exception) {
			Log.e("NearbyView", "zoomToFitMarkers Error: " + exception.getMessage());
		}
	}

	/**
	 * ACTION_CALL starts the call directly rather than opening the dialer, and it needs the
	 * CALL_PHONE permission. The number is appended to "tel:" exactly as given.
	 */
	public void dialPhone(String number) {
		// Open call box to dial the number entered by the user
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * The start point comes from MainActivity's mLocation, not from this fragment's own mLocation.
	 * When that value is null, the start is "0,0".
	 */
	public void getDirections(String destination) {

		MainActivity mainActivity = (MainActivity) getActivity();
		Location location = mainActivity.mLocation;
		String lat = "0";
		String lon = "0";
		double latitude = 0;
		double longitude = 0;
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			lat = String.valueOf(latitude);
			lon = String.valueOf(longitude);
		}

		try {

			// The destination is URL-encoded as UTF-8, so spaces become + and commas become %2C
			// before it goes into the daddr parameter.
			String encodedDestination = URLEncoder.encode(destination, "utf-8");
			final Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?" + "saddr=" + lat + "," + lon + "&daddr="
					+ encodedDestination));
			startActivity(directions);

		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Turns each fix into the five-row list. Every hospital gets a distance to the fix, the list
	 * is sorted and split into nearby Penn hospitals and the rest, one trauma center is pulled
	 * into the top five, and the first five entries replace listData.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			mLocation = location;

			ArrayList<Hospital> hospitalList = new ArrayList<Hospital>(hospitals.getLength());

			// Iterate through all the hospitals
			for (int i = 0; i < hospitals.getLength(); i++) {
				Element e = (Element) hospitals.item(i);
				String name = e.getAttribute("name");
				String address = e.getAttribute("address");
				String city = e.getAttribute("city");
				String state = e.getAttribute("state");
				String zip = e.getAttribute("zip");
				String county = e.getAttribute("county");
				String phone = e.getAttribute("phone");
				String command = e.getAttribute("command");
				String notification = e.getAttribute("notification");
				String latitude = e.getAttribute("latitude");
				String longitude = e.getAttribute("longitude");
				String gps = e.getAttribute("gps");
				String pennMedicine = e.getAttribute("penn");
				String traumaCenter = e.getAttribute("trauma");

				Hospital h = new Hospital();
				h.name = name;
				h.address = address;
				h.city = city;
				h.state = state;
				h.zip = zip;
				h.county = county;
				h.phone = phone;
				h.command = command;
				h.notification = notification;
				if (pennMedicine.equalsIgnoreCase("true")) {
					h.penn = true;
				} else {
					h.penn = false;
				}
				if (traumaCenter.equalsIgnoreCase("true")) {
					h.trauma = true;
				} else {
					h.trauma = false;
				}
				h.latitude = latitude;
				h.longitude = longitude;
				Location tl = new Location("blank");
				tl.setLatitude(Double.parseDouble(latitude));
				tl.setLongitude(Double.parseDouble(longitude));
				h.location = tl;
				// distanceTo gives meters, which are converted to miles below.
				h.distance = tl.distanceTo(location);

				hospitalList.add(h);
			}

			// Sort based on distance
			Collections.sort(hospitalList);

			// Create two sublists during the traversal. One for
			// Penn Medicine nearby facilities and one for all the
			// other facilities
			ArrayList<Hospital> pennNearby = new ArrayList<Hospital>(hospitals.getLength());
			ArrayList<Hospital> otherNearby = new ArrayList<Hospital>(hospitals.getLength());

			for (int i = 0; i < hospitalList.size(); i++) {
				Hospital h = hospitalList.get(i);
				// 0.00062137 converts meters to miles. For example, 8000 m gives about 4.97 miles
				// and counts as nearby, while 8100 m gives about 5.03 and does not.
				double miles = h.distance * 0.00062137;

				// If the hospital is within five miles of the current
				// location
				if (miles < 5.0) {
					// Only Penn hospitals under five miles move to the front. Everything else
					// keeps its sorted order in otherNearby, so the combined list is nearby Penn
					// first, then the rest.
					if (h.penn) {
						pennNearby.add(h);
					} else {
						otherNearby.add(h);
					}
				} else {
					otherNearby.add(h);
				}
			}

			// Move the first trauma center into the fifth place if it is further down
			ArrayList<Hospital> traumaList = new ArrayList<>(hospitals.getLength());
			traumaList.addAll(pennNearby);
			traumaList.addAll(otherNearby);
			boolean exchanged = false;
			// Only the first trauma center in the combined list counts. If it is already in the
			// top five, nothing moves; otherwise it swaps with index 4. For example, with the
			// first trauma center at index 7, entries 4 and 7 change places. A later trauma center
			// is never moved, because exchanged is already true.
			for (int i = 0; i < traumaList.size(); i++) {
				Hospital h = traumaList.get(i);
				if (h.trauma) {
					if (i >= 5 && exchanged == false) {
						Collections.swap(traumaList, i, 4);
					}
					exchanged = true;
				}
			}

			// Format for distance
			DecimalFormat nf = new DecimalFormat("#,###.00");

			// The "#,###.00" pattern keeps two decimals with grouping, so 1234.5 shows as
			// 1,234.50, and 0.25 shows as .25 because the integer part is optional.
			listData.clear();
			// fill in our listData from the trauma ordered list: nearby Penn facilities first,
			// then the others
			for (int i = 0; i < 5; i++) {
				// Indexes 0 to 4 are always read, so after a fix the list holds exactly the first
				// five entries of traumaList.
				Hospital h = traumaList.get(i);

				// default data
				String tl = "";
				String tp = "";
				String td = "";
				String tt = "";

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				if (h.trauma) {
					// As in onCreateView, trauma status wins over Penn status when TYPE is chosen.
					td = "TRAUMA";
				} else if (h.penn) {
					td = "PENN";
				} else {
					td = "HOSPITAL";
				}
				map.put(TYPE, td);

				// Flag trauma centers
				if (h.trauma) {
					tt = "true";
				} else {
					tt = "false";
				}
				map.put(TRAUMA, tt);

				if (h.penn) {
					tp = "true";
				} else {
					tp = "false";
				}
				map.put(PENN, tp);

				tl = h.name;
				map.put(LABEL, tl);

				td = h.address + "<br/>" + h.city + ", " + h.state + " " + h.zip;
				map.put(DESTINATION, td);

				// These are the same three description shapes as in onCreateView, each ending with
				// the distance in miles.
				if (h.notification.length() > 0) {
					td = h.address + "<br/>" + h.city + ", " + h.state + " " + h.zip + "<br/>" + "ED Phone: " + h.phone + "<br/>" + "Command: " + h.command
							+ "<br/>" + "Notification: " + h.notification + "<br/>" + nf.format(h.distance * 0.00062137) + " miles away";
				} else if (h.command.length() > 0) {
					td = h.address + "<br/>" + h.city + ", " + h.state + " " + h.zip + "<br/>" + "ED Phone: " + h.phone + "<br/>" + "Command: " + h.command
							+ "<br/>" + nf.format(h.distance * 0.00062137) + " miles away";
				} else {
					td = h.address + "<br/>" + h.city + ", " + h.state + " " + h.zip + "<br/>" + "ED Phone: " + h.phone + "<br/>"
							+ nf.format(h.distance * 0.00062137) + " miles away";
				}
				map.put(DESCRIPTION, td);

				// adding HashMap to ArrayList
				listData.add(map);

			}
			// Tells the adapter that the rows changed so that the list redraws with the new five
			// entries.
			twoColumnListAdapter.notifyDataSetChanged();
		}

		/**
		 * No action on provider changes; the list changes only through onLocationChanged.
		 */
		@Override
		public void onProviderDisabled(String arg0) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}

	}
}
