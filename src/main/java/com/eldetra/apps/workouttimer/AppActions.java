/*
 * Serves the settings entries from whatever Activity calls it. More apps and rate both go through
 * openStore, which fires a view intent for a store URL and falls back to a short toast when
 * nothing on the device can open it. Share builds its text around the same details link that rate
 * opens. About reads the installed version name at the moment of the click.
 */
package com.eldetra.apps.workouttimer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * The actions of the settings entries: more apps and rate open the store, share sends the store
 * link, about shows the app's version.
 */
public class AppActions {
    private static final String STORE_DETAILS = "market://details?id=";
    private static final String STORE_DEVELOPER = "market://search?q=pub:Eldetra";

    public static void showMoreApps(Activity activity) {
        openStore(activity, STORE_DEVELOPER);
    }

    public static void rateApp(Activity activity) {
        openStore(activity, STORE_DETAILS + activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        // share_text takes the app name as its first format argument and the details link as its
        // second, so the string resource has to use its arguments in that order.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, appName,
                STORE_DETAILS + activity.getPackageName()));
        // The started intent is the chooser, and the SEND intent travels inside it as
        // EXTRA_INTENT, which is where SettingsFragmentTest reads it back.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.pref_share)));
    }

    public static void showAbout(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the dialog still appears, with an empty version in
            // its message.
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_message, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void openStore(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Any ActivityNotFoundException ends here, so the caller never learns whether the
            // store opened.
            Toast.makeText(activity, R.string.store_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
