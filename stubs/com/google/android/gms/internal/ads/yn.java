// Stand-in for the ads SDK's logger (the SDK is not served here): writes to the Android log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class yn {
    public static void c(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
