/*
 * Shows a licence dialog at most once for each installed version code. show() reads the package's
 * version, builds a preference key from the version code and returns at once when the default
 * shared preferences already hold true under that key. Otherwise it opens a dialog that cannot be
 * cancelled. Its accept button stores the flag, and its decline button finishes the activity
 * passed to the constructor. That one activity serves as the package source, the preference
 * context, the string source and the dialog's window.
 */
package com.sydavik.pennmedical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Shows the licence agreement once per app version. Accepting it is remembered in the default
 * SharedPreferences; declining it closes the activity.
 */
public class SimpleEula {
    /**
     * Joined with the version code to form the preference key; version code 7, for example, gives
     * "eula_7".
     */
    private static final String EULA_PREFIX = "eula_";
    private final Activity mActivity;

    public SimpleEula(Activity context) {
        mActivity = context;
    }

    public void show() {
        // These defaults remain if the package lookup fails, so the key then falls back to version
        // code 0.
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SimpleEula", "NameNotFoundException " + e);
        }
        // The key carries the version code, so a new version asks again.
        final String eulaKey = EULA_PREFIX + versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A missing key reads as false, so a first run for any version always reaches the dialog.
        if (prefs.getBoolean(eulaKey, false)) {
            return;
        }

        // Because the dialog is not cancellable, back presses and outside taps cannot dismiss it,
        // and only the two buttons leave it.
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.app_name) + " v" + versionName)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so another show() in the same process already sees the flag and
                        // returns early.
                        prefs.edit().putBoolean(eulaKey, true).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores nothing, so the dialog appears again on the next start
                        // of this version.
                        mActivity.finish();
                    }
                })
                .show();
    }
}
