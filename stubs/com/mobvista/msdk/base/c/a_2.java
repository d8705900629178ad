// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.base.c;

import android.location.Location;

/** The SDK's running state: the app id it was started with and the last known location. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    /** The app id; the SDK is never started here, so there is none. */
    public String k() {
        return null;
    }

    /** The last known location; none is read here. */
    public Location h() {
        return null;
    }
}
