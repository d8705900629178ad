package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stored flags of the home screen: whether the next interstitial is skipped, and the language
 * mode chosen in the settings (0 = the system language, 1 = English).
 */
public class AdStateHelper {
    private static final String PREFS_NAME = "ad_state";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies the language mode to the application's resources at start: mode 1 switches them
     * to English, mode 0 leaves the system language.
     */
    public static void init(Context context) {
        if (getLanguageMode(context) == 1) {
            Resources resources = context.getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static boolean shouldSkipNextAd(Context context) {
        return getPrefs(context).getBoolean("skip_next_ad", false);
    }

    public static void setSkipNextAd(Context context, boolean skip) {
        getPrefs(context).edit().putBoolean("skip_next_ad", skip).apply();
    }

    public static int getLanguageMode(Context context) {
        return getPrefs(context).getInt("language_mode", 0);
    }

    public static void setLanguageMode(Context context, int mode) {
        getPrefs(context).edit().putInt("language_mode", mode).apply();
    }
}
