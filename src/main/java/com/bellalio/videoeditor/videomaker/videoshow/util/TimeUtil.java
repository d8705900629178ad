package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock, date and interval helpers.
 */
public class TimeUtil {

    private static final TimeUtil instance = new TimeUtil();

    private static long timerStart = 0;

    private long lastClickTime = 0;
    private View lastClickView;

    public static TimeUtil getInstance() {
        return instance;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** The time as "yyyyMMddHHmmss", with the milliseconds appended when asked. */
    public static String formatTime(long time, boolean withMillis) {
        String pattern = withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** Today in the given pattern, e.g. "yyyy-MM-dd". */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The date of the time as "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** Whole days from the first date to the second, both in the pattern; 0 when one can't be read. */
    public static int getDaysBetween(String from, String to, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return (int) (diff / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Starts the interval that getElapsedMillis measures. */
    public static void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public static long getElapsedMillis() {
        return System.currentTimeMillis() - timerStart;
    }

    /** True when the same view was clicked again within the interval (ms); the click is remembered either way. */
    public boolean isQuickClick(View view, long interval) {
        long now = System.currentTimeMillis();
        boolean quick = view == lastClickView && now - lastClickTime < interval;
        lastClickView = view;
        lastClickTime = now;
        return quick;
    }
}
