package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FacebookAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.InterstitialAdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ShuffleAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.listener.AppInitializer;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ExportCrashInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundClip;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MusicEntity;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.HomeFragment;
import com.bellalio.videoeditor.videomaker.videoshow.receiver.BusinessTimeTaskReceiver;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.AdStateHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MediaFolder;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MyViewPager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.NumberProgressBar;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PromoPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ToastHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import com.bellalio.videoeditor.videomaker.videoshow.util.CameraUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceIdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util2;
import com.bellalio.videoeditor.videomaker.videoshow.util.MemoryCleaner;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StorageChecker;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ZipUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.panel.ClipEditorPanel;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Implements ViewPager.OnPageChangeListener, but the listener is only attached in the first-focus
 * branch of onWindowFocusChanged, so page changes made before that do not reach onPageSelected.
 * The static fields below are overwritten by every new instance in onCreate, so after a restart
 * (for example on a language change) they point at the newest activity.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Overlay panel consulted by onBackPressed and remove(); this class never assigns it, it only
     * reads it. While it is null or not showing, back presses fall through to handleExit.
     */
    public static ClipEditorPanel overlayManager;
    public static Context appContext;
    /**
     * Handler on the main looper, assigned only in initMainHandler, which the startup message
     * calls after the three start-up checks pass. The library download thread and the update-check
     * callback post UI work to it; a message with what 0 finishes the activity.
     */
    public static Handler mainHandler;
    /**
     * Cached single page of the pager, created lazily by HomePagerAdapter.getItem(0). It is
     * cleared in onCreate and onDestroy so each activity instance builds its own page, and
     * remove()/onBackPressed cast it to HomeFragment.
     */
    static BaseFragment homeFragment;
    public static MainActivity instance;
    /**
     * Saved under "admobFlag" in onSaveInstanceState and read back in onCreate when a saved state
     * exists, so it survives recreation of the activity.
     */
    private static boolean admobShown = false;
    public static final String REQUEST_AUTH_ACTION = (VideoEditorApplication.appPackageName + ".RequestAuth");
    public static final String REQUEST_AUTH_PARAM_ACTION = (VideoEditorApplication.appPackageName + ".RequestAuth.param");
    public static List<MediaFolder> primaryItems = new ArrayList<>();
    public static List<MediaFolder> secondaryItems = new ArrayList<>();
    public static List<MediaFolder> tertiaryItems = new ArrayList<>();
    public static String pendingText = "";
    public static boolean ready = true;
    /**
     * Created only in reportExportCrash when a crash was recorded and debug mode is on. The zip
     * thread sends it what 1, 3 and 4, and only 4 (zip done) and 8 (upload done) have handling.
     */
    private static Handler logHandler = null;
    /**
     * Set to this activity in onCreate. The download completion code and showDebugModeTip check it
     * for null and isFinishing before touching dialogs, so a dialog is not dismissed or shown on a
     * finishing activity.
     */
    private static Activity currentActivity = null;
    public static Uri pendingUri = null;
    private RelativeLayout contestNavLayout;
    private ImageView newContestBadge;
    private ImageButton homeNavButton;
    private ImageButton featuredNavButton;
    private ImageButton appStoreNavButton;
    private ImageView navIndicator;
    private MyViewPager viewPager;
    private PushAgent pushAgent;
    /**
     * Percentage written by the download thread and read by the runnable it posts to mainHandler.
     * The value read is whatever the thread last wrote when the runnable runs, so quick chunks may
     * skip numbers on the bar.
     */
    private int downloadProgress;
    private NumberProgressBar downloadProgressBar;
    private boolean useX86Lib = false;
    /**
     * Start mode read in several places and never changed inside this class: 0 selects the home
     * tab on first focus, 1 the featured tab, 3 the contest tab (both only outside zh-CN and
     * Arabic), and 4 shows the promo popup at start-up and in onNewIntent.
     */
    private int requestMode = 0;
    /**
     * True from onCreate until the first selectTab call. In that first call with requestMode 1 the
     * indicator's left margin is reset to 0, because the translate animation already carries it to
     * the target position.
     */
    private boolean firstTabSelection;
    private View rootView;
    private RelativeLayout homeBarLayout;
    private RelativeLayout helpItem;
    private RelativeLayout settingItem;
    private ImageView settingUnreadBadge;
    private RelativeLayout screenLayout;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Cleared when either button of the lite power dialog closes it; no code in this class reads
     * it afterwards.
     */
    private boolean shareAdEnabled = true;
    private boolean exitAdShowing;
    private ViewGroup.MarginLayoutParams indicatorParams;
    private String langCountry;
    private String langCode;
    public Context activityContext;
    private String[] tabTitles;
    private LinearLayout tabLayout;
    private LinearLayout navBar;
    private ImageButton contestNavButton;
    private final String TAG = "MainActivity";
    /**
     * X position where the indicator's last translate animation ended; the next selectTab animates
     * from here, so the slide starts from the previous tab rather than from the left edge.
     */
    private int lastIndicatorX = 0;
    private MainEventListener eventListener = new MainEventListener();
    private MediaScannerConnection mediaScanner = null;
    /**
     * Index into tabTitles that selectTab uses for the title, so callers set it before calling
     * selectTab.
     */
    private int currentTab = 0;
    private int indicatorMargin = 0;
    private boolean pageVisible = false;
    /**
     * Runs the whole start-up sequence for every message it receives, without looking at msg.what.
     * onCreate sends it message 0 after 500 ms, and onResume also hands it to
     * AdsInitUtil.initAllAds. It is created on the main thread, so the runnables posted to it from
     * worker threads run on the UI thread.
     */
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message st) {
            // The checks go from cheapest to most invasive: storage first, then native library
            // loading (which may only open a download dialog and still return true), then the
            // channel metadata. The first failure finishes the activity and stops the rest of the
            // sequence.
            if (!MainActivity.this.checkSdCard()) {
                MainActivity.this.finish();
            } else if (!MainActivity.this.initEnvironment()) {
                MainActivity.this.finish();
            } else if (!MainActivity.this.checkUmengChannel()) {
                MainActivity.this.finish();
            } else {
                // These three run only after all checks pass; mainHandler must exist before any
                // dialog opened by initEnvironment can start a download, and the app directories
                // are created before anything writes to them.
                AdStateHelper.init(MainActivity.this.activityContext);
                MainActivity.this.initMainHandler();
                FileManager.initDirs();
                // Checked again here because checkSdCard may have switched to the second card; if
                // external storage is still not "mounted", the activity shows an error and
                // finishes.
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    TimedToast.showTextAt(MainActivity.this.getResources().getString(R.string.error_sd), -1, 1);
                    MainActivity.this.finish();
                    return;
                }
                // Free-space lookup runs on a worker thread. A shortage only produces a toast,
                // posted back through startupHandler, and does not stop start-up. The threshold is
                // 20480 KB, i.e. 20 MB, as checked in checkStorageSpace.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainActivity.this.checkStorageSpace()) {
                            MainActivity.this.startupHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TimedToast.showTextAt(MainActivity.this.getResources().getString(R.string.noenough_space_20m_tip), -1, 6000);
                                }
                            });
                        }
                    }
                }).start();
                // Shortcut refresh runs once: the old shortcut is removed, a new one is broadcast
                // one second later through startupHandler, and the flag is cleared at once. A
                // later failure of the delayed creation therefore does not make it run again on
                // the next launch.
                if (AppSettings.needCreateShortcut(MainActivity.this.activityContext)) {
                    try {
                        MainActivity.this.removeDeskShortcut();
                        MainActivity.this.startupHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.createDeskShortcut();
                            }
                        }, 1000);
                        AppSettings.setNeedCreateShortcut(MainActivity.this.activityContext, Boolean.valueOf(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MainActivity.reportExportCrash();
                AppInitializer.init(MainActivity.this);
                // onActivityResult forwards every result to this manager, which is how ShareDialog
                // results reach the callback registered below.
                MainActivity.this.callbackManager = CallbackManager.Factory.create();
                MainActivity.this.shareDialog = new ShareDialog(MainActivity.this);
                MainActivity.this.shareDialog.registerCallback(MainActivity.this.callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onShareSuccess((Sharer.Result) o);
                    }

                    // A successful share sets the share-unlocked setting; cancel and error only
                    // show the unlock-failed message and leave that setting untouched.
                    public void onShareSuccess(Sharer.Result result) {
                        MobclickAgent.onEvent(MainActivity.this.activityContext, "SHARE_SUCCESS_MAIN_FACEBOOK_SHARE");
                        ToastHelper.showShareToast(17, 1);
                        AppSettings.setShareUnlocked(MainActivity.this.activityContext, Boolean.valueOf(true));
                    }

                    @Override
                    public void onCancel() {
                        TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                    }
                });
                // requestMode 4 shows the promo popup at the bottom of the decor view, raised by
                // the height hidden below the visible frame. Example: decor height 1920 and
                // visible bottom 1794 give a y offset of 126 px; with no hidden area the offset is
                // 0.
                if (MainActivity.this.requestMode == 4) {
                    Rect r = new Rect();
                    MainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int wh = MainActivity.this.getWindow().getDecorView().getHeight();
                    PromoPopup popup = new PromoPopup(MainActivity.this.activityContext);
                    popup.showAtLocation(MainActivity.this.getWindow().getDecorView(), 80, 0, wh - r.bottom);
                }
                // Topic 22 is published on every path: China builds publish "china" here, and
                // showLitePowerDialog publishes "pro" for pro builds or null when its dialog is
                // dismissed.
                if (VideoEditorApplication.isChinaVersion()) {
                    MessageBus.getInstance().publish(22, "china");
                } else {
                    MainActivity.this.showLitePowerDialog();
                }
                MainActivity.this.checkAppUpdate();
                if (VideoEditorApplication.isBetaVersion()) {
                    MainActivity.this.reportDevice();
                    MainActivity.this.reportDeviceCompatibility();
                }
                VideoEditorApplication.reportPage(MainActivity.this, "MainActivity_V4_VideoShow");
                try {
                    MainActivity.this.pushAgent = PushAgent.getInstance(MainActivity.this.activityContext);
                    MainActivity.this.pushAgent.onAppStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Draft conversion is deferred by 10 ms so it runs after this message finishes.
                // The flag is cleared after a single conversion, so drafts are converted only once
                // per install.
                MainActivity.this.startupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SettingsUtil.needDraftConvert(MainActivity.this.activityContext)) {
                            VideoEditorApplication.getInstance().getDraftDao().draftSerialToJson();
                            SettingsUtil.setNeedDraftConvert(MainActivity.this.activityContext, false);
                        }
                    }
                }, 10);
                LogUtil2.logInfo("MainActivity", "---manufacturer---:" + Build.MANUFACTURER + "=======time==" + AppSettings.getInstallTime(MainActivity.this.activityContext));
                // Starts BadgesService only when it is not already running. The return skips the
                // "has started" logging below, so exactly one of the two analytics events (YES or
                // NO) is sent per start-up.
                if (!VideoEditorApplication.isServiceRunning(MainActivity.this.activityContext, BadgesService.class.getName())) {
                    Intent bsIt = new Intent(MainActivity.this.activityContext, BadgesService.class);
                    bsIt.setAction("com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity");
                    MainActivity.this.startService(bsIt);
                    LogUtil2.logInfo("MainActivity", "MainActivity ---> BadgesService is starting...");
                    FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "MainActivity ---> BadgesService is starting...");
                    MobclickAgent.onEvent(MainActivity.this.activityContext, "BGS_MAINACTIVITY_CALL_BGS_YES");
                    return;
                }
                LogUtil2.logInfo("MainActivity", "MainActivity ---> BadgesService has started！");
                FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "MainActivity ---> BadgesService has started！");
                MobclickAgent.onEvent(MainActivity.this.activityContext, "BGS_MAINACTIVITY_CALL_BGS_NO");
            }
        }
    };
    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet, so the
     * next press always shows the toast first.
     */
    long lastBackPressTime = 0;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int pageCount = 1;
    private int indicatorWidth = 0;
    private boolean updateDialogShown;
    private boolean wasResumed;
    private boolean debugToast = false;
    private boolean pendingEntryAnim = false;
    /**
     * Disconnects the scanner after the first scan completes, so each connection serves one file.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            MainActivity.this.mediaScanner.disconnect();
            LogUtil2.logDebug("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            LogUtil2.logDebug("tag", "onMediaScannerConnected");
        }
    };
    private MediaDatabase testDatabase = null;
    /**
     * On the language-change broadcast the activity finishes and starts a fresh MainActivity, so
     * views and resources are rebuilt in the new language; onDestroy of this instance clears
     * homeFragment so the new one builds its own page.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logInfo("MainActivity", "SETTING_LANGUAGE_BROADER=====<<>>");
            MainActivity.this.finish();
            Intent intent2 = new Intent();
            intent2.setClass(context, MainActivity.class);
            intent2.setFlags(67108864);
            context.startActivity(intent2);
        }
    };
    Dialog loginRewardsDialog = null;
    /**
     * Expired-dialog choice: -1 none, 0 start the streak again, 1 open purchase.
     * showLoginRewardsDialog resets it to -1, and type 255 presets it to 0.
     */
    int rewardsExpiredChoice = -1;
    /**
     * Push-option choice: -1 none, 0 keep reward pushes, 1 close them and cancel the alarm. Unlike
     * rewardsExpiredChoice, it is not reset when a new dialog opens.
     */
    int rewardsPushChoice = -1;

    public MainActivity() {
    }

    /**
     * Must run after setContentView and after homeBarLayout is found in onCreate, because it hides
     * homeBarLayout near its end. It also fixes the indicator width from the screen width, so it
     * has to come after setPageCount would change the count.
     */
    private void initViews() {
        this.tabTitles = getResources().getStringArray(R.array.home_tab_title_new);
        this.helpItem = (RelativeLayout) findViewById(R.id.action_item_help_new);
        this.settingItem = (RelativeLayout) findViewById(R.id.action_item_setting);
        this.settingUnreadBadge = (ImageView) findViewById(R.id.iv_setting_read);
        this.tabLayout = (LinearLayout) findViewById(R.id.main_tab_lay);
        this.navBar = (LinearLayout) findViewById(R.id.main_nav_bar);
        this.homeNavButton = (ImageButton) findViewById(R.id.main_nav_home);
        this.contestNavLayout = (RelativeLayout) findViewById(R.id.rl_main_nav_contest);
        this.newContestBadge = (ImageView) findViewById(R.id.iv_new_contest);
        this.contestNavButton = (ImageButton) findViewById(R.id.main_nav_contest);
        this.featuredNavButton = (ImageButton) findViewById(R.id.main_nav_featured);
        this.appStoreNavButton = (ImageButton) findViewById(R.id.main_nav_appstore);
        // Maps each nav button to a tab: home 0, contest 1, featured 2, app store 3. currentTab is
        // set before selectTab because selectTab takes the title from tabTitles[currentTab].
        // Tapping contest also clears the new-contest badge and its stored flag.
        View.OnClickListener navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton button = (ImageButton) v;
                MainActivity.this.selectNavButton(button);
                int selectTab = 0;
                switch (v.getId()) {
                    case R.id.main_nav_contest:
                        MainActivity.this.currentTab = 1;
                        selectTab = 1;
                        MainActivity.this.newContestBadge.setVisibility(8);
                        SettingsUtil.setNewContestFlag(MainActivity.this.activityContext, false);
                        break;
                    case R.id.main_nav_appstore:
                        MainActivity.this.currentTab = 3;
                        selectTab = 3;
                        break;
                    case R.id.main_nav_home:
                        MainActivity.this.currentTab = 0;
                        selectTab = 0;
                        break;
                    case R.id.main_nav_featured:
                        MainActivity.this.currentTab = 2;
                        selectTab = 2;
                        break;
                }
                MainActivity.this.selectTab(selectTab);
            }
        };
        this.homeNavButton.setOnClickListener(navClickListener);
        // The contest layout wraps the contest button and repeats the contest case of the shared
        // listener, so taps on the padding around the button behave the same as taps on the
        // button.
        this.contestNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.selectNavButton(MainActivity.this.contestNavButton);
                MainActivity.this.currentTab = 1;
                SettingsUtil.setNewContestFlag(MainActivity.this.activityContext, false);
                MainActivity.this.newContestBadge.setVisibility(8);
                MainActivity.this.selectTab(1);
            }
        });
        this.contestNavButton.setOnClickListener(navClickListener);
        this.featuredNavButton.setOnClickListener(navClickListener);
        this.appStoreNavButton.setOnClickListener(navClickListener);
        this.navIndicator = (ImageView) findViewById(R.id.main_nav_indicator);
        // On tablets the nav bar height grows by 10% and the indicator height by 50%. Example: a
        // 100 px bar becomes 110 px, and a 4 px indicator becomes 6 px.
        if (DeviceInfo.isTablet(this)) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.navBar.getLayoutParams();
            params2.height = (int) (((float) params2.height) * 1.1f);
            this.navBar.setLayoutParams(params2);
            LinearLayout.LayoutParams indicatorParams2 = (LinearLayout.LayoutParams) this.navIndicator.getLayoutParams();
            indicatorParams2.height = (int) (((float) indicatorParams2.height) * 1.5f);
            this.navIndicator.setLayoutParams(indicatorParams2);
        }
        this.viewPager = (MyViewPager) findViewById(R.id.viewPager);
        // Swiping is turned off, so pages change only through selectTab, the message bus listener,
        // or first-focus selection.
        this.viewPager.setCanScroll(false);
        this.viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        this.langCountry = DeviceInfo.getLanguageCountry(this.activityContext);
        // Takes the first two characters as the language code, e.g. "zh-CN" gives "zh"; the value
        // from getLanguageCountry must be at least two characters long or substring throws.
        this.langCode = this.langCountry.substring(0, 2);
        LogUtil2.logInfo("langCountry", this.langCountry);
        VideoEditorApplication.currentLangCountry = this.langCountry;
        VideoEditorApplication.currentLangCode = this.langCode;
        // Simplified Chinese and Arabic keep the home button selected; other languages preselect
        // the contest or featured button for requestMode 3 or 1.
        if (!this.langCountry.equals("zh-CN") && !this.langCode.equals("ar")) {
            if (this.requestMode == 3) {
                selectNavButton(this.contestNavButton);
            } else if (this.requestMode == 1) {
                selectNavButton(this.featuredNavButton);
            }
        }
        this.settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this.activityContext, "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettings(MainActivity.this.activityContext);
                // Visibility 0 means the unread badge is showing. Clearing it stores the read
                // state against the latest version code that checkAppUpdate saved in the
                // "update_info" preferences, or 0 if no check has finished yet.
                if (MainActivity.this.settingUnreadBadge.getVisibility() == 0) {
                    MainActivity.this.settingUnreadBadge.setVisibility(8);
                    int versionCode = MainActivity.this.activityContext.getSharedPreferences("update_info", 0).getInt("version_code", 0);
                    SettingsUtil.setSettingUnread(MainActivity.this.activityContext, versionCode, false);
                }
            }
        });
        // The upgrade entry is hidden in pro and China builds and shown everywhere else.
        if (VideoEditorApplication.isProVersion() || VideoEditorApplication.isChinaVersion()) {
            this.helpItem.setVisibility(8);
        } else {
            this.helpItem.setVisibility(0);
        }
        this.helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this.activityContext, "UBA_HOMEPAGE_CLICK_PROICON");
                MobclickAgent.onEvent(MainActivity.this.activityContext, "MAINACTIVITY_CLICK_PRO");
                MainActivity.this.startActivity(new Intent(MainActivity.this.activityContext, BuyVipActivity.class));
            }
        });
        // Hides the home bar, the tab row and the contest and featured buttons, then fixes the
        // pager at a single page. HomePagerAdapter only builds position 0, which matches this
        // count.
        this.homeBarLayout.setVisibility(8);
        this.contestNavLayout.setVisibility(8);
        this.contestNavButton.setVisibility(8);
        this.featuredNavButton.setVisibility(8);
        this.tabLayout.setVisibility(8);
        setPageCount(1);
        // Indicator width is screen width divided by page count, minus the margin on both sides.
        // Example: 1080 px wide, 1 page, 24 px margin gives 1080 / 1 - 48 = 1032 px.
        this.indicatorWidth = Tools.getScreenSize(this)[0] / getPageCount() - (this.indicatorMargin * 2);
        this.indicatorParams = (ViewGroup.MarginLayoutParams) this.navIndicator.getLayoutParams();
        this.indicatorParams.width = this.indicatorWidth;
    }

    /**
     * Sends one compatibility report per install: the "checkflag" preference is set to "true"
     * before reporting. SDK below 14 counts as compatible only with ARM arch 6; SDK 14 or higher
     * counts as compatible only with arch other than 6. Example: SDK 19 with arch 7 sends
     * DEVICE_COMPATIBLE_14_7 and no detail event.
     */
    private void reportDeviceCompatibility() {
        SharedPreferences sp = getSharedPreferences("armcheck", 0);
        if (sp.getString("checkflag", "false").equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("checkflag", "true");
            editor.commit();
            int osVersion = DeviceInfo.getSdkInt();
            int armArch = DeviceInfo.getArmArch();
            boolean compatible = true;
            if (osVersion < 14) {
                if (armArch == 6) {
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_6");
                } else {
                    compatible = false;
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_7");
                }
            } else if (armArch == 6) {
                compatible = false;
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_6");
            } else {
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_7");
            }
            if (!compatible) {
                MobclickAgent.onEvent(this, "DEVICE_NOT_COMPATIBLE_INFO", "osVersion:" + osVersion + " armArch:" + armArch + " model:" + DeviceInfo.getPhoneModel() + " cpuName:" + DeviceInfo.getCpuName() + " cpuCommand:" + DeviceInfo.getCpuCommand() + " phoneProductor:" + DeviceInfo.getManufacturer());
            }
        }
    }

    /**
     * Returns false only when the current storage has under 20480 KB free and no second card with
     * enough space exists. Location 1 is the first card and 2 the second, chosen from
     * isUsingSecondSd. It runs on the start-up worker thread.
     */
    private boolean checkStorageSpace() {
        boolean result = true;
        int curLocation = 1;
        if (VideoEditorApplication.isUsingSecondSd()) {
            curLocation = 2;
        }
        long curSDUsableSpace = Tools.getFreeSizeKb(curLocation);
        // Example: 15000 KB free on the current card with a single card logs
        // NOT_ENOUGHSPACE_BELOW_20M and returns false; 30000 KB free skips the whole block and
        // returns true.
        if (curSDUsableSpace < 20480) {
            if (VideoEditorApplication.hasTwoSdCards) {
                int otherUsableLocation;
                int newLocation;
                int tipId;
                if (curLocation == 1) {
                    otherUsableLocation = 2;
                    tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    newLocation = 1;
                } else {
                    otherUsableLocation = 1;
                    tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    newLocation = 0;
                }
                long udiskUsableSpace = Tools.getFreeSizeKb(otherUsableLocation);
                // The other card must have strictly more than 20480 KB, while the current card
                // passes at exactly 20480 KB. When the other card is large enough, an export
                // notice offers the switch (new location 1 from the first card, 0 from the second)
                // and the method still returns true.
                if (20480 >= udiskUsableSpace) {
                    String message = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + 20480 + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + udiskUsableSpace + " KB ";
                    MobclickAgent.onEvent(this.activityContext, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + Build.MODEL + ":" + message);
                    result = false;
                } else {
                    EditorActivity.showExportNotice(this, tipId, newLocation);
                }
            } else {
                String message2 = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + 20480 + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSDUsableSpace + " KB ";
                MobclickAgent.onEvent(this.activityContext, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + Build.MODEL + ":" + message2);
                result = false;
            }
        }
        return result;
    }

    /**
     * Loads interstitial ads unless ads are off or unsupported. A pending skip-next flag is used
     * up here: it is cleared and nothing is loaded for that call. zh-CN system language never
     * loads. Called from onCreate and from every onResume, and any exception is caught and logged.
     */
    public static void initAdMode(Context context, int admob_flag) {
        if (context != null && !VideoEditorApplication.adsDisabled && VideoEditorApplication.isAdsSupported()) {
            try {
                if (AdStateHelper.shouldSkipNextAd(context)) {
                    AdStateHelper.setSkipNextAd(context, false);
                } else if (!DeviceInfo.getSystemLanguage().equals("zh-CN")) {
                    InterstitialAdUtil.getInstance(context).loadAds(admob_flag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.logInfo("MainActivity", "MainActivity.initAdMode init failed~");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil2.logInfo("MainActivity", "jdl onNewIntent()");
        if (intent != null) {
            LogUtil2.logInfo("MainActivity", "jdl mRequestCode:" + this.requestMode);
            if (this.requestMode == 4) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int wh = getWindow().getDecorView().getHeight();
                new PromoPopup(this.activityContext).showAtLocation(getWindow().getDecorView(), 80, 0, wh - r.bottom);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        appContext = this;
        instance = this;
        this.pendingEntryAnim = true;
        currentActivity = (Activity) this.activityContext;
        VideoEditorApplication.getInstance().initOnMainStart();
        SettingsUtil.setAppRunning(this.activityContext, "true");
        // Memory cleaning is set up only with the kill-background-processes permission; otherwise
        // an event records whether the device is on SDK 23 or above. onRequestPermissionsResult
        // sets it up later when request code 4 is granted.
        if (!PermissionUtil.hasPermission(this, "android.permission.KILL_BACKGROUND_PROCESSES")) {
            if (DeviceInfo.getSdkInt() >= 23) {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_ABOVE23");
            } else {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_BELOW23");
            }
        } else {
            MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CAN_INIT");
            MemoryCleaner.getInstance().init((Context) this);
        }
        if (!VideoEditorApplication.isProVersion()) {
            if (getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equalsIgnoreCase("continuous_login_rewards_push")) {
                checkLoginRewards(false);
            } else {
                checkLoginRewards(true);
            }
        } else if (SettingsUtil.getFirstLaunchDate(this.activityContext, "0").equals("0")) {
            String todayDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
            SettingsUtil.setFirstLaunchDate(this.activityContext, todayDate);
        }
        VideoEditorApplication.activityContexts.put("MainActivity", this.activityContext);
        LogUtil2.logInfo("MainActivity", "onCreate Load OpenGLES2 lib");
        // Loads the effects library with no catch, so a missing library ends onCreate with an
        // UnsatisfiedLinkError before any view is built.
        System.loadLibrary("MobileFXV2");
        initAdMode(this, 0);
        PerfLog.log("MainActivity onCreate before:");
        // admobShown is static, so without saved state it keeps the value from an earlier instance
        // in the same process.
        if (savedInstanceState != null) {
            admobShown = savedInstanceState.getBoolean("admobFlag");
            LogUtil2.logInfo("MainActivity", "admobFlag=====>" + admobShown);
        }
        // The root layout is inflated and the cover layout, home bar and indicator margin are read
        // before initViews, which depends on homeBarLayout and indicatorMargin.
        this.rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, (ViewGroup) null);
        setContentView(this.rootView);
        this.screenLayout = (RelativeLayout) findViewById(R.id.layout_screen);
        this.homeBarLayout = (RelativeLayout) findViewById(R.id.home_bar_layout);
        this.indicatorMargin = getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
        this.firstTabSelection = true;
        LogUtil2.logInfo("onCreate BeginTime", "" + System.currentTimeMillis());
        // A new home screen gets its own page: the one of an earlier home screen belongs to that one.
        homeFragment = null;
        initViews();
        registerEventListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SETTING_LANGUAGE_BROADER");
        registerReceiver(this.languageReceiver, filter);
        initHook();
        Intent in = getIntent();
        // A launch with a non-null action other than MAIN or the rewards push, and with non-zero
        // intent flags, opens the system video capture with request code 2. Its result only passes
        // through onActivityResult to the share callback manager.
        if (!(in.getAction() == null || in.getAction().equalsIgnoreCase("android.intent.action.MAIN") || in.getAction().equalsIgnoreCase("continuous_login_rewards_push") || in.getFlags() == 0)) {
            startActivityForResult(new Intent("android.media.action.VIDEO_CAPTURE"), 2);
        }
        // Tags the statistics session with the current language-country under a fixed key; a
        // JSONException only logs and the session still starts.
        JSONObject obj = new JSONObject();
        try {
            obj.put("语言", VideoEditorApplication.currentLangCountry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtil.start(DeviceIdUtil.getDeviceId(this.activityContext), obj);
        // The start-up checks run 500 ms later on the main thread, after onCreate returns, so the
        // layout is already set when their toasts or dialogs appear.
        this.startupHandler.sendEmptyMessageDelayed(0, 500);
        if (0 != 0) {
            AppSettings.setShowFuncGuide(this, Boolean.valueOf(false));
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            ActivityLauncher.launch(this, FuncGuideActivity.class, bundle);
            overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
            this.screenLayout.setVisibility(8);
        }
        PerfLog.log("MainActivity onCreate after:");
        // Decides whether the x86 ffmpeg library still has to be downloaded
        if (!SettingsUtil.isLibChecked(getApplicationContext())) {
            String cpuName2 = DeviceInfo.getCpuArch();
            // Example: a CPU string "x86_64" upper-cases to "X86_64", which has X86 and no ARM. It
            // then uses the x86 library only if no download was recorded, the file is missing, or
            // the stored MD5 differs from the bundled libffmpeg.so; a null string sets false.
            if (cpuName2 == null || (!cpuName2.toUpperCase().contains("ARM") && !cpuName2.toUpperCase().contains("X86"))) {
                this.useX86Lib = false;
            } else {
                Boolean isDown = Boolean.valueOf(getSharedPreferences("so_info", 0).getBoolean("is_download", false));
                if (cpuName2.toUpperCase().contains("ARM")) {
                    this.useX86Lib = false;
                } else if (cpuName2.toUpperCase().contains("X86")) {
                    File libFile = new File(FileManager.getFfmpegLibPath(2));
                    if (isDown.booleanValue() && libFile.exists()) {
                        String soMd5 = Md5Util2.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        if (AppSettings.getSoMd5(this).equalsIgnoreCase(soMd5)) {
                            this.useX86Lib = false;
                        } else {
                            this.useX86Lib = true;
                        }
                    } else {
                        this.useX86Lib = true;
                    }
                }
            }
        }
        // Test-only path: builds a MediaDatabase in the output folder, copies one raw resource per
        // reIds row (column 0 resource id, column 1 equal to 1 for .mp4, otherwise .jpg), adds the
        // default theme, and opens the editor with the serialized database and the file list as
        // its playlist.
        if (VideoEditorApplication.autoTestMode) {
            String tt_sourcePath = FileManager.getOutputDir(3);
            String tempProjectSavePath = FileManager.getAppWorkspaceDir();
            File sourceFile = new File(tt_sourcePath);
            if (!sourceFile.exists()) {
                sourceFile.mkdirs();
            }
            if (this.testDatabase == null) {
                this.testDatabase = new MediaDatabase(tt_sourcePath, tempProjectSavePath);
            }
            ArrayList<String> imgList = new ArrayList<>();
            int[][] reIds = new int[0][];
            for (int i = 0; i < reIds.length; i++) {
                String pathExcfile = FileManager.getAutoTestDir() + "autotest_clip" + i;
                LogUtil2.logInfo("jdl", "TestinDebug File: " + pathExcfile);
                if (reIds[i][1] == 1) {
                    pathExcfile = pathExcfile + ".mp4";
                } else {
                    pathExcfile = pathExcfile + ".jpg";
                }
                try {
                    FileUtil.copyRawResource(this.activityContext, reIds[i][0], pathExcfile);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.testDatabase.addClip(pathExcfile);
                imgList.add(pathExcfile);
            }
            this.testDatabase.addThemeDefault(false, 0, "image");
            Intent intent = new Intent(this.activityContext, EditorActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("serializableImgData", this.testDatabase);
            intent.putExtras(bundle2);
            imgList.add(this.testDatabase.getClipArray().get(0).path);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", imgList);
            startActivity(intent);
        }
    }

    /**
     * Listens on topics 11, 12 and 13, and onDestroy removes the same three. MainEventListener
     * acts on 11 and 12 only, so topic 13 is received and ignored.
     */
    private void registerEventListener() {
        MessageBus.getInstance().addListener(Integer.valueOf(11), this.eventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(12), this.eventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(13), this.eventListener);
    }

    private void unregisterEventListener() {
        MessageBus.getInstance().removeListener(11, this.eventListener);
        MessageBus.getInstance().removeListener(12, this.eventListener);
        MessageBus.getInstance().removeListener(13, this.eventListener);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtil2.logInfo("MainActivity", "====>onRestart");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Maps a pager position to its nav button and currentTab, then calls selectTab with the same
     * index. Any position outside 0-3 leaves the buttons and currentTab unchanged and selects tab
     * 0.
     */
    @Override
    public void onPageSelected(int position) {
        int navSelected = 0;
        switch (position) {
            case 0:
                selectNavButton(this.homeNavButton);
                this.currentTab = 0;
                break;
            case 1:
                selectNavButton(this.contestNavButton);
                this.currentTab = 1;
                navSelected = 1;
                break;
            case 2:
                selectNavButton(this.featuredNavButton);
                this.currentTab = 2;
                navSelected = 2;
                break;
            case 3:
                selectNavButton(this.appStoreNavButton);
                this.currentTab = 3;
                navSelected = 3;
                break;
        }
        selectTab(navSelected);
    }

    /**
     * Moves the pager and slides the indicator from lastIndicatorX to the chosen nav child's left
     * edge plus the margin; fillAfter keeps it there. Example: lastIndicatorX 0, child left 270,
     * margin 24 animates 0 to 294 and stores 294. navBar must have a child at index.
     */
    private void selectTab(int index) {
        this.viewPager.setCurrentItem(index, true);
        if (index == 1) {
            MobclickAgent.onEvent(this.activityContext, "VSC_CLICK_MAIN_CONTEST_FRAGMENT");
        } else if (index == 2) {
            MobclickAgent.onEvent(this.activityContext, "VSC_CLICK_MAIN_RECOMMEND_FRAGMENT");
        }
        TranslateAnimation animation = new TranslateAnimation((float) this.lastIndicatorX, (float) (this.navBar.getChildAt(index).getLeft() + this.indicatorMargin), 0.0f, 0.0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration((long) getResources().getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        // Only the first selection with requestMode 1 clears the left margin, so the margin that
        // onWindowFocusChanged set does not add to the translation.
        if (this.firstTabSelection && this.requestMode == 1) {
            this.indicatorParams.leftMargin = 0;
            this.navIndicator.setLayoutParams(this.indicatorParams);
        }
        this.firstTabSelection = false;
        this.navIndicator.startAnimation(animation);
        this.lastIndicatorX = this.navBar.getChildAt(index).getLeft() + this.indicatorMargin;
        onTitleChanged(this.tabTitles[this.currentTab]);
    }

    /**
     * The adapter's getCount reads this value each time, so a change here only reaches the pager
     * after the adapter is notified.
     */
    private void setPageCount(int count) {
        this.pageCount = count;
    }

    private int getPageCount() {
        return this.pageCount;
    }

    /**
     * Sends the device JSON on a worker thread; both callbacks only log, and exceptions are
     * caught, so a failed report never affects the UI.
     */
    private void reportDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.reportDevice(MainActivity.buildDeviceInfo(MainActivity.this.activityContext), new ImageLoader.DataCallback() {
                        @Override
                        public void onSuccess(Object outparam) {
                            LogUtil2.logInfo("mkr", "initReportDevice=" + outparam);
                        }

                        @Override
                        public void onFailed(String error) {
                            LogUtil2.logInfo("mkr", "resReportDevice=" + error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the device description as JSON text, or null if any lookup or put throws. clientTime
     * is local time as 17 digits, year down to milliseconds; osType is always 1.
     */
    public static String buildDeviceInfo(Context context) {
        try {
            JSONObject object = new JSONObject();
            object.put("osVersion", DeviceInfo.getOsVersionName());
            object.put("phoneModel", DeviceInfo.getPhoneModel());
            object.put("appVersion", DeviceInfo.getVersionName(context));
            object.put("appVerCode", DeviceInfo.getVersionCode(context));
            object.put("osId", DeviceInfo.getAndroidId(context));
            object.put("imei", DeviceInfo.getImei(context));
            object.put("uuId", DeviceIdUtil.getDeviceId(context));
            object.put("osLang", DeviceInfo.getLanguageCountry(context));
            object.put("osType", 1);
            object.put("clientTime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the selected storage. On failure it flips the second-SD setting and tries once more
     * with a cleared error list; the flip stays even if the retry also fails. A first error
     * containing "EACCES" shows the permission message, any other failure the generic SD error.
     */
    private boolean checkSdCard() {
        ArrayList<String> fsList = new ArrayList<>();
        boolean check_flag1 = StorageChecker.checkStorage(fsList);
        if (!check_flag1) {
            VideoEditorApplication.setUsingSecondSd(!VideoEditorApplication.isUsingSecondSd());
            fsList.clear();
            check_flag1 = StorageChecker.checkStorage(fsList);
        }
        if (!check_flag1) {
            if (fsList.size() <= 0 || !fsList.get(0).contains("EACCES")) {
                TimedToast.showResourceAt(R.string.error_sd, -1, 6000);
            } else {
                TimedToast.showResourceAt(R.string.sd_permission_invalid, -1, 6000);
            }
        }
        return check_flag1;
    }

    /**
     * Returns false only for an unknown CPU or when reloading the libraries fails; autoTestMode
     * skips all checks and returns true. A missing or outdated download opens the download dialog
     * and still returns true, leaving the choice to that dialog.
     */
    private boolean initEnvironment() {
        boolean check_flag = true;
        if (!VideoEditorApplication.autoTestMode) {
            try {
                String cpuName = DeviceInfo.getCpuArch();
                LogUtil2.logInfo("MainActivity", "MainActivity.initEnvironment cpuName:" + cpuName);
                // A null CPU string or one with neither ARM nor X86 in upper case blocks the app
                // with a toast and the SO_NOT_MATCH_EXIT_APP event.
                if (cpuName == null || !(cpuName.toUpperCase().contains("ARM") || cpuName.toUpperCase().contains("X86"))) {
                    TimedToast.showResourceAt(R.string.cpunotcompatible, -1, 6000);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("device", DeviceInfo.getPhoneModel());
                    MobclickAgent.onEvent(this.activityContext, "SO_NOT_MATCH_EXIT_APP", params.toString());
                    check_flag = false;
                } else {
                    Boolean isDown = Boolean.valueOf(getSharedPreferences("so_info", 0).getBoolean("is_download", false));
                    // For x86, the MD5 of the bundled libffmpeg.so is compared with the stored
                    // one. A match loads the downloaded library. A mismatch, or no downloaded
                    // file, stores the new MD5 and asks for a fresh download, so after an app
                    // update the next launch downloads again and the launch after that matches.
                    if (!cpuName.toUpperCase().contains("ARM")) {
                        File libFile = new File(FileManager.getFfmpegLibPath(2));
                        if (isDown.booleanValue() && libFile.exists()) {
                            String soMd5 = Md5Util2.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            if (AppSettings.getSoMd5(this).equalsIgnoreCase(soMd5)) {
                                MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_X86SO_OK");
                                System.load(FileManager.getFfmpegLibPath(2));
                                LogUtil2.logInfo("MainActivity", "is_download为" + isDown);
                            } else {
                                AppSettings.setSoMd5(this, soMd5);
                                MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_X86SO_UPDATE");
                                showSoDownloadDialog(2);
                            }
                        } else {
                            AppSettings.setSoMd5(this, Md5Util2.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                            MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_X86SO_MISS");
                            showSoDownloadDialog(2);
                        }
                    } else if (6 == Tools.getArmVersion()) {
                        LogUtil2.logInfo("MainActivity", "loadLibrary ffmpegv6");
                        File libFile2 = new File(FileManager.getFfmpegLibPath(1));
                        if (isDown.booleanValue() && libFile2.exists()) {
                            String soMd5 = Md5Util2.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            if (AppSettings.getSoMd5(this).equalsIgnoreCase(soMd5)) {
                                try {
                                    MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV6");
                                    System.load(FileManager.getFfmpegLibPath(1));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV7");
                                    System.loadLibrary("ffmpeg");
                                }
                            } else {
                                AppSettings.setSoMd5(this, soMd5);
                                MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_V6SO_UPDATE");
                                showSoDownloadDialog(1);
                            }
                        } else {
                            AppSettings.setSoMd5(this, Md5Util2.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                            MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_V6SO_MISS");
                            showSoDownloadDialog(1);
                        }
                    } else {
                        LogUtil2.logInfo("MainActivity", "loadLibrary ffmpeg");
                        MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_CHECK_V6SO_NOTOK_ARMV7");
                        System.loadLibrary("ffmpeg");
                    }
                }
            } catch (Exception e2) {
                // An exception during detection or loading triggers one reload attempt through
                // Tools.reloadLibraries; only if that also throws does the method report
                // incompatibility and return false.
                LogUtil2.logInfo("initEnviroment", "The load problem");
                try {
                    MobclickAgent.onEvent(this, "LOAD_LIB_CHECK_TRY_RELOAD");
                    Tools.reloadLibraries();
                } catch (Exception e32) {
                    MobclickAgent.onEvent(this, "LOAD_LIB_CHECK_DEVICE_NOT_COMPATIBLE");
                    TimedToast.showResourceAt(R.string.cpunotcompatible2, -1, 6000);
                    check_flag = false;
                }
            }
        }
        return check_flag;
    }

    /**
     * Type 1 is the ARMv6 library and 2 the x86 library, for both the analytics label and the
     * download. Confirming downloads only with a network, otherwise it shows a toast; cancelling
     * finishes the activity, since the app cannot run without the library.
     */
    private void showSoDownloadDialog(final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", DeviceInfo.getPhoneModel());
        params.put("type", type == 1 ? "v6" : "x86");
        if (type == 1) {
            MobclickAgent.onEvent(this.activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", params.toString());
        } else {
            MobclickAgent.onEvent(this.activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP", params.toString());
        }
        // The two boolean arguments and both listeners go to DialogUtils.showDialog; the confirm
        // listener leads to downloadSoLib and the cancel listener to finish.
        DialogUtils.showDialog(this.activityContext, getString(R.string.editor_text_dialog_title), getString(R.string.download_so_tips), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(MainActivity.this.activityContext)) {
                    MainActivity.this.downloadSoLib(type);
                } else {
                    TimedToast.showTextAt(MainActivity.this.getResources().getString(R.string.network_bad), -1, 0);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Shows a progress dialog and downloads the library on a worker thread into the app's private
     * files, under libffmpegv6.so for type 1 and libffmpegx86.so otherwise. UI changes are posted
     * to mainHandler, which the start-up sequence has set by the time the user can confirm.
     */
    private void downloadSoLib(final int type) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_so, (ViewGroup) null);
        final Dialog soDialog = new Dialog(this, R.style.Transparent);
        soDialog.getWindow().requestFeature(1);
        soDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        soDialog.setContentView(dialogView);
        setDialogDimAmount(soDialog, 0.7f);
        this.downloadProgressBar = (NumberProgressBar) soDialog.findViewById(R.id.npb_download_so);
        soDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        // Nothing is downloaded when external storage is not mounted; the dialog
                        // then stays open with no progress.
                        conn = (HttpURLConnection) new URL(ConfigServer.getSoDownloadUrl(type)).openConnection();
                        conn.connect();
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        String soName = type == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
                        // Mode 0 opens the private file for overwrite, so a retry replaces an
                        // earlier partial download.
                        fos = VideoEditorApplication.getInstance().openFileOutput(soName, 0);
                        byte[] buffer = new byte[1024];
                        int readTotal = 0;
                        while (true) {
                            int ch = is.read(buffer);
                            if (ch == -1) {
                                break;
                            }
                            readTotal += ch;
                            // Percent is bytes read over content length times 100. Example: 524288
                            // of 2097152 bytes gives 25. A runnable is posted for every 1024-byte
                            // chunk read.
                            MainActivity.this.downloadProgress = (int) ((((float) readTotal) / ((float) length)) * 100.0f);
                            MainActivity.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.downloadProgressBar.setDisplayMode(1);
                                    MainActivity.this.downloadProgressBar.setProgress(MainActivity.this.downloadProgress);
                                }
                            });
                            fos.write(buffer, 0, ch);
                        }
                        // The completion runnable dismisses the dialog only while the activity is
                        // alive, loads the library (type 1 falls back to the bundled ffmpeg), then
                        // records is_download so the next start-up's MD5 check can load the file
                        // directly.
                        MainActivity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (soDialog != null && soDialog.isShowing()) {
                                    if (MainActivity.currentActivity != null && !MainActivity.currentActivity.isFinishing()) {
                                        try {
                                            soDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                TimedToast.showTextAt(MainActivity.this.getResources().getString(R.string.download_so_success), -1, 0);
                                // The v6 library may fail to load on some devices; the event
                                // records that and the bundled ffmpeg is loaded instead, with any
                                // second failure only logged.
                                if (type == 1) {
                                    try {
                                        System.load(FileManager.getFfmpegLibPath(type));
                                    } catch (Throwable e2) {
                                        e2.printStackTrace();
                                        MobclickAgent.onEvent(VideoEditorApplication.applicationContext, "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                                        try {
                                            System.loadLibrary("ffmpeg");
                                        } catch (Throwable e3) {
                                            e3.printStackTrace();
                                        }
                                    }
                                } else {
                                    System.load(FileManager.getFfmpegLibPath(type));
                                }
                                SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("so_info", 0).edit();
                                editor.putBoolean("is_download", true);
                                editor.commit();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("device", DeviceInfo.getPhoneModel());
                                params.put("type", type == 1 ? "v6" : "x86");
                                if (type == 1) {
                                    MobclickAgent.onEvent(MainActivity.this.activityContext, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", params.toString());
                                } else {
                                    MobclickAgent.onEvent(MainActivity.this.activityContext, "SO_DOWNLOAD_SUCCESS_INTO_APP", params.toString());
                                }
                            }
                        });
                        fos.flush();
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the dialog closes, a retry message is shown, and the confirm
                    // dialog opens again, so the user can retry or cancel and finish the activity.
                    MainActivity.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (soDialog != null && soDialog.isShowing() && MainActivity.currentActivity != null && !MainActivity.currentActivity.isFinishing()) {
                                soDialog.dismiss();
                            }
                            TimedToast.showTextAt(MainActivity.this.getResources().getString(R.string.download_fail_try_again), -1, 0);
                            MainActivity.this.showSoDownloadDialog(type);
                        }
                    });
                } finally {
                    // The finally block runs on success and failure alike, closing the streams and
                    // the connection.
                    FileUtil.close(fos);
                    FileUtil.close(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares the UMENG_CHANNEL metadata without case: beta builds need VIDEOSHOWLABS, lite
     * builds need VIDEOSHOWLITE, and all other builds need a channel that is neither. The third
     * argument goes to FileUtil.getMetaData as its default value.
     */
    private boolean checkUmengChannel() {
        if (VideoEditorApplication.isBetaVersion()) {
            String umeng_channel = FileUtil.getMetaData(this.activityContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umeng_channel == null || !umeng_channel.equalsIgnoreCase("VIDEOSHOWLABS")) {
                TimedToast.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else if (VideoEditorApplication.isLiteVersion()) {
            String umeng_channel2 = FileUtil.getMetaData(this.activityContext, "UMENG_CHANNEL", "VIDEOSHOWLITE");
            if (umeng_channel2 == null || !umeng_channel2.equalsIgnoreCase("VIDEOSHOWLITE")) {
                TimedToast.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else {
            String umeng_channel3 = FileUtil.getMetaData(this.activityContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            // Example: a regular build whose channel is "videoshowlite" fails because the
            // comparison ignores case; a null channel fails in every branch.
            if (umeng_channel3 == null || umeng_channel3.equalsIgnoreCase("VIDEOSHOWLABS") || umeng_channel3.equalsIgnoreCase("VIDEOSHOWLITE")) {
                TimedToast.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        }
        return true;
    }

    /**
     * Requests update info and stores version_name (optional, empty if absent), app_down_url and
     * version_code in "update_info". A missing required key throws JSONException and nothing is
     * committed; a failed request only records need_update false.
     */
    private void checkAppUpdate() {
        ImageLoader.requestUpdateInfo(this, new ImageLoader.DataCallback() {
            @Override
            public void onSuccess(Object object) {
                String str = (String) object;
                LogUtil2.logInfo("MainActivity", "initUpdateInfo:" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String versionName = jsonObject.has("version_name") ? jsonObject.getString("version_name") : "";
                    String downloadUrl = jsonObject.getString("app_down_url");
                    final String versionInfo = jsonObject.getString("version_info");
                    int lastestVersionCode = jsonObject.getInt("version_code");
                    PackageInfo info = MainActivity.this.getApplicationContext().getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 16384);
                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("update_info", 0).edit();
                    editor.putString("version_name", versionName);
                    editor.putString("app_down_url", downloadUrl);
                    editor.putInt("version_code", lastestVersionCode);
                    // Example: installed versionCode 120 and latest 125 sets need_update and may
                    // prompt; 125 or higher stores false. Topic 23 goes out only when
                    // SettingsUtil.isNewVersionCode reports the latest code as new.
                    if (info.versionCode < lastestVersionCode) {
                        editor.putBoolean("need_update", true);
                        if (SettingsUtil.isNewVersionCode(MainActivity.this.activityContext, lastestVersionCode)) {
                            MessageBus.getInstance().publish(23, (Object) null);
                        }
                        if (!MainActivity.this.updateDialogShown) {
                            // The dialog is built in a runnable posted to mainHandler, on the main
                            // looper, so the callback thread never touches views.
                            // updateDialogShown is only read here.
                            MainActivity.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MobclickAgent.onEvent(MainActivity.this.activityContext, "UPDATE_WINDOW_SHOW");
                                    MainActivity.this.showUpgradeDialog(versionInfo);
                                }
                            });
                        }
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed check clears need_update so a stale true from an earlier run does not
                // stay.
                SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("update_info", 0).edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    /**
     * Ads initialise once per process, because is_ads_init is static. INTO_MAINPAGE is sent on
     * every resume after the first one of this instance (outside zh-CN), since wasResumed only
     * becomes true at the end of the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.logInfo("MainActivity", "====>onResume");
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(this.activityContext, this.startupHandler);
        }
        PerfLog.log("MainActivity onResume before:");
        MobclickAgent.onResume(this);
        // On the first resume wasResumed is still false, so the event is skipped; onRestart and
        // returns from other screens then count as visits.
        if (this.wasResumed) {
            LogUtil2.logInfo("MainActivity", "isFirstInMainPage");
            if (!VideoEditorApplication.currentLangCountry.equals("zh-CN")) {
                MobclickAgent.onEvent(this, "INTO_MAINPAGE");
            }
        }
        this.wasResumed = true;
        initAdMode(this, 0);
        PerfLog.log("MainActivity onResume after:");
        LogUtil2.logInfo("onresume endTime", "" + System.currentTimeMillis());
    }

    /**
     * pageVisible goes back to true in onWindowFocusChanged, on any focus change.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.pageVisible = false;
        Log.i("MainActivity", "=====>onPause");
        MobclickAgent.onPause(this);
        PerfLog.log("MainActivity onPause after:");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil2.logInfo("MainActivity", "=====>onStart");
        PerfLog.log("MainActivity onStart after:");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil2.logInfo("MainActivity", "=====>onStop");
        PerfLog.log("MainActivity onStop after:");
    }

    private void initHook() {
    }

    /**
     * Reads the export state saved by ExportCrashUtil. Any state other than "idle" means an export
     * did not finish in an earlier run: it sends crash events, writes a text report into the debug
     * log folder, and clears the state. Logcat capture is then restarted, or the logs are zipped
     * and uploaded in debug mode.
     */
    public static void reportExportCrash() {
        HashMap<String, String> result = ExportCrashUtil.getInstance().getExportState();
        String exportState = result.get("export_state");
        final String debugLogPath = result.get("debug_log_path");
        String crashDataPath = result.get("crash_data_path");
        final String currentExportingClipPath = result.get("current_exporting_clip_path");
        final String currentExportingClipType = result.get("current_exporting_clip_type");
        final String progress = result.get("exporting_progress");
        String runnnigOnBg = result.get("exporting_running_on_background");
        String isHwEncoding = result.get("exporting_with_hwencoding");
        LogUtil2.logInfo("ExportCrashUtil", "export_flag:" + exportState);
        ExportCrashInfo exportCrashInfo;
        boolean exportStateFlag;
        // The state is cleared at the end of this branch even when no crash data can be loaded, so
        // each interrupted export is reported at most once.
        if (!exportState.equalsIgnoreCase("idle")) {
            LogUtil2.logInfo("ExportCrashUtil", "debug_log_path:" + debugLogPath);
            LogUtil2.logInfo("ExportCrashUtil", "crash_data_path:" + crashDataPath);
            LogUtil2.logInfo("ExportCrashUtil", "current_exporting_clip_type:" + currentExportingClipType);
            LogUtil2.logInfo("ExportCrashUtil", "current_exporting_clip_path:" + currentExportingClipPath);
            LogUtil2.logInfo("ExportCrashUtil", "crash_progress:" + progress);
            LogUtil2.logInfo("ExportCrashUtil", "crash_runnnig_on_bg:" + runnnigOnBg);
            LogUtil2.logInfo("ExportCrashUtil", "isHWEncoding:" + isHwEncoding);
            exportCrashInfo = ExportCrashUtil.getInstance().loadCrashInfo(crashDataPath);
            if (exportCrashInfo != null) {
                String umId;
                // Maps the export type 1-7 to an event id; any other type leaves umId null, so
                // only the state is cleared and no events or report file are written.
                switch (exportCrashInfo.exportType) {
                    case 1:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL";
                        break;
                    case 2:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                        break;
                    case 3:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                        break;
                    case 4:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                        break;
                    case 5:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                        break;
                    case 6:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                        break;
                    case 7:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                        break;
                    default:
                        umId = null;
                        break;
                }
                // The report starts with the device summary from AppConfigChecker and the crash
                // type, then adds the background flag, hardware encoding flag, progress, total
                // duration, theme, audio lists and clips.
                String crashInfo = AppConfigChecker.getDeviceSummary(VideoEditorApplication.getInstance()) + "\n\nexportCrashInfo:\ncrashType:" + umId;
                if (umId != null) {
                    LogUtil2.logInfo("ExportCrashUtil", "umId:" + umId);
                    HashMap<String, String> umHash = new HashMap<>();
                    String osVersion = DeviceInfo.getOsVersionName() + "(" + DeviceInfo.getSdkInt() + ")";
                    String appVersion = DeviceInfo.getVersionName(VideoEditorApplication.getInstance()) + "(" + DeviceInfo.getVersionCode(VideoEditorApplication.getInstance()) + ")";
                    String deviceModel = DeviceInfo.getPhoneModel() + "(" + DeviceInfo.getManufacturer() + ")";
                    String totalDuration = "" + exportCrashInfo.mediaTotalTime;
                    umHash.put("osVer", osVersion);
                    umHash.put("appVer", appVersion);
                    umHash.put("model", deviceModel);
                    umHash.put("totalDuration", totalDuration);
                    umHash.put("crashProgress", progress);
                    umHash.put("crash_runnnig_on_bg", runnnigOnBg);
                    umHash.put("isHWEncoding", isHwEncoding);
                    String crashInfo2 = crashInfo + "\ncrash_runnnig_on_bg:" + runnnigOnBg + "\nisHWEncoding:" + isHwEncoding + "\ncrashProgress:" + progress + "\ntotalDuration:" + totalDuration;
                    if (exportCrashInfo.fxThemeU3DEntity != null) {
                        int fxThemeId = exportCrashInfo.fxThemeU3DEntity.fxThemeId;
                        String u3dThemePath = exportCrashInfo.fxThemeU3DEntity.u3dThemePath;
                        // Theme id 1 is reported as "fade" and any id of 0 or less as "none";
                        // other ids keep their 3D theme path.
                        if (fxThemeId == 1) {
                            u3dThemePath = "fade";
                        } else if (fxThemeId <= 0) {
                            u3dThemePath = "none";
                        }
                        crashInfo2 = crashInfo2 + "\nu3dThemeInfo{" + fxThemeId + "," + u3dThemePath + "}";
                    } else {
                        crashInfo2 = crashInfo2 + "\nu3dThemeInfo{null}";
                    }
                    // Every music item goes into the text report with its file size, but only the
                    // last one goes into the event map under "music". An empty list writes "music
                    // = null"; a null list writes nothing.
                    if (exportCrashInfo.musicList != null) {
                        int length = exportCrashInfo.musicList.size();
                        String str = "";
                        for (int i = 0; i < length; i++) {
                            ClipInfo music = exportCrashInfo.musicList.get(i);
                            String item = "path:" + music.srcPath + ",duration:" + music.musicDuration + ",trimTime[" + music.trimStartTime + "," + music.trimEndTime + "],gVideoTime[" + music.gVideoStartTime + "," + music.gVideoEndTime + "]";
                            if (i == length - 1) {
                                umHash.put("music", i + ":" + item);
                            }
                            str = str + "\n" + i + " : " + item + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(music.srcPath), 1073741824L);
                        }
                        if (str.length() == 0) {
                            crashInfo2 = crashInfo2 + "\nmusic = null";
                        } else {
                            crashInfo2 = crashInfo2 + "\nmusic = " + str;
                        }
                    }
                    if (exportCrashInfo.fxSoundList != null) {
                        int length2 = exportCrashInfo.fxSoundList.size();
                        String str2 = "";
                        for (int i2 = 0; i2 < length2; i2++) {
                            FxSoundClip fxSound = exportCrashInfo.fxSoundList.get(i2);
                            String item2 = "path:" + fxSound.srcPath + ",duration:" + fxSound.soundDuration + ",trimTime[" + fxSound.trimStartTime + "," + fxSound.trimEndTime + "],gVideoTime[" + fxSound.gVideoStartTime + "," + fxSound.gVideoEndTime + "]";
                            if (i2 == length2 - 1) {
                                umHash.put("fx_sound", i2 + ":" + item2);
                            }
                            str2 = str2 + "\n" + i2 + " : " + item2 + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(fxSound.srcPath), 1073741824L);
                        }
                        if (str2.length() == 0) {
                            crashInfo2 = crashInfo2 + "\nfx_sound = null";
                        } else {
                            crashInfo2 = crashInfo2 + "\nfx_sound = " + str2;
                            MobclickAgent.onEvent(appContext, "EXPORT_ERROR_WTTH_FX_SOUND");
                        }
                    }
                    if (exportCrashInfo.voiceList != null) {
                        int length3 = exportCrashInfo.voiceList.size();
                        String str3 = "";
                        for (int i3 = 0; i3 < length3; i3++) {
                            MusicEntity voice = exportCrashInfo.voiceList.get(i3);
                            String item3 = "path:" + voice.srcPath + ",duration:" + voice.voiceDuration + ",trimTime[" + voice.trimStartTime + "," + voice.trimEndTime + "],gVideoTime[" + voice.gVideoStartTime + "," + voice.gVideoEndTime + "]";
                            if (i3 == length3 - 1) {
                                umHash.put("voice", i3 + ":" + item3);
                            }
                            str3 = str3 + "\n" + i3 + ":" + item3 + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(voice.srcPath), 1073741824L);
                        }
                        if (str3.length() == 0) {
                            crashInfo2 = crashInfo2 + "\nvoice = null";
                        } else {
                            crashInfo2 = crashInfo2 + "\nvoice = " + str3;
                        }
                    }
                    String clipsCount;
                    // Counts clips as image or non-image; a clip with a cached image path is
                    // reported by that path and size instead of its source path. A null list
                    // reports clipsCnt as null.
                    if (exportCrashInfo.mediaClipsList != null) {
                        int length4 = exportCrashInfo.mediaClipsList.size();
                        crashInfo2 = crashInfo2 + "\nclipsInfo:";
                        int imageCnt = 0;
                        int videoCnt = 0;
                        for (int i4 = 0; i4 < length4; i4++) {
                            ClipRenderInfo clip = exportCrashInfo.mediaClipsList.get(i4);
                            if (clip.type == MediaType.Image) {
                                imageCnt++;
                            } else {
                                videoCnt++;
                            }
                            String item4 = "duration:" + clip.duration + ",trimTime[" + clip.trimStartTime + "," + clip.trimEndTime + "],gVideoTime[" + clip.gVideoClipStartTime + "," + clip.gVideoClipEndTime + "]";
                            if (clip.cacheImagePath == null) {
                                crashInfo2 = crashInfo2 + "\n" + i4 + ":" + "path:" + clip.path + "," + item4 + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(clip.path), 1073741824L);
                            } else {
                                crashInfo2 = crashInfo2 + "\n" + i4 + ":" + "cacheImgPath:" + clip.cacheImagePath + "," + item4 + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(clip.cacheImagePath), 1073741824L);
                            }
                        }
                        clipsCount = "imageCnt:" + imageCnt + ",videoCnt:" + videoCnt;
                        umHash.put("clipsCnt", clipsCount);
                    } else {
                        clipsCount = null;
                    }
                    String crashInfo5 = crashInfo2 + "\nclipsCnt:" + clipsCount;
                    int crashProgress = 0;
                    // Progress that is missing or not a number counts as 0, after a logged stack
                    // trace.
                    try {
                        crashProgress = Integer.parseInt(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For type 1: exactly 80, 92-93, any other value above 80, and 0 each get
                    // their own event; 1-79 adds the clip being exported instead. Example: 85
                    // sends the 8099 event, 40 records curClip. Other types only tell 0 from any
                    // other value, negatives included.
                    if (exportCrashInfo.exportType == 1) {
                        if (crashProgress == 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                        } else if (crashProgress >= 92 && crashProgress <= 93) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                        } else if (crashProgress > 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                        } else if (crashProgress == 0) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                        } else {
                            umHash.put("curClip", currentExportingClipPath);
                            crashInfo5 = crashInfo5 + "\ncurExportingClip:" + currentExportingClipPath;
                        }
                    } else if (crashProgress == 0) {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                    } else {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                    }
                    LogUtil2.logInfo("ExportCrashUtil", "umHash:" + umHash);
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), umId + "_NEW");
                    LogUtil2.logInfo("ExportCrashUtil", "crashInfo:" + crashInfo5);
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_ALL_NEW");
                    // The report file is crashInfo.txt inside the debug log folder, overwritten
                    // rather than appended because the last argument is false.
                    if (debugLogPath != null) {
                        FileUtil.writeText(debugLogPath + "crashInfo.txt", crashInfo5, false);
                    }
                }
            }
            // Cleared here rather than at the end of each branch, so crash data that cannot be
            // parsed is dropped too.
            ExportCrashUtil.getInstance().clear();
            exportStateFlag = true;
        } else {
            exportCrashInfo = null;
            exportStateFlag = false;
        }
        // Three cases when logcat capture is on: a crash in debug mode zips and uploads the logs;
        // a crash outside debug mode clears the logs and restarts capture; no crash deletes the
        // log folder and restarts capture. With capture off nothing happens.
        if (AppConfigChecker.isLogcatEnabled(VideoEditorApplication.getInstance())) {
            if (exportStateFlag) {
                if (VideoEditorApplication.isDebugMode(VideoEditorApplication.getInstance())) {
                    // The handler binds to the calling thread's looper, which is the main thread
                    // when called from the start-up message.
                    logHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                // Message 4 carries the zip path and starts the upload with the
                                // crash progress. Message 8 carries the uploaded file: it is
                                // deleted, then a worker thread clears the log folder and restarts
                                // capture, and a debug tip is shown.
                                case 4:
                                    LogUtil2.logInfo("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        AppConfigChecker.uploadLog(MainActivity.logHandler, (String) msg.obj, progress);
                                    }
                                    break;
                                // The break sits inside the try so both success and exception
                                // leave the switch.
                                case 8:
                                    LogUtil2.logInfo("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            FileUtil.deleteFile((String) msg.obj);
                                        }
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FileUtil.deleteFile(AppConfigChecker.getLogDir(VideoEditorApplication.getInstance()));
                                                AppConfigChecker.clearLogs();
                                                AppConfigChecker.getInstance(VideoEditorApplication.getInstance()).startCapture();
                                            }
                                        }).start();
                                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                            MainActivity.showDebugModeTip();
                                        }
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    };
                    AppConfigChecker.getInstance(VideoEditorApplication.getInstance());
                    if (debugLogPath != null) {
                        final ExportCrashInfo crashInfo6 = exportCrashInfo;
                        // Copies the crash's media into the debug log folder (10 MB at most) and zips the folder
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.logHandler != null) {
                                    MainActivity.logHandler.sendEmptyMessage(1);
                                }
                                long fileSize = 0;
                                // Copies from one source path are made once per list, tracked in
                                // copyMap. Files that would go past the shared byte budget are
                                // skipped while smaller later ones can still fit. Example: with 9
                                // MB used, a 2 MB song is skipped and a 0.5 MB voice is copied.
                                if (crashInfo6 != null) {
                                    if (crashInfo6.musicList != null) {
                                        int length = crashInfo6.musicList.size();
                                        HashMap<String, String> copyMap = new HashMap<>();
                                        for (int i = 0; i < length; i++) {
                                            ClipInfo music = crashInfo6.musicList.get(i);
                                            // Files keep their list index in the copied name, e.g.
                                            // music_2_song.mp3, so the report lines can be matched
                                            // to the copies.
                                            if (!copyMap.containsKey(music.srcPath)) {
                                                long size = FileUtil.getFileSize(music.srcPath);
                                                LogUtil2.logInfo("ExportCrashUtil", "music copyFileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(size, 1073741824L) + " allSize:" + FileUtil.formatSize(fileSize + size, 1073741824L));
                                                if (fileSize + size <= 10485760) {
                                                    fileSize += size;
                                                    copyMap.put(music.srcPath, "" + i);
                                                    FileUtil.copyFile(music.srcPath, debugLogPath + "music_" + i + "_" + FileUtil.getFileName(music.srcPath));
                                                }
                                            }
                                        }
                                    }
                                    if (crashInfo6.voiceList != null) {
                                        int length2 = crashInfo6.voiceList.size();
                                        HashMap<String, String> copyMap2 = new HashMap<>();
                                        for (int i2 = 0; i2 < length2; i2++) {
                                            MusicEntity voice = crashInfo6.voiceList.get(i2);
                                            if (!copyMap2.containsKey(voice.srcPath)) {
                                                long size2 = FileUtil.getFileSize(voice.srcPath);
                                                LogUtil2.logInfo("ExportCrashUtil", "voice copyFileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(size2, 1073741824L) + " allSize:" + FileUtil.formatSize(fileSize + size2, 1073741824L));
                                                if (fileSize + size2 <= 10485760) {
                                                    fileSize += size2;
                                                    copyMap2.put(voice.srcPath, "" + i2);
                                                    FileUtil.copyFile(voice.srcPath, debugLogPath + "voice_" + i2 + "_" + FileUtil.getFileName(voice.srcPath));
                                                }
                                            }
                                        }
                                    }
                                }
                                // The image being exported is copied last, with a "pre_" prefix,
                                // only when the stored clip type is "clip_image" and it fits the
                                // remaining budget.
                                if (currentExportingClipType != null && currentExportingClipType.equalsIgnoreCase("clip_image") && currentExportingClipPath != null) {
                                    long size3 = FileUtil.getFileSize(currentExportingClipPath);
                                    LogUtil2.logInfo("ExportCrashUtil", "image copyFileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(size3, 1073741824L) + " allSize:" + FileUtil.formatSize(fileSize + size3, 1073741824L));
                                    if (fileSize + size3 <= 10485760) {
                                        long allSize = size3 + fileSize;
                                        FileUtil.copyFile(currentExportingClipPath, debugLogPath + "pre_" + FileUtil.getFileName(currentExportingClipPath));
                                    }
                                }
                                // A zip is built only when the folder has log files; success sends
                                // message 4 with the pack path, an exception sends 3.
                                String crashLogPackPath = AppConfigChecker.getLogPackPath(VideoEditorApplication.getInstance());
                                try {
                                    if (AppConfigChecker.hasLogFiles(debugLogPath)) {
                                        ZipUtil.zip(debugLogPath, crashLogPackPath);
                                        if (MainActivity.logHandler != null) {
                                            Message message = new Message();
                                            message.what = 4;
                                            message.obj = crashLogPackPath;
                                            MainActivity.logHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (MainActivity.logHandler != null) {
                                        MainActivity.logHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // Without debug mode the crash logs are not uploaded; capture restarts on a
                    // worker thread after clearing the logs.
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppConfigChecker.isLogcatEnabled(VideoEditorApplication.getInstance())) {
                                    AppConfigChecker.clearLogs();
                                    AppConfigChecker.getInstance(VideoEditorApplication.getInstance()).startCapture();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no interrupted export, the old log folder is deleted and capture restarts,
                // so each run starts with fresh logs.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteFile(AppConfigChecker.getLogDir(VideoEditorApplication.getInstance()));
                            if (AppConfigChecker.isLogcatEnabled(VideoEditorApplication.getInstance())) {
                                AppConfigChecker.getInstance(VideoEditorApplication.getInstance()).startCapture();
                            }
                        }
                    }).start();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public void onTitleChanged(String text) {
    }

    /**
     * All four buttons are cleared before the chosen one is selected, so exactly one nav button
     * shows as selected.
     */
    private void selectNavButton(ImageButton button) {
        this.homeNavButton.setSelected(false);
        this.contestNavButton.setSelected(false);
        this.featuredNavButton.setSelected(false);
        this.appStoreNavButton.setSelected(false);
        button.setSelected(true);
    }

    /**
     * Every result is forwarded to the share callback manager before the base class sees it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the static handler on each start-up, so later posts go to the newest activity; a
     * what 0 message finishes that activity.
     */
    public void initMainHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        MainActivity.this.finish();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * dimAmount runs from 0 (no dimming) to 1 (fully dark); the download dialog uses 0.7.
     */
    public static void setDialogDimAmount(Dialog dialog, float value) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = value;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shown on currentActivity, so it appears on the last activity that set it and is skipped when
     * that one is null or finishing.
     */
    public static void showDebugModeTip() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        View debugVIew = ((LayoutInflater) currentActivity.getSystemService("layout_inflater")).inflate(R.layout.layout_debug_mode_tip, (ViewGroup) null);
        final Dialog debugDialog = new Dialog(currentActivity, R.style.Transparent);
        debugDialog.setContentView(debugVIew);
        ((Button) debugDialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugDialog.dismiss();
            }
        });
        debugDialog.show();
    }

    /**
     * A state adapter with one page: position 0 returns the shared homeFragment and any other
     * position returns null, so raising pageCount also needs pages added in getItem.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The cached fragment is reused, so recreating pages returns the same HomeFragment
            // until onCreate or onDestroy clears it.
            if (position == 0) {
                if (MainActivity.homeFragment == null) {
                    MainActivity.homeFragment = new HomeFragment();
                }
                return MainActivity.homeFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return MainActivity.this.getPageCount();
        }
    }

    /**
     * Dismisses the overlay if present and refreshes the home page; homeFragment must be a
     * non-null HomeFragment when this runs. The view argument is not used.
     */
    public static void remove(View v) {
        if (overlayManager != null) {
            overlayManager.dismiss();
        }
        ((HomeFragment) homeFragment).refreshContent();
    }

    /**
     * Back press order: step back inside the overlay when it can go back (refreshing the home page
     * if that closed it); close a showing overlay that cannot go back; otherwise go to exit
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (overlayManager != null && overlayManager.isShowing() && overlayManager.canGoBack()) {
            overlayManager.goBack();
            if (!overlayManager.isShowing()) {
                ((HomeFragment) homeFragment).refreshContent();
            }
        } else if (overlayManager != null && overlayManager.isShowing()) {
            remove(null);
        } else {
            handleExit();
        }
    }

    /**
     * Without an ad-traffic response, or once the activity is marked finished, the process ends at
     * once. Exit-choose status 1 tries exit ads in the order Facebook, Baidu, BatMobi, each only
     * if loaded, and falls back to confirmExit. Any other status uses the press-twice rule inline.
     */
    private void handleExit() {
        ShuffleAdResponse shuffleAdResponse = AdTrafficControl.getInstace().getmShuffleAdResponse();
        if (shuffleAdResponse == null || this.finished) {
            MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_FAILED");
            exitApp();
            return;
        }
        LogUtil2.logDebug("MainActivity", "shuffleAdResponse.getExitappChooseStatus()" + shuffleAdResponse.getExitappChooseStatus());
        // Pro builds, zh-CN, a finishing activity, ads off, exit ads disabled or an exit ad
        // already showing all skip the ads and use the press-twice confirmation.
        if (shuffleAdResponse.getExitappChooseStatus() == 1) {
            if (this.exitAdShowing || VideoEditorApplication.isProVersion() || DeviceInfo.getLanguageCountry(this.activityContext).equals("zh-CN") || isFinishing() || VideoEditorApplication.adsDisabled || AppSettings.isExitAdDisabled(this.activityContext)) {
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_FAILED");
                confirmExit();
            } else if (FacebookAdExitHome.getInstance().isLoaded()) {
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_FB_SUCCESS");
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_SUCCESS", "FB");
                if (this.debugToast) {
                    Toast.makeText(this, "fb", 0).show();
                }
                MobclickAgent.onEvent(this.activityContext, "SHOW_EXIT_HOME_FACEBOOK_AD");
                FacebookAdExitHome.getInstance().show(this.activityContext);
            } else if (BaiduAdExitHome.getInstance().isLoaded()) {
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_BAITU_SUCCESS");
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_SUCCESS", "BD");
                MobclickAgent.onEvent(this.activityContext, "ADS_EXIT_SHOW_BAIDU");
                if (this.debugToast) {
                    Toast.makeText(this, "baidu", 0).show();
                }
                BaiduAdExitHome.getInstance().show(this.activityContext);
            } else if (BatMobiAdExitHome.getInstance().isLoaded()) {
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_BM_SUCCESS");
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_SUCCESS", "BM");
                MobclickAgent.onEvent(this.activityContext, "ADS_EXIT_SHOW_BATMOBI");
                if (this.debugToast) {
                    Toast.makeText(this, "BatMobi", 0).show();
                }
                BatMobiAdExitHome.getInstance().show(this.activityContext);
            } else {
                MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_FAILED");
                confirmExit();
            }
        } else if (this.lastBackPressTime <= 0 || System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            this.lastBackPressTime = System.currentTimeMillis();
            TimedToast.showTextAt(this.activityContext.getResources().getString(R.string.app_exit_toast_tips), -1, 0);
        } else {
            MobclickAgent.onEvent(this.activityContext, "ADS_PAGE_EXIT_AD_SHOW_FAILED");
            VideoEditorApplication.getActivityList().clear();
            SettingsUtil.setAppRunning(this.activityContext, "false");
            PreviewPlayer.exitRender();
            LogUtil2.logInfo("MainActivity", "exitRender");
            System.exit(0);
        }
    }

    /**
     * Clears the activity list, marks the app not running, stops the renderer and calls
     * System.exit(0), which ends the process, so onDestroy does not run.
     */
    private void exitApp() {
        VideoEditorApplication.getActivityList().clear();
        SettingsUtil.setAppRunning(this.activityContext, "false");
        PreviewPlayer.exitRender();
        LogUtil2.logInfo("MainActivity", "exitRender");
        System.exit(0);
    }

    /**
     * Same two-press rule as handleExit: a gap of exactly 2000 ms still exits, because only a gap
     * above 2000 shows the toast again.
     */
    private void confirmExit() {
        if (this.lastBackPressTime <= 0 || System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            this.lastBackPressTime = System.currentTimeMillis();
            TimedToast.showTextAt(this.activityContext.getResources().getString(R.string.app_exit_toast_tips), -1, 0);
            return;
        }
        VideoEditorApplication.getActivityList().clear();
        SettingsUtil.setAppRunning(this.activityContext, "false");
        PreviewPlayer.exitRender();
        LogUtil2.logInfo("MainActivity", "exitRender");
        System.exit(0);
    }

    /**
     * Every focus change is passed to homeFragment. The first gain of focus after onCreate fades
     * out the cover layout over 300 ms, hides it when the fade ends, selects the starting tab from
     * requestMode, and only then attaches the page-change listener.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (homeFragment != null) {
            homeFragment.onVisibleChanged(hasFocus);
        }
        // pendingEntryAnim is set in onCreate and cleared here, so this block runs once per
        // activity instance.
        if (this.pendingEntryAnim && hasFocus) {
            this.pendingEntryAnim = false;
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            this.screenLayout.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MainActivity.this.screenLayout.setVisibility(8);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.startNow();
            // Contest and featured starts are ignored in zh-CN and Arabic, as in initViews,
            // leaving the earlier selection.
            if (this.requestMode == 0) {
                this.viewPager.setCurrentItem(0);
                onTitleChanged(this.tabTitles[0]);
                selectTab(0);
                selectNavButton(this.homeNavButton);
            } else if (this.requestMode == 3) {
                if (!this.langCountry.equals("zh-CN") && !this.langCode.equals("ar")) {
                    this.viewPager.setCurrentItem(1);
                    onTitleChanged(this.tabTitles[1]);
                    selectNavButton(this.contestNavButton);
                    selectTab(1);
                    // Indicator offset is one indicator width per tab. Example: width 1032 gives
                    // 1032 for contest and 2064 for featured; layout params are applied just below
                    // for every mode.
                    this.indicatorParams.leftMargin = this.indicatorWidth;
                }
            } else if (this.requestMode == 1 && !this.langCountry.equals("zh-CN") && !this.langCode.equals("ar")) {
                this.viewPager.setCurrentItem(2);
                onTitleChanged(this.tabTitles[2]);
                selectNavButton(this.featuredNavButton);
                selectTab(2);
                this.indicatorParams.leftMargin = this.indicatorWidth * 2;
            }
            this.navIndicator.setLayoutParams(this.indicatorParams);
            this.viewPager.setOnPageChangeListener(this);
        }
        // Set on any focus change, losing focus included; onPause sets it back to false.
        this.pageVisible = true;
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil2.logInfo("MainActivity", "=====>finish");
    }

    /**
     * Releases what onCreate set up (statistics, bus listeners, log capture, app initializer,
     * language receiver) and marks the app not running before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        StatisticsUtil.stop();
        unregisterEventListener();
        // Capture is stopped only when logcat is enabled, matching the case in which
        // reportExportCrash started it.
        if (AppConfigChecker.isLogcatEnabled(this)) {
            AppConfigChecker.getInstance(this).stopCapture();
        }
        AppInitializer.release();
        if (this.languageReceiver != null) {
            unregisterReceiver(this.languageReceiver);
        }
        SettingsUtil.setAppRunning(this.activityContext, "false");
        LogUtil2.logInfo("MainActivity", "onDestroy()");
        // The home page belongs to this activity: a new MainActivity (e.g. after a language change) makes its own.
        homeFragment = null;
        super.onDestroy();
    }

    /**
     * Only admobShown is saved, read back from "admobFlag" in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil2.logInfo("MainActivity", "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        outState.putBoolean("admobFlag", admobShown);
    }

    /**
     * Shows the pro dialog and then renames its buttons, so the OK label becomes the purchase
     * text; the cancel button only gets a colour and no listener.
     */
    public void showPurchaseDialog() {
        String mBatchName = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showDialog((Context) this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this.activityContext, "MAINACTIVITY_CLICK_PRO_BUY");
                VideoEditorApplication.openProPurchase(MainActivity.this.activityContext, "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
            }
        }, null);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(mBatchName);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Pro builds only publish topic 22 with "pro". Other builds show the power dialog once per app
     * version code, and the setting is cleared right after show so it does not appear again for
     * that version.
     */
    private void showLitePowerDialog() {
        if (VideoEditorApplication.isProVersion()) {
            MessageBus.getInstance().publish(22, "pro");
        } else if (SettingsUtil.shouldShowPowerDialog(this.activityContext, DeviceInfo.getVersionCode(this.activityContext))) {
            View view = LayoutInflater.from(this.activityContext).inflate(R.layout.dialog_lite_mian_activity_power, (ViewGroup) null);
            final Dialog dialog = new WidthFitDialog(this.activityContext, R.style.fade_dialog_style);
            dialog.setContentView(view);
            // Width is 85% of screen width, halved on tablets. Example: 1080 px gives 918 px, or
            // 459 px on a tablet; height wraps the content and gravity is 17.
            int w = (int) (VideoEditorApplication.getScreenWidth(this.activityContext, true) * 0.85f);
            if (DeviceInfo.isTablet(this.activityContext)) {
                w /= 2;
            }
            view.setLayoutParams(new FrameLayout.LayoutParams(w, -2, 17));
            final LinearLayout share_facebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
            share_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.shareAdEnabled = false;
                    dialog.dismiss();
                    share_facebook.setClickable(false);
                }
            });
            final Button button = (Button) dialog.findViewById(R.id.bt_close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.shareAdEnabled = false;
                    dialog.dismiss();
                    button.setClickable(false);
                }
            });
            final ImageView powerIcon = (ImageView) dialog.findViewById(R.id.iv_power_off);
            // Fast charge is switched on as soon as the dialog opens, so closing it without
            // touching the box keeps it on; the icon toggles the setting and the checkbox image
            // together.
            AppSettings.setFastChargeEnabled(this, true);
            powerIcon.setImageDrawable(this.activityContext.getResources().getDrawable(R.drawable.checkbox_press));
            powerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppSettings.isFastChargeEnabled(MainActivity.this.activityContext)) {
                        powerIcon.setImageDrawable(MainActivity.this.activityContext.getResources().getDrawable(R.drawable.checkbox));
                        AppSettings.setFastChargeEnabled(MainActivity.this.activityContext, false);
                        return;
                    }
                    powerIcon.setImageDrawable(MainActivity.this.activityContext.getResources().getDrawable(R.drawable.checkbox_press));
                    AppSettings.setFastChargeEnabled(MainActivity.this.activityContext, true);
                }
            });
            dialog.show();
            // Dismissal publishes topic 22 with null, which completes the non-China start-up
            // signal, and logs FAST_CHARGE_ON if it is still on.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MessageBus.getInstance().publish(22, (Object) null);
                    if (AppSettings.isFastChargeEnabled(MainActivity.this.activityContext)) {
                        MobclickAgent.onEvent(MainActivity.this, "FAST_CHARGE_ON", "changelog界面");
                    }
                }
            });
            SettingsUtil.setShowPowerDialog(this.activityContext, DeviceInfo.getVersionCode(this.activityContext), false);
        }
    }

    /**
     * Asks the launcher to add a shortcut to the splash screen, with duplicate set to false. The
     * name and the MAIN/LAUNCHER intent match removeDeskShortcut so the launcher can find the same
     * shortcut.
     */
    public void createDeskShortcut() {
        MobclickAgent.onEvent(this, "CREATE_DESK_SHORT_CUT");
        LogUtil2.logInfo("coder", "------createShortCut--------");
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
        int iconResId = R.mipmap.ic_launcher;
        // The icon depends on the build: beta, then pro, then lite, unless the default icon is
        // forced; any other build keeps ic_launcher.
        if (!VideoEditorApplication.useDefaultIcon()) {
            if (VideoEditorApplication.isBetaVersion()) {
                iconResId = R.mipmap.ic_launcher_beta;
            } else if (VideoEditorApplication.isProVersion()) {
                iconResId = R.mipmap.ic_launcher_pro;
            } else if (VideoEditorApplication.isLiteVersion()) {
                iconResId = R.mipmap.ic_launcher_lite;
            }
        }
        shortcutintent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), iconResId));
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        sendBroadcast(shortcutintent);
    }

    /**
     * Removal uses the same name and target intent as creation; any exception is logged and
     * start-up goes on.
     */
    public void removeDeskShortcut() {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SplashActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming opens the saved download URL, or the market web URL if none was saved; cancelling
     * only logs. The cancel label is shown underlined through Html.fromHtml.
     */
    public void showUpgradeDialog(String updateInfo) {
        String mOkTxt = getString(R.string.tip_app_upgrad_dialog_ok);
        String mCancelTxt = getString(R.string.tip_app_upgrad_dialog_cancel);
        Dialog dialog = DialogUtils.showUpdateDialog((Context) this, getString(R.string.tip_app_upgrad_dialog_title), updateInfo, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this.activityContext, "UPDATE_WINDOW_CLICK_UPDATE");
                String url = MainActivity.this.activityContext.getSharedPreferences("update_info", 0).getString("app_down_url", VideoEditorApplication.marketWebUrl);
                Intent browsIntent = new Intent();
                browsIntent.setAction("android.intent.action.VIEW");
                // When the store app is installed and the URL starts with its prefix, the intent
                // goes straight to the store's browser activity instead of offering a chooser.
                if (VideoEditorApplication.isGooglePlayInstalled() && url.startsWith(VideoEditorApplication.playStoreUrlPrefix)) {
                    browsIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
                browsIntent.setData(Uri.parse(url));
                MainActivity.this.activityContext.startActivity(browsIntent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(MainActivity.this.activityContext, "UPDATE_WINDOW_CLICK_REMINDER_LATER");
            }
        }, (View.OnClickListener) null, true);
        ((TextView) dialog.findViewById(R.id.bt_dialog_ok)).setText(mOkTxt);
        ((TextView) dialog.findViewById(R.id.bt_dialog_cancel)).setText(Html.fromHtml("<u>" + mCancelTxt + "</ul>"));
    }

    /**
     * Keeps a login streak in settings: counter -1 means never started, then 1, 2 and 3, with the
     * date of the last step. A step happens when exactly one day has passed; a longer gap or a
     * date in the past restarts at day 1. loginRewardsPro is recomputed on every call.
     */
    public void checkLoginRewards(boolean fromPush) {
        LogUtil2.logInfo((String) null, "checkLoginRewards fromPush:" + fromPush);
        int loginRewardsCounter = SettingsUtil.getLoginRewardsCounter(this.activityContext, -1);
        String todayDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
        LogUtil2.logInfo((String) null, "checkLoginRewards " + TimeUtil.getDaysBetween("2016-01-25", todayDate, "yyyy-MM-dd") + "," + TimeUtil.getDaysBetween("2016-01-26", todayDate, "yyyy-MM-dd") + "," + TimeUtil.getDaysBetween("2016-01-27", todayDate, "yyyy-MM-dd"));
        LogUtil2.logInfo((String) null, "checkLoginRewards counter:" + loginRewardsCounter);
        // Reset first so pro access holds only when this call reaches the third-day or active
        // branch.
        FxConfig.loginRewardsPro = false;
        if (fromPush) {
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH");
        }
        // First ever launch: rewards are marked closed, the day-1 dialog is requested, counter 1
        // and today's date are stored, and the first launch date is recorded.
        if (loginRewardsCounter == -1) {
            SettingsUtil.setLoginRewardsClosed(this, true);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME_CLOSE_GET_PRO");
            LogUtil2.logInfo((String) null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_CLOSE_GET_PRO");
            showLoginRewardsDialog(this, 1, fromPush);
            SettingsUtil.setLoginRewardsCounter(this, 1);
            SettingsUtil.setLoginRewardsDate(this, todayDate);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME");
            if (fromPush) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_1");
            }
            SettingsUtil.setFirstLaunchDate(this.activityContext, todayDate);
        } else if (loginRewardsCounter == 1) {
            String firstStartDate = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstStartDate == null || firstStartDate.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 1);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                return;
            }
            long distanceDay = TimeUtil.getDaysBetween(firstStartDate, todayDate, "yyyy-MM-dd");
            if (distanceDay == 0) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_NOT_FIRST_TIME");
            } else if (distanceDay == 1) {
                showLoginRewardsDialog(this, 2, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 2);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_FIRST_TIME");
                if (fromPush) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_CONTINUOUS");
                }
            } else if (distanceDay > 1 || distanceDay < 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 1);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                if (fromPush) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_NOT_CONTINUOUS");
                }
            }
        } else if (loginRewardsCounter == 2) {
            String firstStartDate2 = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstStartDate2 == null || firstStartDate2.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 1);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                return;
            }
            long distanceDay2 = TimeUtil.getDaysBetween(firstStartDate2, todayDate, "yyyy-MM-dd");
            if (distanceDay2 == 0) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_FIRST_TIME");
            } else if (distanceDay2 == 1) {
                // Rewards closed means the streak still advances to 3 but loginRewardsPro stays
                // false.
                if (!SettingsUtil.isLoginRewardsClosed(this, false)) {
                    FxConfig.loginRewardsPro = true;
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                    LogUtil2.logInfo((String) null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                } else {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                    LogUtil2.logInfo((String) null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                }
                showLoginRewardsDialog(this, 3, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 3);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME");
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                if (fromPush) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_CONTINUOUS");
                }
            } else if (distanceDay2 > 1 || distanceDay2 < 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                SettingsUtil.setLoginRewardsCounter(this, 1);
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                if (fromPush) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_NOT_CONTINUOUS");
                }
            }
        } else if (loginRewardsCounter == 3) {
            String firstStartDate3 = SettingsUtil.getLoginRewardsDate(this, "");
            if (firstStartDate3 == null || firstStartDate3.length() == 0) {
                SettingsUtil.setLoginRewardsDate(this, todayDate);
                return;
            }
            long distanceDay3 = TimeUtil.getDaysBetween(firstStartDate3, todayDate, "yyyy-MM-dd");
            // Pro lasts while 0 to 29 days have passed. Example: day 3 on D, a launch on D+29
            // keeps pro, D+30 closes rewards and requests the expired dialog (type 255); a date in
            // the past closes it too.
            if (distanceDay3 < 0 || distanceDay3 >= 30) {
                SettingsUtil.setLoginRewardsClosed(this, true);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE_CLOSE_GET_PRO");
                showLoginRewardsDialog(this, 255, fromPush);
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE");
                if (fromPush) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_HAS_GETTEN_PROFUNC_DEACTIVE");
                }
                return;
            }
            // Active period: pro is granted for this run unless rewards were closed.
            if (!SettingsUtil.isLoginRewardsClosed(this, false)) {
                FxConfig.loginRewardsPro = true;
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                LogUtil2.logInfo((String) null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
            } else {
                LogUtil2.logInfo((String) null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
            }
        }
    }

    /**
     * Shows the rewards dialog only while rewards are not closed. expire_type picks the texts: 1
     * for day one, 2 for day two, 3 for day three with the congratulation and unlock messages, 255
     * for expiry with the try-again choice preselected. The OK button then acts on the choices the
     * listeners recorded.
     */
    public void showLoginRewardsDialog(final Context context, int expire_type, boolean from_push) {
        if (SettingsUtil.isLoginRewardsClosed(this, false)) {
            LogUtil2.logInfo((String) null, "MainActivity.showDialogLoginRewards return");
            return;
        }
        // Cleared each time so an expiry choice from an earlier dialog cannot act on this one.
        this.rewardsExpiredChoice = -1;
        View.OnClickListener ONLINE_CLICK = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_login_rewards_purchase_pro_tip:
                        if (MainActivity.this.loginRewardsDialog != null) {
                            MainActivity.this.loginRewardsDialog.dismiss();
                        }
                        MainActivity.this.loginRewardsDialog = null;
                        MainActivity.this.showPurchaseDialog();
                        break;
                    case R.id.bt_login_rewards_ok:
                        if (MainActivity.this.loginRewardsDialog != null) {
                            MainActivity.this.loginRewardsDialog.dismiss();
                        }
                        MainActivity.this.loginRewardsDialog = null;
                        LogUtil2.logInfo((String) null, "showDialogLoginRewards login_rewards_expired_checked_index:" + MainActivity.this.rewardsExpiredChoice + " login_rewards_close_push_state:" + MainActivity.this.rewardsPushChoice);
                        // An expiry choice takes precedence and returns: 0 restarts the streak at
                        // day 1 with today's date and a toast, 1 opens the purchase dialog. Push
                        // choices are then not applied.
                        if (MainActivity.this.rewardsExpiredChoice != -1) {
                            switch (MainActivity.this.rewardsExpiredChoice) {
                                case 0:
                                    TimedToast.showTextAt(String.format(context.getString(R.string.login_rewards_expired_again), "2"), 80, 6000);
                                    String todayDate2 = TimeUtil.getCurrentDate("yyyy-MM-dd");
                                    SettingsUtil.setLoginRewardsCounter(context, 1);
                                    SettingsUtil.setLoginRewardsDate(context, todayDate2);
                                    return;
                                case 1:
                                    MainActivity.this.showPurchaseDialog();
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Push choice 0 keeps reward pushes on. 1 turns them off and, when the
                        // business task mode is 2, cancels the alarm for BusinessTimeTaskReceiver;
                        // the cancel matches because the PendingIntent is built with the same
                        // receiver intent and request code 0.
                        if (MainActivity.this.rewardsPushChoice != -1) {
                            switch (MainActivity.this.rewardsPushChoice) {
                                case 0:
                                    SettingsUtil.setLoginRewardsPushClosed(context, false);
                                    break;
                                case 1:
                                    SettingsUtil.setLoginRewardsPushClosed(context, true);
                                    // The alarm is cancelled only in task mode 2, so in other
                                    // modes closing pushes just stores the setting.
                                    if (SettingsUtil.getBusinessTimeTaskMode(context) == 2) {
                                        Intent intent = new Intent(MainActivity.this, BusinessTimeTaskReceiver.class);
                                        PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
                                        ((AlarmManager) MainActivity.this.getSystemService("alarm")).cancel(sender);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String checkText;
        String rewardsText;
        String purchaseTipText;
        String pushOptionText;
        String expiredOptionText;
        String messageText;
        String titleText;
        // For each type the texts passed to DialogUtils.showLoginRewardsDialog are either empty
        // strings or null; any other type passes only nulls.
        switch (expire_type) {
            case 1:
                titleText = "";
                purchaseTipText = "";
                rewardsText = "";
                checkText = "";
                pushOptionText = null;
                expiredOptionText = null;
                messageText = null;
                break;
            case 2:
                pushOptionText = "";
                purchaseTipText = "";
                rewardsText = "";
                // Opened from a push, the day-2 dialog presets the push choice from the stored
                // push state and passes no check text; otherwise it passes an empty check text and
                // leaves the choice as it was.
                if (from_push) {
                    if (SettingsUtil.isLoginRewardsPushClosed(context, false)) {
                        this.rewardsPushChoice = 1;
                        checkText = null;
                    } else {
                        this.rewardsPushChoice = 0;
                        checkText = null;
                    }
                } else {
                    checkText = "";
                }
                expiredOptionText = null;
                messageText = null;
                titleText = null;
                break;
            case 3:
                titleText = context.getString(R.string.login_rewards_congratulations_tip);
                messageText = getString(R.string.login_rewards_unlock_successful_tip);
                pushOptionText = "";
                purchaseTipText = "";
                rewardsText = "";
                checkText = "";
                expiredOptionText = null;
                break;
            // Expiry preselects choice 0, so pressing OK without touching the radio group restarts
            // the streak.
            case 255:
                titleText = "";
                messageText = context.getString(R.string.login_rewards_expired_tip);
                expiredOptionText = "";
                pushOptionText = "";
                checkText = "";
                this.rewardsExpiredChoice = 0;
                rewardsText = null;
                purchaseTipText = null;
                break;
            default:
                checkText = null;
                rewardsText = null;
                purchaseTipText = null;
                pushOptionText = null;
                expiredOptionText = null;
                messageText = null;
                titleText = null;
                break;
        }
        this.loginRewardsDialog = DialogUtils.showLoginRewardsDialog(context, null, titleText, messageText, expiredOptionText, pushOptionText, purchaseTipText, rewardsText, checkText, null, ONLINE_CLICK);
        ((RadioGroup) this.loginRewardsDialog.findViewById(R.id.rg_login_rewards_expired)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The "yes" radio button maps to 0 (restart) and any other selection to 1 (purchase).
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (R.id.rb_login_rewards_expired_yes == i) {
                    MainActivity.this.rewardsExpiredChoice = 0;
                } else {
                    MainActivity.this.rewardsExpiredChoice = 1;
                }
            }
        });
        ((CheckBox) this.loginRewardsDialog.findViewById(R.id.cb_login_rewards_close_push)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking the box records 1 (close pushes) and unchecking records 0; OK applies the
            // last value.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    MainActivity.this.rewardsPushChoice = 1;
                } else {
                    MainActivity.this.rewardsPushChoice = 0;
                }
            }
        });
    }

    /**
     * Request code 1 is the camera: when granted it opens CameraActivity if the device has a
     * camera, otherwise it shows a no-camera message; a denial shows the refusal message. Request
     * code 4 sets up memory cleaning when granted. A result of 0 is a granted permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil2.logInfo((String) null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil2.joinObjects(permissions) + " grantResults:" + LogUtil2.joinInts(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    TimedToast.showResourceText(R.string.user_refuse_permission_camera_tip);
                    return;
                }
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                cameraIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.intent.action.CAMERA");
                if (CameraUtil.hasCamera(this)) {
                    startActivity(cameraIntent);
                    return;
                } else {
                    TimedToast.showResourceText(R.string.camera_util_no_camera_tip);
                    return;
                }
            case 4:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    MemoryCleaner.getInstance().init((Context) this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Listener added for topics 11, 12 and 13 in registerEventListener; it moves the pager on 11
     * and 12 and ignores other topics.
     */
    private class MainEventListener implements MessageListener {
        private MainEventListener() {
        }

        @Override
        public void onMessage(PublishedMessage message) {
            // Topic 11 moves to page 1 and topic 12 to page 2, and both select the featured
            // button; neither calls selectTab, so the indicator, currentTab and title stay as they
            // were.
            switch (message.getTopic()) {
                case 11:
                    MainActivity.this.viewPager.setCurrentItem(1);
                    MainActivity.this.selectNavButton(MainActivity.this.featuredNavButton);
                    return;
                case 12:
                    MainActivity.this.viewPager.setCurrentItem(2);
                    MainActivity.this.selectNavButton(MainActivity.this.featuredNavButton);
                    return;
                default:
                    return;
            }
        }
    }
}
