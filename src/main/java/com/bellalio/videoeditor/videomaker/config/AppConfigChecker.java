package com.bellalio.videoeditor.videomaker.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Checks the app's own configuration: whether debug output is allowed.
 */
public class AppConfigChecker {

    public static boolean isDebugEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
