/*
 * Builds ad requests. Every Builder method forwards its argument into a single i03 and returns the
 * builder, so calls can be chained. build() hands that i03 to the AdRequest constructor, which
 * keeps an f03 made from it, and a() returns that f03.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.f03;
import com.google.android.gms.internal.ads.i03;

import java.util.Date;

/**
 * Solicitud de anuncio; se construye mediante {@link Builder}.
 */
public class AdRequest {
    /**
     * Construye objetos {@link AdRequest}.
     */
    public static class Builder {
        /**
         * Every setter writes into this object, and build() passes it to the request constructor.
         */
        protected final i03 a = new i03();

        public Builder() {
            // Every builder starts with this fixed id already passed to j(), the same call that
            // c() makes.
            this.a.j("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        /**
         * networkExtras must not be null when adapterClass is AdMobAdapter, because getBoolean is
         * called on it.
         */
        public Builder addNetworkExtrasBundle(Class<? extends Object> adapterClass, Bundle networkExtras) {
            // The extras always reach c() first; the AdMobAdapter check below can only add a k()
            // call after it.
            this.a.c(adapterClass, networkExtras);

            // el extra "_emulatorLiveAds" del AdMobAdapter registra el id fijo del constructor
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds"))
                this.a.k("B3EEABB8EE11C2BE770B684D95219ECB");

            // Returning the builder lets the setters be chained up to build().
            return this;
        }

        /**
         * Forwards to the same j() that the constructor already called, so after this call j() has
         * been given both the fixed id and deviceId.
         */
        @Deprecated
        public Builder c(String deviceId) {
            a.j(deviceId);
            return this;
        }

        /**
         * Each call builds a new request from the builder's current state.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }

        public Builder a(String value) {
            a.i(value);
            return this;
        }

        @Deprecated
        public Builder e(Date date) {
            this.a.d(date);
            return this;
        }

        @Deprecated
        public Builder f(int value) {
            this.a.m(value);
            return this;
        }

        @Deprecated
        public Builder g(boolean value) {
            this.a.f(value);
            return this;
        }

        public AdRequest.Builder h(Location location) {
            this.a.b(location);
            return this;
        }

        @Deprecated
        public Builder i(boolean value) {
            this.a.e(value);
            return this;
        }
    }

    protected final f03 a;

    protected AdRequest(AdRequest.Builder builder) {

        // The f03 is made from the builder's i03 when build() runs; the request keeps that f03 and
        // not the builder.
        this.a = new f03(builder.a);
    }

    public f03 a() {
        return this.a;
    }
}
