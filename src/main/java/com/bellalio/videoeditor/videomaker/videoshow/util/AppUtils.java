package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Values of the app put into server requests.
 */
public class AppUtils {

    /**
     * The version name encoded for a URL query, e.g. "5.2.1 beta" gives "5.2.1+beta"; null gives "".
     */
    public static String formatVersionName(String versionName) {
        if (versionName == null) {
            return "";
        }
        try {
            return URLEncoder.encode(versionName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return versionName;
        }
    }
}
