/*
 * Connects the editor to external apps that start it for editing and expect an exported video
 * back. The install and update checks query the package manager. The result methods build an
 * Intent carrying an output path, a result code and a message, and start it with request code
 * 1000. returnThirdPartResult reads the session Bundle held in
 * VideoEditorApplication.thirdPartParams, which resetThirdPartSession clears and
 * isThirdPartSessionEmpty tests. It calls openExportedVideo so the export is recorded and scanned
 * before the caller is launched.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.bellalio.videoeditor.videomaker.videoshow.ActivityRegistry;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MyStudioActivity;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

import java.io.File;
import java.util.List;

public class GalleryVaultHelper {

    public static boolean isGalleryVaultInstalled(Context context) {
        return VideoEditorApplication.isAppInstalled(context, "com.thinkyeah.galleryvault");
    }

    /**
     * An update is needed when no installed activity answers the edit-result action, or when the
     * target package reports a version code below 102. For example, version 101 with a handler
     * present returns true, and version 102 with no handler also returns true.
     */
    public static boolean isGalleryVaultUpdateNeeded(Context context) {
        int currentVersionCode = DeviceInfo.getVersionCode(context, "com.thinkyeah.galleryvault");
        return !isIntentActionHandled(context, "com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_EDIT_RESULT")
                || (currentVersionCode < 102);
    }

    public static void saveToGalleryVault(final Activity activity, final String videoFile) {
        LogUtil2.logInfo("ThirdPartParam", "saveVideoToThirdPartAppGalleryVault outPutFilePath:" + videoFile);
        Intent intent = new Intent();
        intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_EDIT_RESULT");
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_output_file_path", videoFile);
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_result_code", 1);
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_result_msg", "video export ok");
        intent.setPackage("com.thinkyeah.galleryvault");
        // Request code 1000 is the same one returnThirdPartResult uses, so both arrive in
        // onActivityResult under one code; here the result code is fixed at 1 with a fixed success
        // message.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Builds an implicit Intent with no package, so any installed app counts. MATCH_DEFAULT_ONLY
     * keeps only activities that accept the default category, and the result is true when at least
     * one matches.
     */
    public static boolean isIntentActionHandled(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> intentHandleList = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return intentHandleList.size() > 0;
    }

    /**
     * Records the file with the application, raises MyStudioActivity.pendingEditorLaunch and
     * starts a MediaScanner on the file. Any exception is printed and swallowed, so callers carry
     * on even if recording or scanning fails.
     */
    public static void openExportedVideo(Context context, final String videoFile) {

        try {
            VideoEditorApplication.getInstance().recordExportedVideo(videoFile, false, 0);
            MyStudioActivity.pendingEditorLaunch = true;
            new MediaScanner(context, new File(videoFile));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing thirdPartParams first makes isThirdPartSessionEmpty return true before the
     * registered activities are finished.
     */
    public static void resetThirdPartSession(Context context) {
        VideoEditorApplication.getInstance().thirdPartParams = null;
        ActivityRegistry.getInstance().finishAll(context);
    }

    public static void returnThirdPartResult(final Activity activity, final String videoFile, final int resultCode, final String resultMsg){
        //返回参数
        Bundle params = VideoEditorApplication.getInstance().thirdPartParams;
        String ret_action = params.getString("com.bellalio.videoeditor.videomaker.videoshow.param.back_result_action");
        LogUtil2.logInfo("ThirdPartParam", "returnThirdPartApp outPutFilePath:" + videoFile);
        LogUtil2.logInfo("ThirdPartParam", "returnThirdPartApp thirdpart_action:" + ret_action + " thirdpart_package:" + params.getString("com.bellalio.videoeditor.videomaker.videoshow.param.package_name"));
        Intent intent = new Intent();
        // Falls back to the edit-result action when the caller supplied none.
        if(ret_action == null) {
            ret_action = "com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_EDIT_RESULT";
        }
        intent.setAction(ret_action);
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_result_code", resultCode);
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_result_msg", resultMsg);
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.reback_output_file_path", videoFile);
        // The whole session Bundle is sent back, so the caller receives the parameters it passed
        // in.
        intent.putExtra("com.bellalio.videoeditor.videomaker.videoshow.param.data", params);
        String pkg = params.getString("com.bellalio.videoeditor.videomaker.videoshow.param.package_name");
        // Without a package name the Intent stays implicit and may resolve to any app that handles
        // the action.
        if(pkg != null) {
            intent.setPackage(pkg);
        }
        String temp_dir_path = params.getString("com.bellalio.videoeditor.videomaker.videoshow.param.temp_dir_path");
        // The temporary directory is deleted before the result is sent, so the receiving app
        // cannot rely on it still existing.
        if(temp_dir_path != null) {
            FileUtil.deleteFile(temp_dir_path);
        }

        // Recording and scanning happen before the caller is launched.
        openExportedVideo(activity, videoFile);
        activity.startActivityForResult(intent, 1000);
    }

    public static boolean isThirdPartSessionEmpty() {
        return VideoEditorApplication.getInstance().thirdPartParams == null;
    }

}
