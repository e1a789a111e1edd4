// Stand-in for the ads SDK's built request data behind AdRequest (the SDK is not served here): a
// copy of what the builder held when the request was built.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class f03 {
    public final Bundle networkExtras;
    public final Set<String> testDevices;
    public final Set<String> liveAdDevices;
    public final Set<String> keywords;
    public final Date birthday;
    public final int gender;
    public final boolean designedForFamilies;
    public final Location location;
    public final boolean childDirected;

    public f03(i03 builder) {
        networkExtras = new Bundle(builder.networkExtras);
        testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
        liveAdDevices = Collections.unmodifiableSet(new HashSet<>(builder.liveAdDevices));
        keywords = Collections.unmodifiableSet(new HashSet<>(builder.keywords));
        birthday = builder.birthday;
        gender = builder.gender;
        designedForFamilies = builder.designedForFamilies;
        location = builder.location;
        childDirected = builder.childDirected;
    }
}
