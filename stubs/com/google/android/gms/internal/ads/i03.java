// Stand-in for the ads SDK's request builder state behind AdRequest.Builder (the SDK is not served
// here): it keeps what it is handed.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class i03 {
    final Bundle networkExtras = new Bundle();
    final Set<String> testDevices = new HashSet<>();
    final Set<String> liveAdDevices = new HashSet<>();
    final Set<String> keywords = new HashSet<>();
    Date birthday;
    int gender = -1;
    boolean designedForFamilies;
    Location location;
    boolean childDirected;

    public void c(Class<?> adapterClass, Bundle extras) {
        networkExtras.putBundle(adapterClass.getName(), extras);
    }

    public void j(String deviceId) {
        testDevices.add(deviceId);
    }

    public void k(String deviceId) {
        liveAdDevices.add(deviceId);
    }

    public void i(String keyword) {
        keywords.add(keyword);
    }

    public void d(Date date) {
        birthday = date;
    }

    public void m(int value) {
        gender = value;
    }

    public void f(boolean value) {
        designedForFamilies = value;
    }

    public void b(Location value) {
        location = value;
    }

    public void e(boolean value) {
        childDirected = value;
    }
}
