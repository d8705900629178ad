/*
 * Accepts the calls of an analytics interface and does nothing with them except write one debug
 * line per call through LogD under the tag "tapi". No state is kept and no call depends on
 * another, so the methods can be called in any order and any number of times. Context arguments
 * are never read. Most arguments are concatenated into the message, so null strings and numbers
 * simply appear as text.
 */
package com.bellalio.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class MobclickAgent {
    /**
     * Every method below ends in this single line, and since each message is built by
     * concatenation it is never null.
     */
    public static void LogD(String message) {
        Log.d("tapi", message);
    }

    public static void setLocation(double lat, double lng) {
        LogD("setLocation (" + lat + ", " + lng + ")");
    }

    public static void setLatencyWindow(long latency) {
        LogD("setLatencyWindow (" + latency + ")");
    }

    public static void enableEncrypt(boolean encrypt) {
        LogD("enableEncrypt (" + encrypt + ")");
    }

    public static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        LogD("setCatchUncaughtExceptions (" + catchUncaughtExceptions + ")");
    }

    public static void setWrapper(String wrapper, String wrapperVersion) {
        LogD("setWrapper (" + wrapper + ", " + wrapperVersion + ")");
    }

    /**
     * Only the method name is logged; the secret value itself never reaches the log.
     */
    public static void setSecret(Context context, String secret) {
        LogD("setSecret");
    }

    public static void setSessionContinueMillis(long interval) {
        LogD("setSessionContinueMillis (" + interval + ")");
    }

    public static void setEnableEventBuffer(boolean enable) {
        LogD("setEnableEventBuffer (" + enable + ")");
    }

    public static void setCheckDevice(boolean enable) {
        LogD("setCheckDevice (" + enable + ")");
    }

    public static void setOpenGLContext(GL10 gl) {
        LogD("setOpenGLContext");
    }

    public static void openActivityDurationTrack(boolean value) {
        LogD("openActivityDurationTrack (" + value + ")");
    }

    public static void onPageStart(String pageid) {
        LogD("onPageStart (" + pageid + ")");
    }

    public static void onPageEnd(String pageid) {
        LogD("onPageEnd (" + pageid + ")");
    }

    public static void setDebugMode(boolean mode) {
        LogD("setDebugMode (" + mode + ")");
    }

    public static void onPause(Context context) {
        LogD("onPause");
    }

    public static void onResume(Context context) {
        LogD("onResume");
    }

    public static void reportError(Context context, String error) {
        LogD("reportError (" + error + ")");
    }

    /**
     * e.getMessage() is dereferenced, so a null Throwable throws NullPointerException, while a
     * Throwable without a message logs as "reportError (null)".
     */
    public static void reportError(Context context, Throwable e) {
        LogD("reportError (" + e.getMessage() + ")");
    }

    /**
     * Only value and flag appear in the message; key_list is neither read nor checked, so a null
     * list causes no error.
     */
    public static void onEvent(Context context, List<String> key_list, int value, String flag) {
        LogD("onEvent (" + value + ", " + flag + ")");
    }

    public static void onEvent(Context context, String eventId) {
        LogD("onEvent (" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String description) {
        LogD("onEvent (" + eventId + ", " + description + ")");
    }

    /**
     * properties.size() is read, so a null map throws NullPointerException here, whereas
     * onEventValue below never touches its map.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        LogD("onEvent (" + eventId + ", map.size " + properties.size() + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> properties, int du) {
        LogD("onEventValue (" + eventId + ", map, " + du + ")");
    }

    public static void onKillProcess(Context context) {
        LogD("onKillProcess");
    }

    /**
     * Delegates with the provider "_adhoc"; the two-argument form logs only the id, so both forms
     * write the same line for the same id.
     */
    public static void onProfileSignIn(String uid) {
        onProfileSignIn("_adhoc", uid);
    }

    public static void onProfileSignIn(String provider, String puid) {
        LogD("onProfileSignIn (" + puid + ")");
    }

    public static void onProfileSignOff() {
        LogD("onProfileSignOff");
    }
}
