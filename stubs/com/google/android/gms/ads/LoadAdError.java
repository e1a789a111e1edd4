// Stand-in for the ads SDK's LoadAdError (the SDK is not served here): an AdError of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
