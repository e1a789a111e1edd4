// Stand-in for the ads SDK's wrapper that carries video lifecycle callbacks to a controller (the
// SDK is not served here): it keeps the callbacks it wraps.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.v;

public final class t {
    public final v.VideoLifecycleCallbacks callbacks;

    public t(v.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
