/*
 * Downloads one image on whatever thread runs it and reports the result to a DataCallback. Only
 * URLs starting with "http" are fetched, by a plain GET with ten-second connect and read timeouts.
 * A 200 response is decoded into a Bitmap and passed to onSuccess.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class PushImageLoader implements Runnable {
    final MyPushIntentService service;
    final String url;
    final ImageLoader.DataCallback callback;

    PushImageLoader(MyPushIntentService service, String url, ImageLoader.DataCallback callback) {
        this.service = service;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String error = null;
        HttpURLConnection conn = null;
        // A null or non-http URL, any other status code, or an exception all fall through to
        // onFailed below.
        if (url != null && url.startsWith("http")) {
            try {
                URL serverUrl = new URL(url);
                conn = (HttpURLConnection) serverUrl.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                        // Returning here still runs the finally block, which disconnects, and
                        // skips the onFailed call.
                        return;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        if (callback != null) {
            callback.onFailed(error);
        }
    }
}
