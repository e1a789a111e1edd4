// Stand-in for the ads SDK's ad listener that n takes (the SDK is not served here).
package com.google.android.gms.ads;

public abstract class c_2 {
}
