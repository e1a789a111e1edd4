/*
 * Checks two behaviours under Robolectric. First, an AdRequest keeps the AdMob network extras it
 * was built with, and gains one live-ad device only when those extras carry the emulator live-ads
 * flag. Second, v hands video callbacks set before a controller is attached to that controller
 * once it is attached, wrapped in a t, and refuses null with a fixed message.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.t;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsSdkPiecesTest {
    @Test
    public void adRequestCarriesTheNetworkExtrasItWasBuiltWith() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        assertEquals("1", request.a().networkExtras.getBundle(AdMobAdapter.class.getName()).getString("npa"));
        assertTrue(request.a().liveAdDevices.isEmpty());

        // The same Bundle gets the flag, so the second request differs from the first only by it.
        extras.putBoolean("_emulatorLiveAds", true);
        AdRequest live = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        assertEquals(1, live.a().liveAdDevices.size());
    }

    @Test
    public void videoCallbacksReachALaterControllerAndNullIsRefused() {
        v video = new v();
        v.VideoLifecycleCallbacks callbacks = new v.VideoLifecycleCallbacks();
        List<t> forwarded = new ArrayList<>();
        video.setVideoLifecycleCallbacks(callbacks);
        // The method reference serves as the controller: attaching it is expected to deliver the
        // callbacks set just above as exactly one t.
        video.b(forwarded::add);
        assertEquals(1, forwarded.size());
        assertSame(callbacks, forwarded.get(0).callbacks);
        try {
            video.setVideoLifecycleCallbacks(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("VideoLifecycleCallbacks may not be null.", e.getMessage());
        }
        // The refused null must not reach the controller, so the count stays at one.
        assertEquals(1, forwarded.size());
    }
}
