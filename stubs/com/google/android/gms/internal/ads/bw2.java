// Stand-in for an ads SDK listener type that n checks for (the SDK is not served here).
package com.google.android.gms.internal.ads;

public interface bw2 {
}
