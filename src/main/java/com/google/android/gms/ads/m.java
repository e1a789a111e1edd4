package com.google.android.gms.ads;

/**
 * Callbacks con implementacion vacia; {@link #b} y {@link #d} lanzan NullPointerException.
 */
public class m {
    /**
     * a and c do nothing, while b and d throw unless a subclass overrides them.
     */
    public void a() {}

    public void b(a_2 error) {
        throw null;
    }

    public void c() {}

    public void d() {
        throw null;
    }
}
