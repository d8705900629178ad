package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * File and path helpers, and the manifest meta-data.
 */
public class FileUtil {

    /** A manifest meta-data value of the application, or defaultValue when it is absent. */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the default
        }
        return defaultValue;
    }
}
