/*
 * Robolectric tests for the Hospitals tab's list. Each test opens the tab through
 * MainActivityTest.startOn and builds rows directly from the list adapter. The tests check row
 * text, badges, background colours, phone links, the distance line added after a location fix and
 * the directions intent behind each row's button. Fixes go through the shadow LocationManager, and
 * the main looper is idled so the activity handles them before rows are rebuilt. The row and text
 * helpers are package-visible because NearbyViewTest and ReferenceTest reuse them.
 */
package com.sydavik.pennmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HospitalsViewTest {
    /**
     * Set by openTab; tests read the action bar, the location service and started intents from
     * this activity.
     */
    private MainActivity activity;

    private ListView openTab(String tag) {
        activity = MainActivityTest.startOn(tag);
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Passing null as convertView makes the adapter inflate and bind a fresh row, so any position
     * can be checked even when it is not on screen.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The id must name a TextView inside the row, or the cast throws ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Works only while the row background is a plain ColorDrawable; it returns that drawable's
     * ARGB value for comparison.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void rowsFollowTheFileWithTheirLinesBadgesAndColours() {
        ListView list = openTab("Hospitals");
        assertEquals("Hospitals", activity.getActionBar().getTitle());
        // Nine entries before any fix; the Nearby tab shows the same nine until a fix trims its
        // list.
        assertEquals(9, list.getAdapter().getCount());

        // Trauma and Penn: trauma colour, both badges, command and notification lines.
        View both = row(list, 0);
        assertEquals("Center City Medical Center", text(both, R.id.lblListItem));
        // trim() drops surrounding whitespace, so only the five lines and their order are
        // compared.
        assertEquals("800 Spruce St\nPhiladelphia, PA 19107\nED Phone: 215-555-0101\nCommand: 215-555-0102\nNotification: 215-555-0103",
                text(both, R.id.lblListItemDescription).trim());
        // Row 3, which has the trauma badge and no Penn badge, expects this same colour, so the
        // trauma colour wins over the Penn colour.
        assertEquals(0xFFEDCCD2, background(both));
        assertEquals(View.VISIBLE, both.findViewById(R.id.penn).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.trauma).getVisibility());
        URLSpan[] links = ((Spanned) ((TextView) both.findViewById(R.id.lblListItemDescription)).getText())
                .getSpans(0, 1000, URLSpan.class);
        assertEquals(3, links.length);
        assertEquals("tel://215-555-0101", links[0].getURL());

        // Penn only, command without notification.
        View penn = row(list, 1);
        assertTrue(text(penn, R.id.lblListItemDescription).contains("Command: 215-555-0112"));
        assertFalse(text(penn, R.id.lblListItemDescription).contains("Notification"));
        // A Penn-only row gets a colour of its own, distinct from both the trauma rows and the
        // plain white row.
        assertEquals(0xFFC8D5E5, background(penn));
        assertEquals(View.VISIBLE, penn.findViewById(R.id.penn).getVisibility());
        assertEquals(View.GONE, penn.findViewById(R.id.trauma).getVisibility());

        // Neither: white, no badges, only the ED phone line.
        View plain = row(list, 2);
        // endsWith shows the ED phone is the last line when neither the command nor the
        // notification number exists.
        assertTrue(text(plain, R.id.lblListItemDescription).trim().endsWith("ED Phone: 215-555-0121"));
        assertFalse(text(plain, R.id.lblListItemDescription).contains("Command"));
        assertEquals(0xFFFFFFFF, background(plain));
        assertEquals(View.GONE, plain.findViewById(R.id.penn).getVisibility());

        // Trauma only.
        View trauma = row(list, 3);
        assertEquals(0xFFEDCCD2, background(trauma));
        assertEquals(View.GONE, trauma.findViewById(R.id.penn).getVisibility());
        assertEquals(View.VISIBLE, trauma.findViewById(R.id.trauma).getVisibility());
    }

    @Test
    public void aFixAddsTheDistanceToEveryRow() {
        ListView list = openTab("Hospitals");
        // simulateLocation hands this fix to the registered GPS listeners, and idling the looper
        // runs their callbacks before the rows are read.
        Location here = MainActivityTest.fix(39.9526, -75.1652);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9, list.getAdapter().getCount());
        Location media = new Location("test");
        media.setLatitude(39.9168);
        media.setLongitude(-75.3877);
        // The expected text is computed the same way the row is checked: metres from distanceTo
        // times 0.00062137 miles per metre, formatted to two decimals. Locale.US keeps the decimal
        // mark a dot.
        String miles = String.format(Locale.US, "%.2f miles away", here.distanceTo(media) * 0.00062137);
        View row = row(list, 5);
        assertEquals("Media Memorial Hospital", text(row, R.id.lblListItem));
        // The failure message is the full description, so a mismatch shows what the row actually
        // held.
        assertTrue(text(row, R.id.lblListItemDescription), text(row, R.id.lblListItemDescription).endsWith("Command: 610-555-0152\n" + miles));
        for (int i = 0; i < 9; i++) {
            // (?s) lets .* cross the newlines between lines. \d* accepts no digit before the
            // point, which matches a zero distance printed as ".00".
            assertTrue(text(row(list, i), R.id.lblListItemDescription).matches("(?s).*\\d*\\.\\d\\d miles away"));
        }
    }

    @Test
    public void directionsStartFromTheLatestFixOrFromZero() {
        ListView list = openTab("Hospitals");
        // Before any fix the start address is 0,0. The destination is the URL-encoded address,
        // with spaces as + and the comma as %2C.
        row(list, 0).findViewById(R.id.button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://maps.google.com/maps?saddr=0,0&daddr=800+Spruce+St+Philadelphia%2C+PA+19107",
                intent.getDataString());

        // After a fix the start address becomes the fix's latitude and longitude exactly as set.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(MainActivityTest.fix(39.95, -75.16));
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 1).findViewById(R.id.button).performClick();
        assertEquals("http://maps.google.com/maps?saddr=39.95,-75.16&daddr=3400+Spruce+St+Philadelphia%2C+PA+19104",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
