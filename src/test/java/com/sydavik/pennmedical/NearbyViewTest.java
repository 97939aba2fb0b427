/*
 * Robolectric tests for the Nearby tab, which pairs a hospital list with a child map fragment.
 * Before each test the activity starts on Nearby, and the list and map are found through the
 * fragment registered under that tag. Pins are read as Buttons in the first child of the map
 * fragment's view, matched by text and told apart by the resource of their left drawable. These
 * helpers therefore depend on how the map renders in the test environment. The tests cover pins
 * and camera, the landing-zone toggle, each pin's dialog with its call and directions intents, and
 * the ordering of the list after a fix.
 */
package com.sydavik.pennmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NearbyViewTest {
    private MainActivity activity;
    private ListView list;
    private SupportMapFragment mapFragment;

    @Before
    public void openNearby() {
        activity = MainActivityTest.startOn("Nearby");
        Fragment nearby = activity.getSupportFragmentManager().findFragmentByTag("Nearby");
        list = (ListView) nearby.getView().findViewById(R.id.listView);
        // The map is nested in the Nearby fragment, so it is looked up through that fragment's
        // child manager rather than the activity's.
        mapFragment = (SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.map);
    }

    private List<Button> pins() {
        // Every child of this group is cast to Button, so any other view there makes pins() throw.
        ViewGroup markers = (ViewGroup) ((ViewGroup) mapFragment.getView()).getChildAt(0);
        List<Button> pins = new ArrayList<>();
        for (int i = 0; i < markers.getChildCount(); i++) {
            pins.add((Button) markers.getChildAt(i));
        }
        return pins;
    }

    private Button pin(String title) {
        for (Button pin : pins()) {
            if (pin.getText().toString().equals(title)) {
                return pin;
            }
        }
        // The title goes into the failure, so a missing pin names itself.
        throw new AssertionError("no pin " + title);
    }

    private static int icon(Button pin) {
        // Index 0 of getCompoundDrawables is the left drawable; the shadow reports the resource id
        // it was created from.
        return shadowOf(pin.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private void fix(double latitude, double longitude) {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(MainActivityTest.fix(latitude, longitude));
        // Idling delivers the fix to the listeners so the list is rebuilt before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The names come back in adapter order, so the tests can compare ordering after a fix.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(HospitalsViewTest.text(HospitalsViewTest.row(list, i), R.id.lblListItem));
        }
        return names;
    }

    @Test
    public void listsEveryHospitalAndPinsThemWithTheCameraFitted() {
        assertEquals("Nearby", activity.getActionBar().getTitle());
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(9, pins().size());
        // Center City, which shows the Penn badge in the Hospitals list, gets the blue pin.
        // Fairmount, whose ED phone matches the Hospitals row with neither badge, gets the gray
        // pin.
        assertEquals(R.drawable.pin_blue, icon(pin("Center City Medical Center")));
        assertEquals(R.drawable.pin_gray, icon(pin("Fairmount Community Hospital")));

        // The one-element array lets the anonymous callback hand back the map, because captured
        // locals must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The map is delivered through the main looper, so map[0] stays null until this idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map[0].getCameraPosition().zoom > 0);
        // The fitted camera centres within 0.1 degree of 40.0, -75.19 with a zoom above 0.
        assertEquals(40.0, map[0].getCameraPosition().target.latitude, 0.1);
        assertEquals(-75.19, map[0].getCameraPosition().target.longitude, 0.1);
    }

    @Test
    public void theButtonShowsAndHidesLandingZones() {
        // This button toggles landing zones: the first click adds three green pins to the nine,
        // and the second click removes them.
        View button = activity.findViewById(R.id.button);
        button.performClick();
        assertEquals(12, pins().size());
        assertEquals(R.drawable.pin_green, icon(pin("Pennypack Park LZ")));

        button.performClick();
        assertEquals(9, pins().size());
    }

    /**
     * Clicking a pin posts its dialog; after idling, the newest dialog is taken and must be
     * showing.
     */
    private Dialog openDialog(String title) {
        pin(title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void aPinOpensTheDialogWhoseButtonsCallAndGiveDirections() {
        Dialog dialog = openDialog("Center City Medical Center");
        assertEquals("800 Spruce St Philadelphia, PA 19107",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // Center City has command and notification numbers, so both of those buttons are visible.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialogButton_command));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialogButton_notification));

        dialog.findViewById(R.id.dialogButton_notification).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:215-555-0103", call.getDataString());
        assertFalse(dialog.isShowing());

        dialog = openDialog("Center City Medical Center");
        // Each getNextStartedActivity call removes the intent it returns, so this check sees only
        // the directions intent.
        dialog.findViewById(R.id.dialogButton_directions).performClick();
        // Without a fix the start address is 0,0 here too; the dialog's URL uses https, while the
        // Hospitals row button uses http.
        assertEquals("https://maps.google.com/maps?saddr=0,0&daddr=800+Spruce+St+Philadelphia%2C+PA+19107",
                shadowOf(activity).getNextStartedActivity().getDataString());

        dialog = openDialog("Center City Medical Center");
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog, so no intent is queued and the call returns null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dialogButtonsFollowTheNumbersAHospitalHas() {
        // University City has a command number but no notification number, and its phone button
        // dials the ED number.
        Dialog commandOnly = openDialog("University City Hospital");
        assertEquals(View.VISIBLE, visibility(commandOnly, R.id.dialogButton_phone));
        assertEquals(View.VISIBLE, visibility(commandOnly, R.id.dialogButton_command));
        assertEquals(View.GONE, visibility(commandOnly, R.id.dialogButton_notification));
        commandOnly.findViewById(R.id.dialogButton_phone).performClick();
        assertEquals("tel:215-555-0111", shadowOf(activity).getNextStartedActivity().getDataString());

        Dialog phoneOnly = openDialog("Fairmount Community Hospital");
        assertEquals(View.VISIBLE, visibility(phoneOnly, R.id.dialogButton_phone));
        assertEquals(View.GONE, visibility(phoneOnly, R.id.dialogButton_command));
        assertEquals(View.GONE, visibility(phoneOnly, R.id.dialogButton_notification));

        // Landing zones are switched on first so their pins exist. A landing zone keeps its
        // address and the directions button but hides all three phone buttons.
        activity.findViewById(R.id.button).performClick();
        Dialog landingZone = openDialog("Rose Tree Park LZ");
        assertEquals("1671 N Providence Rd Media, PA 19063",
                ((TextView) landingZone.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, visibility(landingZone, R.id.dialogButton_phone));
        assertEquals(View.GONE, visibility(landingZone, R.id.dialogButton_command));
        assertEquals(View.GONE, visibility(landingZone, R.id.dialogButton_notification));
        assertEquals(View.VISIBLE, visibility(landingZone, R.id.dialogButton_directions));
    }

    @Test
    public void aFixShowsFiveWithNearbyPennFirst() {
        // At Fairmount Community Hospital: three Penn hospitals lie within five miles.
        fix(39.9453, -75.1730);

        // After a fix the list narrows from nine entries to five.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(List.of("Center City Medical Center", "University City Hospital", "Presbyterian Medical Center",
                "Fairmount Community Hospital", "Cherry Hill Medical Center"), names());
        // Row 3 is Fairmount itself, at zero distance, and its distance prints as ".00 miles
        // away".
        assertTrue(HospitalsViewTest.text(HospitalsViewTest.row(list, 3), R.id.lblListItemDescription)
                .endsWith("ED Phone: 215-555-0121\n.00 miles away"));
    }

    @Test
    public void aTraumaCentreFartherDownIsBroughtIntoTheFive() {
        // At Bryn Mawr the nearest trauma centre is seventh; it takes the fifth place.
        fix(40.0220, -75.3150);

        // Only the order is checked. Center City Medical Center, which the Hospitals list marks
        // with the trauma badge, takes the fifth place.
        assertEquals(List.of("Bryn Mawr General Hospital", "Chestnut Hill Hospital", "Presbyterian Medical Center",
                "University City Hospital", "Center City Medical Center"), names());
    }
}
