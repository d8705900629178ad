// Stand-in for the Facebook SDK (an outside SDK): reports no app events.
package com.facebook.appevents;

import android.content.Context;

/** Reports app events to Facebook; nothing is reported here. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
