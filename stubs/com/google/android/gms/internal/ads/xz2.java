// Stand-in for the ads SDK's video controller that v forwards callbacks to (the SDK is not served
// here).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface xz2 {
    void k2(t callbacks) throws RemoteException;
}
