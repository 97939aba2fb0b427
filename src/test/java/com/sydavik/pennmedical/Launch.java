/*
 * Starts MainActivity under Robolectric with native graphics, after granting fine location as
 * MainActivityTest.start does. It prints the action bar title and each tab's label. When a dialog
 * was shown, it also prints that dialog's title and message. It then draws the window's decor view
 * into a bitmap and writes it as a PNG, so the printed output and the image show the first screen.
 */
package com.sydavik.pennmedical;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches MainActivity as a phone would, prints what it shows and saves the screen
 * to target/screen.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        // tabHost is read directly, so this relies on the field staying reachable from this
        // package.
        TabWidget tabs = activity.tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
        }
        // This is null when no dialog was shown, for example once this version's licence was
        // already accepted in the preferences.
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (eula != null) {
            System.out.println("EULA: " + shadowOf(eula).getTitle());
            System.out.println(shadowOf(eula).getMessage());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so the view must have been laid out by setupActivity.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The path is relative to the working directory, and the target folder must exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
