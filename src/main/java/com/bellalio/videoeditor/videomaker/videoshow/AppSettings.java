/*
 * Stores the app's flags, counters, versions and cached strings in one private preferences file
 * through static accessors that each name a fixed key and default. A getter and its setter agree
 * only because they spell the same key string. Setters write with apply(), so the new value is
 * readable from the shared in-memory preferences at once while the disk write happens later.
 * Several keys are only read, or only written, in this class. Install time comes from the package
 * manager, material counts from a second preferences file, and store pages open through
 * VideoEditorApplication.
 */
package com.bellalio.videoeditor.videomaker.videoshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * App-wide flags and values kept in the preferences: purchase and unlock state, material versions,
 * ad and badge state. A value is read back under the key it was written with; nothing here marks
 * a purchase, so the purchase getters answer unpaid.
 */
public class AppSettings {

    /**
     * Name of the preferences file behind every accessor except getMaterialCounts. Changing it
     * makes all earlier stored values unreachable, so every getter falls back to its default.
     */
    private static final String PREFS_NAME = "app_settings";

    /**
     * Looked up again on each call rather than kept in a field. Android returns the same instance
     * for the same file name within a process, so a value set by one accessor is seen at once by
     * the matching getter. A null context throws NullPointerException here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True when pro has been bought. */
    public static boolean isProPurchased(Context context) {
        return prefs(context).getBoolean("pro_purchased", false);
    }

    /** True when the removal of ads has been bought. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }

    /**
     * No method in this class stores "pro_unlocked", so through this class alone it reads false.
     */
    public static boolean isProUnlocked(Context context) {
        return prefs(context).getBoolean("pro_unlocked", false);
    }

    /** Pro materials unlocked by sharing the app. */
    public static boolean isShareUnlocked(Context context) {
        return prefs(context).getBoolean("share_unlocked", false);
    }

    public static void setShareUnlocked(Context context, boolean value) {
        // Like every setter here, apply() queues the disk write without waiting and returns no
        // success result. A read right after it already returns the new value from memory.
        prefs(context).edit().putBoolean("share_unlocked", value).apply();
    }

    /** Pro materials unlocked by an incentive-ad install. */
    public static boolean isMaterialUnlocked(Context context) {
        return prefs(context).getBoolean("material_unlocked", false);
    }

    public static void setMaterialUnlocked(Context context, boolean value) {
        // Writes the same key that isMaterialUnlocked reads, so passing false locks the materials
        // again.
        prefs(context).edit().putBoolean("material_unlocked", value).apply();
    }

    public static boolean isExport1080pUnlocked(Context context) {
        // An absent key reads false, so 1080p export counts as locked until
        // setExport1080pUnlocked(context, true) is called.
        return prefs(context).getBoolean("export_1080p_unlocked", false);
    }

    public static void setExport1080pUnlocked(Context context, boolean value) {
        prefs(context).edit().putBoolean("export_1080p_unlocked", value).apply();
    }

    public static void setRewardGranted(Context context, boolean value) {
        // Write-only here: no getter in this class reads "reward_granted".
        prefs(context).edit().putBoolean("reward_granted", value).apply();
    }

    public static boolean isThemeUnlocked(Context context) {
        return prefs(context).getBoolean("theme_unlocked", false);
    }

    public static void setThemeUnlocked(Context context, boolean value) {
        prefs(context).edit().putBoolean("theme_unlocked", value).apply();
    }

    public static boolean isWatermarkRemoved(Context context) {
        // The only writer of this key in this class is setWatermarkRemoved further down, which can
        // only store true.
        return prefs(context).getBoolean("watermark_removed", false);
    }

    public static boolean hasIncentiveDownload(Context context) {
        // This and isIncentiveAdWatched read keys that no method here writes, so through this
        // class alone both return false.
        return prefs(context).getBoolean("incentive_download", false);
    }

    public static boolean isIncentiveAdWatched(Context context) {
        return prefs(context).getBoolean("incentive_ad_watched", false);
    }

    public static boolean isFastChargeEnabled(Context context) {
        return prefs(context).getBoolean("fast_charge_enabled", false);
    }

    public static void setFastChargeEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("fast_charge_enabled", value).apply();
    }

    public static boolean shouldOfferFastCharge(Context context) {
        // Read-only in this class; with the key unset it returns false.
        return prefs(context).getBoolean("offer_fast_charge", false);
    }

    public static int getFastChargeCount(Context context) {
        // Count and limit are separate int keys. With neither stored, the count reads 0 and the
        // limit reads 5, so a comparison such as count < limit gives 0 < 5.
        return prefs(context).getInt("fast_charge_count", 0);
    }

    public static void setFastChargeCount(Context context, int value) {
        prefs(context).edit().putInt("fast_charge_count", value).apply();
    }

    public static int getFastChargeLimit(Context context) {
        // 5 applies only while "fast_charge_limit" is unset; storing any value, 0 included,
        // replaces it.
        return prefs(context).getInt("fast_charge_limit", 5);
    }

    public static void setFastChargeLimit(Context context, int value) {
        prefs(context).edit().putInt("fast_charge_limit", value).apply();
    }

    public static void setFastChargeUnlocked(Context context, boolean value) {
        // Write-only here, like setFastChargeUnlockTime below; neither key has a getter in this
        // class.
        prefs(context).edit().putBoolean("fast_charge_unlocked", value).apply();
    }

    public static void setFastChargeUnlockTime(Context context, long value) {
        // Stored as a long in whatever unit the caller passes; nothing here reads it back.
        prefs(context).edit().putLong("fast_charge_unlock_time", value).apply();
    }

    public static int getThemeVersion(Context context) {
        // Each material version getter returns 0 while its key is unset, so 0 means no version has
        // been stored. The theme, music, fx, text style, sticker and audio pairs all follow this
        // same read and write shape.
        return prefs(context).getInt("theme_version", 0);
    }

    public static void setThemeVersion(Context context, int value) {
        prefs(context).edit().putInt("theme_version", value).apply();
    }

    public static int getMusicVersion(Context context) {
        return prefs(context).getInt("music_version", 0);
    }

    public static void setMusicVersion(Context context, int value) {
        prefs(context).edit().putInt("music_version", value).apply();
    }

    public static int getFxVersion(Context context) {
        return prefs(context).getInt("fx_version", 0);
    }

    public static void setFxVersion(Context context, int value) {
        prefs(context).edit().putInt("fx_version", value).apply();
    }

    public static int getTextStyleVersion(Context context) {
        return prefs(context).getInt("text_style_version", 0);
    }

    public static void setTextStyleVersion(Context context, int value) {
        prefs(context).edit().putInt("text_style_version", value).apply();
    }

    public static int getStickerVersion(Context context) {
        return prefs(context).getInt("sticker_version", 0);
    }

    public static void setStickerVersion(Context context, int value) {
        prefs(context).edit().putInt("sticker_version", value).apply();
    }

    public static int getAudioVersion(Context context) {
        return prefs(context).getInt("audio_version", 0);
    }

    public static void setAudioVersion(Context context, int value) {
        prefs(context).edit().putInt("audio_version", value).apply();
    }

    public static String getMusicCategoryCache(Context context) {
        // Defaults to an empty string rather than null. Its version lives under a separate key and
        // is written by a separate call, so the cache and its version change together only if the
        // caller saves both.
        return prefs(context).getString("music_category_cache", "");
    }

    public static void setMusicCategoryCache(Context context, String value) {
        prefs(context).edit().putString("music_category_cache", value).apply();
    }

    public static int getMusicCategoryCacheVersion(Context context) {
        return prefs(context).getInt("music_category_cache_version", 0);
    }

    public static void setMusicCategoryCacheVersion(Context context, int value) {
        prefs(context).edit().putInt("music_category_cache_version", value).apply();
    }

    public static String getMusicTagCache(Context context) {
        return prefs(context).getString("music_tag_cache", "");
    }

    public static void saveMusicTagCache(Context context, String value) {
        // Named save rather than set, but it writes "music_tag_cache" with apply() exactly like
        // the setters.
        prefs(context).edit().putString("music_tag_cache", value).apply();
    }

    public static int getMusicTagVersion(Context context) {
        return prefs(context).getInt("music_tag_version", 0);
    }

    public static void saveMusicTagVersion(Context context, int value) {
        prefs(context).edit().putInt("music_tag_version", value).apply();
    }

    public static boolean isBadgeShown(Context context) {
        return prefs(context).getBoolean("badge_shown", false);
    }

    public static void setBadgeShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("badge_shown", value).apply();
    }

    public static long getLastBadgeRequestTime(Context context) {
        // Reads 0 while unset; setLastBadgeRequestTime below stores it as a long.
        return prefs(context).getLong("last_badge_request_time", 0);
    }

    public static void setLastBadgeRequestTime(Context context, long value) {
        prefs(context).edit().putLong("last_badge_request_time", value).apply();
    }

    public static void setBadgeRequestSucceeded(Context context, boolean value) {
        // Write-only in this class: no getter reads "badge_request_succeeded".
        prefs(context).edit().putBoolean("badge_request_succeeded", value).apply();
    }

    public static boolean isFirstBadgeRequest(Context context) {
        // Unlike most flags here this defaults to true, so it reads true until
        // setFirstBadgeRequest(context, false) stores false.
        return prefs(context).getBoolean("first_badge_request", true);
    }

    public static void setFirstBadgeRequest(Context context, boolean value) {
        prefs(context).edit().putBoolean("first_badge_request", value).apply();
    }

    public static long getFirstRequestInterval(Context context) {
        // Both request intervals are longs that default to 0 and have matching setters. Their unit
        // is whatever the caller stores.
        return prefs(context).getLong("first_request_interval", 0);
    }

    public static void setFirstRequestInterval(Context context, long value) {
        prefs(context).edit().putLong("first_request_interval", value).apply();
    }

    public static long getRepeatRequestInterval(Context context) {
        return prefs(context).getLong("repeat_request_interval", 0);
    }

    public static void setRepeatRequestInterval(Context context, long value) {
        prefs(context).edit().putLong("repeat_request_interval", value).apply();
    }

    public static long getBadgeTime(Context context) {
        // Read-only here, as are isBadgeEnabled and isUnlockEnabled: no setter in this class
        // writes their keys.
        return prefs(context).getLong("badge_time", 0);
    }

    public static boolean isBadgeEnabled(Context context) {
        return prefs(context).getBoolean("badge_enabled", false);
    }

    public static int getUnlockDays(Context context) {
        // Unlock days, last unlock time and unlock interval days are independent keys, each 0
        // until set. Nothing here derives one from another.
        return prefs(context).getInt("unlock_days", 0);
    }

    public static void setUnlockDays(Context context, int value) {
        prefs(context).edit().putInt("unlock_days", value).apply();
    }

    public static long getUnlockLastTime(Context context) {
        return prefs(context).getLong("unlock_last_time", 0);
    }

    public static void setUnlockLastTime(Context context, long value) {
        prefs(context).edit().putLong("unlock_last_time", value).apply();
    }

    public static int getUnlockIntervalDays(Context context) {
        return prefs(context).getInt("unlock_interval_days", 0);
    }

    public static void setUnlockIntervalDays(Context context, int value) {
        prefs(context).edit().putInt("unlock_interval_days", value).apply();
    }

    public static boolean isUnlockEnabled(Context context) {
        return prefs(context).getBoolean("unlock_enabled", false);
    }

    public static boolean isLockerVideoEnabled(Context context) {
        // Read-only in this class; it returns false while the key is unset.
        return prefs(context).getBoolean("locker_video_enabled", false);
    }

    /** The last reply of the locker video (power ad) request. */
    public static String getLockerVideoInfo(Context context) {
        // Returns an empty string until setLockerVideoInfo has stored a reply.
        return prefs(context).getString("locker_video_info", "");
    }

    public static void setLockerVideoInfo(Context context, String value) {
        prefs(context).edit().putString("locker_video_info", value).apply();
    }

    public static boolean isAppWallEnabled(Context context) {
        // Read-only here, unlike the app-wall read flag and channel below, which have setters.
        return prefs(context).getBoolean("app_wall_enabled", false);
    }

    public static boolean isAppWallRead(Context context) {
        return prefs(context).getBoolean("app_wall_read", false);
    }

    public static void setAppWallRead(Context context, boolean value) {
        prefs(context).edit().putBoolean("app_wall_read", value).apply();
    }

    public static String getAppWallChannel(Context context) {
        return prefs(context).getString("app_wall_channel", "");
    }

    public static void setAppWallChannel(Context context, String value) {
        prefs(context).edit().putString("app_wall_channel", value).apply();
    }

    public static boolean isChargingAdShown(Context context) {
        // Read-only in this class; the power setting flag below has both a getter and a setter.
        return prefs(context).getBoolean("charging_ad_shown", false);
    }

    public static boolean isPowerSettingViewed(Context context) {
        return prefs(context).getBoolean("power_setting_viewed", false);
    }

    public static void setPowerSettingViewed(Context context, boolean value) {
        prefs(context).edit().putBoolean("power_setting_viewed", value).apply();
    }

    public static void setPowerSwitchTouched(Context context, boolean value) {
        // Write-only here: no getter reads "power_switch_touched".
        prefs(context).edit().putBoolean("power_switch_touched", value).apply();
    }

    /** The last reply of the shuffle ad request. */
    public static String getShuffleAdConfig(Context context) {
        // Returns an empty string until saveShuffleAdConfig stores a reply under the same key.
        return prefs(context).getString("shuffle_ad_config", "");
    }

    public static void saveShuffleAdConfig(Context context, String value) {
        prefs(context).edit().putString("shuffle_ad_config", value).apply();
    }

    public static void setAppFeaturedStatus(Context context, String value) {
        // Write-only here, as is setExitAdPending below.
        prefs(context).edit().putString("app_featured_status", value).apply();
    }

    public static void setExitAdPending(Context context, boolean value) {
        prefs(context).edit().putBoolean("exit_ad_pending", value).apply();
    }

    public static boolean isExitAdDisabled(Context context) {
        // This getter and the isAdMenuDisabled, isAdNameHidden and isFeaturedAppsHidden getters
        // below read keys that no method here writes, so through this class they return false.
        return prefs(context).getBoolean("exit_ad_disabled", false);
    }

    public static boolean isAdGiftClicked(Context context) {
        return prefs(context).getBoolean("ad_gift_clicked", false);
    }

    public static void setAdGiftClicked(Context context, boolean value) {
        prefs(context).edit().putBoolean("ad_gift_clicked", value).apply();
    }

    public static boolean isAdMenuDisabled(Context context) {
        return prefs(context).getBoolean("ad_menu_disabled", false);
    }

    public static boolean isAdNameHidden(Context context) {
        return prefs(context).getBoolean("ad_name_hidden", false);
    }

    public static boolean isFeaturedAppsHidden(Context context) {
        return prefs(context).getBoolean("featured_apps_hidden", false);
    }

    public static boolean isFacebookAdBlocked(Context context) {
        return prefs(context).getBoolean("facebook_ad_blocked", false);
    }

    public static void setFacebookAdBlocked(Context context, boolean value) {
        prefs(context).edit().putBoolean("facebook_ad_blocked", value).apply();
    }

    /** The package of the incentive ad the user clicked last. */
    public static String getAdPackageName(Context context) {
        // Stored together with "ad_type" by saveInstallInfo and overwritten by clearPendingReward.
        return prefs(context).getString("ad_package_name", "");
    }

    public static String getAdType(Context context) {
        return prefs(context).getString("ad_type", "");
    }

    public static String getInstallName(Context context) {
        // Read-only in this class; returns an empty string while unset.
        return prefs(context).getString("install_name", "");
    }

    public static boolean isReleaseServer(Context context) {
        // Defaults to true, so an unset flag reads as the release server until
        // setReleaseServer(context, false) is called.
        return prefs(context).getBoolean("release_server", true);
    }

    public static void setReleaseServer(Context context, boolean value) {
        prefs(context).edit().putBoolean("release_server", value).apply();
    }

    public static String getServerUrl(Context context) {
        // Read-only in this class, with an empty string as its default.
        return prefs(context).getString("server_url", "");
    }

    public static boolean needCreateShortcut(Context context) {
        // Defaults to true, so it reads true until setNeedCreateShortcut stores false.
        return prefs(context).getBoolean("need_create_shortcut", true);
    }

    public static void setNeedCreateShortcut(Context context, boolean value) {
        prefs(context).edit().putBoolean("need_create_shortcut", value).apply();
    }

    public static String getSoMd5(Context context) {
        return prefs(context).getString("so_md5", "");
    }

    public static void setSoMd5(Context context, String value) {
        prefs(context).edit().putString("so_md5", value).apply();
    }

    public static void setShowFuncGuide(Context context, boolean value) {
        // Write-only here: no getter reads "show_func_guide".
        prefs(context).edit().putBoolean("show_func_guide", value).apply();
    }

    public static boolean isSettingMarked(Context context) {
        return prefs(context).getBoolean("setting_marked", false);
    }

    public static void setSettingMarked(Context context, boolean value) {
        prefs(context).edit().putBoolean("setting_marked", value).apply();
    }

    public static boolean isVipTipShown(Context context) {
        return prefs(context).getBoolean("vip_tip_shown", false);
    }

    public static void setVipTipShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("vip_tip_shown", value).apply();
    }

    public static int getColorProgress(Context context) {
        return prefs(context).getInt("color_progress", 0);
    }

    public static void setColorProgress(Context context, int value) {
        prefs(context).edit().putInt("color_progress", value).apply();
    }

    public static boolean isVideosScanned(Context context) {
        return prefs(context).getBoolean("videos_scanned", false);
    }

    public static void setVideosScanned(Context context, boolean value) {
        prefs(context).edit().putBoolean("videos_scanned", value).apply();
    }

    public static boolean isFirstStart(Context context) {
        // Defaults to true, and this class has no setter for "first_start", so through this class
        // it reads true.
        return prefs(context).getBoolean("first_start", true);
    }

    public static void setWatermarkRemoved(Context context) {
        // Takes no value and stores true each time it is called. No method here sets the key back
        // to false.
        prefs(context).edit().putBoolean("watermark_removed", true).apply();
    }

    /** Remembers the package and network of the incentive ad that was clicked. */
    public static void saveInstallInfo(Context context, String packageName, String adType) {
        // Both puts share one editor and one apply(), so the package and the ad type are stored as
        // a single change.
        prefs(context).edit().putString("ad_package_name", packageName).putString("ad_type", adType).apply();
    }

    /** Forgets the clicked incentive ad once its reward is handled. */
    public static void clearPendingReward(Context context) {
        // Stores empty strings rather than removing the keys, so getAdPackageName and getAdType
        // then return the same value they return when nothing was ever saved.
        saveInstallInfo(context, "", "");
    }

    /** When the app was first installed, in ms; 0 if unknown. */
    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime counts milliseconds since the epoch and keeps the time of the first
            // install across app updates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is looked up here; the 0 handles the checked exception
            // that the API declares.
            return 0;
        }
    }

    /**
     * The material counts the store shows per category: 0 theme, 1 music, 2 fx, 3 text effect,
     * 4 audio, 5 font. They are kept with the sticker count in "material_update_info".
     */
    public static String[] getMaterialCounts(Context context) {
        // Reads a second preferences file, separate from PREFS_NAME; its "stickerCount" key is not
        // read here.
        SharedPreferences sp = context.getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
        // The array order fixes the result's indexes: counts[i] holds the value stored under
        // keys[i].
        String[] keys = {"themeCount", "musicCount", "fxCount", "textEffectCount", "audioCount", "fontCount"};
        String[] counts = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // An unset key reads as 100. For example, with only "musicCount" stored as 12, the
            // result is {"100", "12", "100", "100", "100", "100"}. A key stored as a type other
            // than int makes getInt throw ClassCastException.
            counts[i] = String.valueOf(sp.getInt(keys[i], 100));
        }
        return counts;
    }

    /** Opens the store page of the package. */
    public static void openStorePage(Context context, String packageName) {
        VideoEditorApplication.openMarketUrl(context, "market://details?id=" + packageName);
    }
}
