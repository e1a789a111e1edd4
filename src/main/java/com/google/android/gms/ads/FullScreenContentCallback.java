/*
 * Base for full-screen ad callbacks: ad code calls these four hooks, and a subclass overrides the
 * ones it needs.
 */
package com.google.android.gms.ads;

/**
 * Callbacks con implementacion vacia; {@link #onAdFailedToShowFullScreenContent} y
 * {@link #onAdShowedFullScreenContent} lanzan NullPointerException.
 */
public class FullScreenContentCallback {
    /**
     * onAdDismissedFullScreenContent and onAdImpression do nothing, while
     * onAdFailedToShowFullScreenContent and onAdShowedFullScreenContent throw unless a subclass
     * overrides them.
     */
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {
        throw null;
    }

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {
        throw null;
    }
}
