/*
 * Requests run two ways: postRequest blocks the calling thread and turns an IOException into "",
 * while requestAsync and getAsync start one new thread per call and report through
 * ImageLoader.DataCallback on that worker thread, so a callback that touches views must move to
 * the main thread itself. Every request goes through open for its timeouts and read, which treats
 * any status but 200 as an IOException and disconnects once done.
 */
package com.bellalio.videoeditor.videomaker.videoshow.control;

import com.bellalio.videoeditor.videomaker.videoshow.bean.HomeAdvViewBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Requests to the config server (ConfigServer's zone URL plus an action path such as
 * "/musicClient/getMusicTypeList.htm?") and to other hosts. A request body is JSON; the reply is
 * the body text.
 */
public class ApiClient {

    static final String UPDATE_INFO_PATH = "/appClient/getUpdateInfo.htm?";
    private static final String ADV_LIST_PATH = "/advertClient/getAdvertList.htm?";
    private static final String REPORT_DEVICE_PATH = "/deviceClient/reportDevice.htm?";
    /**
     * Applied to both connecting and each read, so a request fails after 15 s without a connection
     * or 15 s without new data.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Posts the JSON to the server's action path; the reply text, or "" when the request failed. */
    public static String postRequest(String path, String json) {
        try {
            // Only IOException is caught; "" cannot be told apart from a reply whose body is
            // empty.
            return post(ConfigServer.getZoneUrl(false) + path, json);
        } catch (IOException e) {
            return "";
        }
    }

    /** The banners of the material store, items start..end: the callback gets a List of HomeAdvViewBean. */
    public static void requestAdvList(int start, int end, final ImageLoader.DataCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("startId", start);
            body.put("endId", end);
        } catch (JSONException e) {
            // the keys are plain strings
        }
        requestAsync(ADV_LIST_PATH, body.toString(), new ImageLoader.DataCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // The reply must be a JSON object holding an "advertlist" array; any other
                    // shape goes to onFailed. The catch also wraps callback.onSuccess, so an
                    // exception thrown inside it calls onFailed as well.
                    JSONObject reply = new JSONObject((String) object);
                    List<HomeAdvViewBean> list = new Gson().fromJson(reply.getJSONArray("advertlist").toString(),
                            new TypeToken<List<HomeAdvViewBean>>() { }.getType());
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    /** Sends the device description; the callback gets the reply text. */
    public static void reportDevice(String json, ImageLoader.DataCallback callback) {
        requestAsync(REPORT_DEVICE_PATH, json, callback);
    }

    /** Fetches Giphy's JSON at the url; the callback gets the reply text. */
    public static void loadGiphyData(String url, ImageLoader.DataCallback callback) {
        getAsync(url, callback);
    }

    /** Fetches the translation service's JSON at the url; the callback gets the reply text. */
    public static void loadTranslation(String url, ImageLoader.DataCallback callback) {
        getAsync(url, callback);
    }

    static void requestAsync(final String path, final String json, final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the new thread; only an IOException reaches onFailed, so any other
                    // exception is not passed to the callback.
                    callback.onSuccess(post(ConfigServer.getZoneUrl(false) + path, json));
                } catch (IOException e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private static void getAsync(final String url, final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    callback.onSuccess(read(conn));
                } catch (IOException e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = open(url);
        // Setting POST and doOutput must come before getOutputStream below, which opens the
        // connection.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        try {
            // The body is written as UTF-8, matching the charset named in Content-Type.
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Reading only after the stream is closed ensures the whole body has been sent before the
        // status is asked for.
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any status other than 200, including 201 or 204, is a failure; the error body is closed
        // unread.
        if (code != HttpURLConnection.HTTP_OK) {
            InputStream err = conn.getErrorStream();
            if (err != null) {
                err.close();
            }
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            // The whole body is buffered in memory in 8 KB chunks until read returns -1.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server's reply headers name.
            return buffer.toString("UTF-8");
        } finally {
            // Closing and disconnecting in finally runs on success and on a failed read alike.
            in.close();
            conn.disconnect();
        }
    }
}
