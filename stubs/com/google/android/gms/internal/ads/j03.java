// Stand-in for the ads SDK's ad loader behind n (the SDK and its ad server are not here): it keeps
// what it is handed and loads nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.c_2;

public final class j03 {
    final Context context;
    final Bundle metadata = new Bundle();
    f03 request;
    c_2 adListener;
    bw2 clickListener;
    com.google.android.gms.ads.h0.a_2 appEventListener;
    com.google.android.gms.ads.h0.d rewardListener;
    String adUnitId;
    boolean immersiveMode;
    boolean showRequested;
    boolean enabled;

    public j03(Context context) {
        this.context = context;
    }

    public Bundle a() {
        return metadata;
    }

    public void i(f03 value) {
        request = value;
    }

    public void b(c_2 value) {
        adListener = value;
    }

    public void h(bw2 value) {
        clickListener = value;
    }

    public void c(com.google.android.gms.ads.h0.a_2 value) {
        appEventListener = value;
    }

    public void d(String value) {
        adUnitId = value;
    }

    public void e(boolean value) {
        immersiveMode = value;
    }

    public void f(com.google.android.gms.ads.h0.d value) {
        rewardListener = value;
    }

    public void g() {
        showRequested = true;
    }

    public void k(boolean value) {
        enabled = value;
    }
}
