package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event statistics: a session for the device, and events with their properties, handed on to
 * MobclickAgent.
 */
public class StatisticsUtil {

    private static String deviceId;
    private static JSONObject superProperties;
    private static boolean started = false;

    /** Starts the session of the device; the properties go with every event. */
    public static void start(String id, JSONObject properties) {
        deviceId = id;
        superProperties = properties;
        started = true;
        MobclickAgent.onProfileSignIn(id);
    }

    public static void stop() {
        started = false;
        MobclickAgent.onProfileSignOff();
    }

    /** Starts the session again when it was stopped. */
    public static void resume() {
        if (!started && deviceId != null) {
            started = true;
            MobclickAgent.onProfileSignIn(deviceId);
        }
    }

    public static void trackEvent(String event, JSONObject properties) {
        JSONObject all = new JSONObject();
        try {
            copy(superProperties, all);
            copy(properties, all);
        } catch (JSONException e) {
            // keeps what was copied
        }
        MobclickAgent.onEvent(VideoEditorApplication.applicationContext, event, all.toString());
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        java.util.Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
