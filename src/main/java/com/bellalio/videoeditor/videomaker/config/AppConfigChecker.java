package com.bellalio.videoeditor.videomaker.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.io.File;
import java.io.IOException;

/**
 * Checks the app's own configuration: whether debug output is allowed. In debug builds it also
 * keeps a capture of the logcat in a log folder, which can be packed and handed on for upload.
 */
public class AppConfigChecker {

    /** Message sent to the upload handler when the pack could not be uploaded. */
    private static final int UPLOAD_FAILED = 3;

    private static AppConfigChecker instance;
    private static String logDir;

    private final Context context;
    private Process capture;

    private AppConfigChecker(Context context) {
        this.context = context.getApplicationContext();
        logDir = getLogDir(context);
    }

    public static synchronized AppConfigChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigChecker(context);
        }
        return instance;
    }

    public static boolean isDebugEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The logcat is captured in debug builds only. */
    public static boolean isLogcatEnabled(Context context) {
        return isDebugEnabled(context);
    }

    /** The folder of the captured logs, ending with a separator. */
    public static String getLogDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "log");
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where the logs are packed for upload. */
    public static String getLogPackPath(Context context) {
        return new File(context.getExternalFilesDir(null), "log.zip").getAbsolutePath();
    }

    public static boolean hasLogFiles(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files != null && files.length > 0;
    }

    /** Deletes the captured logs. */
    public static void clearLogs() {
        File[] files = logDir == null ? null : new File(logDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Starts writing the logcat to the log folder, unless a capture runs already. */
    public synchronized void startCapture() {
        if (capture != null) {
            return;
        }
        File dir = new File(getLogDir(context));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try {
            capture = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f",
                    new File(dir, "logcat.txt").getAbsolutePath()});
        } catch (IOException e) {
            capture = null;
        }
    }

    /** Ends the running capture, if any. */
    public synchronized void stopCapture() {
        if (capture != null) {
            capture.destroy();
            capture = null;
        }
    }

    /**
     * Hands the pack on for upload. There is no log server, so the handler is told at once that
     * the upload failed (message 3, with the pack's path); the pack stays on the device.
     */
    public static void uploadLog(Handler handler, String packPath, String progress) {
        if (handler != null) {
            Message message = Message.obtain(handler, UPLOAD_FAILED, packPath);
            handler.sendMessage(message);
        }
    }

    /** The device and app versions, the first lines of a log; the app context serves when none is given. */
    public static String getDeviceSummary(Context context) {
        Context c = context != null ? context : VideoEditorApplication.applicationContext;
        return DeviceInfo.getEnvironmentSummary(c);
    }
}
