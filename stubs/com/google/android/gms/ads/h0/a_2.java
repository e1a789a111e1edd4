// Stand-in for an ads SDK listener type that n takes (the SDK is not served here).
package com.google.android.gms.ads.h0;

public interface a_2 {
}
