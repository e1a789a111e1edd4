/*
 * Checks how a launch chooses between the consent dialog and an interstitial ad. It sets the
 * stored consent status, the network country and connectivity through shadows, then launches
 * through AppLauncher. Results are read from the dialog on top, toasts, stored preferences and the
 * MyInterstitial log tag. Its static helpers are reused by the other tests: goOffline and
 * inCountry change device state for the rest of a test, logged searches captured logs, and
 * consentDialog finds a consent dialog that is showing.
 */
package com.eldetra.apps.workouttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void goOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity shadow reports no connection, and that lasts
        // until the test ends.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void inCountry(Context context, String countryIso) {
        // The tests use "us" for a country where no dialog appears and "de" for one where it does.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(countryIso);
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages must match exactly, and the log keeps everything since the last
            // ShadowLog.clear().
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private MainActivity launchWith(ConsentStatus status) {
        // The status is stored before the launch so that the activity reads it while starting.
        ConsentInformation.getInstance(app).setConsentStatus(status);
        return AppLauncher.launch().get();
    }

    static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The yes button is what marks a consent dialog, so any other dialog on top, such as the
        // privacy one, gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_eu_consent_yes) != null ? dialog : null;
    }

    @Test
    public void storedConsentAndLocationDecideTheAdOnStart() {
        launchWith(ConsentStatus.PERSONALIZED);
        assertNull(consentDialog());
        assertTrue(logged("MyInterstitial", "onAdLoaded"));
        assertFalse(logged("MyInterstitial", "ShowAds(): Anuncios NO-Personalizados"));
        // Clearing between launches keeps an onAdLoaded from the launch before from satisfying the
        // next assertion.
        ShadowLog.clear();
        launchWith(ConsentStatus.NON_PERSONALIZED);
        assertTrue(logged("MyInterstitial", "ShowAds(): Anuncios NO-Personalizados"));
        assertTrue(logged("MyInterstitial", "onAdLoaded"));
        ShadowLog.clear();
        // With an unknown status the country decides; here the ad loads personalized without
        // asking.
        inCountry(app, "us");
        launchWith(ConsentStatus.UNKNOWN);
        assertNull(consentDialog());
        assertTrue(logged("MyInterstitial", "onAdLoaded"));
        assertFalse(logged("MyInterstitial", "ShowAds(): Anuncios NO-Personalizados"));
        ShadowLog.clear();
        inCountry(app, "de");
        // Here the dialog shows, and no ad loads until a choice is made.
        launchWith(ConsentStatus.UNKNOWN);
        assertTrue(consentDialog().isShowing());
        assertFalse(logged("MyInterstitial", "onAdLoaded"));
    }

    @Test
    public void withoutNetworkNoDialogAndNoAd() {
        // Offline with an unknown status, neither the dialog nor an ad load appears.
        goOffline(app);
        launchWith(ConsentStatus.UNKNOWN);
        assertNull(consentDialog());
        assertFalse(logged("MyInterstitial", "onAdLoaded"));
    }

    @Test
    public void consentDialogChoicesAreStoredAndLoadAnAd() {
        launchWith(ConsentStatus.UNKNOWN);
        // No selects non-personalized ads; the dialog closes, a thank-you toast shows and an ad
        // loads.
        consentDialog().findViewById(R.id.btn_eu_consent_no).performClick();
        AppLauncher.idle();
        assertNull(consentDialog());
        assertEquals(app.getString(R.string.eu_consent_thank_you), ShadowToast.getTextOfLatestToast());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        // The choice is kept in two places: the consent library's status, and the enum name under
        // consentStatus in the default preferences.
        assertEquals("NON_PERSONALIZED", PreferenceManager.getDefaultSharedPreferences(app).getString("consentStatus", null));
        assertTrue(logged("MyInterstitial", "onAdLoaded"));

        // The status is reset to UNKNOWN so the second launch shows the dialog again; yes then
        // stores PERSONALIZED in both places.
        launchWith(ConsentStatus.UNKNOWN);
        consentDialog().findViewById(R.id.btn_eu_consent_yes).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals("PERSONALIZED", PreferenceManager.getDefaultSharedPreferences(app).getString("consentStatus", null));
    }

    @Test
    public void learnMoreOpensThePrivacyDialogThatOkCloses() {
        launchWith(ConsentStatus.UNKNOWN);
        consentDialog().findViewById(R.id.tv_eu_learn_more).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        LinearLayout list = privacy.findViewById(R.id.ll_eu_privacy);
        // The privacy list has a fixed order: this-app heading, app name, partners option, with OK
        // as the last child.
        assertEquals(app.getString(R.string.eu_consent_privacy_thisApp), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(app.getString(R.string.eu_consent_option_google_partners), ((TextView) list.getChildAt(2)).getText().toString());
        TextView ok = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertFalse(privacy.isShowing());
    }

    @Test
    public void shownAdReloadsWithTheStoredChoiceAndAFailedLoadLeavesNothing() {
        MainActivity activity = launchWith(ConsentStatus.PERSONALIZED);
        ShadowLog.clear();
        // Showing the ad starts a new load right after it appears.
        activity.showInterstitialAd();
        AppLauncher.idle();
        assertTrue(logged("MyInterstitial", "The ad was shown."));
        // No choice was made in the dialog, so the stored copy reads non-personalized.
        assertTrue(logged("MyInterstitial", "ShowAds(): Anuncios NO-Personalizados"));
        assertTrue(logged("MyInterstitial", "onAdLoaded"));

        goOffline(activity);
        // This load runs offline and fails, and the failed load leaves no ad behind, so the next
        // show finds nothing ready.
        activity.loadInterstitialAd(true);
        AppLauncher.idle();
        ShadowLog.clear();
        activity.showInterstitialAd();
        assertTrue(logged("MyInterstitial", "The interstitial ad wasn't ready yet."));
    }
}
