package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.f03;
import com.google.android.gms.internal.ads.i03;

import java.util.Date;

/**
 * Solicitud de anuncio; se construye mediante {@link a_2}.
 */
public class f {
    /**
     * Construye objetos {@link f}.
     */
    public static class a_2 {
        /**
         * Every setter writes into this object, and d() passes it to the request constructor.
         */
        protected final i03 a = new i03();

        public a_2() {
            // Every builder starts with this fixed id already passed to j(), the same call that
            // c() makes.
            this.a.j("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        /**
         * networkExtras must not be null when adapterClass is AdMobAdapter, because getBoolean is
         * called on it.
         */
        public a_2 b(Class<? extends Object> adapterClass, Bundle networkExtras) {
            this.a.c(adapterClass, networkExtras);

            // el extra "_emulatorLiveAds" del AdMobAdapter registra el id fijo del constructor
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds"))
                this.a.k("B3EEABB8EE11C2BE770B684D95219ECB");

            return this;
        }

        @Deprecated
        public a_2 c(String deviceId) {
            a.j(deviceId);
            return this;
        }

        /**
         * Each call builds a new request from the builder's current state.
         */
        public f d() {
            return new f(this);
        }

        public a_2 a(String value) {
            a.i(value);
            return this;
        }

        @Deprecated
        public a_2 e(Date date) {
            this.a.d(date);
            return this;
        }

        @Deprecated
        public a_2 f(int value) {
            this.a.m(value);
            return this;
        }

        @Deprecated
        public a_2 g(boolean value) {
            this.a.f(value);
            return this;
        }

        public f.a_2 h(Location location) {
            this.a.b(location);
            return this;
        }

        @Deprecated
        public a_2 i(boolean value) {
            this.a.e(value);
            return this;
        }
    }

    protected final f03 a;

    protected f(f.a_2 builder) {

        this.a = new f03(builder.a);
    }

    public f03 a() {
        return this.a;
    }
}
