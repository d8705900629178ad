// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.b;

/** Keeps the per-app settings the server sent. No server is reached here, so there are none. */
public class b_2 {
    /** Reads the kept settings in; there are none. */
    public static void a() {
    }

    /** The settings for the app id, or null when the server sent none (always, here). */
    public static a_2 b(String appId) {
        return null;
    }
}
