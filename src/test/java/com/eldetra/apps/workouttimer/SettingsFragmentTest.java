/*
 * Drives SettingsFragment inside PrefActivity. open() stores a consent status, sets up the
 * activity and idles the looper, then keeps the controller, activity and fragment in fields for
 * the test body. Tests check when the consent entry exists, that an unknown status brings up the
 * consent dialog, that a fragment already removed shows nothing, the dark theme switch, and what
 * the other entries start. Country, network and dialog lookups come from ConsentAndAdsTest's
 * helpers.
 */
package com.eldetra.apps.workouttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PrefActivity> controller;
    private PrefActivity activity;
    private SettingsFragment fragment;

    private void open(ConsentStatus status) {
        ConsentInformation.getInstance(app).setConsentStatus(status);
        controller = Robolectric.buildActivity(PrefActivity.class).setup();
        // Runs what the screen posted while starting, such as the consent lookup's answer, before
        // the test reads the entries.
        AppLauncher.idle();
        activity = controller.get();
        // The fragment sits in android.R.id.content, the activity's root content container.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void consentEntryIsHiddenOutsideTheEeaAndOffline() {
        ConsentAndAdsTest.inCountry(app, "us");
        open(ConsentStatus.UNKNOWN);
        // With country us the consent entry is absent, and no dialog appears even though the
        // status is unknown.
        assertNull(fragment.findPreference("eu_consent"));
        assertNull(ConsentAndAdsTest.consentDialog());
        // Offline, the entries that are always there remain, but the consent entry does not.
        ConsentAndAdsTest.goOffline(app);
        open(ConsentStatus.UNKNOWN);
        assertNotNull(fragment.findPreference("cbDarkTheme"));
        assertNotNull(fragment.findPreference("acerca"));
        assertNull(fragment.findPreference("eu_consent"));
        assertNull(ConsentAndAdsTest.consentDialog());
    }

    @Test
    public void lookupShowsTheEntryAndAsksWhenTheStatusIsUnknown() {
        open(ConsentStatus.PERSONALIZED);
        assertNotNull(fragment.findPreference("eu_consent"));
        assertNull(ConsentAndAdsTest.consentDialog());
        // An unknown status both shows the entry and opens the dialog; the choice is then stored
        // as on the main screen.
        open(ConsentStatus.UNKNOWN);
        assertNotNull(fragment.findPreference("eu_consent"));
        ConsentAndAdsTest.consentDialog().findViewById(R.id.btn_eu_consent_no).performClick();
        assertNull(ConsentAndAdsTest.consentDialog());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals("NON_PERSONALIZED", PreferenceManager.getDefaultSharedPreferences(app).getString("consentStatus", null));
    }

    @Test
    public void aLookupAnsweringAfterTheScreenIsLeftShowsNothing() {
        open(ConsentStatus.PERSONALIZED);
        // The status becomes UNKNOWN only after the screen opened, so only the new fragment's
        // lookup could ask.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        SettingsFragment left = new SettingsFragment();
        // commitNow adds and removes the fragment at once, so any lookup it began answers only at
        // the idle below, after it has left.
        activity.getSupportFragmentManager().beginTransaction().add(left, "left").commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        AppLauncher.idle();
        assertNull(ConsentAndAdsTest.consentDialog());
    }

    @Test
    public void consentEntryResetsTheStatusAndAsksAgain() {
        open(ConsentStatus.PERSONALIZED);
        // The click resets the status right away, but the dialog only appears once the looper
        // runs.
        fragment.findPreference("eu_consent").performClick();
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
        AppLauncher.idle();
        ConsentAndAdsTest.consentDialog().findViewById(R.id.btn_eu_consent_yes).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals("PERSONALIZED", PreferenceManager.getDefaultSharedPreferences(app).getString("consentStatus", null));
    }

    @Test
    public void darkThemeSwitchRecreatesInNightModeAndTheNextStartUsesIt() {
        open(ConsentStatus.PERSONALIZED);
        // The night configuration is already in place before idling; the recreation happens on
        // idle and gives the controller a new activity.
        fragment.findPreference("cbDarkTheme").performClick();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        AppLauncher.idle();
        assertTrue(controller.get() != activity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cbDarkTheme", false));
        controller.pause().stop().destroy();
        // The stored cbDarkTheme value is what this new launch reads, giving a default night mode
        // of YES.
        MainActivity main = AppLauncher.launch().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    private Intent clickAndGetStarted(String key) {
        fragment.findPreference(key).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void otherEntriesDoWhatAppActionsSays() {
        open(ConsentStatus.PERSONALIZED);
        // These literals repeat AppActions' store constants, so a change there needs the same
        // change here.
        assertEquals("market://search?q=pub:Eldetra", clickAndGetStarted("masApps").getDataString());
        assertEquals("market://details?id=" + app.getPackageName(), clickAndGetStarted("calificar").getDataString());
        // Share starts a chooser, and the SEND intent comes back from its EXTRA_INTENT.
        Intent share = clickAndGetStarted("compartir").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + app.getPackageName()));
        fragment.findPreference("acerca").performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The test build reports version name 1.0, which the about message must contain.
        assertEquals(app.getString(R.string.about_message, "1.0"),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
