/*
 * Checks whether an external compression app is installed and whether it is recent enough to
 * return conversion results, using a package lookup and by resolving the convert-result action.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.List;

public class VideoCompressHelper {

    public static boolean isVideoCompressInstalled(Context context) {
        return VideoEditorApplication.isAppInstalled(context, "com.bellalio.videoeditor.videomaker.videocompress");
    }

    /**
     * True when no activity handles the convert-result action, or when the installed version code
     * is below 4.
     */
    public static boolean isVideoCompressUpdateNeeded(Context context) {
        int currentVersionCode = DeviceInfo.getVersionCode(context, "com.bellalio.videoeditor.videomaker.videocompress");
        return !isIntentActionHandled(context, "com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_CONVERT_RESULT")
                || (currentVersionCode < 4);
    }

    /**
     * Uses an implicit Intent with no package, so any app that declares the action counts.
     */
    public static boolean isIntentActionHandled(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> intentHandleList = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return intentHandleList.size() > 0;
    }

}
