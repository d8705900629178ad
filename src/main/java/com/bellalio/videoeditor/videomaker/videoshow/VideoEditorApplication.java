package com.bellalio.videoeditor.videomaker.videoshow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.bean.AdAppInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.receiver.ScreenStatisReceiver;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.xvideo.videoeditor.database.MyFontEntity;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoItem;
import org.xvideo.videoeditor.draft.DraftDao;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the app-wide state that the screens share.
 */
public class VideoEditorApplication extends Application {

    private static final String TAG = "VideoEditorApplication";

    private static VideoEditorApplication instance;

    /** The application context, set in onCreate. */
    public static Context applicationContext;

    /** Contexts that screens publish under their name, e.g. "MainActivity". */
    public static Map<String, Context> activityContexts = new HashMap<>();

    /** The open activities, in the order they registered (see ActivityRegistry). */
    private static final List<Activity> activityList = new ArrayList<>();

    public Activity currentActivity;

    /** Set once initOnMainStart has run. */
    public static boolean isInited = false;

    // ─── Screen ───
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /** Width and height of the preview video, when a screen has measured one. */
    public static int[] previewVideoSize;

    // ─── App info and flavour ───
    /** Manifest meta-data UMENG_CHANNEL values that select the labs and lite flavours. */
    private static final String CHANNEL_LABS = "VIDEOSHOWLABS";
    private static final String CHANNEL_LITE = "VIDEOSHOWLITE";
    /** The UMENG_CHANNEL value read from the manifest; null before onCreate. */
    private static String channel;
    public static String versionName = "";
    public static int versionCode = 0;
    public static String appPackageName = "com.bellalio.videoeditor.videomaker.videoshow";
    /** Language and country of the device, e.g. "en-US" or "zh-CN". */
    public static String currentLangCountry = "";
    /** Language code of the device, e.g. "en". */
    public static String currentLangCode = "";
    public static String deviceInfo;
    public static boolean autoTestMode = false;

    // ─── Store URLs ───
    public static final String playStoreUrlPrefix = "https://play.google.com/store/";
    /** The store web page of this app. */
    public static String marketWebUrl = playStoreUrlPrefix + "apps/details?id=" + appPackageName;
    public static String interfaceUrl = "";
    public static boolean useCloudFront = false;

    // ─── Storage ───
    public static boolean hasTwoSdCards = false;
    public static boolean sdCardExist = false;
    private static boolean usingSecondSd = false;

    // ─── Ads and incentive state ───
    public static boolean adsDisabled = false;
    public static int adSwitch = 0;
    public static boolean isIncentiveAdClicked = false;
    public static boolean incentiveAdRewarded = false;
    public static boolean isWatermarkAdPending = false;
    public static boolean isExportWatermarkAdPending = false;
    public static boolean pendingAppInstall = false;
    public static boolean materialWindowOpen = false;
    public static boolean nativeAdShown = false;
    /** 0: pro materials can be unlocked by an incentive ad; 1 (default): they are bought with pro. */
    public static int materialProStatus = 1;
    /** Which featured-apps provider the home shows; the server sets it, 1 is the default. */
    public static int appFeaturedStatus = 1;
    /** The dialog type passed to the pro tip dialogs. */
    public static int proTipType = 1;
    public static String mobvistaUnitId = "";
    private String adLoadTime;
    private String adLoadResult;
    /** The app's own promoted apps for the home and share pages, filled by AdMySelfControl. */
    /** The notification of the export that runs now. */
    public static ExportNotifyController exportNotifyController;

    public static List<AdAppInfo> homeAppList = new ArrayList<>();
    public static List<AdAppInfo> shareAppList = new ArrayList<>();

    // ─── Editor, export and share state ───
    public static int exportState = 0;
    public static int shareState = 0;
    public static boolean isFirstShowDargFunction = false;
    public static boolean needCaptureFrame = false;
    public static boolean randomExportQuality = false;
    /** Parameters of a third-party call (edit/convert requests from another app), or null. */
    public Bundle thirdPartParams;
    /** The background colour choices, indexed by background code - 4 (see getClipTransforms). */
    private final List<ClipTransform> clipTransforms = new ArrayList<>();
    private DraftDao draftDao;
    private VideoDao videoDao;

    // ─── Fonts ───
    /** The fonts loaded so far, keyed by the MD5 of the font file's path, in the order they were added. */
    public static LinkedHashMap<String, MyFontEntity> fontEntityMap = new LinkedHashMap<>();

    // ─── Material downloads ───
    /** Download state of each material, keyed by its id as a decimal string. */
    private final Map<String, Integer> materialStateMap = new Hashtable<>();
    /** Ids of the materials being downloaded. */
    private final List<String> downloadingIds = new ArrayList<>();
    public DownloadListener2 downloadListener;
    /** The downloads started in this run, keyed like getDownloadingIds (materialID or materialGiphyId). */
    public Map<String, SiteInfoBean> taskList = new Hashtable<>();
    /** The downloads saved in the download table, loaded from it on demand (see ServiceUtils). */
    public Map<String, SiteInfoBean> siteInfoMap;
    private MaterialDownloader2 downloadManager;

    /** The preset music: id to its description (fileName, musicName, artist, duration, ...). */
    private static final Map<String, Map<String, String>> preloadMusicMap = new HashMap<>();

    public static AppStateListener appStateListener;

    private static ImageLoader imageLoader;

    /** Told when the app comes back to the front. */
    public interface AppStateListener {
        void onAppResumed(Object source, boolean resumed);
    }

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        channel = FileUtil.getMetaData(this, "UMENG_CHANNEL", null);
        initAppInfo();
        initScreenSize(this);
        initStorage();
        initImageLoader();
    }

    /** Start-up work that MainActivity asks for (and screens that can be opened directly). */
    public void initOnMainStart() {
        if (isInited) {
            return;
        }
        initAppInfo();
        initScreenSize(this);
        initStorage();
        // The screen-off broadcast reaches only receivers registered at run time: the charging screen's.
        registerReceiver(new ScreenStatisReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        isInited = true;
    }

    private void initAppInfo() {
        appPackageName = getPackageName();
        marketWebUrl = playStoreUrlPrefix + "apps/details?id=" + appPackageName;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(appPackageName, 0);
            versionName = info.versionName != null ? info.versionName : "";
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.logError(TAG, "initAppInfo: " + e.getMessage());
        }
        currentLangCountry = DeviceInfo.getLanguageCountry(this);
        currentLangCode = DeviceInfo.getLanguageKey();
    }

    private static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    // ─── Flavour ───

    public static boolean isBetaVersion() {
        return CHANNEL_LABS.equalsIgnoreCase(channel);
    }

    public static boolean isLiteVersion() {
        return CHANNEL_LITE.equalsIgnoreCase(channel);
    }

    public static boolean isNormalVersion() {
        return !isBetaVersion() && !isLiteVersion();
    }

    public static boolean isChinaVersion() {
        return false;
    }

    public static boolean isJpVersion() {
        return false;
    }

    public static boolean isInmobiVersion() {
        return false;
    }

    /** The launcher shortcut keeps the default icon for the normal flavour. */
    public static boolean useDefaultIcon() {
        return isNormalVersion();
    }

    public static boolean isDebugMode(Context context) {
        return AppConfigChecker.isDebugEnabled(context);
    }

    // ─── Pro, purchase and ads (billing answers unpaid) ───

    /** True when pro has been bought; the purchase state lives in AppSettings. */
    public static boolean isProVersion() {
        return applicationContext != null && AppSettings.isProPurchased(applicationContext);
    }

    /** True when the user bought the removal of ads. */
    public static boolean isAdFree() {
        return applicationContext != null && AppSettings.isAdFree(applicationContext);
    }

    /** Ads are shown unless they were bought off or switched off. */
    public static boolean isAdsSupported() {
        return !adsDisabled && !isAdFree();
    }

    /** Pro material clicks open the play-or-ad page when the server allows ad unlocks. */
    public static boolean shouldOpenMaterialPlayOrAd() {
        return materialProStatus == 0;
    }

    /** The incentive-ad header of the material lists is offered when the server allows ad unlocks. */
    public static boolean isIncentiveAdEnabled() {
        return materialProStatus == 0;
    }

    /** Material lists reload when an "ad_up" broadcast says an ad arrived. */
    public boolean shouldRefreshMaterialList() {
        return true;
    }

    public static boolean isUserGuideEnabled() {
        return false;
    }

    public static boolean isRatingEnabled() {
        return true;
    }

    public static boolean isOperationLocked() {
        return false;
    }

    public static boolean isWatermarkNormalSize() {
        return true;
    }

    public boolean isGalleryVaultEnabled() {
        return thirdPartParams != null;
    }

    /** Opens the store page with the given utm referrer; the purchase itself happens in the store. */
    public static void openProPurchase(Context context, String utm) {
        openMarketUrl(context, marketWebUrl + "&referrer=" + utm);
    }

    public void setAdLoadTime(String adLoadTime) {
        this.adLoadTime = adLoadTime;
    }

    public void setAdLoadResult(String adLoadResult) {
        this.adLoadResult = adLoadResult;
    }

    public String getAdLoadTime() {
        return adLoadTime;
    }

    public String getAdLoadResult() {
        return adLoadResult;
    }

    /** Purchases are offered: nothing in the app hides them. */
    public boolean isPurchaseHidden() {
        return false;
    }

    /**
     * Called on a lite install referrer. The length and the store of such an unlock are not part
     * of the app, so it unlocks nothing and pro stays as purchased.
     */
    public void unlockProTime(int type) {
        LogUtil2.logInfo(TAG, "unlockProTime " + type + ": no timed unlock is kept");
    }

    /** Starts the share state afresh for the share page. */
    public static void initShareState() {
        shareState = 0;
    }

    // ─── Store and other apps ───

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(String packageName) {
        return isAppInstalled(applicationContext, packageName);
    }

    public static boolean isGooglePlayInstalled() {
        return isAppInstalled(applicationContext, "com.android.vending");
    }

    /** Opens the url with ACTION_VIEW, in a new task when the context is not an activity. */
    public static void openMarketUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.logError(TAG, "openMarketUrl: " + e.getMessage());
        }
    }

    // ─── Activities ───

    public static List<Activity> getActivityList() {
        return activityList;
    }

    /** Finishes the activity and takes it off the list. */
    public static void exitActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityList.remove(activity);
        activity.finish();
    }

    /** Finishes every listed activity and this one. */
    public static void exitApp(Activity activity) {
        for (Activity a : new ArrayList<>(activityList)) {
            a.finish();
        }
        activityList.clear();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Finishes the activity and every listed one above the main screen. */
    public static void exitToMainPage(Activity activity) {
        for (Activity a : new ArrayList<>(activityList)) {
            if (!"MainActivity".equals(a.getClass().getSimpleName())) {
                activityList.remove(a);
                a.finish();
            }
        }
        exitActivity(activity);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void reportPage(Context context, String page) {
        MobclickAgent.onEvent(context, page);
    }

    /** Logs whether the app's process is running, for the page named (the daemon check's report). */
    public static void checkProcessState(Context context, String page) {
        LogUtil2.logInfo(TAG, "checkProcessState " + page + ": "
                + ServiceUtils.isProcessRunning(context, context.getPackageName()));
    }

    /** My Studio was opened; the app keeps no state for it. */
    public static void onStudioOpened() {
    }

    // ─── Screen ───

    /**
     * The screen width in pixels; reads the display again when asked to refresh or when not known yet. The display
     * is read through the application, as callers may pass an activity that is not created yet (a field initialiser).
     */
    public static int getScreenWidth(Context context, boolean refresh) {
        if ((refresh || screenWidth == 0) && context != null) {
            initScreenSize(getInstance());
        }
        return screenWidth;
    }

    public static boolean isHighResDevice() {
        return Math.min(screenWidth, screenHeight) >= 1080;
    }

    public static boolean isLowResDevice() {
        int min = Math.min(screenWidth, screenHeight);
        return min > 0 && min < 720;
    }

    // ─── Storage ───

    /** Finds out whether a second storage is there and which one the saved setting selects. */
    public void initStorage() {
        sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        hasTwoSdCards = hasSecondStorageVolume(this);
        usingSecondSd = hasTwoSdCards && SettingsUtil.getSavePathIndex(this, 0) == 1;
    }

    private static boolean hasSecondStorageVolume(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        return dirs != null && dirs.length > 1 && dirs[1] != null;
    }

    /** Forgets the storage found so far; initStorage finds it again. */
    public void resetStorage() {
        hasTwoSdCards = false;
        usingSecondSd = false;
    }

    /** Re-reads the storage after the choice of storage has changed. */
    public void updateStoragePaths() {
        boolean second = usingSecondSd;
        initStorage();
        usingSecondSd = hasTwoSdCards && second;
    }

    public static boolean isUsingSecondSd() {
        return usingSecondSd;
    }

    public static void setUsingSecondSd(boolean useSecond) {
        usingSecondSd = useSecond && hasTwoSdCards;
        if (applicationContext != null) {
            SettingsUtil.setSavePathIndex(applicationContext, usingSecondSd ? 1 : 0);
        }
    }

    // ─── Preferences ───

    /** General app preferences (rating prompt state: evaluate, evaluate_tiplater, ...). */
    public static SharedPreferences getPreferences() {
        return applicationContext.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
    }

    /** Which in-app guides are still to be shown. */
    public static SharedPreferences getGuidePreferences() {
        return applicationContext.getSharedPreferences("guide_info", Context.MODE_PRIVATE);
    }

    // ─── Images ───

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options) {
        imageLoader.displayImage(url, view, options);
    }

    /** Loads the image into the view, or only into the cache when there is no view. */
    public void loadImage(String url, ImageView view, ImageLoadingListener listener) {
        if (view == null) {
            imageLoader.loadImage(url, listener);
        } else {
            imageLoader.displayImage(url, view, listener);
        }
    }

    // ─── Materials ───

    public Map<String, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public List<String> getDownloadingIds() {
        return downloadingIds;
    }

    public static Map<String, Map<String, String>> getPreloadMusicMap() {
        return preloadMusicMap;
    }

    /**
     * Asked to set up the preset materials again after their files went missing (music first).
     * The app carries no preset material files, so there is nothing to copy.
     */
    public void initPreloadMaterials(boolean music, boolean sound, boolean theme, boolean fx, boolean text) {
        LogUtil2.logInfo(TAG, "initPreloadMaterials: no preset materials to copy");
    }

    /** The material downloads and their table; made on first use. */
    public synchronized MaterialDownloader2 getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new MaterialDownloader2(this);
        }
        return downloadManager;
    }

    // ─── Fonts ───

    /** The loaded font's typeface, or the default one for a font not loaded (e.g. the built-in ones). */
    public static Typeface getFontTypeface(String fontKey) {
        MyFontEntity font = fontEntityMap.get(fontKey);
        return font != null && font.typeface != null ? font.typeface : Typeface.DEFAULT;
    }

    /** The loaded font's name, or null. */
    public static String getFontDisplayName(String fontKey) {
        MyFontEntity font = fontEntityMap.get(fontKey);
        return font != null ? font.fontName : null;
    }

    // ─── Editor ───

    /** Marks the effect settings as set up; FxConfig's defaults are the settings used. */
    public void initFxConfig() {
        FxConfig.fxInitState = 1;
    }

    /**
     * The background choices with their colours: cropLeft is the colour resource, scaleX, scaleY
     * and alpha the red, green and blue (0 to 255). Background codes from 4 up read entry code - 4.
     * Nothing in the app adds choices yet.
     */
    public List<ClipTransform> getClipTransforms() {
        return clipTransforms;
    }

    /** The drafts; one instance, as it holds the current draft. */
    public synchronized DraftDao getDraftDao() {
        if (draftDao == null) {
            draftDao = new DraftDao(this);
        }
        return draftDao;
    }

    public synchronized VideoDao getVideoDao() {
        if (videoDao == null) {
            videoDao = new VideoDao(this);
        }
        return videoDao;
    }

    /**
     * Adds the exported video to My Studio: named tells whether the user gave it a name, ordinal
     * is its copy number.
     */
    public void recordExportedVideo(String path, boolean named, int ordinal) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        VideoItem item = new VideoItem();
        item.filePath = path;
        item.fileSize = FileUtil.formatSize(file.length(), 1024 * 1024);
        item.videoName = file.getName();
        item.showTime = System.currentTimeMillis();
        item.isShowName = named ? 1 : 0;
        item.newName = FileUtil.getNameWithoutExtension(path);
        item.ordinal = ordinal;
        getVideoDao().insertVideo(item);
    }
}
