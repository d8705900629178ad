package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.util.Locale;

/**
 * The device's locale.
 */
public class DeviceUtil {

    /**
     * Country code, e.g. "US"; empty when the locale has none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Language code, e.g. "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
