package com.bellalio.videoeditor.videomaker.videoshow.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names.
 */
public class TimeUtil {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * yyyyMMddHHmmss, with the milliseconds appended when withMillis is true.
     */
    public static String formatTime(long time, boolean withMillis) {
        String pattern = withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
