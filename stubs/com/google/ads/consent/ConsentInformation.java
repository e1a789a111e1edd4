// Stand-in for the consent SDK's ConsentInformation (no consent server can be had here). The
// update answers on the main looper: it fails with no active network, and otherwise reports the
// status stored on the device (UNKNOWN until set, cleared by reset) with the location unknown.
// The provider list is empty.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    private final Context context;
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    private static ConsentInformation instance;

    /**
     * One instance, as the SDK keeps: a null context gets the one already made. A new application
     * (each Robolectric test has one) gets a new instance.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || context != null && instance.context != context.getApplicationContext()) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean online = networkInfo != null && networkInfo.isConnected();
        ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                listener.onConsentInfoUpdated(status);
            } else {
                listener.onFailedToUpdateConsentInfo("No network to update the consent information");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // The location comes from the consent server, which is not here, so it stays unknown.
        return true;
    }

    public List<AdProvider> getAdProviders() {
        return Collections.emptyList();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void reset() {
        preferences.edit().remove(STATUS_KEY).apply();
    }
}
