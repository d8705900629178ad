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

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static ShareActivity instance;
    public static boolean interstitialReady = false;
    public static boolean finishing = false;
    public static boolean pendingShare = false;
    static Dialog shareDialog = null;
    private Context activityContext;
    private FrameLayout facebookButton;
    private FrameLayout youtubeButton;
    private FrameLayout whatsappButton;
    private FrameLayout lineButton;
    private FrameLayout meipaiButton;
    private FrameLayout weixinButton;
    private FrameLayout weixinCircleButton;
    private FrameLayout weiboButton;
    private FrameLayout youkuButton;
    private FrameLayout messengerButton;
    private FrameLayout instagramButton;
    private FrameLayout emailButton;
    private FrameLayout smsButton;
    private FrameLayout moreCnButton;
    private FrameLayout moreButton;
    private ImageView previewButton;
    private LinearLayout scrollContent;
    private RelativeLayout headerLayout;
    String outputPath;
    private int maxWidth;
    private int maxHeight;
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
    Tools exporter;

    private Handler handler = new Handler();

    private String editorTypeValue = "";
    private int exportTypeInt = 0;
    int shareType = 0;
    boolean shareStarted = false;

    private int exportType = -1;

    private String editorType = "";

    private String editorTypeExtra = "";

    private String extraText = "";
    String instagramUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=jp.naver.line.android";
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
    private boolean hasChosenExport = false;
    // total duration of the exported video, in seconds
    private float exportVideoTotalTime = 0;
    private int shareChannel = 0;
    private int exportMode = 0;
    private boolean exportSucceeded = false;
    Messenger messenger = null;
    private boolean isNativeAdEnabled = false;
    private boolean dialogShowing = false;
    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(PublishedMessage message) {
            LogUtil2.logDebug("myIMsgListener", "ok");
        }

    };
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
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_watermark")) {
                AppSettings.setWatermarkRemoved(context);
                removeWatermark();
                if (!AppSettings.hasIncentiveDownload(context)) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }

        }
    };
    Dialog exportDialog = null;
    boolean isExporting = false;

    private ShareHelper.ShareCallback dialogListener = new ShareHelper.ShareCallback() {
        @Override
        public void showTip() {
            DialogUtils.showMessageDialog(activityContext,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        }
    };
    Dialog dialog = null;
    boolean isWaiting = false;
    ResolveInfo resolveInfo = null;
    int shareIndex = 0;
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            MobclickAgent.onEvent(activityContext, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
            AppSettings.setWatermarkRemoved(activityContext);
            removeWatermark();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            MobclickAgent.onEvent(activityContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_SHAREACTIVITY");
            TimedToast.show("\u5206\u4eab\u5931\u8d25", 0);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
        }
    };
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logError("ShareActivity", "ShareActivity.onCreate() is called~ " + " savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);
        thumbnailLoader = new ThumbnailLoader(this);
        EffectEngine.previewEnabled = false;

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = layoutInflater.inflate(com.bellalio.videoeditor.videomaker.videoshow.R.layout.listview_footer, null);
        moreText = (TextView) footerView.findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.listview_foot_more);
        progressWheel = (ProgressWheel) footerView.findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.progress_wheel);

        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();

        contentView = layoutInflater.inflate(com.bellalio.videoeditor.videomaker.videoshow.R.layout.share_activity, null);
        setContentView(contentView);
        // 获得将要导出的mediadatabase
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");

        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        maxWidth = dm2.widthPixels;
        maxHeight = dm2.heightPixels;

        Intent intent222 = getIntent();
        glViewWidth = intent222.getIntExtra("glViewWidth", maxWidth);
        glViewHeight = intent222.getIntExtra("glViewHeight", maxHeight);
        shareType = intent222.getIntExtra("tag", 1);
        if (shareType == 3) {
            int[] videoInfoList = computeVideoSize();
            glViewWidth = videoInfoList[1];
            glViewHeight = videoInfoList[2];
        }
        videoLength = intent222.getStringExtra("videoLength");
        exportVideoTotalTime = intent222.getFloatExtra("exportVideoTotalTime", 0);
        if (exportVideoTotalTime == 0 && mediaDatabase != null) {
            exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000.f;
        }
        shareChannel = intent222.getIntExtra("shareChannel", 0);
        isClip1080p = intent222.getBooleanExtra("isClip1080p", false);

        Tools.clearState();
        activityContext = this;

        instance = this;
        FxBgExportService.isExportInBackground = false;
        finishing = false;
        packageManager = getPackageManager();
        if (VideoEditorApplication.runningState == 0) {
            language = DeviceInfo.getLanguage(activityContext);

            String exporttypeStr = getIntent().getStringExtra("exporttype");
            if (exporttypeStr != null) {
                exportType = Integer.valueOf(exporttypeStr);
            }
            editorType = getIntent().getStringExtra("editorType");


            if (editorType == null) {
                editorType = "";
            }
            editorTypeExtra = getIntent().getStringExtra("editor_type");
            if (editorTypeExtra == null) {
                editorTypeExtra = "";
            }


            if (VideoEditorApplication.nativeAdShown) {
                isNativeAdEnabled = false;
                VideoEditorApplication.nativeAdShown = false;//用完之后需要把这个字段还为原来的状态
            } else {
                isNativeAdEnabled = true;
            }
            initViews();
            initListeners();
            MessageBus.getInstance().addListener(Integer.valueOf(10), messageListener);

            if (!VideoEditorApplication.languageCode.equals("zh-CN")) {
                MobclickAgent.onEvent(activityContext, "INTO_SHAREPAGE");
            }

            VideoEditorApplication.refreshShareState();

            if (VideoEditorApplication.isAutoTest) {
                adHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MobclickAgent.onEvent(ShareActivity.this, "AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                        exportWithTarget(1, null);
                    }
                }, 200);
            }

        } else {
            finish();
        }

    }

    @Override
    public void finish() {
        closeTrimActivities();
        super.finish();
        instance = null;
    }

    public void closeTrimActivities() {
        if (exportType == 1 && !TextUtils.isEmpty(editorTypeExtra)) {
            if (editorTypeExtra.equals("multi_trim")) {
                if (TrimMultiSelectClipActivity.instance != null) {
                    if (!TrimMultiSelectClipActivity.instance.isFinished) {
                        TrimMultiSelectClipActivity.instance.finish();
                    }
                    TrimMultiSelectClipActivity.instance = null;
                }
                if (TrimMultiClipPreviewActivity.instance != null) {
                    if (!TrimMultiClipPreviewActivity.instance.isFinished) {
                        TrimMultiClipPreviewActivity.instance.finish();
                    }
                    TrimMultiClipPreviewActivity.instance = null;
                }
            } else if (!editorTypeExtra.equals("video_reverse")) {
                if (TrimActivity.instance != null) {
                    if (!TrimActivity.instance.isFinished) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(installReceiver, intentFilter);

    }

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

            LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() is_click_to_share:" + hasChosenExport + " MyView.beginOutPut:" + PreviewPlayer.beginOutPut);
            if (hasChosenExport && !PreviewPlayer.beginOutPut && !(exportDialog != null && exportDialog.isShowing()) && !isExporting) {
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
                ExportState.exportData = null;
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-2");
            } else {
                if (isExporting) {
                    isExporting = false;
                }
                LogUtil2.logInfo("ShareActivity", "ShareActivity.onResume() --- 5");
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo("ShareActivity", "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            sendMessageToService(1);
        }
    }


    @Override
    public void onPause() {
        LogUtil2.logError("ShareActivity", "ShareActivity.onPause() is called~");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        LogUtil2.logError("ShareActivity", "ShareActivity.onStop() is called~");
        super.onStop();
        sendMessageToService(0);
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo("ShareActivity", "ShareActivity.onDestroy() is called~");
        if (exporter != null) {
            exporter.stop();
            exporter.release();
            exporter.clear();
            if (exporter.dialog != null && exporter.dialog.isShowing()) {
                exporter.dialog.dismiss();
            }
        }

        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        MessageBus.getInstance().removeListener(10, messageListener);
        FxBgExportService.shareCallback = null;

    }

    /**
     * Export complete
     */
    private void onExportSuccess() {
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
        LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");

        LogUtil2.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");

        //第三方调用返回
        if (VideoEditorApplication.getInstance().thirdPartyRequest != null) {
            GalleryVaultHelper.returnThirdPartResult(ShareActivity.this, outputPath, 1, "video export ok");
            finish();
            GalleryVaultHelper.resetThirdPartSession(activityContext);
        } else {
            new MediaScanner(activityContext, new File(outputPath));
            MainActivity.ready = true;
            // Export completed, to remove draft box
            VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
            showRatingDialog();
        }
    }

    /**
     * 显示提示对话框
     */
    private void showRatingDialog() {
        MobclickAgent.onEvent(activityContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (SettingsUtil.shouldShowRateDialog(this)) {
            DialogUtils.showRateUsDialog(this, new View.OnClickListener() {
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
                    MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (language.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.hasGooglePlay()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                    }
                    // fall back to the web store page when no app can open the market link
                    if (intent.resolveActivity(ShareActivity.this.getPackageManager()) == null) {
                        intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
                    }
                    ShareActivity.this.startActivity(intent);
                }
            });
        }
    }

}
