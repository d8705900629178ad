/*
 * Wraps Android logging behind one static switch, debugEnabled, which every log method checks
 * before writing. Each method drops null messages, appends a separator and the calling thread's
 * name, and falls back to the tag videoshow when the given tag is null or empty. The throwable
 * variants also drop the call when the throwable is null. The remaining helpers turn a stack trace
 * into a string or join array values into one line for log messages.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.util.Log;

import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil2 {
    /**
     * Starts true, and enableDebugIfAllowed only ever assigns true, so nothing in this class turns
     * logging off.
     */
    public static boolean debugEnabled = true;

    private static String defaultTag = "videoshow";

    /**
     * Checks the app config first and, if that says no, the Tools debug flag; either returning
     * true sets the flag.
     */
    public static void enableDebugIfAllowed(Context context) {
        if (AppConfigChecker.isDebugEnabled(context)) {
            debugEnabled = true;
        } else {
            if (Tools.isDebugMode(context))
                debugEnabled = true;
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled == false || msg == null) {
            return;
        }

        // With an empty tag and msg "load" on thread main, the line "load | main" is logged under
        // tag videoshow.
        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.e(tag, msg);
        } else {
            Log.e(defaultTag, msg);
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        // Unlike logError, a missing throwable suppresses the whole message rather than logging it
        // without a trace.
        if (debugEnabled == false || msg == null || throwable == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.e(tag, msg, throwable);
        } else {
            Log.e(defaultTag, msg, throwable);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled == false || msg == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.i(tag, msg);
        } else {
            Log.i(defaultTag, msg);
        }
    }

    public static void logInfoWithThrowable(String tag, String msg, Throwable throwable) {
        if (debugEnabled == false || msg == null || throwable == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.i(tag, msg, throwable);
        } else {
            Log.i(defaultTag, msg, throwable);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (debugEnabled == false || msg == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.w(tag, msg);
        } else {
            Log.w(defaultTag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled == false || msg == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.d(tag, msg);
        } else {
            Log.d(defaultTag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled == false || msg == null) {
            return;
        }

        msg += " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.v(tag, msg);
        } else {
            Log.v(defaultTag, msg);
        }
    }

    /**
     * printStackTrace writes into the StringWriter through the PrintWriter, so the full trace,
     * causes included, comes back as one string; a null tx throws.
     */
    public static String stackTraceToString(Throwable tx) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tx.printStackTrace(pw);
        return sw.toString();
    }

    public static String joinObjects(Object[] objects) {
        String msg = null;
        // A null or empty array yields null rather than an empty string.
        if (objects == null || objects.length == 0) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        // The separator goes only between items, so {"a", 1, null} becomes "a | 1 | null".
        for (int i = 0; i < objects.length; i++) {
            buf.append(objects[i]);
            if (i != objects.length - 1) {
                buf.append(" | ");
            }
        }

        msg = buf.toString();
        return msg;
    }

    public static String joinInts(int[] ints) {
        String msg = null;
        if (ints == null || ints.length == 0) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        // Same joining as joinObjects for primitive ints: {3, 7} gives "3 | 7".
        for (int i = 0; i < ints.length; i++) {
            buf.append(ints[i]);
            if (i != ints.length - 1) {
                buf.append(" | ");
            }
        }

        msg = buf.toString();
        return msg;
    }
}
