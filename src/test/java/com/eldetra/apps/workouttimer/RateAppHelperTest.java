/*
 * Checks the rate prompt at launch. Before each AppLauncher launch it seeds the rate_app
 * preferences with a launch count and a first-launch time, then reads the dialog left on top. The
 * seeded count is the launches before this one, so 4 makes this the fifth launch. Consent is set
 * to PERSONALIZED so the consent dialog never takes the top spot.
 */
package com.eldetra.apps.workouttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppHelperTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, and the L suffix keeps the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences rate() {
        return app.getSharedPreferences("rate_app", 0);
    }

    /** Starts the main screen after the given launches, the first of them the given days ago. */
    private AlertDialog launchAfter(long launches, long daysAgo) {
        // commit() writes synchronously, so the values are in place when the launch reads them.
        rate().edit().putLong("launch_count", launches)
                .putLong("date_first_launch", System.currentTimeMillis() - daysAgo * DAY).commit();
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        AppLauncher.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog shows; the cast assumes the dialog on top is the rate AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void promptWaitsForTheFifthLaunchADayAndANetwork() {
        // 3 earlier launches are too few even after 2 days, 4 on the first day are too soon, and 4
        // after 2 days still need a network.
        assertNull(launchAfter(3, 2));
        assertNull(launchAfter(4, 0));
        ConsentAndAdsTest.goOffline(app);
        assertNull(launchAfter(4, 2));
    }

    @Test
    public void rateOpensTheStoreAndStopsAskingUnlessNothingCanOpenIt() {
        launchAfter(4, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertEquals("market://details?id=com.example.workouttimer",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rate().getBoolean("dontshowagain", false));

        rate().edit().putBoolean("dontshowagain", false).commit();
        // With checkActivities on, startActivity throws when nothing resolves, so the store launch
        // fails and dontshowagain stays false.
        shadowOf(app).checkActivities(true);
        launchAfter(4, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // The default of true means only a stored false passes this check.
        assertFalse(rate().getBoolean("dontshowagain", true));
    }

    @Test
    public void laterCountsAgainFromTwoAndNoStopsForGood() {
        launchAfter(4, 2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppLauncher.idle();
        // Later stores a count of 2, so the prompt returns only once the count climbs to the fifth
        // launch again.
        assertEquals(2, rate().getLong("launch_count", 0));
        launchAfter(4, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppLauncher.idle();
        assertTrue(rate().getBoolean("dontshowagain", false));
        // After No, even 9 earlier launches bring no prompt.
        assertNull(launchAfter(9, 2));
    }
}
