/*
 * Robolectric tests of the licence dialog MainActivity shows at start. Accepting closes it, and
 * the stored flag keeps a second start in the same test from showing it. Declining finishes the
 * activity.
 */
package com.sydavik.pennmedical;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleEulaTest {
    @Test
    public void acceptIsRememberedSoTheNextStartShowsNone() {
        MainActivityTest.start();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(eula.isShowing());

        // reset clears the shadow's record of the last dialog. A null afterwards therefore means
        // the second start showed none, because the preferences kept the accepted flag.
        ShadowAlertDialog.reset();
        MainActivityTest.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity activity = MainActivityTest.start();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click's effects before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
