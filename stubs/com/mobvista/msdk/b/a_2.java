// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.b;

/** The server's per-app settings: which device data a request may carry (1 = allowed). */
public abstract class a_2 {
    /** Device id and network address. */
    public abstract int k();

    /** Android id. */
    public abstract int l();

    /** Location. */
    public abstract int D();
}
