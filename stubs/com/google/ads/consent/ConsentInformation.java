// Stand-in for the consent SDK's ConsentInformation (no consent server can be had here). The
// update answers on the main looper: it fails with no active network, and otherwise reports the
// status stored on the device (UNKNOWN until set, cleared by reset). Each answered update works
// out the location from the network's country (TelephonyManager.getNetworkCountryIso()): none is
// unknown, a country of the EEA is inside, any other is outside; it holds until the next update
// and is unknown before any. The provider list is empty.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    /** The EU's 27, Iceland, Liechtenstein and Norway, as ISO 3166 country codes. */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz",
            "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
            "ro", "sk", "si", "es", "se", "is", "li", "no");
    private final Context context;
    private final SharedPreferences preferences;
    private boolean inEeaOrUnknown = true;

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

    /**
     * The publisher IDs are ignored here, unlike the consent SDK, which sends them to its server
     * with the request.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean online = networkInfo != null && networkInfo.isConnected();
        ConsentStatus status = getConsentStatus();
        String country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                inEeaOrUnknown = country == null || country.isEmpty()
                        || EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
                listener.onConsentInfoUpdated(status);
            } else {
                listener.onFailedToUpdateConsentInfo("No network to update the consent information");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    /**
     * Always empty in this stub, unlike the consent SDK, which returns the providers fetched for
     * the publisher IDs by the last update.
     */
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
