package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.AdAppInfo;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxBgExportService;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheel;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.EffectEngine;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import org.xvideo.videoeditor.database.SerializeEditData;
import android.view.Gravity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.GridViewDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.IconTextItem;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareAppListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.MenuItem;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.bellalio.videoeditor.videomaker.videoshow.ads.InterstitialAdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import java.util.Iterator;
import java.util.Random;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.Button;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ColorThemeNames;
import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FxSoundResolver;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import android.os.RemoteException;
import android.view.View.OnClickListener;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import hl.productor.fxlib.FxRender;
import android.os.Build;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import java.util.Map;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoBoldTextView;
import org.xvideo.videoeditor.draft.DraftEntity;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    /**
     * Points at the live screen from onCreate until finish, or until the trim branch of
     * onBackPressed clears it; the "more" buttons read packageManager through it.
     */
    public static ShareActivity instance = null;
    /**
     * Read by adHandler's message 0: when true, that message starts MainActivity.initAdMode with
     * the Context carried in msg.obj. The handler resets the flag to false either way.
     */
    public static boolean interstitialReady = false;
    /**
     * Cleared in onCreate and set to true only by the branch of onBackPressed that ends a trim
     * export without going through the overridden finish.
     */
    public static boolean finishing = false;
    public static boolean sharePending = false;
    /**
     * Static, so it is not tied to one instance; adHandler's message 0 cancels it when it is
     * showing and drops the reference.
     */
    static Dialog shareDialog = null;
    private Context activityContext;
    private FrameLayout facebookButton;
    private FrameLayout youtubeButton;
    private FrameLayout whatsappButton;
    private FrameLayout lineButton;
    // 美拍
    private FrameLayout meipaiButton;
    private FrameLayout weixinButton;
    private FrameLayout weixinCircleButton;
    private FrameLayout weiboButton;
    private FrameLayout youkuButton;
    private FrameLayout messengerButton;
    private FrameLayout instagramButton;
    private FrameLayout emailButton;
    private FrameLayout smsButton;
    // 中国分享入口
    private FrameLayout moreCnButton;
    private FrameLayout moreButton;
    // Preview playback
    private ImageView previewButton;
    private LinearLayout scrollContent;
    private RelativeLayout headerLayout;
    /**
     * Path of the exported file. readIntentData takes it from the "path" extra, and the Tools
     * export callbacks replace it with the new file. It can be null, which is why most direct
     * share branches test it before they build an intent.
     */
    String outputPath;
    /**
     * Screen size in real pixels, read in onCreate. computeVideoSize uses maxWidth as the base
     * output width and both values as caps, and isEnoughSpace2 turns them into a landscape box.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Project passed in the "serializableImgData" extra. It is null when the extra is absent, a
     * case that checkMediaDataValid reports before any export.
     */
    private MediaDatabase mediaDatabase;
    /**
     * the width of the glview
     */
    private int glViewWidth;
    // the height of the glview
    private int glViewHeight;
    /**
     * the videoLength
     */
    private String videoLength;
    private boolean isClip1080p;
    private RelativeLayout progressLayout;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private ScrollView pathScrollView;
    private LinearLayout shareViewLayout;
    /**
     * Time of the last accepted tap; isRapidClick keeps it so that taps within a second of it are
     * rejected.
     */
    private long lastClickTime;
    private RelativeLayout adRelativeLayout;
    private ImageView adImageLeft;
    private ImageView adImageRight;
    private PackageManager packageManager;
    private LayoutInflater layoutInflater;
    private View contentView;
    private String language;
    private TextView tipText;
    private RelativeLayout footerLayout;
    private RelativeLayout bottomLayout;
    private DisplayMetrics displayMetrics;
    private LinearLayout grid1Layout;
    private LinearLayout grid2Layout;
    private LinearLayout grid3Layout;
    private LinearLayout grid4Layout;
    private View footerView;
    private TextView moreText;
    private ProgressWheel progressWheel;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Tools export started by shareToChannel or quickExport. onDestroy stops, releases and clears
     * it and dismisses its dialog, so an export that is still running ends with the screen.
     */
    Tools exporter;

    private Handler handler = new Handler();

    /**
     * Taken from the "name" extra. recordExportedVideo receives true when it is non-empty, and the
     * value is forwarded as "name" to the export screens.
     */
    private String editorTypeValue = "";
    /**
     * Taken from the "ordinal" extra (0 when absent) and passed on unchanged with every export
     * request.
     */
    private int exportTypeInt = 0;
    /**
     * Types 1 and 4 take the direct path that sends outputPath at once. Any other value passes the
     * button's channel number to handleChannel instead. The numbers in use are 1 save to
     * studio, 2 WeChat, 3 Youku, 4 Weibo, 5 Instagram, 6 YouTube, 8 Line, 9 WhatsApp, 10 SMS, 13
     * email, 14 Messenger and 16 Meipai.
     */
    int shareType = 0;
    boolean shareStarted = false;

    /**
     * Parsed from the "exporttype" string extra, and -1 when that extra is absent. readIntentData
     * runs a quick export for 0 (and for 1 with "trimOnlyAudio") and treats 2, 3 and 4 as an
     * export that has already happened. When the value is 1, handleChannel sends every button tap
     * through the trim path.
     */
    private int exportType = -1;

    /**
     * Value of the "editor_type" extra, or "" when absent. reportExportSuccess keys its event on
     * it, and the export intents forward it as "editorType".
     */
    private String editorType = "";

    /**
     * Filled from the same "editor_type" extra as editorType. closeTrimActivities compares it with
     * "multi_trim" and "video_reverse" to decide which trim screens to close.
     */
    private String editorTypeExtra = "";

    private String extraText = "";
    String instagramUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";
    private MediaScannerConnection mediaScanner = null;
    private File outputFile = null;

    private String outputFileName = null;

    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private List<AdAppInfo> adAppList = new ArrayList<AdAppInfo>();
    private List<AdAppInfo> moreAdAppList = new ArrayList<AdAppInfo>();
    // Set once the video has been handed to a share target
    private boolean hasChosenExport = false;
    // total duration of the exported video, in seconds
    private float exportVideoTotalTime = 0;
    /**
     * Channel number handed in by the caller; onResume forwards it to ShareResultActivity when the
     * user comes back after a share.
     */
    private int shareChannel = 0;
    // exportMode 1 Fast 2 HD 3 1080P
    private int exportMode = 0;//0:not choose, 1 fast mode, 2 hd mode, 3 for 1080p pro
    private boolean exportSucceeded = false;
    /**
     * Set when the background export service binds and cleared when it disconnects;
     * sendMessageToService2 sends nothing while it is null.
     */
    Messenger messenger = null;
    /**
     * Chooses how showExportDialog2 builds its dialog. It is false when
     * VideoEditorApplication.nativeAdShown was set on arrival, and onCreate clears that flag, so
     * only this one screen is affected.
     */
    private boolean isNativeAdEnabled = false;
    /**
     * Set by isEnoughSpace2 when it shows the out-of-space dialog. While it is true, onResume
     * skips all of its work, including the forward to ShareResultActivity.
     */
    private boolean dialogShowing = false;
    /**
     * Registered on the message bus under key 10 in onCreate and removed in onDestroy; when a
     * message arrives it only writes a log line.
     */
    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(PublishedMessage message) {
            LogUtil2.logDebug("myIMsgListener", "ok");
        }

    };
    /**
     * Runs on the main thread. Message 0 starts the ad mode when interstitialReady is set, resets
     * that flag and closes shareDialog; other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    LogUtil2.logInfo("ADS", "ShareActivity enableAds:" + interstitialReady);
                    if (interstitialReady) {
                        Context ctx = (Context) msg.obj;
                        if (ctx != null) {
                            MainActivity.initAdMode(ctx, 1);
                        }
                    }
                    interstitialReady = false;
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.cancel();
                        shareDialog = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Registered for the "ad_install_watermark" action in onCreate and unregistered in onDestroy.
     * On that action it removes the watermark and stores that state, and it logs an extra event
     * when no incentive download was recorded.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_watermark")) {
                removeWatermark();
                AppSettings.setWatermarkRemoved(context);
                if (!AppSettings.hasIncentiveDownload(context)) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }

        }
    };
    /**
     * Float-window choice dialog built in startExport; while it is showing, onResume does not
     * forward to the result screen.
     */
    Dialog exportDialog = null;
    /**
     * Set only when the user takes the background option in that dialog. The next onResume sees
     * it, skips the forward to the result screen and clears it, so only one resume is skipped.
     */
    boolean isExporting = false;

    /**
     * Passed to ShareHelper.shareVideo for channel 16. When that share finishes it shows an
     * information dialog whose click handler is empty.
     */
    private ShareHelper.ShareCallback dialogListener = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFinished() {
            DialogUtils.showMessageDialog(activityContext,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        }
    };
    /**
     * Export-quality dialog made by showExportDialog2. It is dismissed and cleared in onResume, by
     * removeWatermark, and by the fast and HD choices.
     */
    Dialog dialog = null;
    boolean isWaiting = false;
    ResolveInfo resolveInfo = null;
    int shareIndex = 0;
    /**
     * Callbacks for a share through the social library. A success logs an event and removes the
     * watermark; an error logs an event and shows a short toast; a cancel is ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            MobclickAgent.onEvent(activityContext, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
            removeWatermark();
            AppSettings.setWatermarkRemoved(activityContext);
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            MobclickAgent.onEvent(activityContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_SHAREACTIVITY");
            TimedToast.showTextAt("\u5206\u4eab\u5931\u8d25", -1, 0);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
        }
    };
    /**
     * Bound in showExportDialog when the export runs in FxBgExportService. The connected binder is
     * wrapped in messenger so that lifecycle events can reach the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            messenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };
    /**
     * the fonts to show and choose
     */
    private String[] fontNames = {"AA_NORMAL",
            "CYILLIC_FONT_LOBSTER",
            "IMPACT",
            "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED",
            "FUTURA_MD_BT",
            "DIDOT",
            "BIRTH_OF_A_HERO",
            "AA_HELVETICA"};

    /**
     * Public flag set by readIntentData. It is true only when the intent asked for ads with
     * "enableads" and InterstitialAdUtil reports a loaded ad.
     */
    public static boolean enableAds=false;

    /**
     * context11, context and activityContext all hold this activity, assigned in onCreate; the
     * methods use them interchangeably.
     */
    private Context context11;
    private FrameLayout adFrame;
    private FrameLayout previewFrame;
    boolean shareHandled = false;
    private String audioFormat = "";

    public static boolean facebookPending = false;

    static Dialog adDialog = null;
    private RelativeLayout shareVideoLayout;
    // 微信朋友圈
    private FrameLayout weixinFriendButton;
    private LinearLayout shareContainer;
    private ImageView musicPlayImage;
    private ImageView videoFrameImage;
    private TextView footerText;
    /**
     * Channel last passed to showExportDialog2; the dialog's listener uses its own captured copy
     * of the channel.
     */
    int currentPage = 0;
    private FrameLayout container;

    /**
     * Set by computeVideoSize from the third element of getClipType(). Together with
     * FxConfig.export1080pEnabled it decides whether the 1080p option is offered or kept.
     */
    private boolean hasMixedClips;

    boolean isDraft = false;
    private Context context;
    private FrameLayout containerLayout;
    private int exportFlag;

    private final static String TAG = "ShareActivity";
    /**
     * When this is set, onBackPressed raises MyStudioActivity.pendingEditorLaunch before leaving.
     */
    boolean pendingEditorLaunch = false;
    int shareCount = 0;
    String shareText;
    String facebookMarketUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String shortShareUrl = "http://u.meitu.com/eu2e6rh";
	private FrameLayout frameLayout;
	private View itemView;
	private TextView textView;

	boolean flagD = false;

    int shareState = 0;
    String wechatUrl = "http://weixin.qq.com/";
    /**
     * Holds the timeline's total duration in seconds. isEnoughSpace2 fills it only while it is
     * still 0 and uses it as the multiplier in its size estimate.
     */
    private float bytesPerFrame = 0;
    boolean exportDone = false;
    private FrameLayout adContainer;
    private FrameLayout contentContainer;
    boolean isFinished = false;
    /**
     * Compared with 15 by the gallery-vault mode listener; while it differs from 15, a tap there
     * sets hasChosenExport.
     */
    private int lastMode = 0;

    /**
     * Reads the caller's extras into fields and works out the output size. Only when
     * VideoEditorApplication.exportState is 0 does it build the views and start handling the
     * export; otherwise it finishes at once. The static flags that other screens read (instance,
     * finishing and the background export flag) are reset here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logError("ShareActivity", "ShareActivity.onCreate() is called~ " + " savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The receiver is unregistered in onDestroy, so the watermark broadcast is heard for the
        // whole life of the screen, including while it is in the background.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(installReceiver, intentFilter);
        thumbnailLoader = new ThumbnailLoader(this);
        EffectEngine.previewEnabled = false;

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = layoutInflater.inflate(com.bellalio.videoeditor.videomaker.videoshow.R.layout.listview_footer, null);
        moreText = (TextView) footerView.findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.listview_foot_more);
        progressWheel = (ProgressWheel) footerView.findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.progress_wheel);

        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();

        // contentView is kept because initViews looks up musicPlayImage and adRelativeLayout
        // through it rather than through the activity.
        contentView = layoutInflater.inflate(com.bellalio.videoeditor.videomaker.videoshow.R.layout.share_activity, null);
        setContentView(contentView);
        // 获得将要导出的mediadatabase
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");

        // Real screen pixels. They become the default glView size below and the caps used by
        // computeVideoSize and isEnoughSpace2.
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        maxWidth = dm2.widthPixels;
        maxHeight = dm2.heightPixels;

        Intent intent222 = getIntent();
        // Without these extras, the GL view is assumed to fill the screen.
        glViewWidth = intent222.getIntExtra("glViewWidth", maxWidth);
        glViewHeight = intent222.getIntExtra("glViewHeight", maxHeight);
        // "tag" becomes shareType, and it is 1 when absent. For shareType 3 the output size is
        // recomputed from the project; for example, a 16:9 project on a 1080-pixel-wide screen
        // gives 1080 by 607.
        shareType = intent222.getIntExtra("tag", 1);
        // Elements 1 and 2 of computeVideoSize's result are the width and height. This runs before
        // the exportState check, so it also runs for a screen that then finishes at once.
        if (shareType == 3) {
            int[] videoInfoList = computeVideoSize();
            glViewWidth = videoInfoList[1];
            glViewHeight = videoInfoList[2];
        }
        videoLength = intent222.getStringExtra("videoLength");
        exportVideoTotalTime = intent222.getFloatExtra("exportVideoTotalTime", 0);
        // Falls back to the project's clip durations, converted from milliseconds, so 12500 ms
        // gives 12.5 seconds. If both the extra and the project are absent, the value stays 0.
        if (exportVideoTotalTime == 0 && mediaDatabase != null) {
            exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000.f;
        }
        shareChannel = intent222.getIntExtra("shareChannel", 0);
        isClip1080p = intent222.getBooleanExtra("isClip1080p", false);

        // Resets the shared export state before any export from this screen can start; instance
        // and the static flags below are reset in the same step.
        Tools.resetExportState();
        activityContext = this;
        context11 = this;
        context = this;

        instance = this;
        FxBgExportService.isExportInBackground = false;
        finishing = false;
        packageManager = getPackageManager();
        // readIntentData sets exportState to 1 when it starts a quick export. While that value
        // stays 1, a new ShareActivity finishes straight away instead of starting a second export.
        if (VideoEditorApplication.exportState == 0) {
            language = DeviceInfo.getLanguageCountry(activityContext);

            String exporttypeStr = getIntent().getStringExtra("exporttype");
            // Integer.valueOf throws NumberFormatException for text that is not a whole number, so
            // the caller must send digits such as "2".
            if (exporttypeStr != null) {
                exportType = Integer.valueOf(exporttypeStr);
            }
            editorType = getIntent().getStringExtra("editor_type");


            // A missing extra becomes "" in both fields, so later equals calls can be made on
            // them.
            if (editorType == null) {
                editorType = "";
            }
            editorTypeExtra = getIntent().getStringExtra("editor_type");
            if (editorTypeExtra == null) {
                editorTypeExtra = "";
            }
            audioFormat = editorTypeExtra;


            // nativeAdShown is a one-shot flag: when it is set, the native ad dialog is turned off
            // for this screen only, and the flag is cleared for the next one.
            if (VideoEditorApplication.nativeAdShown) {
                isNativeAdEnabled = false;
                VideoEditorApplication.nativeAdShown = false;//用完之后需要把这个字段还为原来的状态
            } else {
                isNativeAdEnabled = true;
            }
            // initViews must run first. readIntentData writes to the grid layouts, videoFrameImage
            // and footerText that initViews looks up, and it may start an export whose callback
            // uses them.
            initViews();
            readIntentData();
            // Key 10 matches the removal in onDestroy.
            MessageBus.getInstance().addListener(Integer.valueOf(10), messageListener);

            if (!VideoEditorApplication.currentLangCountry.equals("zh-CN")) {
                MobclickAgent.onEvent(activityContext, "INTO_SHAREPAGE");
            }

            VideoEditorApplication.initShareState();

            // In automated test mode, the save-to-studio path is taken 200 ms after creation
            // through the same call that the save button makes.
            if (VideoEditorApplication.autoTestMode) {
                adHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MobclickAgent.onEvent(ShareActivity.this, "AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                        handleChannel(1, null);
                    }
                }, 200);
            }

        } else {
            // Any exportState other than 0 ends the screen here, and the views and the export are
            // never set up.
            finish();
        }

    }

    /**
     * Closes the trim screens that led here before finishing, and clears instance so that other
     * code no longer reaches this screen.
     */
    @Override
    public void finish() {
        closeTrimActivities();
        super.finish();
        instance = null;
    }

    /**
     * Acts only for trim exports (exportType 1) with a known editor type. "multi_trim" closes the
     * multi-select and multi-preview trim screens, and any other type except "video_reverse"
     * closes TrimActivity. Each static instance is cleared even when its screen had already
     * finished, so it is not finished twice.
     */
    public void closeTrimActivities() {
        if (exportType == 1 && !TextUtils.isEmpty(editorTypeExtra)) {
            if (editorTypeExtra.equals("multi_trim")) {
                if (TrimMultiSelectClipActivity.instance != null) {
                    if (!TrimMultiSelectClipActivity.instance.finished) {
                        TrimMultiSelectClipActivity.instance.finish();
                    }
                    TrimMultiSelectClipActivity.instance = null;
                }
                if (TrimMultiClipPreviewActivity.instance != null) {
                    if (!TrimMultiClipPreviewActivity.instance.finished) {
                        TrimMultiClipPreviewActivity.instance.finish();
                    }
                    TrimMultiClipPreviewActivity.instance = null;
                }
            } else if (!editorTypeExtra.equals("video_reverse")) {
                if (TrimActivity.instance != null) {
                    if (!TrimActivity.instance.finished) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                }
            }
        }
    }

    /**
     * Stores the new intent so that later getIntent reads, such as those in handleChannel and
     * shareToChannel, see its extras. onCreate does not run again, so the fields read there keep
     * their old values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil2.logError("ShareActivity", "ShareActivity.onNewIntent() is called~ " + " intent:" + intent);
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    protected void onRestart() {

        LogUtil2.logInfo("ShareActivity", "ShareActivity.onRestart() is called~");
        super.onRestart();
    }

    /**
     * Does nothing while the out-of-space dialog is up. Otherwise it hides the upload progress
     * row. If a share target was chosen and no export or export dialog is active, it opens
     * ShareResultActivity with the path and project and finishes; otherwise it clears isExporting
     * and closes the quality dialog.
     */
    @Override
    public void onResume() {
        LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() is called~");
        super.onResume();
        if (!dialogShowing) {
            MobclickAgent.onResume(this);

            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 1");
            MainActivity.reportExportCrash();
            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 2");


            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 3");
            progressLayout.setVisibility(View.GONE);
            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 4");

            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() is_click_to_share:" + hasChosenExport + " MyView.beginOutPut:" + PreviewPlayer.beginOutput);
            // PreviewPlayer.beginOutput is true while an export render is under way, so returning
            // from another app in the middle of an export keeps the user here.
            if (hasChosenExport && !PreviewPlayer.beginOutput && !(exportDialog != null && exportDialog.isShowing()) && !isExporting) {
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-1");
                hasChosenExport = false;
                Intent intent = new Intent();
                intent.setClass(activityContext, ShareResultActivity.class);
                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("export2share", true);
                intent.putExtra("path", outputPath);
                intent.putExtra("exporttype", exportType);
                intent.putExtra("editorType", editorType);
                intent.putExtra("trimOrCompress", true);
                intent.putExtra("date", mediaDatabase);
                activityContext.startActivity(intent);
                finish();
                // The export data is dropped once the result screen has the project in its intent.
                ExportState.exportData = null;
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-2");
            } else {
                // isExporting is set only by the background choice in startExport, just before the
                // permission request. This resume clears it, so the next resume can forward
                // normally.
                if (isExporting) {
                    isExporting = false;
                }
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 5");
                // The quality dialog is closed on every resume.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() end~");
            }

        }
    }

    /**
     * Sends message 1 to the background export service when the window regains focus.
     * sendMessageToService2 sends it only while the service is bound and FxRender.bkExporting is
     * set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo("ShareActivity", "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            sendMessageToService2(1);
        }
    }


    @Override
    public void onPause() {
        LogUtil2.logError("ShareActivity", "ShareActivity.onPause() is called~");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Message 0 marks the export as running in the background (FxRender.bkExporting) and is sent
     * to the bound service; it pairs with message 1 from onWindowFocusChanged.
     */
    @Override
    protected void onStop() {
        LogUtil2.logError("ShareActivity", "ShareActivity.onStop() is called~");
        super.onStop();
        sendMessageToService2(0);
    }

    /**
     * Tears down any Tools export, unregisters the watermark receiver, and removes the bus
     * listener and the service's share callback.
     */
    @Override
    protected void onDestroy() {
        LogUtil2.logInfo("ShareActivity", "ShareActivity.onDestroy() is called~");
        // The exporter's own dialog is closed together with the export.
        if (exporter != null) {
            exporter.stop();
            exporter.release();
            exporter.clear();
            if (exporter.dialog != null && exporter.dialog.isShowing()) {
                exporter.dialog.dismiss();
            }
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets the rest of the teardown run in that case.
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        // The service's static shareCallback is cleared along with the bus listener.
        MessageBus.getInstance().removeListener(10, messageListener);
        FxBgExportService.shareCallback = null;

    }

    /**
     * Export complete
     */
    private void onExportSuccess() {
        // Runs after a finished export. For a third-party caller it returns the path with result
        // code 1 and ends the session. Otherwise it asks the media scanner to index the file,
        // marks MainActivity ready, deletes the draft box entry and may ask for a rating.
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
        LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");

        LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");

        //第三方调用返回
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            // finish() is called before resetThirdPartSession, and the reset uses activityContext,
            // which still refers to this activity.
            GalleryVaultHelper.returnThirdPartResult(ShareActivity.this, outputPath, 1, "video export ok");
            finish();
            GalleryVaultHelper.resetThirdPartSession(activityContext);
        } else {
            new MediaScanner(activityContext, new File(outputPath));
            MainActivity.ready = true;
            // Export completed, to remove draft box
            VideoEditorApplication.getInstance().getDraftDao().deleteDraftBoxAfterExport();
            showRatingDialog();
        }
    }

    /**
     * 显示提示对话框
     */
    private void showRatingDialog() {
        // The event is logged whether or not SettingsUtil allows the dialog, so it counts attempts
        // rather than dialogs shown.
        MobclickAgent.onEvent(activityContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (SettingsUtil.shouldShowRateDialog(this)) {
            DialogUtils.showRateDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cancel
                    MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //OK
                    SettingsUtil.setRateDialogState(ShareActivity.this, -1);
                    // On confirm, the rating state is saved as -1 before any store intent is
                    // built.
                    MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The market: scheme is used for a zh-CN locale, or when Google Play is not
                    // installed. Otherwise the Play Store browser activity is named explicitly,
                    // with the web store address as data.
                    if (language.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                    }
                    // fall back to the web store page when no app can open the market link
                    if (intent.resolveActivity(ShareActivity.this.getPackageManager()) == null) {
                        intent.setComponent(null);
                        intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                    }
                    ShareActivity.this.startActivity(intent);
                }
            });
        }
    }


    /**
     * Runs a Tools export of editData (built from the trim bundle by exportTrimBundle) on the next
     * main-thread turn. When Tools reports the finished file, it records the file, shows it in the
     * output views and hands it to the target chosen by shareChannel. resolveInfo is required for
     * channels 3, 4, 5, 6, 7 and 11, whose branches read its activityInfo. editTypeNew and oldPath
     * are forwarded to ShareResultActivity only for channel 1.
     */
    private void shareToChannel(final int shareChannel,
                                final SerializeEditData editData, final ResolveInfo resolveInfo,
                                final int editTypeNew, final String oldPath) {
        // With exportType -1 there is nothing to export, so the share area is hidden instead.
        final LinearLayout adsWrapper = (LinearLayout) findViewById(R.id.ln_share_ex);

        if (exportType != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Tools is built from exportType, editData and editorType. When its canExport
                    // is false, a failure toast is shown and the screen finishes.
                    exporter = new Tools(ShareActivity.this,
                            exportType, null,
                            editData, editorType);

                    if (exporter.canExport) {
                        closeTrimActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        TimedToast.showTextAt(
                                context11.getResources().getString(
                                        R.string.export_output_faild), -1, 1);
                        finish();
                    }

                    // Every branch of the finish callback below needs outputPath, so outputPath is
                    // assigned from videoPath before any branch runs.
                    exporter.setExportCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportFinished(String videoPath, MediaDatabase mediaDatabase) {
                            // reportExportSuccess runs first, so its editor-type event is sent
                            // ahead of the general success events.
                            reportExportSuccess();
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");

                            // add for EditorActivity closing
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            outputPath = videoPath;

                            // third-party gallery call
                            if (VideoEditorApplication.getInstance().thirdPartParams != null) {
                                GalleryVaultHelper.returnThirdPartResult(
                                        ShareActivity.this, outputPath,
                                        1,
                                        "video export ok");

                                finish();

                                // release resource
                                GalleryVaultHelper
                                        .resetThirdPartSession(context11);

                                return;
                            }

                            // mark shared path
                            VideoEditorApplication.getInstance()
                                    .recordExportedVideo(outputPath,
                                            !TextUtils.isEmpty(editorTypeValue),
                                            exportTypeInt);
                            // Setting shareType to 1 switches the screen into direct mode.
                            // setupOutputView then fills in the path and size, and later taps on
                            // the share buttons send this file without exporting again.
                            shareType = 1;
                            setupOutputView();
                            new com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner(
                                    context11, new File(outputPath));
                            MainActivity.ready = true;

                            // The export is marked as done, and the shared export data dropped,
                            // before any channel branch runs.
                            exportSucceeded = true;
                            ExportState.exportData = null;

                            // Channel 1 (save) opens ShareResultActivity with the export details,
                            // including editTypeNew and oldPath, and closes this screen.
                            if (shareChannel == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context11, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", outputPath);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("editTypeNew", editTypeNew);
                                intent.putExtra("oldPath", oldPath);
                                intent.putExtra("date", mediaDatabase);
                                context11.startActivity(intent);
                                finish();
                            } else if (shareChannel == 15) {
                                // exported only, nothing further to do
                            } else if (shareChannel == 2) {
                                // wxchat

                                if (outputPath != null) {
                                    // The target is the fixed component named below. The intent is
                                    // sent only when outputPath names an existing regular file;
                                    // otherwise nothing starts.
                                    Intent it = new Intent();
                                    ComponentName comp = new ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI");
                                    it.setComponent(comp);
                                    it.setAction(Intent.ACTION_SEND);

                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        it.setType("audio/*");
                                    } else {
                                        it.setType("video/*");
                                    }

                                    File f = new File(outputPath);
                                    if (f != null && f.exists() && f.isFile()) {
                                        if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                            it.setType("audio/*");
                                        } else {
                                            it.setType("video/*");
                                        }
                                        it.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(f));
                                        startActivity(it);
                                    }
                                }
                            } else if (shareChannel == 16) {
                                // Channel 16 hands the file to ShareHelper, and dialogListener
                                // shows a notice when ShareHelper reports the share finished.
                                ShareHelper.getInstance().shareHandler.handleIntent(getIntent(), null);
                                ShareHelper.shareVideo(ShareActivity.this, dialogListener, outputPath);
                            } else if (shareChannel == 3) {

                                // Channel 3 addresses the activity that findShareActivity matched,
                                // through resolveInfo. It sends only an existing regular file;
                                // when the file does not exist, nothing is sent.
                                if (outputPath != null) {
                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);

                                    Intent shareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        shareIntent.setType("audio/*");
                                    } else {
                                        shareIntent.setType("video/*");
                                    }

                                    shareIntent.setComponent(name);

                                    File f = new File(outputPath);
                                    if (f != null && f.exists() && f.isFile()) {

                                        if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                            shareIntent.setType("audio/*");
                                        } else {
                                            shareIntent.setType("video/*");
                                        }
                                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(f));
                                        startActivity(shareIntent);
                                    }

                                }

                            } else if (shareChannel == 4) {
                                // Channel 4 builds the same intent as channel 3, using setAction
                                // instead of the constructor.
                                if (outputPath != null) {
                                    Intent it = new Intent();

                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);
                                    it.setComponent(name);

                                    it.setAction(Intent.ACTION_SEND);
                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        it.setType("audio/*");
                                    } else {
                                        it.setType("video/*");
                                    }

                                    File f = new File(outputPath);
                                    if (f != null && f.exists() && f.isFile()) {
                                        if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                            it.setType("audio/*");
                                        } else {
                                            it.setType("video/*");
                                        }
                                        it.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(f));
                                        startActivity(it);
                                    }
                                }

                            } else if (shareChannel == 5) {
                                // resolveInfo names the exact activity, and the intent also
                                // carries a title, a subject and the hashtag text.
                                if (outputPath != null) {
                                    // No existence check is made before starting.
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);

                                    final Intent shareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        shareIntent.setType("audio/*");
                                    } else {
                                        shareIntent.setType("video/*");
                                    }

                                    shareIntent.setComponent(name);

                                    shareIntent.putExtra(Intent.EXTRA_TITLE,
                                            "Title");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            "Subject");
                                    shareIntent
                                            .putExtra(Intent.EXTRA_TEXT,
                                                    "#reelcrafter made with @reelcrafter");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri);
                                    startActivity(shareIntent);
                                }

                            } else if (shareChannel == 6) {
                                //share to youtube
                                ContentValues content = new ContentValues(4);
                                // Registers the file in MediaStore so the target gets a content:
                                // URI. DATE_ADDED is stored in seconds, hence the division: 5,000
                                // ms becomes 5.
                                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                LogUtil2.logInfo("dbg", "share path = " + outputPath);
                                content.put(MediaStore.Video.Media.DATA, outputPath);
                                ContentResolver resolver = context11.getContentResolver();
                                Uri uriVideo = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                // When insert gives no URI, getVideoUriByPath looks for an
                                // existing row. If that also fails, the share stops with an error
                                // toast and a failure event.
                                if (uriVideo == null) {
                                    String uristring = getVideoUriByPath(context11, outputPath);
                                    if (uristring == null) {
                                        TimedToast.showTextAt(
                                                context11.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(context11, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    } else {
                                        uriVideo = Uri.parse(uristring);
                                    }
                                }

                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);

                                final Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);

                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }

                                shareIntent.setComponent(name);

                                shareIntent.putExtra(Intent.EXTRA_TITLE,
                                        "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Created by ReelCrafter:https://reelcrafter.example/get");
                                shareIntent
                                        .putExtra(Intent.EXTRA_TEXT,
                                                "#reelcrafter made with @reelcrafter");
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        uriVideo);
                                startActivity(shareIntent);

                            } else if (shareChannel == 7) {
                                // share to youtube

                                Uri uri = Uri.fromFile(new File(
                                        outputPath));
                                // Channel 7 comes from the "more" list via shareVia. Apps other
                                // than com.google.android.youtube get a file: URI, while that
                                // package goes through the same MediaStore content: URI steps as
                                // channel 6.
                                if (!resolveInfo.activityInfo.packageName
                                        .equals("com.google.android.youtube")) {
                                    LogUtil2.logDebug(
                                            "shareDefault",
                                            "packageName"
                                                    + resolveInfo.activityInfo.packageName
                                                    + "name"
                                                    + resolveInfo.activityInfo.name);
                                    Intent intent2 = new Intent(
                                            Intent.ACTION_SEND);

                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        intent2.setType("audio/*");
                                    } else {
                                        intent2.setType("video/*");
                                    }

                                    intent2.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent2.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#reelcrafter made with @reelcrafter");
                                    intent2.setComponent(new ComponentName(
                                            resolveInfo.activityInfo.packageName,
                                            resolveInfo.activityInfo.name));
                                    startActivity(intent2);
                                } else {
                                    ContentValues content = new ContentValues(4);
                                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                            System.currentTimeMillis() / 1000);
                                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    LogUtil2.logInfo("dbg", "share path = " + outputPath);
                                    content.put(MediaStore.Video.Media.DATA, outputPath);
                                    ContentResolver resolver = context11.getContentResolver();
                                    Uri uriVideo = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                    if (uriVideo == null) {
                                        String uristring = getVideoUriByPath(context11, outputPath);
                                        if (uristring == null) {
                                            TimedToast.showTextAt(
                                                    context11.getResources().getString(R.string.share_info_error), -1, 1);
                                            MobclickAgent.onEvent(context11, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        } else {
                                            uriVideo = Uri.parse(uristring);
                                        }
                                    }

                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);

                                    final Intent shareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                        shareIntent.setType("audio/*");
                                    } else {
                                        shareIntent.setType("video/*");
                                    }

                                    shareIntent.setComponent(name);

                                    shareIntent.putExtra(Intent.EXTRA_TITLE,
                                            "Title");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            "Subject");
                                    shareIntent
                                            .putExtra(Intent.EXTRA_TEXT,
                                                    "#reelcrafter made with @reelcrafter");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                                            uriVideo);
                                    startActivity(shareIntent);
                                }

                            } else if (shareChannel == 8) {
                                // line
                                Uri uri = Uri.fromFile(new File(outputPath));
                                // LINE's chat picker is addressed directly by package and class.
                                ComponentName name = new ComponentName(
                                        "jp.naver.line.android",
                                        "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                                final Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }
                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TITLE,
                                        "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                shareIntent
                                        .putExtra(Intent.EXTRA_TEXT,
                                                "#reelcrafter made with @reelcrafter");
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        uri);
                                startActivity(shareIntent);

                            } else if (shareChannel == 9) {
                                //whatsapp
                                Uri uri = Uri.fromFile(new File(outputPath));
                                // WhatsApp's contact picker is addressed directly.
                                ComponentName name = new ComponentName(
                                        "com.whatsapp",
                                        "com.whatsapp.ContactPicker");
                                final Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }

                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TITLE,
                                        "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                shareIntent
                                        .putExtra(Intent.EXTRA_TEXT,
                                                "#reelcrafter made with @reelcrafter");
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        uri);
                                startActivity(shareIntent);

                            } else if (shareChannel == 10) {
                                //sms
                                File f = new File(outputPath);

                                // Channel 10 passes the file name as "subject", the
                                // send_to_friend_sms string as "body" and the file as
                                // EXTRA_STREAM. It names no component, so the receiving app is
                                // left to the system.
                                Intent sendIntent = new Intent(
                                        Intent.ACTION_SEND, Uri.parse("smsto:"));
                                sendIntent.putExtra("subject",
                                        f.getName());
                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    sendIntent.setType("audio/*");
                                } else {
                                    sendIntent.setType("video/*");
                                }

                                sendIntent.putExtra("body", context11
                                        .getResources().getString(
                                                R.string.send_to_friend_sms));
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(f));
                                startActivity(sendIntent);

                            } else if (shareChannel == 11) {
                                // Unlike channel 5, this adds only the hashtag text, with no
                                // title or subject.
                                Uri uri = Uri.fromFile(new File(outputPath));
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                final Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    shareIntent.setType("audio/*");
                                } else {
                                    shareIntent.setType("video/*");
                                }

                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#reelcrafter made with @reelcrafter");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(shareIntent);

                            } else if (shareChannel == 14) {
                                // shareToMessenger takes over from here; the return ends the
                                // callback.
                                shareToMessenger();
                                return;

                            } else if (shareChannel == 13) {
                                // Channel 13 builds the same intent as channel 10, without the
                                // "smsto:" data URI.
                                File f = new File(outputPath);
                                Intent sendIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sendIntent.putExtra("subject",
                                        f.getName());
                                if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                                    sendIntent.setType("audio/*");
                                } else {
                                    sendIntent.setType("video/*");
                                }

                                sendIntent.putExtra("body", context11
                                        .getResources().getString(
                                                R.string.send_to_friend_sms));
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(f));
                                startActivity(sendIntent);

                            }
                        }
                    });
                }
            });
        } else {
            // Without an export type, the share area stays hidden and no export starts.
            adsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Exports the edit from the "date" extra without any share step. Afterwards it shows a
     * thumbnail, saves the project record and calls onExportSuccess.
     */
    protected void quickExport() {
        // The share area is hidden when exportType is -1, as in shareToChannel.
        final LinearLayout adsWrapper = (LinearLayout) findViewById(R.id.ln_share_ex);

        if (exportType != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Here the project comes from the "date" extra rather than from mediaDatabase,
                    // and Tools receives it as its edit data.
                    SerializeEditData editData = (SerializeEditData) getIntent()
                            .getSerializableExtra("date");
                    exporter = new Tools(ShareActivity.this,
                            exportType, null,
                            editData, editorType);

                    if (exporter.canExport) {
                        closeTrimActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        TimedToast.showTextAt(
                                context11.getResources().getString(
                                        R.string.export_output_faild), -1, 1);
                        finish();
                    }

                    exporter.setExportCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportFinished(String videoPath, final MediaDatabase mediaDatabase) {
                            // Takes a MINI_KIND thumbnail of the new file; a null result leaves
                            // the previous image in place.
                            Bitmap videoThumb = ThumbnailUtils
                                    .createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                            if (videoThumb != null) {

                                videoFrameImage.setImageBitmap(videoThumb);
                            }

                            reportExportSuccess();
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");

                            // add for EditorActivity closing
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            outputPath = videoPath;

                            // third-party gallery call
                            if (VideoEditorApplication.getInstance().thirdPartParams != null) {
                                GalleryVaultHelper.returnThirdPartResult(
                                        ShareActivity.this, outputPath,
                                        1,
                                        "video export ok");

                                finish();

                                // release resource
                                GalleryVaultHelper
                                        .resetThirdPartSession(context11);

                                return;
                            }

                            // As in shareToChannel, switching to shareType 1 lets setupOutputView
                            // show the path and size and makes later share taps send this file
                            // directly.
                            shareType = 1;
                            setupOutputView();
                            new com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner(
                                    context11, new File(outputPath));
                            MainActivity.ready = true;

                            // The project passed to the callback is saved as a draft on a
                            // background thread. It is marked complete first, unless it is itself
                            // a draft.
                            if (mediaDatabase != null) {
                                if (!mediaDatabase.isDraft) {
                                    mediaDatabase.isComplete = true;
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication
                                                .getInstance().getDraftDao()
                                                .saveDraft(mediaDatabase);
                                    }
                                }.start();
                            }

                            // onExportSuccess is called right after the save thread starts and
                            // does not wait for the save to finish.
                            onExportSuccess();
                        }
                    });

                }
            });
        } else {
            adsWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only after a pro purchase. It closes the quality dialog and, the first time only, shows
     * the success toast and stores the watermark-removed flag, so later calls skip the toast.
     * Without a purchase nothing happens here, although installReceiver and umShareListener store
     * the flag themselves.
     */
    private void removeWatermark() {
        if (AppSettings.isProPurchased(context11)) {

            if (dialog != null) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = null;
            }

            if (!AppSettings.isWatermarkRemoved(context11)) {
                TimedToast.showText(
                        getString(R.string.remove_watermark_success));

                AppSettings.setWatermarkRemoved(context11);
            }
        }
    }

    /**
     * Looks up the toolbar and every share button and wires their listeners. Most buttons follow
     * one pattern: log the tap, check through findShareActivity that the target app is installed
     * (or else offer the store page), then send outputPath at once when shareType is 1 or 4, or
     * pass the button's channel number to handleChannel so the file is exported first.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.share));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        // Must come after the toolbar and scrollView lookups, because setupExportModeView retitles
        // the toolbar and hides scrollView for a third-party caller.
        setupExportModeView();

        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        footerText = (TextView) findViewById(R.id.tv_video_time_size);
        scrollContent = (LinearLayout) findViewById(R.id.ln_share_ex);
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_btn_save_to_my_studio);
        footerLayout = (RelativeLayout) findViewById(R.id.btn_save_to_my_studio);
        // The save button acts only in the free version; in the pro version a tap resets the share
        // state and does nothing else.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.initShareState();
                if (!VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    handleChannel(1, null);
                }
            }
        });
        progressLayout = (RelativeLayout) findViewById(R.id.rl_upload_youtube);
        pathScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);

        previewButton = (ImageView) findViewById(R.id.bt_share_pre);

        musicPlayImage = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
        adRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);
        adRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = Tools.getMediaType(outputPath) == 0 ? "video/*" : "audio/*";
                intent.setDataAndType(Uri.parse("file://" + outputPath), type);
                context11.startActivity(intent);
            }
        });

        // Direct mode (shareType 1 or 4) shows the share buttons; any other mode shows only the
        // save button.
        if (1 != shareType && 4 != shareType) {
            scrollContent.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            scrollContent.setVisibility(View.VISIBLE);
        }

        grid1Layout = (LinearLayout) findViewById(R.id.share_to_grid1);
        grid2Layout = (LinearLayout) findViewById(R.id.share_to_grid2);
        grid3Layout = (LinearLayout) findViewById(R.id.share_to_grid3);
        grid4Layout = (LinearLayout) findViewById(R.id.share_to_grid4);

        weixinButton = (FrameLayout) findViewById(R.id.to_weixin);
        // Channel 2. Installation is checked through findShareActivity. In direct mode the intent
        // goes to the fixed share component, and only when outputPath is an existing file.
        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform1 = new JSONObject();
                try {
                    sharePlatform1.put("分享平台", "微信");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform1);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.tencent.mm");
                if (resolveInfo == null) {
                    showOpenUrlDialog(weixinUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    // hasChosenExport is set as soon as outputPath is non-null, ahead of the file
                    // check, so onResume later opens the result screen.
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }

                            File file = new File(outputPath);
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Without a ready file the tap becomes channel 2. No ResolveInfo is
                        // passed, because channel 2 uses a fixed component.
                        handleChannel(2, null);
                    }
                }
            }
        });

        meipaiButton = (FrameLayout) findViewById(R.id.to_meipai);
        meipaiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "美拍");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                // Channel 16. ShareHelper first checks that the app is installed and then that its
                // version is supported. An older version shows the version notice, and an app that
                // is not installed gets the store dialog.
                if (ShareHelper.isMeipaiInstalled(ShareActivity.this)) {
                    if (!ShareHelper.isMeipaiSupported(ShareActivity.this)) {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
                        showVersionDialog(meituUrl);
                    } else {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
                        if (1 == shareType || 4 == shareType) {
                            if (outputPath != null) {
                                hasChosenExport = true;
                                // handleIntent with this screen's intent comes before shareVideo,
                                // in the same order as in the channel 16 export callback.
                                ShareHelper.getInstance().shareHandler.handleIntent(getIntent(), null);
                                ShareHelper.shareVideo(ShareActivity.this, dialogListener, outputPath);
                            }
                        } else {
                            handleChannel(16, null);
                        }
                    }
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
                    showOpenUrlDialog(meituUrl);
                }
            }
        });

        weixinFriendButton = (FrameLayout) findViewById(R.id.to_weixin_friend);
        // Only logs the tap and opens DialogUtils.showWeixinFriendShareDialog; this button has no
        // direct or export branch of its own.
        weixinFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "微信朋友圈");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
                DialogUtils.showWeixinFriendShareDialog(ShareActivity.this);
            }
        });

        youkuButton = (FrameLayout) findViewById(R.id.to_youku);
        youkuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "优酷");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                // Channel 3. The ResolveInfo found here is handed to handleChannel, so the export
                // callback can address the same activity.
                ResolveInfo resolveInfo = findShareActivity(context11,
                        "com.youku.phone");
                if (resolveInfo == null) {
                    showOpenUrlDialog(youkuUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            File file = new File(outputPath);
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        handleChannel(3, resolveInfo);
                    }
                }
            }
        });
        weiboButton = (FrameLayout) findViewById(R.id.to_weibo);
        // Channel 4, following the same pattern as channel 3 with a different package.
        weiboButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "微博");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11,
                        "com.sina.weibo");
                if (resolveInfo == null) {
                    showOpenUrlDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Intent intent = new Intent();
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            intent.setComponent(name);
                            intent.setAction(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }

                            File file = new File(outputPath);
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        handleChannel(4, resolveInfo);
                    }
                }
            }
        });

        instagramButton = (FrameLayout) findViewById(R.id.to_instagram);
        // Channel 5. Unlike the buttons above, the direct branch sends the file: URI without
        // checking that the file exists, and adds a title, a subject and the hashtag text.
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "instagram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.instagram.android");
                if (resolveInfo == null) {
                    showOpenUrlDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.fromFile(new File(outputPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);
                        }
                    } else {
                        handleChannel(5, resolveInfo);
                    }
                }
            }
        });

        youtubeButton = (FrameLayout) findViewById(R.id.to_youtube);
        // Channel 6. The direct branch registers the file in MediaStore and shares the content:
        // URI, falling back to getVideoUriByPath. It stops with an error toast when neither gives
        // a URI.
        youtubeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "youtube");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.google.android.youtube");
                if (resolveInfo == null) {
                    showOpenUrlDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 == shareType || 4 == shareType) {
                        hasChosenExport = true;
                        ContentValues content = new ContentValues(4);
                        content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil2.logInfo("share", "share path = " + outputPath);
                        content.put(MediaStore.MediaColumns.DATA, outputPath);
                        ContentResolver resolver = context11.getContentResolver();
                        Uri uri = resolver
                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                        if (uri == null) {
                            String path = getVideoUriByPath(context11, outputPath);
                            if (path == null) {
                                TimedToast.showTextAt(
                                        context11.getResources().getString(R.string.share_info_error),
                                        -1, 1);
                                MobclickAgent.onEvent(context11, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(path);
                            }
                        }
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Created by ClipForge:https://clipforge.example/app");
                        intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    } else {
                        handleChannel(6, resolveInfo);
                    }
                }

            }
        });
        messengerButton = (FrameLayout) findViewById(R.id.to_facebook_messenger);
        // Channel 14 has no installation check here; the direct branch hands the file straight to
        // shareToMessenger.
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "facebook_messenger");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                if (1 == shareType || 4 == shareType) {
                    hasChosenExport = true;
                    shareToMessenger();
                } else {
                    handleChannel(14, null);
                }
            }
        });
        facebookButton = (FrameLayout) findViewById(R.id.to_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                // The stored login flag is set to true before showFacebookDialog runs. A later tap
                // therefore skips the login branch unless something clears the flag again.
                if (facebookPending && !SettingsUtil.isFacebookLoggedIn(ShareActivity.this)) {
                    SettingsUtil.setFacebookLoggedIn(ShareActivity.this, true);
                    showFacebookDialog();
                } else {
                    shareToFacebook();
                }
            }
        });

        moreButton = (FrameLayout) findViewById(R.id.to_more);
        // Lists every app that can receive a video, through queryShareApps, and shows them in a
        // grid. The items are built in the same order as resolveInfos, which is handed to
        // ShareAppListener alongside them.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "更多");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> resolveInfos = queryShareApps();

                ArrayList<IconTextItem> iconAndLabels = new ArrayList<IconTextItem>();
                for (ResolveInfo sinfo : resolveInfos) {
                    IconTextItem iconTextItem = new IconTextItem();
                    iconTextItem.id = -1;
                    iconTextItem.icon = sinfo.loadIcon(instance.packageManager);
                    iconTextItem.title = sinfo.loadLabel(instance.packageManager);
                    iconAndLabels.add(iconTextItem);
                }

                GridViewDialog gridViewDialog = new GridViewDialog(instance, iconAndLabels,
                        new ShareAppListener(instance, resolveInfos));
                gridViewDialog.show();
            }
        });

        moreCnButton = (FrameLayout) findViewById(R.id.to_more_cn);
        // Builds the same grid as the "more" button, without the statistics event.
        moreCnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> resolveInfos = queryShareApps();

                ArrayList<IconTextItem> iconAndLabels = new ArrayList<IconTextItem>();
                for (ResolveInfo sinfo : resolveInfos) {
                    IconTextItem iconTextItem = new IconTextItem();
                    iconTextItem.id = -1;
                    iconTextItem.icon = sinfo.loadIcon(instance.packageManager);
                    iconTextItem.title = sinfo.loadLabel(instance.packageManager);
                    iconAndLabels.add(iconTextItem);
                }

                GridViewDialog gridViewDialog = new GridViewDialog(instance, iconAndLabels,
                        new ShareAppListener(instance, resolveInfos));
                gridViewDialog.show();
            }
        });

        lineButton = (FrameLayout) findViewById(R.id.to_line);
        // Channel 8. Installation is checked through findShareActivity, but the direct branch
        // addresses a fixed chat-picker component rather than the resolved activity.
        lineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "line");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "jp.naver.line.android");
                if (resolveInfo == null) {
                    showOpenUrlDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.fromFile(new File(outputPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName("jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);
                        }
                    } else {
                        handleChannel(8, resolveInfo);
                    }
                }
            }
        });
        whatsappButton = (FrameLayout) findViewById(R.id.to_whatApp);
        // Channel 9. Like channel 8, it sends to a fixed component.
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "whatApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.whatsapp");
                if (resolveInfo == null) {
                    showOpenUrlDialog(whatsappUrl);
                } else {

                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.fromFile(new File(outputPath));
                            // The WhatsApp component is fixed in the same way, and
                            // handleChannel below gets null rather than the resolved info.
                            ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);

                        }
                    } else {
                        handleChannel(9, null);
                    }
                }
            }
        });
        // Channel 10 has no installation check; the direct branch leaves the choice of app to the
        // system.
        smsButton = (FrameLayout) findViewById(R.id.to_SMS);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "SMS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 == shareType || 4 == shareType) {
                    if (outputPath != null) {
                        hasChosenExport = true;
                        File file = new File(outputPath);
                        Intent intent = new Intent(Intent.ACTION_SEND,
                                Uri.parse("smsto:"));
                        intent.putExtra("subject", file.getName());
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        intent.putExtra("body", context11.getResources().getString(
                                        R.string.send_to_friend_sms));
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file)); // 添加附件，附件地址是file对象
                        startActivity(intent);

                    }
                } else {
                    handleChannel(10, null);
                }
            }
        });
        // 分享面板：邮件分享
        emailButton = (FrameLayout) findViewById(R.id.to_email);
        // Channel 13 sends the same intent as SMS, without the smsto: data.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == shareType || 4 == shareType) {
                    if (outputPath != null) {
                        hasChosenExport = true;

                        File file = new File(outputPath);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra("subject", file.getName());
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }

                        intent.putExtra(
                                "body",
                                context11.getResources().getString(R.string.send_to_friend_sms)); // 正文
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file)); // 添加附件，附件地址是file对象
                        startActivity(intent);

                    }
                } else {
                    handleChannel(13, null);
                }
            }
        });

        shareContainer = (LinearLayout) findViewById(R.id.share_video_root_lay);
        shareVideoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);

        videoFrameImage = (ImageView) findViewById(R.id.share_video_frame);
        // The preview frame is five sevenths of the screen width, so a width of 1080 pixels gives
        // 5400 / 7 = 771.
        int videoW = Tools.getScreenSize(ShareActivity.this)[0] * 5 / 7;
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(videoW, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        l.topMargin = getResources().getDimensionPixelSize(
                R.dimen.share_act_margintop);

        // The frame height equals its width, which gives a square box of videoW by videoW.
        int frameHeight = videoW;
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(videoW, frameHeight);
        adParams.gravity = Gravity.CENTER;
    }

    /**
     * The toolbar's up arrow behaves exactly like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareToMessenger() {

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse("file://" + ShareActivity.this.outputPath), "video/mp4")
                        .setMetaData("{ \"video\" : \"video\" }").build();

        MessengerUtils.shareToMessenger(instance,
                1, shareToMessengerParams);

    }

    /**
     * Rebuilds the trim edit from the "trim_bundle" extra and starts shareToChannel with it. The
     * extra is required: getBundleExtra returns null when it is absent, and the first getInt would
     * then throw NullPointerException. Keys that the bundle lacks read as 0 or null.
     */
    private void exportTrimBundle(int channel, ResolveInfo resolveInfo) {
        // 使用Intent中trim_bundle的参数生成编辑数据后再分享
        Bundle bundle = getIntent().getBundleExtra("trim_bundle");
        int editTypeTrim = bundle.getInt("editType", 0);
        ArrayList<String> inputPathListTrim = bundle.getStringArrayList("inputPathList");
        String outputPathTrim = bundle.getString("outputPath");
        String outputPath2Trim = bundle.getString("outputPath2");
        int startTimeTrim = bundle.getInt("startTime");
        int endTimeTrim = bundle.getInt("endTime");
        int compressWidthTrim = bundle.getInt("compressWidth");
        int compressHeightTrim = bundle.getInt("compressHeight");
        int editTypeNewTrim = bundle.getInt("editTypeNew");
        String oldPathTrim = bundle.getString("oldPath");
        // editTypeNew and oldPath are not part of the edit data; shareToChannel forwards them to
        // ShareResultActivity for channel 1.
        shareToChannel(channel, Tools.getTrimEditData(this, editTypeTrim,
                inputPathListTrim,
                outputPathTrim,
                outputPath2Trim,
                startTimeTrim, endTimeTrim, compressWidthTrim, compressHeightTrim, 0), resolveInfo, editTypeNewTrim,
                oldPathTrim);
    }

    /**
     * Reads the remaining extras and acts on exportType. 0, or 1 with "trimOnlyAudio", starts a
     * quick export. 2, 3 and 4 mean the file already exists, so the output view is filled; for 2,
     * or with an "export2share" request, the success steps and statistics run as well. It then
     * shows the grid layouts that match the locale and a thumbnail.
     */
    private void readIntentData() {
        // 获取Intent传递的参数信息
        outputPath = getIntent().getStringExtra("path");
        editorTypeValue = getIntent().getStringExtra("name");
        exportTypeInt = getIntent().getIntExtra("ordinal", 0);
        LogUtil2.logInfo(null, "视频路径--->" + outputPath);
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        boolean flag2 = false;
        // Ads are enabled only when the caller asked for them and an interstitial is already
        // loaded. getInstance is called first so the helper exists before isLoaded is read.
        if (getIntent().getBooleanExtra("enableads", false)) {
            InterstitialAdUtil.getInstance(context11);
            flag2 = InterstitialAdUtil.isLoaded();
        }
        enableAds = flag2;

        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);
        // exportState becomes 1 after the quick export starts. While it stays 1, the onCreate of
        // any later ShareActivity finishes at once.
        if (exportType == 0 || (exportType == 1 && trimOnlyAudio)) {
            quickExport();
            VideoEditorApplication.exportState = 1;
        } else if ((exportType == 3) || (exportType == 2) || (exportType == 4)) {
            // With export2share the success steps also run for exportType 3 or 4, not only for 2.
            boolean export2share = getIntent().getBooleanExtra("export2share", false);
            setupOutputView();
            // Exceptions in the success steps are caught and printed, so the rest of the setup
            // (the grids and the thumbnail) still runs.
            if (exportType == 2 || export2share) {
                try {
                    onExportSuccess();
                    // The statistics read the project from the "date" extra, not from
                    // mediaDatabase.
                    reportExportStats();
                    if (exportType == 2) {
                        VideoEditorApplication.getInstance().recordExportedVideo(outputPath, !TextUtils.isEmpty(editorTypeValue), exportTypeInt);
                    }
                    // 释放预览视频资源
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaPin.releaseMediaPlayer();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // language is set in onCreate just before this method runs. A zh-CN locale shows grids 3
        // and 4 and hides 1 and 2; every other locale shows the opposite pair.
        if (language.equals("zh-CN")) {
            grid1Layout.setVisibility(View.GONE);
            grid2Layout.setVisibility(View.GONE);
            grid3Layout.setVisibility(View.VISIBLE);
            grid4Layout.setVisibility(View.VISIBLE);
        } else {
            grid1Layout.setVisibility(View.VISIBLE);
            grid2Layout.setVisibility(View.VISIBLE);
            grid3Layout.setVisibility(View.GONE);
            grid4Layout.setVisibility(View.GONE);
        }
        // In direct mode the thumbnail comes from the file, with kind 1 (MINI_KIND). Otherwise the
        // first clip's image is loaded, which needs a non-empty clip list.
        if (1 == shareType || 4 == shareType) {
            // 根据Path读取视频缩略图
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputPath, 1);
            if (thumb != null) {
                videoFrameImage.setImageBitmap(thumb);
            }
        } else {
            if (mediaDatabase != null) {
                List<MediaClip> clips = mediaDatabase.getClipArray();
                thumbnailLoader.loadThumbnail(clips.get(0).path, videoFrameImage, "hsview_big");
            }
        }
    }

    /**
     * Acts only in direct mode with a path. It shows the path, then either the audio layout (for a
     * path ending in ".mp3") or the video layout, and a footer of the form "duration(size )". It
     * also sends the file to the media scanner and marks MainActivity ready.
     */
    private void setupOutputView() {
        LogUtil2.logInfo(null, "ShareActivity outputVide path:" + outputPath);

        if ((1 == shareType || 4 == shareType) && outputPath != null) {
            TextView textView = (TextView) findViewById(R.id.tv_video_path);
            textView.setText(getResources().getString(R.string.file_path) + outputPath);

            footerText.setVisibility(View.VISIBLE);
            String lst = "";
            if (outputPath.endsWith(".mp3")) {
                previewButton.setBackgroundResource(R.drawable.bg_music_play_red);
                videoFrameImage.setBackgroundResource(R.drawable.bg_music_mp3);
                musicPlayImage.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.GONE);
                // For audio, the duration comes from the "exportduration" extra, which is 0 when
                // absent. For video it is element 3 of Tools.getVideoRealWidthHeight. Both go
                // through the same minute:second formatter and FileUtil.formatSize.
                lst = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "(" + FileUtil.formatSize(FileUtil.getFileSize(outputPath), 1073741824L) + " )";
            } else {
                previewButton.setBackgroundResource(R.drawable.my_studio_play_icon);
                musicPlayImage.setVisibility(View.GONE);
                previewButton.setVisibility(View.VISIBLE);
                lst = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(outputPath)[3]) + "(" + FileUtil.formatSize(FileUtil.getFileSize(outputPath), 1073741824L) + " )";
            }
            footerText.setText(lst);

            // Runs on every call, so the scanner sees the file both after readIntentData and after
            // an export callback.
            new MediaScanner(context11, new File(outputPath));

            MainActivity.ready = true;
            MainActivity.pendingText = "";
        }
    }

    /**
     * Public entry for an app picked from the "more" grid. It logs an event for a set of known
     * packages. In direct mode it then sends outputPath to that activity, with a content: URI for
     * com.google.android.youtube and a file: URI for others; otherwise it hands the ResolveInfo to
     * handleChannel as channel 7. Any Throwable is printed and swallowed.
     */
    public void shareVia(ResolveInfo info) {
        try {
            if (info.activityInfo.packageName
                    .equals("com.google.android.youtube")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            } else if (info.activityInfo.packageName
                    .equals("com.instagram.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
            } else if (info.activityInfo.packageName
                    .equals("com.facebook.katana")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
            } else if (info.activityInfo.packageName
                    .equals("com.snapchat.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
            } else if (info.activityInfo.packageName
                    .equals("com.whatsapp")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
            } else if (info.activityInfo.packageName
                    .equals("jp.naver.line.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
            } else if (info.activityInfo.packageName
                    .equals("com.tencent.mm")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
            } else if (info.activityInfo.packageName
                    .equals("com.tencent.mobileqq")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
            } else if (info.activityInfo.packageName
                    .equals("com.youku.phone")
                    || info.activityInfo.packageName
                    .equals("com.youku.tv")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
            }
            // hasChosenExport is set before the target is checked, so onResume opens the result
            // screen after this share too.
            if (1 == shareType || 4 == shareType) {
                // 分享视频
                Uri uri = Uri.fromFile(new File(outputPath));
                hasChosenExport = true;
                if (info.activityInfo.packageName
                        .equals("com.google.android.youtube") == false) {
                    LogUtil2.logDebug("shareDefault", "packageName"
                            + info.activityInfo.packageName + "name"
                            + info.activityInfo.name);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "#videoshowapp made with @videoshowapp");
                    intent.setComponent(new ComponentName(
                            info.activityInfo.packageName,
                            info.activityInfo.name));
                    startActivity(intent);
                } else {
                    // Uses the same MediaStore steps as channel 6: insert a row for the path, fall
                    // back to looking up an existing row, and stop with an error toast when
                    // neither gives a URI.
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE,
                            "video/mp4");
                    LogUtil2.logInfo("cxs", "share path = " + outputPath);
                    content.put(MediaStore.Video.Media.DATA, outputPath);
                    ContentResolver resolver = context11
                            .getContentResolver();
                    Uri uriLocal = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            content);
                    if (uriLocal == null) {
                        // 直接将输出视频路径转换成媒体库中的URI
                        String videoUri = getVideoUriByPath(context11,
                                outputPath);
                        if (videoUri == null) {
                            TimedToast.showTextAt(
                                    context11.getResources().getString(
                                            R.string.share_info_error),
                                    -1,
                                    1);
                            MobclickAgent.onEvent(context11,
                                    "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }
                        uriLocal = Uri.parse(videoUri);
                    }
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(
                            activity.applicationInfo.packageName,
                            activity.name);
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TITLE,
                            "Title");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Subject");
                    shareIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "#videoshowapp made with @videoshowapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            uriLocal);
                    startActivity(shareIntent);
                }
            } else {
                handleChannel(7, info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private List<ResolveInfo> queryShareApps() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File("")));
        List<ResolveInfo> resources = packageManager
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> resources2 = new ArrayList<ResolveInfo>();
        int i = 0, size = resources.size();
        // i moves in step with the iterator, because continue still runs the i++ update.
        // resources.get(i) is therefore the same entry as info, and every entry that is not
        // skipped is added.
        for (Iterator<ResolveInfo> iter = resources.iterator(); i < size
                && iter.hasNext(); i++) {
            ResolveInfo info = iter.next();
            if (info.activityInfo.packageName
                    .equals("com.google.android.youtube")) {
                // Ignore youtube
                continue;
            }
            else if(info.activityInfo.packageName.equals(VideoEditorApplication.appPackageName))
            {
                 // Ignore myself
                 continue;
            }
            if (resources.get(i).activityInfo.packageName
                    .equals(info.activityInfo.packageName)) {
                resources2.add(info);
            }
        }
        return resources2;
    }

    private void showFacebookDialog() {
        DialogUtils.showMessageDialog(context11,
                getString(R.string.abc_action_bar_home_description),
                getString(R.string.facebook_copyright_tip), true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToFacebook();
                    }
                });
    }

    /**
     * Channel 11. If no app matches com.facebook.katana, the store dialog opens. In direct mode
     * the file: URI and hashtag text go straight to the matched activity; otherwise handleChannel
     * exports first, with that ResolveInfo.
     */
    private void shareToFacebook() {
        ResolveInfo info = findShareActivity(context11, "com.facebook.katana");
        if (info == null) {
            showOpenUrlDialog(facebookUrl);
        } else {
            MobclickAgent.onEvent(this, "SHARE_VIA_FB");
            if (1 == shareType || 4 == shareType) {
                if (outputPath != null) {
                    hasChosenExport = true;
                    Uri uri = Uri.fromFile(new File(outputPath));
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(
                            activity.applicationInfo.packageName,
                            activity.name);
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    if (audioFormat != null && audioFormat.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "#videoshowapp made with @videoshowapp");
                    startActivity(shareIntent);
                }
            } else {
                handleChannel(11, info);
            }
        }
    }

    /**
     * Entry point for every share channel when the file does not yet exist. For exportType 1 it
     * re-exports the trim bundle, or hands off to FullScreenExportToolsActivity for
     * "video_reverse". For any other type it picks an export quality: 0 opens the quality dialog,
     * while a saved 1, 2 or 3 starts the export at once through startExport.
     */
    private void handleChannel(int channel, ResolveInfo info) {
        if (exportType == 1) {
            int deleteRefer = 0;
            // On the trim path, channel 0 is ignored; any other channel exports the bundle and
            // returns.
            if (channel != deleteRefer) {
                // A reversed video is exported by FullScreenExportToolsActivity, which receives
                // the bundle, the channel and the ResolveInfo with "export2share" set; this screen
                // then finishes.
                if (exportType == 1 && !TextUtils.isEmpty(audioFormat) && audioFormat.equals("video_reverse")) {
                    // 视频倒放：跳转到导出页面，导出后再分享
                    Bundle bundle = getIntent().getBundleExtra("trim_bundle");
                    Intent intent = new Intent();
                    intent.setClass(context11, FullScreenExportToolsActivity.class);
                    intent.putExtra("editor_type", audioFormat);
                    intent.putExtra("exporttype", "1");
                    intent.putExtra("exportduration", 0);
                    intent.putExtra("tag", 2);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("shareChannel", channel);
                    intent.putExtra("trim_bundle", bundle);
                    if (info != null)
                        intent.putExtra("paramResolveInfo", info);
                    startActivity(intent);
                    finish();
                    return;
                }
                exportTrimBundle(channel, info);
                return;
            }

            return;
        }

        // The base preview and export widths are saved only the first time, while both saved
        // values are still 0, so a 1080p run that overwrites the live widths can be undone on a
        // later export.
        if (0 == FxConfig.savedPreviewWidth && 0 == FxConfig.savedExportWidth) {
            FxConfig.savedPreviewWidth = FxConfig.previewWidth;
            FxConfig.savedExportWidth = FxConfig.exportWidth;
        }
        exportMode = SettingsUtil.getExportQuality(context11, 0);
        // With randomExportQuality set, the saved choice is replaced by 1 or 2, picked by a Random
        // seeded from the current time.
        if (VideoEditorApplication.randomExportQuality) {
            if (new Random(TimeUtil.getCurrentTime()).nextBoolean())
                exportMode = 1;
            else
                exportMode = 2;
        }
        // Mode 0 means no quality has been saved yet, so the user chooses in showExportDialog2,
        // whose listener calls startExport itself.
        if (exportMode == 0) {
            startExport2(channel, info);
        } else {
            // Channel 15 exports without sharing, so it does not set hasChosenExport and onResume
            // stays on this screen.
            if (channel != 15) {
                hasChosenExport = true;
            }
            // Each saved-mode export starts from the base widths saved above; 1080p then raises
            // them.
            FxConfig.previewWidth = FxConfig.savedPreviewWidth;
            FxConfig.exportWidth = FxConfig.savedExportWidth;
            if (exportMode == 2) {
                // Keep original quality
                MobclickAgent.onEvent(context11, "OUTPUT_AUTO_KEEP_QUALITY");
            } else if (exportMode == 1) {
                // Compress quality
                MobclickAgent.onEvent(context11, "OUTPUT_AUTO_COMPRESS_QUALITY");
            } else if (exportMode == 3) {
                // 1080p export, falls back to keeping the original quality
                boolean customExport1080pEnabled = (FxConfig.export1080pEnabled && hasMixedClips
                        && (Math.min(
                        VideoEditorApplication.screenWidth,
                        VideoEditorApplication.screenHeight) >= 1080) && (VideoEditorApplication.isHighResDevice()));

                // 1080p needs the feature flag, mixed clips, a screen whose short side is at least
                // 1080 and a high-resolution device. If any of these fails, the mode falls back to
                // 2 and is logged as keep-quality.
                if (customExport1080pEnabled) {
                    FxConfig.previewWidth = 1080;
                    // 1080 * 16 / 9 = 1920 in integer arithmetic.
                    FxConfig.exportWidth = 1080 * 16 / 9;
                    MobclickAgent.onEvent(context11, "OUTPUT_AUTO_1080P_QUALITY");
                } else {
                    exportMode = 2;
                    MobclickAgent.onEvent(context11, "OUTPUT_AUTO_KEEP_QUALITY");
                }
            }
            startExport(channel, info);
        }
    }


    /**
     * Saves mediaDatabase as a draft on a new thread; callers continue without waiting for the
     * save.
     */
    public void saveToDatabase() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Checks the project and the free space, and sends export statistics on a worker thread. It
     * then chooses hardware or software coding and foreground or background export, and calls
     * showExportDialog either directly or from the float-window choice dialog. An invalid project
     * finishes the screen; too little space only returns and leaves the screen open.
     */
    private void startExport(int codeType, ResolveInfo info) {
        LogUtil2.logInfo(TAG, "checkFloatPermission is called~");
        if (!checkMediaDataValid(true)) {
            finish();
            return;
        }


        // The current hardware flags are saved first, so the background choice in the float-window
        // dialog can restore them after this method has turned them off.
        FxConfig.videoHwEncodeEnableBackup = FxConfig.hardwareEncode;
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.hardwareEncode);

        FxConfig.videoHwDecodeEnableBackup = FxConfig.hardwareDecode;
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.hardwareDecode);
        // isEnoughSpace2 shows its own dialog or toast when it returns false.
        if (!isEnoughSpace2()) {
            LogUtil2.logInfo(TAG, "Export Video Space Is Not Enough~");
            return;
        }
        LogUtil2.logInfo(TAG, "Export Video Space Is Enough~");

        new Thread(new Runnable() {
            @Override
            public void run() {
                addExportVideoInfo();
            }
        }).start();

        // isDraftExportSuccessful is a state stored with the draft. On a first try, -1 is moved to
        // 0 and saved. Finding 0 here means an earlier attempt already got this far: the
        // rate-control id is set to 2 first, and a later attempt with the id already at 2 marks
        // software encode and decode and saves that.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            saveToDatabase();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            if (FxConfig.getVideoRateControlId() != 2) {
                LogUtil2.logInfo(TAG, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWEncodeMode = true;
                mediaDatabase.isSWDecodeMode = true;
                saveToDatabase();
            }
        }
        //如果是软解
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.hardwareDecode = false;
        }

        if (mediaDatabase.isSWEncodeMode) {//如果是软编码
            FxConfig.hardwareEncode = false;
        } else {
            // Hardware coding is kept only if at least one clip is at least 176 by 144 in either
            // orientation, measured on its cached image when it has one. For example, a project
            // made only of 160x120 clips turns both hardware flags off.
            boolean minHWSupport = false;
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if (clipList != null) {
                int clipSize = clipList.size();
                for (int i = 0; i < clipSize; i++) {
                    MediaClip clip1 = clipList.get(i);
                    LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity cacheImagePath:" + clip1.cacheImagePath);
                    int mediaMaxWH = 0, mediaMinWH = 0;
                    if (clip1.cacheImagePath != null) {
                        mediaMaxWH = Math.max(clip1.getCachePictrueRealWidth(), clip1.getCachePictrueRealHeight());
                        mediaMinWH = Math.min(clip1.getCachePictrueRealWidth(), clip1.getCachePictrueRealHeight());
                    } else {
                        mediaMaxWH = Math.max(clip1.getWidthReal(), clip1.getHeightReal());
                        mediaMinWH = Math.min(clip1.getWidthReal(), clip1.getHeightReal());
                    }
                    int maxWH = Math.max(176, 144);
                    int minWH = Math.min(176, 144);
                    LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity mediaWH[" + mediaMaxWH + "," + mediaMinWH + "], supportWH[" + maxWH + "," + minWH + "]");
                    if (mediaMaxWH >= maxWH && mediaMinWH >= minWH) {
                        minHWSupport = true;
                        break;
                    }
                }
            }
            LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);

            if (!minHWSupport) {
                FxConfig.hardwareEncode = false;
                FxConfig.hardwareDecode = false;
            }
        }
        //API 23 及以上默认为前台导出
        if (DeviceInfo.getSdkInt() >= 23) {
            FxConfig.backgroundExportEnable = false;
        }
        // With SDK 23 or later the flag was just cleared, so those devices always take this
        // foreground branch.
        if (FxConfig.backgroundExportEnable == false) {
            showExportDialog(codeType, info);
        } else {
            FxConfig.backgroundExportEnable = true;
            int video_export_background = SettingsUtil.getExportBackgroundMode(context, 0);
            LogUtil2.logInfo(TAG, "checkFloatPermission video_export_background:" + video_export_background + " video_hw_encode_enable:" + FxConfig.hardwareEncode);
            // A stored background mode of 1, or hardware encoding, also leads straight to
            // showExportDialog.
            if (video_export_background == 1 || FxConfig.hardwareEncode == true) {
                showExportDialog(codeType, info);
                return;
            }

            // 判断android设备是否有悬浮窗口的权限
            if (!PermissionUtil.hasFloatWindowPermission(ShareActivity.this)) {
                // Below SDK 23 the user chooses between background and foreground in a dialog;
                // otherwise showExportDialog runs directly.
                if (DeviceInfo.getSdkInt() < 23) {
                    exportDialog = DialogUtils.showTwoButtonDialog(ShareActivity.this, "", getString(R.string.export_dialog_msg), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
                            isExporting = true;
                            FxConfig.hardwareEncode = FxConfig.videoHwEncodeEnableBackup;
                            FxConfig.hardwareDecode = FxConfig.videoHwDecodeEnableBackup;
                            // Moving 0 back to -1 undoes the state set earlier in this call, so
                            // leaving for the permission screen is not counted as an attempt.
                            if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = -1;
                                saveToDatabase();
                            }
                            PermissionUtil.requestFloatWindowPermission(ShareActivity.this, getPackageName());


                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
                            // Choosing foreground stores mode 1, so later exports skip this
                            // question and reach showExportDialog straight away.
                            SettingsUtil.setExportBackgroundMode(ShareActivity.this, 1);
                            SettingsUtil.setExportRemindState(ShareActivity.this, -1);
                            showExportDialog(codeType, info);
                        }
                    });
                    ((Button) exportDialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.export_dialog_ok);
                    ((Button) exportDialog.findViewById(R.id.bt_dialog_cancel)).setText(R.string.export_dialog_cancel);
                    exportDialog.show();

                    return;
                } else {
                    showExportDialog(codeType, info);
                    return;
                }


            } else {
                showExportDialog(codeType, info);
                return;
            }
        }
    }

    /**
     * Returns false when the project is null or has no "image/video" clips, after an optional
     * toast and an event naming the cause; it returns true otherwise.
     */
    private boolean checkMediaDataValid(boolean showError) {
        LogUtil2.logInfo(TAG, "isExportMediaDataValid is called~ showToast：" + showError + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase == null || mediaDatabase.getClipsSize("image/video") <= 0) {
            if (showError) {
                TimedToast.showResourceText(R.string.toast_unexpected_error);
            }

            if (mediaDatabase == null) {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            } else {
                MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
            return false;
        }
        return true;
    }


    /**
     * Logs which coder combination and watermark state are in use and adds the global watermark
     * when needed. It then starts the export: FullScreenExportActivity in the foreground or, with
     * background export on, mode 0 and software encoding, a bind to FxBgExportService. In both
     * cases the project, GL size, quality, channel, shareType and any ResolveInfo travel as
     * extras.
     */
    private void showExportDialog(int codeType, ResolveInfo info) {
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity showExportDialog---77777");

        // SDK 18 only splits the events; the export itself does not depend on it.
        if (DeviceInfo.getSdkInt() >= 18) {
            if (FxConfig.hardwareEncode) {
                if (FxConfig.hardwareDecode) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.hardwareDecode) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
                }
            }
        } else {
            if (FxConfig.hardwareEncode) {
                if (FxConfig.hardwareDecode) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.hardwareDecode) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
                }
            }
        }

        // 增加全局的水印
        if (FxConfig.showWatermark) {
            // speed holds the total duration in seconds (15000 ms gives 15.0) and is passed to
            // addWatermark as the watermark's end time.
            float speed = mediaDatabase.getTotalDuration() / 1000.0f;
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
            addWatermark(speed, glViewWidth, glViewHeight);
        }

        if (FxConfig.themeWatermarkEnable) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
        }


        if (!FxConfig.themeWatermarkEnable && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        if (!FxConfig.themeWatermarkEnable && !FxConfig.showWatermark && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
        }

        if (VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
        }
        if (FxConfig.backgroundExportEnable == false) {
            if (FxConfig.hardwareEncode) {
                MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
            }
            // Foreground path: the export screen takes over, and this screen finishes right after
            // starting it.
            Intent i1 = new Intent(ShareActivity.this, FullScreenExportActivity.class);
            i1.putExtra("serializableImgData", mediaDatabase);
            i1.putExtra("glViewWidth", glViewWidth);
            i1.putExtra("glViewHeight", glViewHeight);
            i1.putExtra("exportvideoquality", exportMode);
            i1.putExtra("name", editorTypeValue);
            i1.putExtra("ordinal", exportTypeInt);
            i1.putExtra("shareChannel", codeType);
            i1.putExtra("tag", shareType);
            if (info != null) {
                i1.putExtra("paramResolveInfo", info);
            }
            startActivity(i1);
            finish();
        } else {
            int video_export_background = SettingsUtil.getExportBackgroundMode(context, 0);
            // Background export runs through the service. FxBgExportService.callerActivity points
            // back here, bindService creates the service, and messenger is filled once the service
            // connects.
            if (video_export_background == 0 && FxConfig.hardwareEncode != true) {
                Intent intent = new Intent(ShareActivity.this, FxBgExportService.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportMode);
                intent.putExtra("shareChannel", codeType);
                intent.putExtra("editorType", editorType);
                intent.putExtra("name", editorTypeValue);
                intent.putExtra("ordinal", exportTypeInt);
                intent.putExtra("tag", shareType);
                if (info != null) {
                    intent.putExtra("paramResolveInfo", info);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.callerActivity = ShareActivity.this;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
            } else {
                // A stored mode of 0 that reached this branch because of hardware encoding is
                // changed to 1, so later exports take the foreground route without the background
                // check.
                if (video_export_background == 0) {
                    SettingsUtil.setExportBackgroundMode(ShareActivity.this, 1);
                }

                if (FxConfig.hardwareEncode == true) {
                    MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
                }
                Intent i1 = new Intent(ShareActivity.this, FullScreenExportActivity.class);
                i1.putExtra("serializableImgData", mediaDatabase);
                i1.putExtra("glViewWidth", glViewWidth);
                i1.putExtra("glViewHeight", glViewHeight);
                i1.putExtra("exportvideoquality", exportMode);
                i1.putExtra("shareChannel", codeType);
                i1.putExtra("name", editorTypeValue);
                i1.putExtra("ordinal", exportTypeInt);
                i1.putExtra("editorType", editorType);
                i1.putExtra("tag", shareType);
                if (info != null) {
                    i1.putExtra("paramResolveInfo", info);
                }
                startActivity(i1);
                // Channel 15 only exports, so this screen stays open for it.
                if (codeType != 15) {
                    finish();
                }
            }
        }
    }

    public static ResolveInfo findShareActivity(Context context, String typeName) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("video/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo info : infos) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo.packageName.contains(typeName) || activityInfo.name.contains(typeName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore row whose DATA column matches videoPath and returns its content URI:
     * the collection URI plus "/" and the _id, so id 42 gives ".../42". No row gives null. Any
     * exception shows the error toast, logs the failure event and returns null.
     */
    public static String getVideoUriByPath(Context context, String videoPath) {
        ContentResolver cr = context.getContentResolver();
        String videoUriStr = null;
        try {
            // LIKE receives the path unchanged, so any % or _ in it acts as a wildcard.
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {BaseColumns._ID};
            // 按照传入的路径查询视频
            Cursor cursor = cr.query(uri, projection,
                    MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{videoPath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil2.logDebug("cxs", "columnIndex=" + columnIndex);
            // getCount is checked after moveToFirst; with no rows the cursor is closed and null is
            // returned before getLong is read.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            videoUriStr = null;
            if (videoId != -1) {
                videoUriStr = uri.toString() + "/" + videoId;
            }
            LogUtil2.logInfo("cxs", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            TimedToast.showTextAt(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }


    /**
     * Asks whether to open url. On confirm it starts ACTION_VIEW only when some app can handle it,
     * so on a device with no handler the tap does nothing.
     */
    public void showOpenUrlDialog(final String url) {
        DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(ShareActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the version notice for channel 16; its confirm handler is empty, so the dialog only
     * informs.
     */
    public void showVersionDialog(final String url) {
        DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }

    /**
     * Leaves according to the caller. A third-party session is cancelled with result 0. During a
     * background export, message 2 goes to the service and the screen stays. Otherwise audio goes
     * to MyNewMp3Activity, a trim export simply closes, other exports reopen MyStudioActivity, and
     * shareType 3 or 4 returns to the main page.
     */
    @Override
    public void onBackPressed() {
        LogUtil2.logInfo(TAG, "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.isExportingVideos);
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            GalleryVaultHelper.returnThirdPartResult(this, null, 0, "video export cancel");
            finish();
            GalleryVaultHelper.resetThirdPartSession(context);
            return;
        } else if (FxBgExportService.isExportingVideos) {
            // Message 2 is sent whenever the service is bound, without the background flag that
            // messages 0 and 1 need.
            sendMessageToService2(2);
            return;
        }
        if (pendingEditorLaunch) {
            MyStudioActivity.pendingEditorLaunch = true;
        }
        // shareType 3 and 4 go to the main page; 1 and any other value choose below by file type
        // and export type.
        if (shareType != 3 && shareType != 4) {
            // An ".mp3" output leads to the audio list screen instead of the studio.
            if (outputPath != null && outputPath.endsWith(".mp3")) {
                Intent mMyAudioMixActivityIntent = new Intent(ShareActivity.this, MyNewMp3Activity.class);
                startActivity(mMyAudioMixActivityIntent);
                finish();
            } else {

                // The existing MyStudioActivity is finished and its reference cleared before a new
                // one may be started below.
                if (MyStudioActivity.instance != null) {
                    MyStudioActivity.instance.finish();
                    MyStudioActivity.instance = null;
                }

                // Calls super.finish() directly, which skips the overridden finish and therefore
                // closeTrimActivities, and clears instance by hand; finishing marks this path.
                if (exportType == 1 && !TextUtils.isEmpty(audioFormat)) {
                    finishing = true;
                    super.finish();
                    instance = null;
                } else {
                    // exportType 2 sends REQUEST_CODE 0; any other type shows the draft-saved
                    // toast and sends 1.
                    Intent i = new Intent(context, MyStudioActivity.class);
                    if (exportType == 2) {
                        i.putExtra("REQUEST_CODE", 0);
                    } else {
                        TimedToast.showResourceAt(R.string.draft_saved, -1, 0);
                        i.putExtra("REQUEST_CODE", 1);
                    }
                    startActivity(i);
                    finish();
                }

            }
        } else {
            VideoEditorApplication.exitToMainPage(this);
        }
        LogUtil2.logInfo("cxs", "onBackPressed2");
    }

	/**
	 * Reports analytics events describing the exported project.
	 */
	private void reportExportStats() {
		// Reads the project from the "date" extra; without it, nothing is reported.
		MediaDatabase mMediaDatabase = (MediaDatabase) getIntent()
				.getSerializableExtra("date");
		if (mMediaDatabase == null)
			return;

		JSONObject json = new JSONObject();

		try {
			// A one-clip project whose current clip is a video sends the one-video-edit event.
			if (mMediaDatabase.getClipArray().size() == 1
					&& mMediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)

				MobclickAgent.onEvent(context11, "OUTPUT_ONE_VIDEO_EDIT");
			// A theme is reported by id. When EffectConfig.getThemeIntValue(pos, 1) is nonzero,
			// the event and the name come from EffectConfig; otherwise they come from the id and
			// the download store's material name.
			if (mMediaDatabase.getFxThemeU3DEntity() != null) {
				json.put("\u662f\u5426\u4f7f\u7528\u4e3b\u9898", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_3DTHEME_USED");

				int pos = mMediaDatabase.getFxThemeU3DEntity().fxThemeId;
				if (EffectConfig.getThemeIntValue(pos, 1).intValue() != 0) {
					MobclickAgent.onEvent(context11, EffectConfig.getThemeLabel(pos, 4));
					json.put("\u4e3b\u9898", getString(EffectConfig.getThemeIntValue(pos, 2).intValue()));
				} else {
					MobclickAgent.onEvent(context11, "OUTPUT_3DTHEME_" + (pos));
					json.put("\u4e3b\u9898", VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(pos).materialName);
				}

				// For theme ids above 1, the loop stops once it has found an effect of type 3 and
				// one of type 4. An event is sent for each one that is present while its clip flag
				// is off.
				if (mMediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					U3DThemeEffect prologueEffect = null;
					U3DThemeEffect epilogueEffect = null;
					for (U3DThemeEffect themeEffect : mMediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr) {
						if (themeEffect.type == 3)
							prologueEffect = themeEffect;
						else if (themeEffect.type == 4)
							epilogueEffect = themeEffect;

						if (prologueEffect != null && epilogueEffect != null)
							break;
					}

					if (!mMediaDatabase.getFxThemeU3DEntity().clipStartFlag
							&& prologueEffect != null)
						MobclickAgent.onEvent(context11,
								"THEME_TITLE_REMOVE_PROLOGUE");
					if (!mMediaDatabase.getFxThemeU3DEntity().clipEndFlag
							&& epilogueEffect != null)
						MobclickAgent.onEvent(context11,
								"THEME_TITLE_REMOVE_EPILOGUE");
				}
			} else {
				json.put("\u662f\u5426\u4f7f\u7528\u4e3b\u9898", "\u5426");
			}
			// filter and transition
			int videoDuration = 0;
			boolean isSameImageDuration = true;
			// One pass over the clips gathers filter, transition, image-duration and reverse data;
			// all the booleans are reported after the loop.
			if (mMediaDatabase.getClipArray() != null
					&& mMediaDatabase.getClipArray().size() > 0) {
				boolean isFilterUsed = false;
				boolean isTransitionUsed = false;
				boolean isVideoReverseUsed = false;
				boolean isThemeUsed = false;
				for (int i = 0; i < mMediaDatabase.getClipArray().size(); i++) {
					MediaClip mediaClip = mMediaDatabase.getClipArray().get(i);
					int filterPos = EffectConfig.getFilterIntValue (mediaClip.fxFilterEntity.filterId,0);

					// Only filter indexes 1 to 31 count as used. Index 0 is reported below, at the
					// not-used branch, through getFilterId(0).
					if (filterPos < 32 &&filterPos>0) {
						MobclickAgent.onEvent(context11, EffectConfig.getFilterLabel(mediaClip.fxFilterEntity.filterId,4));
						isFilterUsed = true;
						// isThemeUsed becomes true at the first used filter whose isTheme is
						// false, which later sends EXPORT_FILTER_THEME_EXCLUDED.
						if (!isThemeUsed && !mediaClip.fxFilterEntity.isTheme)
							isThemeUsed = true;
					}

					// Transition indexes from 1 up to one less than
					// EditorActivity.transitionNames.length send that name; entry 0 is sent after
					// the loop when no transition was used.
					int transPs = EffectConfig.getTransitionIndex(mediaClip.fxTransEntityNew.transId);
					if (transPs < EditorActivity.transitionNames.length && transPs > 0) {
						MobclickAgent.onEvent(context11, EditorActivity.transitionNames[transPs]);
						isTransitionUsed = true;
					}

					// is same duration
					if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
						// Image clips are compared with the first clip's duration, so durations of
						// 3000, 3000 and 3000 ms keep isSameImageDuration and report 3000. If the
						// first clip is a video, videoDuration stays 0, and any image with a
						// nonzero duration clears the flag.
						if (i == 0) {
							videoDuration = mediaClip.duration;
						} else {
							if (videoDuration != mediaClip.duration)
								isSameImageDuration = false;
						}
					} else {
						if (mediaClip.isVideoReverse) {
							if (!isVideoReverseUsed)
								isVideoReverseUsed = true;

							// Reversed video clips fall into duration buckets in milliseconds; for
							// example, 45000 ms sends the 31S_60S event. A duration of 0 or less
							// sends none.
							if (mediaClip.duration > 0 && mediaClip.duration <= 30000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_1S_30S");
							} else if (mediaClip.duration > 30000 && mediaClip.duration <= 60000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_31S_60S");
							} else if (mediaClip.duration > 60000 && mediaClip.duration <= 90000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_61S_90S");
							} else if (mediaClip.duration > 90000 && mediaClip.duration <= 120000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_91S_120S");
							} else if (mediaClip.duration > 120000 && mediaClip.duration <= 180000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_121S_180S");
							} else if (mediaClip.duration > 180000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
							}
						}
					}
				}
				if (isFilterUsed) {
					if (isThemeUsed)
						MobclickAgent.onEvent(context11,
								"EXPORT_FILTER_THEME_EXCLUDED");
				}
				if (isVideoReverseUsed)
					MobclickAgent.onEvent(context11,
							"OUTPUT_VIDEO_WITH_REVERSE");

				// The duration is put into the JSON only when all image clips matched.
				if (isSameImageDuration)
					json.put("\u65f6\u957f", videoDuration);

				if (!isFilterUsed) {
					json.put("\u662f\u5426\u4f7f\u7528\u6ee4\u955c", "\u5426");
					MobclickAgent.onEvent(context11, EffectConfig.getFilterLabel(
							EffectConfig.getFilterId(0), 4));
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6ee4\u955c", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_FILTER");
				}

				if (!isTransitionUsed) {
					json.put("\u662f\u5426\u4f7f\u7528\u8f6c\u573a", "\u5426");
					MobclickAgent.onEvent(context11,
							EditorActivity.transitionNames[0]);
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u8f6c\u573a", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_TRANS");
				}

			}

			// When the project has music, the first track's path length is bucketed and
			// facebookPending is set. Each track then counts as outside or inside music, depending
			// on whether its path contains FileManager.hiddenAppDir.
			ArrayList<SoundEntity> soundList = mMediaDatabase.getSoundList();
			if (soundList != null && soundList.size() > 0) {
				MobclickAgent.onEvent(context11, "OUTPUT_MUSIC_USED");
				reportLengthEvent(soundList.get(0).path, "Music");
				facebookPending = true;
				for (int i = 0; i < soundList.size(); i++) {
					if (!soundList.get(i).path
							.contains(FileManager.hiddenAppDir))
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
					else
						//from inside
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
				}
			} else {
				facebookPending = false;
			}

			// isImage stays true only when every clip is an image; an empty clip list also leaves
			// it true.
			boolean isImage = true;
			for (MediaClip mediaClip : mMediaDatabase.getClipArray()) {
				if (isImage && mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
				} else
					isImage = false;
				if (!isImage)
					break;
			}

			boolean hasVoice = false;
			int voiceSize = 0;
			if (mMediaDatabase.getVoiceList() != null
					&& mMediaDatabase.getVoiceList().size() > 0) {
				hasVoice = true;
				voiceSize = mMediaDatabase.getVoiceList().size();
			}

			boolean hasSubtitle = false;
			String fontType = "0";
			// fontType is "0" when there is no text; otherwise it is the first text's font_type
			// plus one, so "2" gives "3".
			if (fontType.equals("0") && mMediaDatabase.getTextList() != null
					&& mMediaDatabase.getTextList().size() > 0) {
				hasSubtitle = true;
				fontType = String
						.valueOf(Integer.valueOf(mMediaDatabase.getTextList()
								.get(0).font_type) + 1);
			}

			boolean isBold = false;
			boolean hasShadow = false;
			boolean isSkew = false;
			boolean notOpacity100 = false;
			boolean isAlignLeft = false;
			boolean isAlignCentral = false;
			boolean isAlignRight = false;
			boolean hasSubTitleEffect = false;
			if (mMediaDatabase.getTextList() != null
					&& mMediaDatabase.getTextList().size() > 0) {
				for (TextEntity textEntity : mMediaDatabase.getTextList()) {
					// Each style event fires at most once per export, because its flag is set on
					// the first text that has the style.
					if (!hasSubTitleEffect
							&& !TextUtils.isEmpty(textEntity.subtitleU3dPath)) {
						hasSubTitleEffect = true;
						LogUtil2.logInfo("111111", "hasSubTitleEffect");
					}
					if (!isBold && textEntity.isBold) {
						isBold = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_BOLD");
					}
					if (!hasShadow && textEntity.isShadow) {
						hasShadow = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_SHADOW");
					}
					if (!isSkew && textEntity.isSkew) {
						isSkew = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_ITALIC");
					}
					if (!notOpacity100 && textEntity.textAlpha != 255) {
						notOpacity100 = true;
						MobclickAgent
								.onEvent(
										context11,
										"OUTPUT_FONT_SETTING_OPACITY_NOT_100");
					}
					// An alignment counts only when it differs from the text's initial alignment:
					// 1 sends left, 2 sends middle and 3 sends right.
					if (!isAlignLeft
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 1) {
						isAlignLeft = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_LEFT");
					}
					if (!isAlignCentral
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 2) {
						isAlignCentral = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_MIDDLE");
					}
					if (!isAlignRight
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 3) {
						isAlignRight = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_RIGHT");
					}
				}
			}

			boolean hasUsed3DEffect = false;
			if (mMediaDatabase.getFxU3DEntityList() != null
					&& mMediaDatabase.getFxU3DEntityList().size() > 0) {
				hasUsed3DEffect = true;

				for (int i = 0; i < mMediaDatabase.getFxU3DEntityList().size(); i++) {
					// An effect whose FxSoundResolver value is nonzero is reported by its label;
					// any other is reported as OUTPUT_3DFXSOUND_ plus its id.
					if (FxSoundResolver.getFxSoundIntValue(
							mMediaDatabase.getFxU3DEntityList().get(i).fxId, 1).intValue() != 0) {
						MobclickAgent
								.onEvent(
										context11,
										FxSoundResolver
												.getFxSoundLabel(
														mMediaDatabase
																.getFxU3DEntityList()
																.get(i).fxId, 4));
					} else {
						MobclickAgent
								.onEvent(
										context11,
										"OUTPUT_3DFXSOUND_"
												+ (mMediaDatabase
														.getFxU3DEntityList()
														.get(i).fxId));
						VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(mMediaDatabase
								.getFxU3DEntityList().get(i).fxId);
					}
				}
				// More than 10 effects also sends the count as the event value.
				if (mMediaDatabase.getFxU3DEntityList().size() > 10)
					MobclickAgent.onEvent(context11, "OUTPUT_3DFXSOUND_GT_10",
							mMediaDatabase.getFxU3DEntityList().size() + "");
			}

			if (mMediaDatabase.getDrawStickerList() != null && mMediaDatabase.getDrawStickerList().size() > 0) {
				json.put("\u662f\u5426\u4f7f\u7528\u6d82\u9e26", "\u662f");
				json.put("\u4f7f\u7528\u6d82\u9e26\u6570", mMediaDatabase.getDrawStickerList().size());
			} else {
				json.put("\u662f\u5426\u4f7f\u7528\u6d82\u9e26", "\u5426");
			}

			if (mMediaDatabase.getGifStickerList() != null && mMediaDatabase.getGifStickerList().size() > 0) {
				boolean useOnlineGif = false;
				boolean mUseLocalGif = false;
				int onlineGifN = 0;
				// Stickers with a null resName are skipped; "UserAddOnlineGif" entries are
				// counted, and "UserAddLocalGif" entries are only flagged.
				for (FxStickerEntity item : mMediaDatabase.getGifStickerList()) {
					if (item.resName == null) {
						continue;
					}
					if (item.resName.equals("UserAddOnlineGif")) {
						useOnlineGif = true;
						onlineGifN++;
					} else if (item.resName.equals("UserAddLocalGif")) {
						mUseLocalGif = true;
					}
				}
				if (useOnlineGif) {
					MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED");
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81eaGIPHY\u7684GIF", "\u662f");
					// Online GIF counts are bucketed: 11 or more sends GT_10, 6 to 10 sends
					// GT_5_LE_10, and 1 to 5 sends LE_5.
					if (onlineGifN > 10) {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_GT_10");
					} else if (onlineGifN > 5 && onlineGifN <= 10) {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
					} else {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_LE_5");
					}
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81eaGIPHY\u7684GIF", "\u5426");
				}
				if (mUseLocalGif) {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81ea\u672c\u5730\u7684GIF", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_GIF_LOCAL_USED");
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81ea\u672c\u5730\u7684GIF", "\u5426");
				}
			}

			if (hasUsed3DEffect) {
				json.put("\u662f\u5426\u4f7f\u7528\u7279\u6548", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_3DFXSOUND_USED",
						mMediaDatabase.getFxU3DEntityList().size() + "");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u7279\u6548", "\u5426");

			if (hasSubTitleEffect) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_SUBTITLE_EFFECT_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55\u7279\u6548", "\u662f");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55\u7279\u6548", "\u5426");

			if (hasVoice) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_VOICE_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5f55\u97f3", "\u662f");
				json.put("\u4f7f\u7528\u5f55\u97f3\u4e2a\u6570", voiceSize);
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5f55\u97f3", "\u5426");

			if (hasSubtitle) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_SUBTITLE_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55", "\u662f");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55", "\u5426");

			if (isImage) {
				json.put("Slideshow\u5bfc\u51fa(\u53ea\u6709\u56fe\u7247\u7247\u6bb5)", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_PHOTO_MOVIE_ONLY");
			} else
				json.put("Slideshow\u5bfc\u51fa(\u53ea\u6709\u56fe\u7247\u7247\u6bb5)", "\u5426");

			MobclickAgent.onEvent(context11, "OUTPUT_FONT_TYPE_" + fontType);

			// total duration buckets
			int duration = mMediaDatabase.getTotalDuration();
			// Total duration is bucketed in milliseconds: 45000 falls in 30S_60S and 400000 in
			// 5MIN_BEYOND. Each boundary value belongs to the lower bucket, so exactly 30000 is
			// 10S_30S.
			if (duration <= 10000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_UNDER_10S");
			} else if (duration > 10000 && duration <= 30000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_10S_30S");
			} else if (duration > 30000 && duration <= 60000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_30S_60S");
			} else if (duration > 60000 && duration <= 120000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_60S_2MIN");
			} else if (duration > 120000 && duration <= 180000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_2MIN_3MIN");
			} else if (duration > 180000 && duration <= 300000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_3MIN_5MIN");
			} else {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_5MIN_BEYOND");
			}

			// music usage
			if (soundList != null && soundList.size() > 0) {
				try {
					if (soundList.size() == 1) {
						SoundEntity soundEntity = soundList.get(0);
						// A single track that starts within 150 ms of the start and ends within
						// 150 ms of the end counts as one track over the whole video. With
						// duration 60000, start 100 and end 59900 it sends OUTPUT_MUSIC_SINGLE;
						// otherwise it sends MULTI_1.
						if (soundEntity.gVideoStartTime <= 150
								&& soundEntity.gVideoEndTime >= duration - 150)
							MobclickAgent
									.onEvent(context11,
											"OUTPUT_MUSIC_SINGLE");
						else
							MobclickAgent
									.onEvent(context11,
											"OUTPUT_MUSIC_MULTI_1");
					} else if (soundList.size() == 2) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_2");
					} else if (soundList.size() == 3) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_3");
					} else if (soundList.size() >= 4) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_4_MORE");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (MediaClip mediaClip : mMediaDatabase.getClipArray()) {
				// mediaType 0 is bucketed as Video, and any other type as Image.
				if (mediaClip.mediaType == 0)
					reportLengthEvent(mediaClip.path, "Video");
				else
					reportLengthEvent(mediaClip.path, "Image");
			}

			// A square output size sends the 1:1 event.
			if (EffectConfig.outputWidth == EffectConfig.outputHeight)
				MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SIZE_1_1");

			// export mode
			if (exportMode == 1)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "\u5feb\u901f\u5bfc\u51fa");
			else if (exportMode == 2)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "\u9ad8\u6e05\u5bfc\u51fa");
			else if (exportMode == 3)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "1080P\u5bfc\u51fa");

			StatisticsUtil.trackEvent("\u5bfc\u51fa\u89c6\u9891\u6210\u529f",json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		JSONObject jsonObject = new JSONObject();
		try {
			// A second JSON splits the durations more finely than the events above, with separate
			// buckets for 3 to 4 and 4 to 5 minutes.
			int duration = mMediaDatabase.getTotalDuration();
			if (duration <= 10000) {
				jsonObject.put("\u5c0f\u4e8e\u7b49\u4e8e10s", "\u662f");
			} else if (duration > 10000 && duration <= 30000) {
				jsonObject.put("11s-30s", "\u662f");
			} else if (duration > 30000 && duration <= 60000) {
				jsonObject.put("31s-60s", "\u662f");
			} else if (duration > 60000 && duration <= 120000) {
				jsonObject.put("61s-2min", "\u662f");
			} else if (duration > 120000 && duration <= 180000) {
				jsonObject.put("2min-3min", "\u662f");
			} else if (duration > 180000 && duration <= 240000) {
				jsonObject.put("3min-4min", "\u662f");
			} else if (duration > 240000 && duration <= 300000) {
				jsonObject.put("4min-5min", "\u662f");
			} else if (duration > 300000) {
				jsonObject.put("\u5927\u4e8e5min", "\u662f");
			}
		
		}catch (JSONException e) {
			e.printStackTrace();
		}
		StatisticsUtil.trackEvent("\u5bfc\u51fa\u6210\u529f\u7684\u89c6\u9891\u65f6\u957f", jsonObject);
		
		// background_color 1 maps to ColorThemeNames.eventIds[0], 2 to [1], and so on; 0 sends
		// nothing.
		if (mMediaDatabase.background_color>0)
			MobclickAgent.onEvent(context11,
					ColorThemeNames.eventIds[mMediaDatabase.background_color-1]
					
					);
	}

    /**
     * Reports the length of a path string as an event. The length is bucketed (a null key counts
     * as 0), prefixed by its category and upper-cased. A 120-character video path gives
     * VIDEOIMAGE_BETWEEN_100_200, a 30-character music path gives MUSIC_BELOW_50, and any other
     * eventId gives just the bucket, such as BELOW_50.
     */
    private void reportLengthEvent(String key, String eventId) {
        int length;

        if (key == null) {
            length = 0;
        } else {
            length = key.length();
        }

        String prefix;

        if (length < 50) {
            prefix = "Below_50";
        } else if (length >= 50 && length < 100) {
            prefix = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            prefix = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            prefix = "Between_200_256";
        } else {
            prefix = "Beyond_256";
        }

        if (eventId.equalsIgnoreCase("Video") || eventId.equalsIgnoreCase("Image")) {
            prefix = "VideoImage_" + prefix;
        } else if (eventId.equalsIgnoreCase("Music")) {
            prefix = "Music_" + prefix;
        }

        String eventName = prefix.toUpperCase();
        MobclickAgent.onEvent(context11, eventName);
    }



    /**
     * Callback required by VSApiInterFace; this screen does nothing with the result.
     */
    @Override
	public void VideoShowActionApiCallBake(String result, int errorCode,
			String pkgName) {

	}


	/**
	 * Only forwards the channel and ResolveInfo to the dialog builder.
	 */
	private void startExport2(final int page, final ResolveInfo info) {
		showExportDialog2(page, info);
	}

	/**
	 * Warns when the project's video clips exceed what the screen resolution allows, then shows
	 * the quality dialog. The dialog's listener stores the chosen quality, applies the matching
	 * widths and calls startExport with the captured channel and ResolveInfo.
	 */
	private void showExportDialog2(final int page, final ResolveInfo info) {

		resolveInfo = info;
		currentPage = page;

		// For a screen area from 640x600 (384,000) up to, but not including, 1280x720 (921,600), a
		// video clip whose area is at least the screen area triggers the toast. For example, a
		// 960x540 screen (518,400) warns for a 1280x720 clip. At most one toast is shown.
		if(VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight >= 640 * 600 &&
                VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight < 1280 * 720) {

			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if (clip.mediaType == 0) {
					if (clip.video_h_real * clip.video_w_real >=
                            VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight) {
                        MobclickAgent.onEvent(context11, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						TimedToast.showResourceText(R.string.export_video_resolution_limit);
						break;
					}
				}
			}
		} else if(VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
			// On a screen of exactly 1280x720, only clips larger than that area trigger the
			// warning.
			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if (clip.mediaType == 0) {
					if (clip.video_h_real * clip.video_w_real > 1280 * 720) {
                        MobclickAgent.onEvent(context11, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						TimedToast.showResourceText(R.string.export_video_resolution_limit);
						break;
					}
				}
			}
		}


		OnClickListener exportTypeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil2.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + PreviewPlayer.beginOutput);
				// Taps within a second of the previous accepted one, or while an export render is
				// running, are ignored.
				if (isRapidClick() || PreviewPlayer.beginOutput) {
					return;
				}

				JSONObject jsonObject = new JSONObject();
				// As in handleChannel, channel 15 does not set hasChosenExport.
				if (page != 15) {
					hasChosenExport = true;
				}

				try {
					switch (v.getId()) {
						case R.id.ll_fast_mode:
							jsonObject.put("方式", "快速导出");
							LogUtil2.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_COMPRESS_QUALITY");
							SettingsUtil.setExportQuality(context11, 1);
							exportMode = 1;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case R.id.ll_HD_mode:
							jsonObject.put("方式", "高清导出");
							LogUtil2.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_KEEP_QUALITY");
							SettingsUtil.setExportQuality(context11, 2);
							exportMode = 2;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case R.id.ll_1080HD_mode_pro:
						case R.id.ll_1080HD_mode:
							// Without pro access or a 1080p unlock, the user is sent to
							// ExportPlayOrAdActivity and nothing is exported; hasChosenExport is
							// reset so onResume stays on this screen.
							if (!AppSettings.isProUnlocked(context11) && !VideoEditorApplication.isProVersion()
									&& !AppSettings.isExport1080pUnlocked(context11)) {
								hasChosenExport = false;
								MobclickAgent.onEvent(context11, "SUB_PAGE_1080P_CLICK");

								Intent intent = new Intent(context11, ExportPlayOrAdActivity.class);
								startActivity(intent);
								return;
							}
							jsonObject.put("方式", "1080高清导出");
							LogUtil2.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY");
							SettingsUtil.setExportQuality(context11, 3);
							exportMode = 3;
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY_PRO");
							break;
						default:
							break;
					}
					StatisticsUtil.trackEvent("点击选择导出", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 1080p sets the preview and export widths to 1080 and 1920. Other modes take the
				// custom size only when both custom values are set, and otherwise keep the current
				// widths.
				if (exportMode == 3) {
					FxConfig.previewWidth = 1080;
					FxConfig.exportWidth = 1920;
				} else {
					if (FxConfig.customWidth != 0 &&
                            FxConfig.customHeight != 0) {
						FxConfig.previewWidth = FxConfig.customWidth;
						FxConfig.exportWidth = FxConfig.customHeight;
					}
				}

				startExport(page, info);
			}
		};

		String modePro;
		String modeOptions[];
		// The first option is "1080_pro" only with the feature flag, mixed clips, a screen short
		// side of at least 1080 and a non-China build; otherwise that slot holds an empty string.
		if (FxConfig.export1080pEnabled && hasMixedClips &&
				Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 &&
                !VideoEditorApplication.isChinaVersion()) {
			modePro = "1080_pro";
			modeOptions = new String[]{modePro, "fast", "hd"};
		} else {
			modePro = "";
			modeOptions = new String[]{modePro, "fast", "hd"};
		}

		// Both ad flags are cleared when ads are unavailable. Otherwise FxConfig.adSource 0
		// enables the primary flag and 1 the secondary flag, leaving the other flag as it was.
		if (!AdAvailability.isAvailable(context11)) {
			FxConfig.secondaryAdEnabled = false;
			FxConfig.primaryAdEnabled = false;
		} else {


			if (FxConfig.adSource == 0) {
                FxConfig.primaryAdEnabled = true;
			} else if(FxConfig.adSource == 1) {
                FxConfig.secondaryAdEnabled = true;
			}

		}


		// The ad-capable variant is used only when native ads are enabled for this screen, ads are
		// available and one of the three native ad sources has loaded. In that case an existing
		// dialog is reused and shown again.
		if (!isNativeAdEnabled || !AdAvailability.isAvailable(context11)) {
			dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener);
		} else if (BaiDuNativeAdShareDialog.getInstance().isLoaded()
				|| FaceBookNativeAdShareDialog.getInstace().isLoaded()
				|| BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
            if (dialog == null) {
                dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener, null);

            }
            dialog.show();
		} else {
			dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener);
		}
	}


	/**
	 * Try to prevent rapid clicking from starting multiple activity instances.
	 * @return True if it is rapid click.
	 */
	public boolean isRapidClick() {
		long currentTimeStamp = System.currentTimeMillis();
		// A tap counts as rapid when it comes more than 0 and less than 1000 ms after the last
		// accepted one. With lastClickTime at 10000, a tap at 10400 is rapid and leaves 10000
		// stored, while a tap at 11200 is accepted and stored. Rapid taps do not move the stored
		// time, so a burst is measured from its first tap.
		boolean flagRapidClick = 0 < currentTimeStamp - lastClickTime && currentTimeStamp - lastClickTime < 1000;
		if (!flagRapidClick) {
			lastClickTime = currentTimeStamp;
		}

		return flagRapidClick;
	}


	/**
	 * Show dialog for purchasing pro version.
	 */
	public void showProPurchaseDialog() {
        MobclickAgent.onEvent(context11, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
		String okButton = getString(R.string.setting_purchase);

		Dialog dialog = DialogUtils.showDialog(this, getString(R.string.app_pro_version),
				getString(R.string.buy_pro_tip_content_new),
				true, false,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
                        MobclickAgent.onEvent(context11, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
						// The purchase page is opened with a tracking parameter string that names
						// this entry point.
						VideoEditorApplication.openProPurchase(context11, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
					}
				},
				null);

		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okButton);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(
                getResources().getColor(R.color.bt_dialog_cancel_color));
	}


	/**
	 * Message codes: 0 comes from onStop, marks a background export and is sent; 1 comes from
	 * onWindowFocusChanged and is sent only while FxRender.bkExporting is set; 2 comes from
	 * onBackPressed and is sent whenever the service is bound. Failures of the remote call are
	 * printed and ignored.
	 */
	void sendMessageToService2(int msgWhat) {
		LogUtil2.logInfo("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + msgWhat);
		if (msgWhat == 0) {
			FxRender.bkExporting = true;
		}
		LogUtil2.logInfo("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRender.bkExporting);
		if (messenger != null && (2 == msgWhat || FxRender.bkExporting)) {

			Message msg = Message.obtain(null, msgWhat, 0, 0);
			try {
				messenger.send(msg);
			} catch (RemoteException localRemoteException) {
				localRemoteException.printStackTrace();
			}
		}
	}

	/**
	 * Unbinds the export service and clears FxRender.bkExporting, so later focus changes send
	 * nothing.
	 */
	public void unbindExportService() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		FxRender.bkExporting = false;
	}

    /**
     * show dialog to confirm deleting draft
     * @param context context the dialog is shown in
     */
    public void showDeleteDraftDialog(Context context) {
        DialogUtils.showMessageDialog(context, null, context.getString(R.string.galleryvault_delete_draft_tip),
                context.getString(R.string.delete), "",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirming deletes the draft box entry and closes this screen.
                        VideoEditorApplication.getInstance().getDraftDao().deleteDraftBoxAfterExport();

                        finish();
                    }
                }, null, null, true);
    }

	/**
	 * Request 1000 is the gallery-vault hide request, and the third-party parameters are cleared
	 * first. On success the exported video is opened there and, when a current draft exists, the
	 * user is asked whether to delete it. Cancel and result code 2 are only logged, with the error
	 * code taken from the result data, or -1 when it is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				// Process the return data from Hiding Activity of GalleryVault.
				LogUtil2.logInfo("ShareActivity", "Hide resultCode:" + resultCode);
				VideoEditorApplication.getInstance().thirdPartParams = null;
				if (RESULT_OK == resultCode) {
					LogUtil2.logInfo("ShareActivity", "Hide successfully");
					// Hiding is succeeded.
					GalleryVaultHelper.openExportedVideo((Context) this, outputPath);

                    if (VideoEditorApplication.getInstance().getDraftDao().getCurrentDraft() != null) {
                        showDeleteDraftDialog(this);
                    } else {
                        finish();
                    }


                } else if (RESULT_CANCELED == resultCode) {
					// Hiding is cancelled.
					LogUtil2.logInfo("ShareActivity", "Hiding is Cancelled.");
				} else if (2 == resultCode) {
					// Hiding is failed.
					LogUtil2.logInfo("ShareActivity", "Hiding is failed.");
					if (null != data) {
						int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
						LogUtil2.logInfo("ShareActivity", "Error Code:" + errorCode);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Adds a global watermark sticker to mediaDatabase that lasts from 0 to end seconds, sized and
	 * placed for a w by h output. China builds use a fixed 51 by 28 dp image; other builds scale a
	 * width value to w and derive the height from a fixed ratio. Screens whose width times height
	 * is 153600 place it at the top, and all others at the bottom.
	 */
	private void addWatermark(float end, int w, int h) {

		if (VideoEditorApplication.isChinaVersion()) {
			int watermarkSize[] = new int[] { 0, 0, DimensionUtils.dpToPx(context11, 51.0F), DimensionUtils.dpToPx(context11, 28.0F)};
			// x puts the watermark's centre 7 dp plus half its width in from the right edge; with
			// w 720 and two pixels per dp, that is 720 − (14 + 51) = 655.
			int x = w - ((w - w) / 2 + DimensionUtils.dpToPx(context11, 7.0F) + watermarkSize[2] / 2);
			if (VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight == 153600) { // 480 * 320
				int y = (h - h) / 2 + DimensionUtils.dpToPx(context11, 6.0F);
				y = y + watermarkSize[3] / 2;
				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark",
						0.0F, end, x, y, watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  w ,h);
			} else {
				int y = (h - h) / 2 + DimensionUtils.dpToPx(context11, 6.0F);
				// Other screens mirror y to the bottom; with h 1280 and two pixels per dp, y =
				// 1280 − (12 + 28) = 1240.
				y = h - (y
						+ watermarkSize[3] / 2);
				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark",
						0.0F, end, x, y, watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  w ,h);
			}
		} else {

			int watermarkSize[] = new int[4];
			watermarkSize[0] = 0;
			watermarkSize[1] = 0;


			// height-to-width ratio of the watermark image
			float dpSize = 52 * 1.0f / 176;

			// watermark width for a 720 px wide output
			int value = 150;
			if (w / h < 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 <= 1 - w / h)) {
				if (w / h != 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 >= 1 - w / h)
						&& (w / h >= 1 || w / h <= 1 || w / h - 1 <= 1 - w / h)) {
					if (w / h != 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 >= 1 - w / h)
							&& (w / h >= 1 || w / h <= 0 || w / h + 0 <= 1 - w / h)) {
						if (w / h != 0 && (w / h <= 0 || w / h >= 1 || w / h + 0 >= 1 - w / h)
								&& (w / h >= 0 || w / h <= 0 || w / h + 0 <= 0 - w / h)) {
							if (w / h <= 0 || w / h > 0 && w / h < 0 && w / h + 0 < 0 - w / h) {
								value = 150;
							}
						} else {
							value = 150;
						}
					} else {
						value = 120;
					}
				} else {
					value = 100;
				}
			} else {
				value = 100;
			}

			// value is the watermark width for a 720-pixel-wide output and is scaled to w. With
			// value 100 and w 1080 the width is 150, and the height is (int)(52/176 × 150) = 44.
			watermarkSize[2] = value * w / 720;
			watermarkSize[3] = (int) (dpSize * watermarkSize[2]);

			// On a 480x320 screen the sticker sits at the top right: 3 dp from the right, and 10
			// dp plus half its height from the top. Elsewhere it sits at the bottom right with 3
			// dp margins. The last two arguments are the glView size, not w and h.
			if (VideoEditorApplication.getScreenWidth(context11, true) * VideoEditorApplication.screenHeight == 153600) {
                // 480 * 320

				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark",
						0.0F, end,
						w - watermarkSize[2]/2 - DimensionUtils.dpToPx(context11, 3.0F), watermarkSize[3]/2 + DimensionUtils.dpToPx(context11, 10.0F),
						watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  glViewWidth ,glViewHeight);
			} else {

				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark",
						0.0F, end,
						w - watermarkSize[2]/2 - DimensionUtils.dpToPx(context11, 3.0F), h - watermarkSize[3]/2 - DimensionUtils.dpToPx(context11, 3.0F),
						watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  glViewWidth ,glViewHeight);
			}
		}
	}

    /**
     * Returns {clip type, output width, output height}.
     */
    private int[] computeVideoSize() {

        // Without a clip list, the current glView size is returned with clip type 0.
        if (mediaDatabase == null
                || mediaDatabase.getClipArray() == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        int w = glViewWidth;
        int h = glViewHeight;

        int clipNum = 0;
        // getClipType returns the clip type, the list of footage beans used for aspect ratios, and
        // the mixed-clips flag, which is stored in hasMixedClips.
        Object[] mixedReturnObject = mediaDatabase.getClipType();

        int clipType = (Integer) mixedReturnObject[0];
        ArrayList<MediaClipBean> footages = (ArrayList<MediaClipBean>) mixedReturnObject[1];

        hasMixedClips = (Boolean) mixedReturnObject[2];

        int varMode = clipType;
        int videoMode = mediaDatabase.videoMode;

        // An unset videoMode (-1), or a theme above 1 that cannot take size 3, takes its mode from
        // the clip type: 0 and 1 give 0, 2 gives 2, and 3 gives 1.
        if (videoMode == -1
                || ((mediaDatabase.getFxThemeU3DEntity() != null)
                && ((mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
                && (!mediaDatabase.getIsThemeSupportSize(3))))) {

            switch (varMode) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }

        }

        // The chosen mode is saved back into the project only when no theme above 0 is set.
        if (!(mediaDatabase.getFxThemeU3DEntity() != null
                && (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0))) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        clipNum = clipArray.size();

        // 0: width-based, 1: square, 2: height-based
        switch (videoMode) {
            case 0: {
                // Mode 0 with clip type 2 gives a fixed 16:9 landscape frame; maxWidth 1080 gives
                // 1080 by 607.
                if (varMode == 2) {
                    w = maxWidth;
                    h = w * 9 / 16;
                } else {
                    FxConfig.flagV = true;
                    w = maxWidth;
                    int len = footages.size();
                    if (len == 0) {
                        break;
                    }
                    MediaClipBean curBean;
                    float tempRatio;
                    float maxRatio = 0;
                    int maxRatioPos = 0;
                    // Otherwise the widest footage with orientationType 0 sets the height:
                    // 1920x1080 on a 1080-wide screen gives h = 1080 × 1080 / 1920 = 607. Frames
                    // flatter than 16:9 are raised to 16:9, so 2000x1000 would give 540 and
                    // becomes 607. If no footage qualifies, the first footage is used.
                    for (int i = 0; i < len; i++) {
                        curBean = footages.get(i);
                        if (curBean.width == 0
                                || curBean.orientationType != 0) {
                            continue;
                        }
                        tempRatio = curBean.width * 1.0f / curBean.height;
                        if (tempRatio > maxRatio) {
                            maxRatio = tempRatio;
                            maxRatioPos = i;
                        }
                    }
                    curBean = footages.get(maxRatioPos);
                    if (curBean.width != 0) {
                        h = w * curBean.height / curBean.width;
                    }
                    if (1.0f * h / w < 9 / 16f) {
                        h = maxWidth * 9 / 16;
                    }
                }
                break;
            }
            case 1: {
                // Square mode makes both sides maxWidth.
                h = w = maxWidth;
                FxConfig.flagV = false;
                FxConfig.flagN = true;
                break;
            }
            case 2: {
                // Mode 2 fixes the height at maxWidth and takes the width from the widest footage;
                // 1080x1920 on a 1080-wide screen gives w = 1080 × 1080 / 1920 = 607.
                FxConfig.flagV = true;
                h = maxWidth;
                int len = footages.size();
                if (len == 0) {
                    break;
                }
                MediaClipBean curBean;
                float tempRatio;
                float maxRatio = 0;
                int maxRatioPos = 0;
                for (int i = 0; i < len; i++) {
                    curBean = footages.get(i);
                    if (curBean.height == 0) {
                        continue;
                    }
                    tempRatio = curBean.width * 1.0f / curBean.height;
                    if (tempRatio > maxRatio) {
                        maxRatio = tempRatio;
                        maxRatioPos = i;
                    }
                }
                MediaClipBean curBean1 = footages.get(maxRatioPos);
                if (curBean1.width != 0) {
                    w = h * curBean1.width / curBean1.height;
                }
                break;
            }
            default:
                break;
        }

        // These caps run before the theme, title and effect branches below, and those branches can
        // set h again without the maxHeight cap.
        if (w > maxWidth) {
            w = maxWidth;
        }

        if (h > maxHeight) {
            h = maxHeight;
        }

        // A theme above 1 resets w to maxWidth and picks the height from the current ratio. A
        // ratio up to 10/9 gives a square (or 4:3 when the theme lacks size 3), up to 14/9 gives
        // 4:3, and anything wider gives 16:9. With w 1080 and h 607 (ratio 1.78) the result is
        // 1080 by 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float wVal = w * 1.0f / h;
            w = maxWidth;
            if (wVal <= 10 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    h = w;
                    FxConfig.flagN = true;
                } else {
                    h = (int) (w * 3 / 4.0);
                    FxConfig.flagN = true;
                }
            } else if (wVal <= 14 / 9.0) {
                h = (int) (w * 3 / 4.0);
                FxConfig.flagN = true;
            } else {
                h = (int) (w * 9 / 16.0);
                FxConfig.flagN = true;
            }
        } else if (mediaDatabase.squareModeEnabled == false
                && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            // A title with foldSize 1 forces a square unless w already equals h. Other fold sizes
            // use the same ratio buckets as a theme, but fall back to a square when the title's
            // "4" or "16" directory for that ratio does not exist.
            float wVal = w * 1.0f / h;
            w = maxWidth;
            if (mediaDatabase.titleEntity.foldSize == 1 && w != h) {
                h = w;
                FxConfig.flagN = true;
            } else {
                if (wVal <= 10 / 9.0) {
                    h = w;
                    FxConfig.flagN = true;
                } else if (wVal <= 14 / 9.0) {
                    h = (int) (w * 3 / 4.0);
                    FxConfig.flagN = true;
                    if (new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory() == false) {
                        h = w;
                    }
                } else {
                    h = (int) (w * 9 / 16.0);
                    FxConfig.flagN = true;
                    if (new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory() == false) {
                        h = w;
                    }
                }
            }


        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            // With 3D effects the ratio buckets work from maxWidth: on a 1080-wide screen a ratio
            // of 1.3 gives 1080 by 810, and a ratio of 1.78 gives 1080 by 607.
            float wVal = w * 1.0f / h;
            h = maxWidth;
            if (wVal <= 10 / 9.0) {
                w = h;
                FxConfig.flagN = true;
            } else if (wVal <= 14 / 9.0) {
                w = h;
                h = (int) (h * 3 / 4.0);
                FxConfig.flagN = true;
            } else {
                w = h;
                h = (int) (h * 9 / 16.0);
                FxConfig.flagN = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);

        return new int[]{clipType, w, h};
    }

    /**
     * Estimates the export size in KB and compares it with the free space on the current storage.
     * It returns false after showing a dialog or toast when the export does not fit, and true
     * otherwise, including after switching to the other card when that card has room.
     */
    private boolean isEnoughSpace2() {
        LogUtil2.logInfo(TAG, "isEnoughSpace() is called~");
        int maxW = Math.max(maxWidth, maxHeight);
        int maxH = Math.min(maxWidth, maxHeight);
        int outputW = glViewWidth, outputH = glViewHeight;

        // Fits the view's aspect ratio into a landscape box of maxW by maxH without changing the
        // ratio. With maxWidth 1280 and maxHeight 720, a 1080x1080 view becomes 720x720 and
        // a 1920x800 view becomes 1280x533.
        if (outputW * 1.0f / outputH <= maxW * 1.0f / maxH) {
            outputW = outputW * maxH / outputH;
            outputH = maxH;
        } else {
            outputH = outputH * maxW / outputW;
            outputW = maxW;
        }

        // ClipManager supplies the timeline used both for the duration and for PreviewPlayer's
        // export size at the current exportMode.
        ClipManager cm = new ClipManager(context11, null, null);
        cm.setMediaDatabase(mediaDatabase);

        if (bytesPerFrame == 0) {
            bytesPerFrame = cm.getTimeline().getTotalDurationSeconds();
        }

        PreviewPlayer.setExportMode(exportMode);
        int[] wAndH = PreviewPlayer.getExportSize(cm.getTimeline(), outputW, outputH);
        outputW = wAndH[0];
        outputH = wAndH[1];
        int clipNum = mediaDatabase.getClipArray().size();
        // estimated output size in KB
        long size = ((long) (outputW * outputH * bytesPerFrame * 3.2)
                + (long) (40 * 1024.0f * bytesPerFrame)) / 1024L;

        // With 1280x720 and 10 s, the estimate above is (29,491,200 + 409,600) / 1024 = 29,200 KB.
        // j selects storage 2 when the second card is in use and 1 otherwise, and getFreeSizeKb
        // reads that storage.
        int j = 2;
        if (VideoEditorApplication.isUsingSecondSd()) {
            j = 2;
        } else {
            j = 1;
        }
        long spaceRemain = Tools.getFreeSizeKb(j);
        Tools.logSpaceInfo(spaceRemain, size, outputW, outputH, 0);
        if (size > spaceRemain) {
            // With one card, the dialog shows the needed and free sizes (KB shifted left by 10
            // into bytes for formatSize), sets dialogShowing, and its button opens
            // EditorClipActivity with the project.
            if (!VideoEditorApplication.hasTwoSdCards) {
                String siezInfo = getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.share_no_enough_space)
                        + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_need) + " "
                        + FileUtil.formatSize(size << 10, 1073741824L) + ". "
                        + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_cur) + " " +
                        FileUtil.formatSize(spaceRemain << 10, 1073741824L) + ". " + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.share_please_free_your) + "";
                MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + clipNum
                                + " model:" + Build.MODEL + ":" + siezInfo);

                View.OnClickListener cancelClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(context11, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData",
                               mediaDatabase);
                        intent.putExtra("editorRenderTime", (double) 0);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };

                dialogShowing = true;
                DialogUtils.showOkDialog(context11, siezInfo, cancelClick);
                LogUtil2.logInfo(TAG, "siezInfo:" + siezInfo);
                return false;
            } else {
                // With two cards, the other card is checked: j 1 tries the second card (sdtips 1),
                // and j 2 tries the first (sdtips 0). If that card is also too small, a long toast
                // explains and false is returned. If it has room, showStorageTip switches storage
                // and the method returns true.
                int sdtips = 0;
                int stringId = 0;
                long exportMinSize = 0;
                if (j == 1) {
                    exportMinSize = Tools.getFreeSizeKb(2);
                    stringId = com.bellalio.videoeditor.videomaker.videoshow.R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    sdtips = 1;
                } else {
                    exportMinSize = Tools.getFreeSizeKb(1);
                    stringId = com.bellalio.videoeditor.videomaker.videoshow.R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    sdtips = 0;
                }
                if (size >= exportMinSize) {
                    String siezInfo = "Have two sd card~" + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex) + ", "
                            + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_need) + " "
                            + FileUtil.formatSize(size << 10, 1073741824L) + ", "
                            + getResources().getString(com.bellalio.videoeditor.videomaker.videoshow.R.string.noenough_space_ex_cur) + " " +
                            FileUtil.formatSize(exportMinSize << 10, 1073741824L);
                    MobclickAgent.onEvent(context11, "NOT_ENOUGHSPACE_EX",
                            "clipCount:" + clipNum
                                    + " model:" + Build.MODEL + ":" + siezInfo);
                    TimedToast.showTextAt(siezInfo, -1, 6000);
                    LogUtil2.logInfo(TAG, "siezInfo:" + siezInfo);
                    return false;
                } else {
                    showStorageTip(context11, stringId, sdtips);
                }
            }
        }
        LogUtil2.logInfo(TAG, "isEnoughSpace() is end~");
        return true;
    }

    /**
     * Switches storage to the second card when j is 1 and to the first card otherwise, refreshes
     * the storage paths, and shows message i for 6000.
     */
    public static void showStorageTip(Context context, int i, int j) {
        VideoEditorApplication.setUsingSecondSd(j == 1);
        VideoEditorApplication.getInstance().updateStoragePaths();
        TimedToast.showResourceAt(i, -1, 6000);
    }

    /**
     * Runs on a worker thread started by startExport. It only sends analytics events about the
     * project's clips, stickers, texts, sounds, mode, background and theme.
     */
    private void addExportVideoInfo() {
        LogUtil2.logInfo(TAG, "addExportVideoInfoToUmeng() is called~");
        // Returns early when there is no project, no context or no clips.
        if (mediaDatabase == null || context11 == null) return;
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (clips == null || clips.size() == 0) return;


        boolean isHaveNewClip = false;
        for (int i = 0, size = clips.size(); i < size; i++) {
            MediaClip mediaClip = clips.get(i);
            // lastRotation above 0 counts as a rotated clip, and ffVideoRate values 1 to 4 send
            // the 1/4x, 1/2x, 2x and 4x events.
            if (mediaClip.lastRotation > 0) {
                MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_ROTATE");
            }
            if (mediaClip.ffVideoRate > 0) {
                switch (mediaClip.ffVideoRate) {

                    case 1:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_1_4X");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_1_2X");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_2X");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context11, "FF_EXPORT_4X");
                        break;
                }
            }

            // Transition events are looked up by index in ConfigTransActivity.transOutputNames;
            // indexes out of range send nothing.
            if (mediaClip.fxTransEntityNew.index >= 0 && mediaClip.fxTransEntityNew.index < ConfigTransActivity.transOutputNames.length) {
                LogUtil2.logInfo(TAG, "OUTPUT_TRANS_3D_INDEX:" + mediaClip.fxTransEntityNew.index + " " + ConfigTransActivity.transOutputNames[mediaClip.fxTransEntityNew.index]);
                MobclickAgent.onEvent(context11, ConfigTransActivity.transOutputNames[mediaClip.fxTransEntityNew.index]);
            }

            if (mediaClip.clipType == 1 && isHaveNewClip == false) {
                isHaveNewClip = true;
            }

        }
        if (isHaveNewClip == true) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_NEW_CLIP");
        }

        ArrayList<FxStickerEntity> fxStickers = mediaDatabase.getStickerList();
        if (fxStickers != null && fxStickers.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_STICKER");
            String resName;
            for (FxStickerEntity fxSticker : fxStickers) {
                resName = fxSticker.resName;
                // A five-character resName counts as an emoji and sends its upper-cased name. Any
                // other resName, including null, is appended to X_OUTPUT_STICKER, and string
                // concatenation prints null as "null".
                if (resName != null && resName.length() == 5) {
                    MobclickAgent.onEvent(context11, "EMOJI_OUTPUT_" + resName.toUpperCase());
                } else {
                    MobclickAgent.onEvent(context11, "X_OUTPUT_STICKER" + resName);
                }
                if (fxSticker.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
                }
            }
        }
        ArrayList<FxStickerEntity> waterMarkStickerEntityList = mediaDatabase.getWaterMarkStickerList();
        if (waterMarkStickerEntityList != null && waterMarkStickerEntityList.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WATERMARK");

        }

        ArrayList<FxStickerEntity> drawStickers = mediaDatabase.getDrawStickerList();
        if (drawStickers != null && drawStickers.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DRAWSTICKER");
            for (FxStickerEntity fxSticker : drawStickers) {
                if (fxSticker.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
                }
            }
        }

        ArrayList<TextEntity> textFonts = mediaDatabase.getTextList();
        if (textFonts != null && textFonts.size() != 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_TEXT");
            String fontType;
            for (TextEntity textFont : textFonts) {
                fontType = textFont.font_type;
                // A numeric font_type below fontNames.length (10 entries) names the font, so "2"
                // sends OUTPUT_VIDEO_FONT_TYPE_IMPACT; anything else sends OTHER.
                if (MathUtil.isInteger(fontType) && Integer.valueOf(fontType) < fontNames.length) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(fontType)]);
                } else {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                }
                if (textFont.moveDragList.size() > 0) {
                    MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
                }
            }
        }
        ArrayList<SoundEntity> voiceEntities = mediaDatabase.getVoiceList();
        if (voiceEntities != null && voiceEntities.size() > 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_VOICE");
        }
        ArrayList<SoundEntity> musics = mediaDatabase.getSoundList();
        if (musics != null && musics.size() > 0) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MUSIC");
            // Compares the first music path, upper-cased, with each preloaded entry's "fileName".
            // The first name found inside the path is sent without its extension, and the search
            // stops.
            Map<String, ?> themeSoundMaps = VideoEditorApplication.getPreloadMusicMap();
            Map temp;
            for (String k : themeSoundMaps.keySet()) {
                temp = (Map) themeSoundMaps.get(k);
                if (temp == null) continue;
                String tempPath = musics.get(0).path.toUpperCase();
                if (tempPath == null) continue;
                if (tempPath.contains(((String) temp.get("fileName")).toUpperCase())) {
                    MobclickAgent.onEvent(context11, "EXPORT_INSIDE_" + FileUtil.getNameWithoutExtension(((String) temp.get("fileName")).toUpperCase()));
                    break;
                }
            }
        }


        // Square mode or videoMode 1 counts as square; anything else counts as smart.
        if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SQUARE");
        } else {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SMART");
        }

        // background_color values 1, 2 and 3 send the three background-colour events; other values
        // send nothing.
        if (mediaDatabase.background_color == 1) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
        } else if (mediaDatabase.background_color == 2) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
        } else if (mediaDatabase.background_color == 3) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
        }

        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_3DTHEME");
        }

        // Any non-null FX sound list sends the event, even an empty one.
        if (mediaDatabase.getFxSoundEntityList() != null) {
            MobclickAgent.onEvent(context11, "OUTPUT_FX_SOUND");
        }

        LogUtil2.logInfo(TAG, "addExportVideoInfoToUmeng() is end~");
    }

    /**
     * 报告视频编辑成功
     */
    private void reportExportSuccess() {

        // Only trim, mp3, compress (or "compress_send") and multi_trim add a key. Another
        // non-empty editor type still sends the event with an empty JSON object, and an empty
        // editorType sends nothing.
        if (!editorType.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (editorType.equals("trim")) {
                    jsonObject.put("快速剪切导出成功", "是");
                } else if (editorType.equals("mp3")) {
                    jsonObject.put("视频转MP3导出成功", "是");
                } else if (editorType.equals("compress") || audioFormat.equals("compress_send")) {
                    jsonObject.put("视频压缩导出成功", "是");
                } else if (editorType.equals("multi_trim")) {
                    jsonObject.put("多段剪切导出成功", "是");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            StatisticsUtil.trackEvent("视频导出成功", jsonObject);
        }
    }

    /**
     * For a third-party caller, replaces the share page with the gallery-vault mode chooser, whose
     * fast and HD rows export through startExport as channel 1. Otherwise, in direct mode with the
     * gallery vault enabled and exportType not 1, it shows the hide-video row. That row saves
     * outputPath to the vault app or offers to install or update it.
     */
    private void setupExportModeView() {
        if(VideoEditorApplication.getInstance().thirdPartParams != null){
            //Gallery Vault save view
            toolbar.setTitle(getResources().getText(com.bellalio.videoeditor.videomaker.videoshow.R.string.export_video_mode_chooser_title_tips).toString());
            RelativeLayout rl = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_export_mode_galleryvault);
            rl.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // Uses the same rapid-tap and running-render guards as the main mode dialog.
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil2.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + PreviewPlayer.beginOutput);
                    if (isRapidClick())
                        return;
                    if (PreviewPlayer.beginOutput)
                        return;

                    if(lastMode!= 15) {
                        hasChosenExport = true;
                    }

                    JSONObject sharedProperty = new JSONObject();
                    try {
                        switch(v.getId()){
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_fast_mode_galleryvault:
                                sharedProperty.put("方式", "快速导出");
                                LogUtil2.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_COMPRESS_QUALITY");
                                // The stored quality is exportMode itself, as in the settings
                                // screen: 1 fast, 2 HD, 3 1080p.
                                SettingsUtil.setExportQuality(context11, 1);
                                exportMode = 1;
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                break;
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_HD_mode_galleryvault:
                                sharedProperty.put("方式", "高清导出");
                                LogUtil2.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_KEEP_QUALITY");
                                SettingsUtil.setExportQuality(context11, 2);
                                exportMode = 2;
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                break;
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_1080HD_mode_galleryvault:
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_1080HD_mode_pro:
                                sharedProperty.put("方式", "1080高清导出");
                                LogUtil2.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY");
                                SettingsUtil.setExportQuality(context11, 3);
                                exportMode = 3;
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY_PRO");

                                break;
                        }
                        StatisticsUtil.trackEvent("点击选择导出", sharedProperty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Check in pro version
                    if(exportMode == 3){
                        if(!VideoEditorApplication.isProVersion()){
                            showProPurchaseDialog();
                            hasChosenExport = false;
                            return;
                        }else{
                            FxConfig.outputWidth = 1080;
                            FxConfig.outputHeight = 1920;//1080 * 16 /9
                        }
                    }else if(FxConfig.savedOutputWidth != 0 && FxConfig.savedOutputHeight != 0){
                        FxConfig.outputWidth = FxConfig.savedOutputWidth;
                        FxConfig.outputHeight = FxConfig.savedOutputHeight;
                    }

                    // Exports as channel 1, the save channel, with no target activity.
                    startExport(1, null);
                }
            };

            // Within this method, only the fast and HD rows receive the listener.
            LinearLayout btn_export_mode_fast = (LinearLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_fast_mode_galleryvault);
            btn_export_mode_fast.setOnClickListener(ocl);
            LinearLayout btn_export_mode_HD = (LinearLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_HD_mode_galleryvault);
            btn_export_mode_HD.setOnClickListener(ocl);
        }
        else{
            RelativeLayout rl_galleryvault_hide_video = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_galleryvault_hide_video);
            RelativeLayout rl_extesions_line = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_extesions_line);

            // The row appears only for a ready file (shareType 1 or 4), an enabled gallery vault
            // and an export other than a trim; in that case the current draft is cleared first.
            if((shareType == 1||shareType==4)
                    && VideoEditorApplication.getInstance().isGalleryVaultEnabled() && exportType != 1){
                VideoEditorApplication.getInstance().getDraftDao().setCurrentDraft((DraftEntity) null);
                rl_galleryvault_hide_video.setVisibility(View.VISIBLE);
                rl_extesions_line.setVisibility(View.VISIBLE);

            }else{
                rl_galleryvault_hide_video.setVisibility(View.GONE);
                rl_extesions_line.setVisibility(View.GONE);
                return;
            }
            final RobotoBoldTextView rtv_galleryvault_hide_video = (RobotoBoldTextView)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rtv_galleryvault_hide_video);
            rtv_galleryvault_hide_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An installed but outdated vault app gets the update dialog. An up-to-date
                    // one receives outputPath when the file exists, and a not-found toast is shown
                    // otherwise. If the app is not installed, the install dialog appears.
                    if(GalleryVaultHelper.isGalleryVaultInstalled(context11)){
                        if(GalleryVaultHelper.isGalleryVaultUpdateNeeded(context11)){
                            MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
                            DialogUtils.showGalleryVaultInstallDialog(context11,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_hide_encrypt_title,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_update_gv_tip,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_update_uppercase, "https://goo.gl/DX6kI1",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_UPDATE");
                                        }
                                    });
                        }else{
                            if(FileUtil.fileExists(outputPath)) {
                                MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE");
                                GalleryVaultHelper.saveToGalleryVault(ShareActivity.this, outputPath);
                            }else{
                                TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_video_not_exist_tip);
                            }
                        }
                    }
                    else{
                        MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");

                        DialogUtils.showGalleryVaultInstallDialog(context11,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_hide_encrypt_title,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_install_gv_tip,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_install_uppercase, "https://goo.gl/xibIPp",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_INSTALL");
                                    }
                                });
                    }

                }
            });

        }


    }
}
