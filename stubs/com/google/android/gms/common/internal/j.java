// Stand-in for the ads SDK's precondition checks (the SDK is not served here).
package com.google.android.gms.common.internal;

public final class j {
    /** Returns the reference, or throws NullPointerException with the message when it is null. */
    public static <T> T g(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
