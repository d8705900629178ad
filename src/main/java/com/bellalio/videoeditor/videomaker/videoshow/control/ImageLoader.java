package com.bellalio.videoeditor.videomaker.videoshow.control;

import android.content.Context;

/**
 * Asks the config server for the app's update information. Also names the callback that the
 * server requests answer through.
 */
public class ImageLoader {

    /** Hears the answer of a request: the reply, or why it failed. */
    public interface DataCallback {
        void onSuccess(Object object);

        void onFailed(String error);
    }

    /**
     * Fetches the newest version's information on a background thread; the callback gets the
     * reply text: {"version_name", "version_code", "version_info", "app_down_url"}.
     */
    public static void requestUpdateInfo(Context context, final DataCallback callback) {
        ApiClient.requestAsync(ApiClient.UPDATE_INFO_PATH, "{}", callback);
    }
}
