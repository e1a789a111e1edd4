package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.xz2;
import com.google.android.gms.internal.ads.yn;

import javax.annotation.concurrent.GuardedBy;

public final class v {

    /**
     * Callbacks del ciclo de vida del video, con implementacion vacia.
     */
    public static class VideoLifecycleCallbacks {
        public void a() {
        }

        public void b(boolean value) {
        }

        public void c() {
        }

        public void d() {

        }

        public void e() {
        }
    }

    /** Objeto de bloqueo usado para el acceso sincronizado a los campos. */
    private final Object lock = new Object();

    /**
     * Both fields are read and written only while holding lock.
     */
    @GuardedBy("lock")
    private xz2 b;

    @GuardedBy("lock")
    private VideoLifecycleCallbacks c;

    /**
     * Guarda el controlador y le reenvia los callbacks ya configurados.
     **/
    public final void b(xz2 controller) {
        // Callbacks set before a controller arrives are passed on to it here, so the order of the
        // two calls does not matter.
        synchronized (lock) {
            this.b = controller;

            // setVideoLifecycleCallbacks takes the same lock again. Java monitors are reentrant,
            // so this does not block.
            if (this.c != null)
                setVideoLifecycleCallbacks(this.c);

        }
    }

    /**
     * Devuelve el controlador, o <code>null</code> si no hay ninguno.
     */
    public final xz2 c() {
        synchronized (lock) {
            return b;
        }
    }

    /**
     * Configura los callbacks del ciclo de vida del video y, si hay controlador, se los pasa.
     *
     * @param callbacks no puede ser <code>null</code>.
     */
    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {

        // Checked before taking the lock, so a null argument never replaces the stored callbacks.
        com.google.android.gms.common.internal.j.g(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (lock) {
            this.c = callbacks;
            // Without a controller the callbacks are only stored, and b() forwards them later.
            if (b == null) {
                return;
            }
            // A RemoteException is logged and not rethrown. The callbacks stay stored in c.
            try {
                b.k2(new com.google.android.gms.internal.ads.t(callbacks));
            } catch (RemoteException e) {
                yn.c("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }
}
