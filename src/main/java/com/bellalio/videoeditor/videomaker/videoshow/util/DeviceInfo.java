package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Facts about the device and the installed app: model, OS, CPU, screen, language, network.
 */
public class DeviceInfo {

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    // ─── Model and OS ───

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getOsName() {
        return "Android";
    }

    /** The Android release, e.g. "9". */
    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Model, maker and OS in one line, for event reports. */
    public static String getDeviceSummary() {
        return getPhoneModel() + "(" + getManufacturer() + ")_" + getOsVersionName() + "(" + getSdkInt() + ")";
    }

    /** The device summary together with the app version and the network type. */
    public static String getEnvironmentSummary(Context context) {
        return getDeviceSummary() + "_" + getVersionName(context) + "(" + getVersionCode(context) + ")_"
                + getNetworkType(context);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The IMEI when the app may read it, otherwise "". */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ─── App ───

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** The version code of another installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Counts the exported videos; the count names the next export file. */
    public static void increaseExportCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        sp.edit().putInt("export_count", sp.getInt("export_count", 0) + 1).apply();
    }

    public static int getExportCount(Context context) {
        return context.getSharedPreferences("device_info", Context.MODE_PRIVATE).getInt("export_count", 0);
    }

    // ─── Language ───

    /** Language and country of the app's configuration, e.g. "zh-CN"; the app may run in another language than the system. */
    public static String getLanguageCountry(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
        return toLanguageCountry(locale);
    }

    /** Language and country of the system, e.g. "en-US". */
    public static String getSystemLanguage() {
        return toLanguageCountry(Locale.getDefault());
    }

    /** The system language without the country, e.g. "en". */
    public static String getLanguageKey() {
        return Locale.getDefault().getLanguage();
    }

    /** The system country, e.g. "US". */
    public static String getCountryKey() {
        return Locale.getDefault().getCountry();
    }

    private static String toLanguageCountry(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    // ─── CPU ───

    /** The CPU's instruction set family as the system reports it, e.g. "arm64-v8a" or "x86". */
    public static String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /** The ARM architecture version (5, 6, 7, 8); 0 when the CPU is no ARM. */
    public static int getArmArch() {
        String arch = getCpuInfo("CPU architecture");
        if (arch != null) {
            StringBuilder digits = new StringBuilder();
            for (char c : arch.toCharArray()) {
                if (Character.isDigit(c)) {
                    digits.append(c);
                } else if (digits.length() > 0) {
                    break;
                }
            }
            if (digits.length() > 0) {
                return Integer.parseInt(digits.toString());
            }
        }
        return getCpuArch().toLowerCase(Locale.US).startsWith("arm") ? 7 : 0;
    }

    /** The processor name from /proc/cpuinfo. */
    public static String getCpuName() {
        String name = getCpuInfo("Hardware");
        if (name == null) {
            name = getCpuInfo("Processor");
        }
        if (name == null) {
            name = getCpuInfo("model name");
        }
        return name != null ? name : "";
    }

    /** The instruction set features from /proc/cpuinfo ("Features" or "flags"). */
    public static String getCpuCommand() {
        String features = getCpuInfo("Features");
        if (features == null) {
            features = getCpuInfo("flags");
        }
        return features != null ? features : "";
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest frequency of cpu0 in kHz, "" when not readable. */
    public static String getMaxCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }

    public static String getCurCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    }

    private static String getCpuInfo(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line != null ? line.trim() : "";
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ─── Screen ───

    public static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** The screen width in pixels; 0 until initScreenSize has run. */
    public static int getScreenWidth(Context context) {
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight;
    }

    /** True on tablets: the screen's smallest width is 600 dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ─── Storage, files, network ───

    /** The root of the storage the app saves to: the second storage when it is chosen, else the primary one. */
    public static String getStorageRoot(Context context) {
        if (VideoEditorApplication.isUsingSecondSd() && Build.VERSION.SDK_INT >= 19) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null && dirs.length > 1 && dirs[1] != null) {
                String path = dirs[1].getAbsolutePath();
                int android = path.indexOf("/Android/");
                return android > 0 ? path.substring(0, android) : path;
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        String name = path.toLowerCase(Locale.US);
        String[] extensions = {".mp4", ".3gp", ".m4v", ".mov", ".mkv", ".avi", ".flv", ".wmv", ".mpg", ".mpeg", ".ts", ".webm"};
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** False when the video has more pixels than the largest size the player takes (FxConfig.altWidth x altHeight). */
    public static boolean isVideoSizeSupported(String path) {
        int[] size = Tools.getVideoRealWidthHeight(path);
        return size[0] * size[1] <= (FxConfig.altWidth + 8) * (FxConfig.altHeight + 8);
    }

    /** "wifi", "mobile" (or the mobile subtype), or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        return subtype != null && subtype.length() > 0 ? subtype : "mobile";
    }
}
