// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for requests. The app's own facts and the device model are answered; what
 * identifies the device or the user (IMEI, MAC, Android id, advertising id, operator codes) is not read
 * and comes back empty.
 */
public class b_2 {
    /** Mobile country code: not read. */
    public static String a() {
        return "";
    }

    /** Mobile network code: not read. */
    public static String b() {
        return "";
    }

    /** Device model. */
    public static String c() {
        return Build.MODEL;
    }

    /** Device brand. */
    public static String d() {
        return Build.BRAND;
    }

    /** Browser user agent: not read. */
    public static String e() {
        return "";
    }

    /** Time zone id. */
    public static String f() {
        return TimeZone.getDefault().getID();
    }

    /** Advertising id: not read. */
    public static String i() {
        return "";
    }

    /** IMEI: not read. */
    public static String b(Context context) {
        return "";
    }

    /** Android id: not read. */
    public static String c(Context context) {
        return "";
    }

    /** Language of the device. */
    public static String e(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** Screen orientation (Configuration.ORIENTATION_*). */
    public static int f(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** MAC address: not read. */
    public static String g(Context context) {
        return "";
    }

    /** The app's version code. */
    public static int h(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The app's version name. */
    public static String i(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** Screen width in pixels. */
    public static int j(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int k(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The app's package name. */
    public static String l(Context context) {
        return context.getPackageName();
    }

    /** Network type: not read (0, unknown). */
    public static int n(Context context) {
        return 0;
    }

    /** Version of the Play Store app: not read. */
    public static String o(Context context) {
        return "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
