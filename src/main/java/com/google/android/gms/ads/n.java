package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.ads.bw2;
import com.google.android.gms.internal.ads.j03;

@Deprecated
public final class n {
    private final j03 a;

    /**
     * @param context Context usado por el anuncio. No puede ser {@code null}.
     */
    public n(Context context) {
        a = new j03(context);

        com.google.android.gms.common.internal.j.g(context, "Context cannot be null");
    }

    public final Bundle a() {
        return a.a();
    }

    /**
     * request must not be null, because its a() is read.
     */
    public final void b(AdRequest request) {
        a.i(request.a());
    }

    /**
     * @param adListener puede ser {@code null}.
     */
    public final void c(c_2 adListener) {
        a.b(adListener);
        // A non-null listener also reaches h() only when it is a bw2. Passing null sends null to
        // both b() and h().
        if (adListener != null && adListener instanceof bw2) {
            a.h((bw2) adListener);
        }
        else if (adListener == null) {
            a.h(null);
        }
    }

    public final void d(com.google.android.gms.ads.h0.a_2 listener) {
        a.c(listener);
    }

    public final void e(String adUnitId) {
        a.d(adUnitId);
    }

    public final void f(boolean enabled) {
        a.e(enabled);
    }

    public final void g(com.google.android.gms.ads.h0.d listener) {
        a.f(listener);
    }

    public final void h() {
        a.g();
    }

    // el parametro no se usa; siempre se pasa true
    public final void i(boolean enabled) {
        a.k(true);
    }
}
