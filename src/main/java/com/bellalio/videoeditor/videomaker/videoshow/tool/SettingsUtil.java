/*
 * Reads and writes the app's settings as key-value pairs in one private preferences file, through
 * a shared helper that every accessor calls. Each getter returns its default only when its key has
 * never been written, and each setter writes the same key string, so a getter and its setter must
 * keep that string identical. Setters save with apply, except setVideoRateControlId, which uses
 * commit and reports success. Some keys have a version code, camera index or storage path
 * appended, so each of those values gets its own entry. getCreateTableSql is separate from the
 * preferences: it maps a table name to its create statement.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and the app's remembered choices, kept in the preferences: export and
 * storage options, login rewards, tips already shown. A value is read back under the key it was
 * written with. Also gives the create statements of the material history and category tables.
 */
public class SettingsUtil {

    /**
     * Every accessor goes through this one file name. Changing it would make all stored values
     * read back as their defaults, because the old file would no longer be opened.
     */
    private static final String PREFS_NAME = "user_settings";

    /**
     * Fetched again on each call. Android keeps one SharedPreferences instance per file name in a
     * process, so this returns the same object every time rather than re-reading the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default comes from the caller, so two callers can see different values until
     * export_quality is first written.
     */
    public static int getExportQuality(Context context, int defaultValue) {
        return prefs(context).getInt("export_quality", defaultValue);
    }

    public static void setExportQuality(Context context, int value) {
        // apply() updates the in-memory map at once and writes the file in the background. A get
        // made right after sees the new value even before it reaches disk.
        prefs(context).edit().putInt("export_quality", value).apply();
    }

    public static int getExportMode(Context context, int defaultValue) {
        return prefs(context).getInt("export_mode", defaultValue);
    }

    public static void setExportMode(Context context, int value) {
        prefs(context).edit().putInt("export_mode", value).apply();
    }

    public static int getExportBackgroundMode(Context context, int defaultValue) {
        return prefs(context).getInt("export_background_mode", defaultValue);
    }

    public static void setExportBackgroundMode(Context context, int value) {
        prefs(context).edit().putInt("export_background_mode", value).apply();
    }

    public static int getVideoBackground(Context context, int defaultValue) {
        return prefs(context).getInt("video_background", defaultValue);
    }

    public static void setVideoBackground(Context context, int value) {
        prefs(context).edit().putInt("video_background", value).apply();
    }

    public static int getSavePathIndex(Context context, int defaultValue) {
        return prefs(context).getInt("save_path_index", defaultValue);
    }

    public static void setSavePathIndex(Context context, int value) {
        prefs(context).edit().putInt("save_path_index", value).apply();
    }

    /**
     * Unlike the export getters above, this default is fixed at 0 here rather than passed in by
     * the caller.
     */
    public static int getSquareMode(Context context) {
        return prefs(context).getInt("square_mode", 0);
    }

    public static void setSquareMode(Context context, int value) {
        prefs(context).edit().putInt("square_mode", value).apply();
    }

    public static int getWatermarkMode(Context context) {
        return prefs(context).getInt("watermark_mode", 0);
    }

    public static void setWatermarkMode(Context context, int value) {
        prefs(context).edit().putInt("watermark_mode", value).apply();
    }

    /**
     * The default is true, so a fresh install reads as enabled until setPushEnabled(context,
     * false) is called.
     */
    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("push_enabled", true);
    }

    public static void setPushEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("push_enabled", value).apply();
    }

    public static boolean isHardwareAccelEnabled(Context context) {
        // Also defaults to true. Only an explicit false write turns this off.
        return prefs(context).getBoolean("hardware_accel_enabled", true);
    }

    public static void setHardwareAccelEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("hardware_accel_enabled", value).apply();
    }

    public static int getFileScanMode(Context context) {
        // This int key defaults to 1, not 0 like most of the other fixed-default ints in this
        // class.
        return prefs(context).getInt("file_scan_mode", 1);
    }

    public static void setFileScanMode(Context context, int value) {
        prefs(context).edit().putInt("file_scan_mode", value).apply();
    }

    public static int getTrimOption(Context context) {
        return prefs(context).getInt("trim_option", 0);
    }

    public static void setTrimOption(Context context, int value) {
        prefs(context).edit().putInt("trim_option", value).apply();
    }

    public static int getFolderSortType(Context context) {
        return prefs(context).getInt("folder_sort_type", 0);
    }

    public static int getVideoRateControlId(Context context, int defaultValue) {
        return prefs(context).getInt("video_rate_control_id", defaultValue);
    }

    /** Returns whether the value was written. */
    public static boolean setVideoRateControlId(Context context, int value) {
        // commit() writes the file synchronously on the calling thread and returns false if the
        // write failed. Callers therefore block for the disk write and can check the result.
        return prefs(context).edit().putInt("video_rate_control_id", value).commit();
    }

    public static void setHwEncodeError(Context context, boolean value) {
        prefs(context).edit().putBoolean("hw_encode_error", value).apply();
    }

    public static void setHwEncodeType(Context context, int value) {
        prefs(context).edit().putInt("hw_encode_type", value).apply();
    }

    public static int getHwEncodeErrorCount(Context context) {
        // Reads 0 until a count is stored. setHwEncodeErrorCount overwrites the value, so raising
        // the count means reading it here, adding one, and writing it back.
        return prefs(context).getInt("hw_encode_error_count", 0);
    }

    public static void setHwEncodeErrorCount(Context context, int value) {
        prefs(context).edit().putInt("hw_encode_error_count", value).apply();
    }

    public static boolean isHwEncodeSucceeded(Context context) {
        // Defaults to false, so a fresh install reads as not yet succeeded.
        return prefs(context).getBoolean("hw_encode_succeeded", false);
    }

    public static void setHwEncodeSucceeded(Context context, boolean value) {
        prefs(context).edit().putBoolean("hw_encode_succeeded", value).apply();
    }

    public static int getLoginRewardsCounter(Context context, int defaultValue) {
        // The counter and its date, login_rewards_date, are separate keys written by separate
        // apply calls. Code that changes both must call both setters.
        return prefs(context).getInt("login_rewards_counter", defaultValue);
    }

    public static void setLoginRewardsCounter(Context context, int value) {
        prefs(context).edit().putInt("login_rewards_counter", value).apply();
    }

    public static String getLoginRewardsDate(Context context, String defaultValue) {
        // The date is kept as a String and returned exactly as it was written. Its format is
        // whatever the caller stored.
        return prefs(context).getString("login_rewards_date", defaultValue);
    }

    public static void setLoginRewardsDate(Context context, String value) {
        prefs(context).edit().putString("login_rewards_date", value).apply();
    }

    public static boolean isLoginRewardsClosed(Context context, boolean defaultValue) {
        return prefs(context).getBoolean("login_rewards_closed", defaultValue);
    }

    public static void setLoginRewardsClosed(Context context, boolean value) {
        prefs(context).edit().putBoolean("login_rewards_closed", value).apply();
    }

    public static boolean isLoginRewardsPushClosed(Context context, boolean defaultValue) {
        return prefs(context).getBoolean("login_rewards_push_closed", defaultValue);
    }

    public static void setLoginRewardsPushClosed(Context context, boolean value) {
        prefs(context).edit().putBoolean("login_rewards_push_closed", value).apply();
    }

    public static String getFirstLaunchDate(Context context, String defaultValue) {
        // This key is stored and returned as given. When it is absent, the caller's default comes
        // back unchanged.
        return prefs(context).getString("first_launch_date", defaultValue);
    }

    public static void setFirstLaunchDate(Context context, String value) {
        prefs(context).edit().putString("first_launch_date", value).apply();
    }

    public static int getBusinessTimeTaskMode(Context context) {
        return prefs(context).getInt("business_time_task_mode", 0);
    }

    /** The day the business time task last ran. */
    public static String getStringValue(Context context, String defaultValue) {
        // Despite its generic name, this reads the business_time_task_date key. setStringValue
        // below writes that same key.
        return prefs(context).getString("business_time_task_date", defaultValue);
    }

    public static void setStringValue(Context context, String value) {
        prefs(context).edit().putString("business_time_task_date", value).apply();
    }

    /** The stored video decode format (OpenGLEnvVariables.videoDecFmt). */
    public static int getInt(Context context, int defaultValue) {
        // Despite its generic name, this reads only the video_dec_fmt key.
        return prefs(context).getInt("video_dec_fmt", defaultValue);
    }

    public static String getMainLaunchedFlag(Context context) {
        // The flag is a String, not a boolean, and reads as the text "false" when unset. Callers
        // compare it by text, and setAppRunning writes the same main_launched key.
        return prefs(context).getString("main_launched", "false");
    }

    public static void setAppRunning(Context context, String value) {
        prefs(context).edit().putString("main_launched", value).apply();
    }

    public static boolean isEditingSkillDone(Context context) {
        // The flags from here down all default to false, so each reads as not done or not yet
        // happened until its setter stores true.
        return prefs(context).getBoolean("editing_skill_done", false);
    }

    public static void setEditingSkillDone(Context context, boolean value) {
        prefs(context).edit().putBoolean("editing_skill_done", value).apply();
    }

    public static boolean isSharedToFriends(Context context) {
        return prefs(context).getBoolean("shared_to_friends", false);
    }

    public static void setSharedToFriends(Context context, boolean value) {
        prefs(context).edit().putBoolean("shared_to_friends", value).apply();
    }

    public static boolean isFollowedOnFacebook(Context context) {
        return prefs(context).getBoolean("followed_on_facebook", false);
    }

    public static void setFollowedOnFacebook(Context context, boolean value) {
        prefs(context).edit().putBoolean("followed_on_facebook", value).apply();
    }

    public static boolean isProActivated(Context context) {
        return prefs(context).getBoolean("pro_activated", false);
    }

    public static void setProActivated(Context context, boolean value) {
        prefs(context).edit().putBoolean("pro_activated", value).apply();
    }

    public static boolean isAdWatched(Context context) {
        return prefs(context).getBoolean("ad_watched", false);
    }

    public static void setAdWatched(Context context, boolean value) {
        prefs(context).edit().putBoolean("ad_watched", value).apply();
    }

    public static boolean isFacebookLoggedIn(Context context) {
        return prefs(context).getBoolean("facebook_logged_in", false);
    }

    public static void setFacebookLoggedIn(Context context, boolean value) {
        prefs(context).edit().putBoolean("facebook_logged_in", value).apply();
    }

    public static void setExportRemindState(Context context, int value) {
        prefs(context).edit().putInt("export_remind_state", value).apply();
    }

    public static int getAdType(Context context) {
        return prefs(context).getInt("ad_type", 0);
    }

    public static String getDownloadedMaterials(Context context) {
        return prefs(context).getString("downloaded_materials", "");
    }

    public static boolean isShowCaptureTip(Context context) {
        // The tip flags here all default to true, so each tip counts as due until its key is
        // written false.
        return prefs(context).getBoolean("show_capture_tip", true);
    }

    public static boolean isShowFxAutoTip(Context context) {
        return prefs(context).getBoolean("show_fx_auto_tip", true);
    }

    public static boolean isShowSelectClipTip(Context context) {
        return prefs(context).getBoolean("show_select_clip_tip", true);
    }

    public static boolean isShowTitleGuide(Context context) {
        return prefs(context).getBoolean("show_title_guide", true);
    }

    public static boolean isMuteTipAllowed(Context context) {
        return prefs(context).getBoolean("mute_tip_allowed", true);
    }

    public static boolean isAllowed(Context context) {
        return prefs(context).getBoolean("drag_guide_allowed", true);
    }

    public static boolean shouldShowTip(Context context) {
        return prefs(context).getBoolean("text_tip_allowed", true);
    }

    public static boolean isNewBadgeShown(Context context) {
        // Defaults to true, unlike the marker flags below, which default to false.
        return prefs(context).getBoolean("new_badge_shown", true);
    }

    public static void setNewBadgeShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("new_badge_shown", value).apply();
    }

    public static boolean isThemeMarkerShown(Context context) {
        return prefs(context).getBoolean("theme_marker_shown", false);
    }

    public static boolean isTransMarkerShown(Context context) {
        return prefs(context).getBoolean("trans_marker_shown", false);
    }

    public static boolean isSubtitleMarkerShown(Context context) {
        return prefs(context).getBoolean("subtitle_marker_shown", false);
    }

    public static boolean isTextToolNew(Context context) {
        return prefs(context).getBoolean("text_tool_new", true);
    }

    public static void setTextToolNew(Context context, boolean value) {
        prefs(context).edit().putBoolean("text_tool_new", value).apply();
    }

    public static boolean isMusicEntryVisited(Context context) {
        return prefs(context).getBoolean("music_entry_visited", false);
    }

    public static void setMusicEntryVisited(Context context, boolean value) {
        prefs(context).edit().putBoolean("music_entry_visited", value).apply();
    }

    public static void setNewContestFlag(Context context, boolean value) {
        prefs(context).edit().putBoolean("new_contest", value).apply();
    }

    public static boolean needDraftConvert(Context context) {
        // Reads true on a fresh install until setNeedDraftConvert(context, false) is stored.
        return prefs(context).getBoolean("need_draft_convert", true);
    }

    public static void setNeedDraftConvert(Context context, boolean value) {
        prefs(context).edit().putBoolean("need_draft_convert", value).apply();
    }

    public static boolean isLibChecked(Context context) {
        return prefs(context).getBoolean("lib_checked", false);
    }

    public static void saveBackgroundColor(Context context, int value) {
        prefs(context).edit().putInt("background_color", value).apply();
    }

    /** True until the settings screen has been opened for the given new version. */
    public static boolean isNewVersionCode(Context context, int versionCode) {
        // The version code is part of the key. For example, versionCode 120 gives
        // "setting_unread_120", so each new version starts on a fresh key that reads true.
        return prefs(context).getBoolean("setting_unread_" + versionCode, true);
    }

    public static void setSettingUnread(Context context, int versionCode, boolean unread) {
        // To clear the flag, pass the same versionCode used when reading it. A different code
        // writes a different key.
        prefs(context).edit().putBoolean("setting_unread_" + versionCode, unread).apply();
    }

    /** The fast-charge dialog shows once per app version. */
    public static boolean shouldShowPowerDialog(Context context, int versionCode) {
        // Keyed per version the same way: versionCode 120 reads and writes
        // "show_power_dialog_120".
        return prefs(context).getBoolean("show_power_dialog_" + versionCode, true);
    }

    public static void setShowPowerDialog(Context context, int versionCode, boolean show) {
        prefs(context).edit().putBoolean("show_power_dialog_" + versionCode, show).apply();
    }

    /** The rating dialog shows until its state is set to -1. */
    public static boolean shouldShowRateDialog(Context context) {
        // Any stored state other than -1 gives true, including the unset default 0 and, for
        // example, 1.
        return prefs(context).getInt("rate_dialog_state", 0) != -1;
    }

    public static void setRateDialogState(Context context, int state) {
        prefs(context).edit().putInt("rate_dialog_state", state).apply();
    }

    /** Whether the preset materials are in place on the storage at sdcardPath. */
    public static void savePreloadState(Context context, boolean preloaded, String sdcardPath) {
        // The path is part of the key. For example, "/sdcard" gives "preload_state_/sdcard", so
        // each storage root keeps its own flag.
        prefs(context).edit().putBoolean("preload_state_" + sdcardPath, preloaded).apply();
    }

    /** Remembers the storage root that the app folders were created under. */
    public static void updateStoragePath(Context context, boolean secondStorage, String storageRoot) {
        // Both values go into one editor and are saved with a single apply, so they are written
        // together.
        prefs(context).edit().putBoolean("storage_second", secondStorage).putString("storage_root", storageRoot).apply();
    }

    /** The chosen video resolution of the camera with the given index; "" when none was chosen. */
    public static String getPrimaryResolution(Context context, int cameraIndex) {
        // One entry per camera index. For example, index 1 reads "video_dpi_1", so each camera
        // keeps its own choice.
        return prefs(context).getString("video_dpi_" + cameraIndex, "");
    }

    public static void setPrimaryResolution(Context context, String resolution, int cameraIndex) {
        // The resolution comes before the index here, the reverse of the getter's argument order.
        prefs(context).edit().putString("video_dpi_" + cameraIndex, resolution).apply();
    }

    /** The chosen photo resolution of the camera with the given index; "" when none was chosen. */
    public static String getSecondaryResolution(Context context, int cameraIndex) {
        // Keyed per camera as "photo_dpi_" plus the index, separate from the video entry for the
        // same camera.
        return prefs(context).getString("photo_dpi_" + cameraIndex, "");
    }

    public static void setSecondaryResolution(Context context, String resolution, int cameraIndex) {
        prefs(context).edit().putString("photo_dpi_" + cameraIndex, resolution).apply();
    }

    public static String getQqGroupId() {
        // Returns a constant without reading preferences, and so takes no Context. The same holds
        // for the two methods below.
        return "";
    }

    public static String getQqGroupKey() {
        return "";
    }

    public static String getWechatAccount() {
        return "";
    }

    /**
     * The create statement of a material table: the category tables keep the version of each
     * category the user has seen, the history tables the materials the user has used or seen.
     */
    public static String getCreateTableSql(String table) {
        // A switch on a String matches with equals, so names are case-sensitive, and a null table
        // throws NullPointerException.
        switch (table) {
            case "music_category":
            case "sound_category":
            case "fx_category":
                // The three category tables share one schema. The table name is inserted into the
                // SQL as given, and here it is always one of the three case labels above.
                return "CREATE TABLE IF NOT EXISTS " + table
                        + " (category_id INTEGER PRIMARY KEY not null, old_code INTEGER)";
            case "music_history":
                // This table has its own schema. Its autoincrement key gives each inserted row a
                // new music_id, so the same music can appear in several rows.
                return "CREATE TABLE IF NOT EXISTS music_history"
                        + " (music_id INTEGER primary key autoincrement, music_name VARCHAR(256),"
                        + " music_path VARCHAR(256), music_duration INTEGER, play_time BIGINT(30))";
            case "sounds_history":
            case "material_music_history":
            case "fx_history":
            case "material_theme_history":
            case "material_text_style_history":
                // The five history tables share one schema with material_id as primary key. A
                // plain insert of an id that is already present fails on the key constraint.
                return "CREATE TABLE IF NOT EXISTS " + table
                        + " (material_id INTEGER PRIMARY KEY not null, is_new INTEGER, read_time BIGINT(30))";
            default:
                // Any other name throws, for example "music_categories". Because of IF NOT EXISTS,
                // running a returned statement again leaves an existing table untouched.
                throw new IllegalArgumentException("no table " + table);
        }
    }
}
