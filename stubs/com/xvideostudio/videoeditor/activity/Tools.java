// Stand-in for the video engine's Tools class (an outside library that no registry serves). The parts that
// are not the engine do their real work here.
package com.xvideostudio.videoeditor.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Tools {

    /** True when the running app is a debuggable build. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
