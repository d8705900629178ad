package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Hands an exported video to the Meipai app with ACTION_SEND.
 */
public class ShareHelper {

    public static final String MEIPAI_PACKAGE = "com.meitu.meipaimv";

    private static ShareHelper instance = null;

    /**
     * Reads what a share target sends back in an intent.
     */
    public ShareHandler shareHandler = new ShareHandler();

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public static boolean isMeipaiInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MEIPAI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An installed Meipai that takes videos by ACTION_SEND.
     */
    public static boolean isMeipaiSupported(Context context) {
        return findMeipaiActivity(context) != null;
    }

    /**
     * Sends the file to Meipai, then tells the callback. Nothing happens when the file is missing
     * or Meipai does not take videos.
     */
    public static void shareVideo(Context context, ShareCallback callback, String path) {
        ResolveInfo info = findMeipaiActivity(context);
        File file = new File(path);
        if (info == null || !file.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(intent);
        if (callback != null) {
            callback.onShareFinished();
        }
    }

    private static ResolveInfo findMeipaiActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(MEIPAI_PACKAGE);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.isEmpty() ? null : list.get(0);
    }

    public interface ShareCallback {
        /**
         * The video has been handed to the share target.
         */
        void onShareFinished();
    }

    public static class ShareHandler {
        /**
         * A video handed over by ACTION_SEND gets no answer back, so no intent carries a share
         * result: returns false.
         */
        public boolean handleIntent(Intent intent, ShareCallback callback) {
            return false;
        }
    }
}
