/*
 * Decides on each call whether to ask the user to rate the app, and shows that dialog.
 * maybeShowRateDialog counts launches and records the first-launch time in the private rate_app
 * preferences. It prompts once there is a network connection, at least five launches and a day
 * since the first one. showRateDialog turns the answer into preference edits: stop asking, ask
 * again later, or stop asking only if the store page could be opened.
 */
package com.eldetra.apps.workouttimer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class RateAppHelper {
    // Constants for storing values in shared preferences
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "date_first_launch";

    /**
     * Launch count and number of days that must both be reached before the prompt appears.
     */
    private static final int LAUNCH_COUNT_BEFORE_RATE = 5;
    private static final int DAYS_BEFORE_STARTING_RATE_PROMPT = 1;

    // Dialog values for translations
    private static String dialogTitle = "";
    /**
     * Filled from resources by maybeShowRateDialog and read by showRateDialog, so the dialog has
     * its texts only after that call.
     */
    private static String dialogText;
    private static String positiveButtonText;
    private static String neutralButtonText;
    private static String negativeButtonText;

    public static void maybeShowRateDialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        // A final answer was recorded, so nothing is counted or shown.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        final String appName = context.getResources().getString(R.string.app_name);
        dialogText = context.getResources().getString(R.string.appRate_dialog_text);
        dialogTitle = context.getResources().getString(R.string.appRate_dialog_title);
        positiveButtonText = context.getResources().getString(R.string.appRate_dialog_button_positive);
        neutralButtonText = context.getResources().getString(R.string.appRate_dialog_button_neutral);
        negativeButtonText = context.getResources().getString(R.string.appRate_dialog_button_negative);

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, dateFirstLaunch);
        }
        editor.commit();
        // Wait at least n days before opening
        if (isNetworkAvailable(context) && launchCount >= LAUNCH_COUNT_BEFORE_RATE) {
            // One day is 86,400,000 ms, which fits in an int; a fifth launch 30 hours after the
            // first passes, while the same launch after 20 hours does not and is retried at the
            // next launch.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (DAYS_BEFORE_STARTING_RATE_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both connected and available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        // Not cancelable, so the dialog closes only through one of its three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(dialogText)
                .setTitle(dialogTitle)
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, (dialog, id) -> {
                    // Positive: stop asking and open the store page; if no activity handles the
                    // market link, the flag is reset so the prompt can return.
                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                    editor.commit();
                    try {
                        String url = "market://details?id=com.example.workouttimer";
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
                        editor.commit();
                    }
                })
                .setNeutralButton(neutralButtonText, (dialog, id) -> {
                    // Set launch counter back to midway
                    editor.putLong(PREF_LAUNCH_COUNT, LAUNCH_COUNT_BEFORE_RATE - 3);
                    // The count becomes 2, so the third later launch brings it back to 5 and
                    // prompts again, provided the network check passes.
                    editor.commit();
                })
                .setNegativeButton(negativeButtonText, (dialog, id) -> {
                    // Negative: stop asking for good.
                    if (editor != null) {
                        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                        editor.commit();
                    }
                });
        builder.show();
    }
}
