/*
 * Runs a full-screen video or GIF export of an edited project, then routes the finished file to a
 * share step. onCreate reads the project and options from the launching intent and derives two
 * sizes: the on-screen size of the rendering view and the encoded output size. initViews builds
 * the PreviewPlayer, and the first window focus calls startExport, which hands the player and
 * project to a ClipManager. From then on the main-thread handler drives the work: progress (22),
 * encoder errors (-1, which restart output through 52), outside cancel (23) and the end message
 * (24). The end branch releases the player, resets static flags shared through FxConfig,
 * ExportState and PreviewPlayer, and either returns to the editor or starts the share step chosen
 * by shareChannel.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportManager;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenStateMonitor;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.EffectEngine;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Keeps per-export state in instance fields but also writes static flags that other classes read.
 * Those flags are cleared both in the end-of-export branch of the handler and in onDestroy.
 */
public class FullScreenExportActivity extends BaseActivity {
    private String TAG = "FullScreenExportActivity";
    private RelativeLayout glContainer;
    /**
     * Pixel size of the rendering view inside its container. It starts as the intent's
     * glViewWidth/glViewHeight, or the screen size when those are absent, and onCreate rescales it
     * to fit the screen.
     */
    private int glWidth, glHeight;
    private int screenWidth, screenHeight;
    /**
     * Size of the encoded output. It is derived in onCreate from the fitted view size, scaled down
     * by quality for GIF exports, and passed to EffectConfig, the ClipManager and beginOutput.
     */
    private int exportWidth, exportHeight;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private PackageManager packageManager;
    /**
     * Renders the project. It is created in initViews, then released and set to null when message
     * 24 ends the export, which is why later handler code checks it for null.
     */
    private PreviewPlayer glView = null;
    private String[] fullContextTexts;
    private int textIndex = 0;
    private TextView fullContextText;
    /**
     * Created by startExport; once it is non-null, further calls to startExport do nothing.
     */
    private ClipManager exporter = null;
    private MediaDatabase mediaDatabase = null;
    private Context context = null;
    /**
     * Set in initViews and consumed by the first onWindowFocusChanged(true), so the export starts
     * once, after the window has focus, rather than in onCreate.
     */
    private boolean pendingStart = false;
    private ExportNotifyController exportNotification = null;
    /**
     * Becomes true when the user confirms a cancel or when message 23 arrives. Message 24 reads it
     * to choose between the cancel path and the success path, and the cancel path clears it again.
     */
    private boolean cancelRequested = false;
    /**
     * True from startExport until message 24 finishes. Progress messages (22) are ignored while it
     * is false.
     */
    private boolean exporting = false;
    /**
     * Phase taken from each progress bundle: 0 while video is encoded, 1 while audio is mixed (see
     * the comments in message 22), and 2 for the stage that fills the last rateGif share of the
     * bar. cancelExport chooses its abort call from this value.
     */
    private int exportState = 0;
    /**
     * Quality level from the intent, 1 when absent. Levels 2 and 3 use FxConfig.previewWidth as
     * the size tier, level 3 shows the 1080p tip for video exports, and for GIFs levels 1, 2 and 3
     * give widths of 320, 480 and 640.
     */
    private int exportQuality = 1;
    /**
     * True for about two seconds after the first cancel press. A second press while it is true
     * performs the abort.
     */
    private boolean stopPending = false;
    private boolean screenOn = true;
    private boolean focusPending = false;
    private boolean hasWindowFocus = true;
    private int exportFrameCount = 0;
    private int exportFrameTotal = 0;
    private TextView tipText;
    private boolean exportPaused = false;
    /**
     * Chooses what happens after a successful export. 0 opens ShareActivity, 1 opens
     * ShareResultActivity, 15 does nothing here, and the other handled values send the file
     * straight to another app.
     */
    private int shareChannel = 0;
    /**
     * Parsed from the string extra exporttype. It stays -1 when that extra is absent and is
     * forwarded to ShareResultActivity.
     */
    private int exportType = -1;
    private String gifVideoActivity;
    private String gifPhotoActivity;
    private String editorType = "";
    private String exportName = "";
    /**
     * Passed with the output path to recordExportedVideo, together with whether exportName is
     * non-empty.
     */
    private int exportOrdinal = 0;
    private String exportPath;
    /**
     * Set by a successful end message. While it is true, the next onResume or the channel 16
     * dialog opens ShareResultActivity and clears it, so returning from a share app lands on the
     * result screen.
     */
    private boolean exportDone = false;

    String instagramUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logInfo(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        // instance is the static handle that the channel 14 share passes to MessengerUtils as the
        // sending activity.
        context = this;
        instance = this;
        // Keeps the display on while this window is shown. onResume also holds a screen-bright
        // wake lock, which onPause releases.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Gives ExportManager this handler, so messages it sends arrive in the same switch as the
        // player's.
        ExportManager.getInstance().setHandler(handler);


        packageManager = getPackageManager();


        Intent intent = getIntent();
        // Project to export. It may be null, and later uses check it first.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");
        exportQuality = getIntent()
                .getIntExtra("exportvideoquality", 1);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); // 绑定屏幕分辨率
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Requested view size; a missing extra falls back to the current screen size in pixels.
        glWidth = intent.getIntExtra(
                "glViewWidth", screenWidth);
        glHeight = intent.getIntExtra(
                "glViewHeight", screenHeight);

        // needChange marks a landscape request that keeps its turned layout, and heightEx marks
        // one that was refitted to the portrait screen. Together they decide further down which
        // fitted side becomes the export width.
        boolean heightEx = false;
        boolean needChange = false;
        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        exportOrdinal = intent.getIntExtra("ordinal", 0);
        // These markers are plain strings, each compared case-insensitively with its own name.
        // Either one makes this a GIF export everywhere in this class.
        gifVideoActivity = intent.getStringExtra("gif_video_activity");
        gifPhotoActivity = intent.getStringExtra("gif_photo_activity");

        String exportType = intent.getStringExtra("exporttype");
        if (exportType != null) {
            // Integer.valueOf needs a decimal integer string here; any other value throws
            // NumberFormatException and onCreate fails.
            this.exportType = Integer.valueOf(exportType);
        }
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        // A request wider than it is tall takes the landscape branch; a square or tall request
        // takes the other one.
        if (this.glWidth > this.glHeight) {
            needChange = true;
        }
        if (needChange) {
            // divRatio is width over height. Quality 2 or 3 keeps FxConfig.previewWidth as the
            // short side. Otherwise the ratio picks a tier: below 1.3 uses thumbSize, below 1.7
            // uses thumbSizeAlt, and anything wider uses smallSize. A 1280x720 request has a ratio
            // of about 1.78 and uses smallSize.
            float divRatio = this.glWidth * 1.0f / this.glHeight;
            int tempHeight = FxConfig.previewWidth;
            if (this.exportQuality == 2 || this.exportQuality == 3) {
                tempHeight = FxConfig.previewWidth;
            } else if (divRatio < 1.3f) {
                tempHeight = FxConfig.thumbSize;
            } else if (divRatio < 1.7f) {
                tempHeight = FxConfig.thumbSizeAlt;
            } else {
                tempHeight = FxConfig.smallSize;
            }
            // The long side follows from the short side and the ratio. Both are rounded down to
            // multiples of 8, so 1003 becomes 1000.
            int tempWidth = (int) (tempHeight * divRatio);
            tempWidth = tempWidth / 8 * 8;
            tempHeight = tempHeight / 8 * 8;

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            // If that long side is wider than the screen's current width, the screen is treated as
            // turned: its width and height are swapped, the request is fitted into the landscape
            // screen, and needChange stays set.
            if (tempWidth > screenWidth) {
                screenWidth = dm.heightPixels;
                screenHeight = dm.widthPixels;
                // Example on a 1080x1920 display, turned to 1920x1080, for a 1280x720 request:
                // 720*1920/1280 = 1080 is not above 1080. So the width is pinned to 1920 and the
                // height becomes 1080.
                if ((this.glHeight * screenWidth / this.glWidth) > screenHeight) {
                    this.glWidth = this.glWidth * screenHeight / this.glHeight;
                    this.glHeight = screenHeight;
                } else {
                    this.glHeight = this.glHeight * screenWidth / this.glWidth;
                    this.glWidth = screenWidth;
                }
            } else {
                // Otherwise the request is fitted into the portrait screen and then handled like a
                // portrait export (heightEx). For 1280x720 on 1080x1920, 1280*1920/720 = 3413
                // exceeds 1080, so the width is pinned at 1080 and the height becomes
                // 720*1080/1280 = 607 by integer division.
                if ((this.glWidth * screenHeight / this.glHeight) > screenWidth) {
                    this.glHeight = this.glHeight * screenWidth / this.glWidth;
                    this.glWidth = screenWidth;
                    needChange = false;
                    heightEx = true;
                } else {
                    this.glWidth = this.glWidth * screenHeight / this.glHeight;
                    this.glHeight = screenHeight;
                    needChange = false;
                    heightEx = true;
                }
            }
        } else {
            // Square or portrait request: divRatio is height over width and the tier choice
            // mirrors the landscape branch. The request is then scaled until it touches the screen
            // on one side without going past the other.
            float divRatio = this.glHeight * 1.0f / this.glWidth;
            int tempHeight = FxConfig.previewWidth;
            if (this.exportQuality == 2 || this.exportQuality == 3) {
                tempHeight = FxConfig.previewWidth;
            } else if (divRatio < 1.3f) {
                tempHeight = FxConfig.thumbSize;
            } else if (divRatio < 1.7f) {
                tempHeight = FxConfig.thumbSizeAlt;
            } else {
                tempHeight = FxConfig.smallSize;
            }
            int tempWidth = (int) (tempHeight * divRatio);
            tempWidth = tempWidth / 8 * 8;
            tempHeight = tempHeight / 8 * 8;

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Example: 720x1280 on 1080x1920 gives 720*1920/1280 = 1080, which is not above 1080.
            // So the height is pinned to 1920 and the width becomes 1080.
            if ((this.glWidth * screenHeight / this.glHeight) > screenWidth) {
                this.glHeight = this.glHeight * screenWidth / this.glWidth;
                this.glWidth = screenWidth;
            } else {
                this.glWidth = this.glWidth * screenHeight / this.glHeight;
                this.glHeight = screenHeight;
            }
        }
        LogUtil2.logInfo(TAG, "onCreate formatExportSize befor glWidth:"
                + glWidth + " glHeight:" + glHeight);
        // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, are snapped to
        // those exact values. So 1080x1906 becomes 1080x1920, while 1080x607 passes unchanged.
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            glWidth = 720;
            glHeight = 1280;
        } else if (Math.abs(glHeight - 720) <= 16
                && Math.abs(glWidth - 1280) <= 16) {
            glWidth = 1280;
            glHeight = 720;
        }
        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            glWidth = 1080;
            glHeight = 1920;
        } else if (Math.abs(glHeight - 1080) <= 16
                && Math.abs(glWidth - 1920) <= 16) {
            glWidth = 1920;
            glHeight = 1080;
        }
        LogUtil2.logInfo(TAG, "onCreate formatExportSize after glWidth:"
                + glWidth + " glHeight:" + glHeight);

        // Export orientation. With needChange the export is landscape and the view gets the
        // swapped, portrait dimensions. With heightEx the export is landscape and the view keeps
        // its fitted size. Otherwise the export is portrait. Example: a fitted 1920x1080 with
        // needChange exports 1920x1080 and lays the view out as 1080x1920.
        if (needChange) {
            exportWidth = Math.max(glWidth, glHeight);
            exportHeight = Math.min(glWidth, glHeight);
            glWidth = exportHeight;
            glHeight = exportWidth;
        } else {
            if (heightEx) {
                exportWidth = Math.max(glWidth, glHeight);
                exportHeight = Math.min(glWidth, glHeight);
            } else {
                exportHeight = Math.max(glWidth, glHeight);
                exportWidth = Math.min(glWidth, glHeight);
            }
        }

        // GIF exports replace the long side with a width chosen by quality and scale the other
        // side by the same ratio. Portrait 1080x1920 at quality 2: the ratio is 1080/1920 =
        // 0.5625, the height becomes 480 and the width 480*0.5625 = 270. A quality outside 1 to 3
        // keeps 640.
        if ((gifPhotoActivity != null && gifPhotoActivity
                .equalsIgnoreCase("gif_photo_activity")) || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
            // GIF导出按画质缩放尺寸
            int gifWidth = 640;
            switch (exportQuality) {
                case 1:
                    gifWidth = 320;
                    break;
                case 2:
                    gifWidth = 480;
                    break;
                case 3:
                    gifWidth = 640;
                    break;
            }
            float divRatio = exportWidth * 1.0f / exportHeight;
            if (exportWidth > exportHeight) {
                exportWidth = gifWidth;
                exportHeight = (int) (exportWidth / divRatio);
            } else {
                exportHeight = gifWidth;
                exportWidth = (int) (exportHeight * divRatio);
            }
        }
        // The product of the two reported screen sides picks the layout. A product of 153600,
        // which is 480*320, selects the small-screen layout; any other value selects the default
        // one.
        int widthExportScreen = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight;
        if (widthExportScreen == 153600) { //480X320分辨率
            setContentView(R.layout.activity_fullscreen_export_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }

        // initViews looks up views by id, so it must run after setContentView.
        initViews();
        // The monitor only updates screenOn. It is unregistered in onDestroy.
        screenStateListener = new ScreenStateMonitor(this);
        screenStateListener
                .setScreenStateListener(new ScreenStateMonitor.ScreenStateListener() {
                    @Override
                    public void onScreenOn() {
                        LogUtil2.logInfo(TAG, "onScreenOn");
                        screenOn = true;
                    }

                    @Override
                    public void onScreenOff() {
                        LogUtil2.logInfo(TAG, "onScreenOff");
                        screenOn = false;
                    }
                });
    }

    private ScreenStateMonitor screenStateListener;

    @Override
    public void onBackPressed() {
        // Back cannot interrupt a GIF export: a toast is shown and the export continues. Other
        // exports go through the two-press cancel.
        if ((gifVideoActivity != null && gifVideoActivity
                .equalsIgnoreCase("gif_video_activity")) || (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) {
            TimedToast
                    .showResourceText(R.string.export_output_title);
        } else {
            cancelExport();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo(TAG, "onWindowFocusChanged begin " + " hasFocus:"
                + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Losing focus is only recorded and logged.
        hasWindowFocus = hasFocus;
        if (!hasFocus) {
            LogUtil2.logInfo(TAG, "onWindowFocusChanged-wh hasFocus == false");
        } else {
            // The export starts on the first focus gain after initViews. pendingStart is cleared
            // first, so later focus changes, such as closing a dialog, do not start it again. The
            // progress display is set to 0 before the start.
            if (this.pendingStart) {
                pendingStart = false;
                setupExportInfoTip();
                updateProgress(0);
                startExport();
                LogUtil2.logInfo(TAG, "onWindowFocusChanged glWidth:"
                        + glView.getView().getWidth() + " glHeight:"
                        + glView.getView().getHeight() + " glExportWidth:"
                        + exportWidth + " glExportHeight:" + exportHeight);
            }
            focusPending = false;
        }
    }

    /**
     * Builds the rendering player and the progress screen, then starts the rotating tips. It
     * relies on the export sizes that onCreate computed before calling it, because it passes them
     * to the layout params and to EffectConfig.
     */
    private void initViews() {
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        // Arms the deferred start in onWindowFocusChanged.
        pendingStart = true;
        // EffectConfig is reset before the new player is built and before the export size is set
        // on it.
        EffectConfig.resetState();

        // The player reports back through handler, so its messages arrive in the switch below.
        glView = new PreviewPlayer(this, handler);
        glView.setExportName(exportName);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        // The view gets the fitted glWidth x glHeight and an alpha of 0, so it is laid out at full
        // size but stays invisible.
        glView.getView().setLayoutParams(layoutParams);
        glView.getView().setVisibility(View.VISIBLE);
        EffectConfig.setExportSize(exportWidth, exportHeight);
        glView.getView().setAlpha(0.0f);
        // Under software encoding the view is attached to the container. Under hardware encoding
        // it stays detached, and the hardware-error branch of message -1 attaches it when it
        // switches to software encoding.
        if (FxConfig.hardwareEncode == false) {
            glContainer.addView(glView.getView());
        }

        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");

        tipText = (TextView) findViewById(R.id.tv_export_tips);

        // At quality 3 the 1080p tip is shown for video exports and hidden for GIF exports; at
        // other qualities it keeps its visibility from the layout.
        if (exportQuality == 3) {
            if ((gifPhotoActivity != null && gifPhotoActivity
                    .equalsIgnoreCase("gif_photo_activity")) || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
                ((TextView) findViewById(R.id.tv_export_1080p_tips))
                        .setVisibility(View.INVISIBLE);
            } else {
                ((TextView) findViewById(R.id.tv_export_1080p_tips))
                        .setVisibility(View.VISIBLE);
            }
        }

        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        backstageButton.getPaint().setAntiAlias(true);//抗锯齿
        // This button is hidden here. Its listener below sends a HOME intent without finishing
        // this activity.
        backstageButton.setVisibility(View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((gifVideoActivity != null && gifVideoActivity
                        .equalsIgnoreCase("gif_video_activity")) || (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) {
                    TimedToast
                            .showResourceText(R.string.export_output_title);
                } else {
                    // Before cancelling, logs an analytics event with the clip count, but only
                    // when the project and its clip list exist. The cancel itself still needs a
                    // second press within two seconds.
                    if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("片段数", mediaDatabase.getClipArray().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatisticsUtil.trackEvent("取消导出", jsonObject);
                    }
                    cancelExport();
                }
            }

        };
        cancelButton.setOnClickListener(listener);

        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
            }
        });

        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        // The tip strings come from a resource array, and message 1000 steps through them.
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);
        startTextRotation();
    }

    @Override
    protected void onRestart() {
        LogUtil2.logInfo(TAG, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil2.logInfo(TAG, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        LogUtil2.logInfo(TAG, "onPause begin");
        // The wake lock is held only while the activity is resumed: it is released here and
        // recreated in onResume.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil2.logInfo(TAG, "onResume begin");
        super.onResume();
        // The null check keeps a second lock from being acquired. SCREEN_BRIGHT_WAKE_LOCK keeps
        // the screen on at full brightness.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "XYTEST");
            wakeLock.acquire();
        }

        // After a successful export that handed the file to another app, coming back here opens
        // ShareResultActivity with the export's details and finishes. exportDone is cleared first,
        // so this happens once.
        if (exportDone) {
            exportDone = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("gif_video_activity", gifVideoActivity);
            intent.putExtra("gif_photo_activity", gifPhotoActivity);

            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            ExportState.outputPath = null;
        }

    }

    @Override
    protected void onStop() {
        LogUtil2.logInfo(TAG, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(TAG, "onDestroy begin");

        LogUtil2.logDebug("WebViewURLAd", "onDestroy");
        // Static export flags are cleared here as well as in message 24, which covers the case
        // where the activity is destroyed before the export ends.
        renderOutputMode = false;
        PreviewPlayer.isExporting = false;
        PreviewPlayer.outPutMode = false;

        FxConfig.exporting = false;
        LogUtil2.logInfo(TAG, "Set MyView.outPutMode----6 = " + PreviewPlayer.outPutMode);
        super.onDestroy();
        // Stops screen callbacks, the tip runnable and any queued tip message, so no message
        // reaches the views after destruction.
        screenStateListener.unregister();
        handler.removeCallbacks(textRotation);
        handler.removeMessages(1000);

        // When previewWidth is 1080 and both saved values are non-zero, the saved preview and
        // export widths are put back. The saved slots are then zeroed, so the restore happens only
        // once.
        if(FxConfig.previewWidth == 1080
                && FxConfig.savedPreviewWidth != 0
                && FxConfig.savedExportWidth != 0){
            FxConfig.previewWidth = FxConfig.savedPreviewWidth;
            FxConfig.exportWidth = FxConfig.savedExportWidth;

            FxConfig.savedPreviewWidth = 0;
            FxConfig.savedExportWidth = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil2.logInfo(TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    boolean renderOutputMode = false;

    /**
     * Created on the main thread, so every message below runs there. The player, the ClipManager
     * and ExportManager post into it, and this class itself posts 21, 24, 52 and 1000.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error report from the export engine. Only reports whose text contains
                // MediaCodecRecorder or EncodeThread are treated as hardware encoder failures; any
                // other report is just logged.
                case -1: {
                    if (msg.obj != null) {
                        String info = (String) msg.obj;
                        LogUtil2.logInfo(null, "FullScreenExportActivity exInfo:" + info);
                        if (info != null
                                && (info.contains("MediaCodecRecorder") || info.contains("EncodeThread"))) {
                            TimedToast.showResourceText(R.string.export_hw_encoder_err_auto_change_to_sw);
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                            // The device details for the failure are sent as one analytics event.
                            // romMemory is the total space formatted against 1073741824 bytes,
                            // which is 1024^3.
                            HashMap<String, String> exportErrValue = new HashMap<String, String>();
                            exportErrValue.put("osVersion",
                                    DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersionName());
                            exportErrValue.put("device",
                                    DeviceInfo.getPhoneModel());
                            exportErrValue.put("cpuCommand",
                                    DeviceInfo.getCpuCommand());
                            exportErrValue.put("cpuName",
                                    DeviceInfo.getCpuName());
                            exportErrValue.put("cpuCoreNum", DeviceInfo.getCpuCoreCount() + "");
                            exportErrValue.put("romMemory",
                                    FileUtil.formatSize(Tools.getTotalSpace(1), 1073741824L)
                                            + "");
                            exportErrValue.put("screenWH",
                                    DeviceInfo.getScreenWidth(context) + "*"
                                            + DeviceInfo.getScreenHeight(context));
                            MobclickAgent.onEvent(context,
                                    "HW_ENCODER_ERR_DEVICE_INFO",
                                    exportErrValue.toString());
                            // Recovery happens in two steps. The first failure only switches the
                            // rate control mode to 2 and retries. A failure while the mode is
                            // already 2 gives up hardware encoding for this device.
                            if (FxConfig.getVideoRateControlId() != 2) {
                                LogUtil2
                                        .logInfo(TAG, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                FxConfig.setVideoRateControlId(2);
                            } else {
                                // Stores the failure, increments the failure count, and resets the
                                // stored hardware encode type to 0.
                                SettingsUtil.setHwEncodeError(context, true);
                                SettingsUtil.setHwEncodeType(context, 0);
                                SettingsUtil.setHwEncodeErrorCount(context, SettingsUtil.getHwEncodeErrorCount(context) + 1);
                                // Matches initViews, where only software encoding attaches the
                                // view. The view is added while hardwareEncode is still true,
                                // before the flag is switched off.
                                if (FxConfig.hardwareEncode) {
                                    glContainer.addView(glView.getView());
                                }
                                FxConfig.hardwareEncode = false;
                                FxConfig.swEncodeForced = true;
                                // The project is marked for software encoding and saved as a
                                // draft, so the mode is stored with it.
                                if (mediaDatabase != null) {
                                    mediaDatabase.isSWEncodeMode = true;
                                    if (gifPhotoActivity == null || gifVideoActivity == null) {
                                        saveDraft();
                                    }
                                }
                            }
                            // In both branches, output is restarted through message 52.
                            handler.sendEmptyMessage(52);
                        }
                    }
                }
                break;
                // Starts or restarts output on a new thread so beginOutput does not run on the
                // main thread. The ExportState GIF fields are set before beginOutput is called.
                case 52:
                    LogUtil2.logInfo(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    new Thread(new Runnable()    //开启线程
                    {
                        @Override
                        public void run() {
                            if (glView != null) {
                                LogUtil2.logInfo(null, "Export BeginOutput start~");
                                if ((gifPhotoActivity != null && gifPhotoActivity
                                        .equalsIgnoreCase("gif_photo_activity")) ||
                                    (gifVideoActivity != null && gifVideoActivity
                                            .equalsIgnoreCase("gif_video_activity")))
                                {
                                    ExportState.gifExport = true;
                                    ExportState.gifWidth = exportWidth;
                                    ExportState.gifHeight = exportHeight;
                                } else {
                                    ExportState.gifExport = false;
                                }
                                // Uses the quality and export size computed in onCreate.
                                glView.beginOutput(exportQuality, exportWidth, exportHeight);
                            }
                        }
                    }).start();

                    break;
                // Sent by startExport after the ClipManager is set up. It sets the export state,
                // shows the progress layout, and gives the player's edit data to ExportCrashUtil.
                case 21:
                    ExportState.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    ExportCrashUtil.getInstance().startExportFromEditData(glView.getEditData(), 1);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 22:
                    // Progress is dropped unless an export is running.
                    if (exporting == true) {

                        Bundle bundle = msg.getData();
                        exportState = bundle.getInt("state");
                        int progress = bundle.getInt("progress");
                        LogUtil2.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                        // Maps each phase's raw progress (0 to 100) onto one bar. rate is the
                        // share given to video encoding: 0.8 by default, or 0.9 for GIF and 0.95
                        // for video when FxConfig.videoHwDecodeEncodeAsymutexEnable is set. GIF
                        // exports reserve rateGif = 1 - rate for the last stage.
                        float rate = 0.8f;
                        if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                            if (ExportState.gifExport) {
                                rate = 0.9f;
                            } else {
                                rate = 0.95f;
                            }
                        }
                        float rateGif = 0.0f;
                        if (ExportState.gifExport) {
                            rateGif = 1 - rate;
                        }
                        LogUtil2.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rate + " rateGif:" + rateGif + " state:" + exportState);
                        // State 2 fills from (1 - rateGif)*100 up to 100, state 1 starts at
                        // rate*100 and adds the remaining non-GIF share, and state 0 scales to
                        // rate*100. A default video export at 50 percent encoding shows 40; mixing
                        // starts at 80 and climbs toward 100. For a GIF with rate 0.9, encoding
                        // reaches 90 and the last stage runs from about 90 to 100. Any other state
                        // passes the raw value through.
                        if (2 == exportState) {
                            progress = (int) ((1 - rateGif) * 100) + (int) (rateGif * progress);
                        } else if (1 == exportState) {
                            //音频混合
                            progress = (int) ((1 - rate - rateGif) * progress) + (int) (rate * 100);
                        } else if (exportState == 0) {
                            progress = (int) (rate * progress);
                        }
                        // The mapped value is stored with ExportCrashUtil as text and then shown
                        // on the bar.
                        ExportCrashUtil.getInstance().saveExportingProgress(progress + "");

                        updateProgress(progress);

                        LogUtil2.logInfo(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        if (1 == exportState) {
                            //音频混合
                        }
                        if (exportState == 0) {
                            //视频处理
                        }
                        // With background export or hardware encoding, the same progress also goes
                        // to a notification. Its controller is created on first use and shared
                        // through VideoEditorApplication. The tip follows the phase, and state 2
                        // leaves it unset.
                        if (true == FxConfig.backgroundExportEnable || true == FxConfig.hardwareEncode) {
                            //如果进行了后台导出
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    R.string.app_name);
                            bean.progress = progress;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            if (1 == exportState) {
                                //音频混合
                                bean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                //视频导出
                                bean.tip = context.getString(R.string.export_output_title);
                            }
                            if (exportNotification == null) {
                                exportNotification = new ExportNotifyController(
                                        context);
                                VideoEditorApplication.exportNotifyController = exportNotification;
                            }
                            exportNotification.updateExportNotify(bean, false);
                        }


                    }
                    break;
                // Cancel coming from outside this screen. The notification is removed (a null bean
                // with the done flag), the cancel flag is set, and end message 24 is queued.
                case 23:
                    if (exportNotification != null) {
                        exportNotification.updateExportNotify(null, true);
                    }
                    cancelRequested = true;
                    this.sendEmptyMessage(24);
                    break;
                // End of the export, for both cancel and success. A project whose draft result is
                // still 0 is marked -1 on cancel or 1 on success and saved in the background. A
                // project that is already marked keeps its value.
                case 24:
                    if (cancelRequested == true) { //用户取消导出
                        if (mediaDatabase != null
                                && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = -1;
                            if (gifPhotoActivity == null || gifVideoActivity == null) {
                                saveDraft();
                            }
                        }
                    } else { //导出成功
                        if (mediaDatabase != null
                                && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = 1;
                            if (gifPhotoActivity == null || gifVideoActivity == null) {
                                saveDraft();
                            }
                        }

                    }
                    // One second later, the hardware encode and decode flags are restored from
                    // their backup copies. This includes a hardwareEncode that message -1 switched
                    // off.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.hardwareEncode + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.videoHwEncodeEnableBackup);
                            FxConfig.hardwareEncode = FxConfig.videoHwEncodeEnableBackup;

                            LogUtil2.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.hardwareDecode + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.videoHwDecodeEnableBackup);
                            FxConfig.hardwareDecode = FxConfig.videoHwDecodeEnableBackup;
                        }
                    }, 1 * 1000);

                    // Teardown runs in this order: mark the crash tracker idle, free the encoder
                    // buffer, clear the GL colour and depth buffers, switch the effect engine back
                    // to preview, then stop and release the player and detach its view.
                    ExportCrashUtil.getInstance().markExportIdle();
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                            | GLES20.GL_DEPTH_BUFFER_BIT);
                    EffectEngine.setRenderMode(RenderMode.Preview);
                    if (glView != null) {
                        glView.setRenderEnabled(false);
                        glView.release();
                        glContainer.removeView(glView.getView());
                        // Under background export, the rendered surface held by HLRenderThread is
                        // cleared as well.
                        if (true == FxConfig.backgroundExportEnable && null != glView.getView()) {
                            HLRenderThread.clearRenderedSurface();
                        }
                        glView = null;
                    }
                    // Cancel path: the partial output file is deleted, every export flag is reset,
                    // and the editor is reopened. The return skips all the success handling below.
                    if (cancelRequested == true) { //用户取消导出
                        FileUtil.deleteFile(ExportState.outputPath);
                        cancelRequested = false;
                        LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.backgroundExportEnable = false;
                        PreviewPlayer.outPutMode = false;
                        PreviewPlayer.isExporting = false;
                        FxConfig.exporting = false;
                        LogUtil2.logInfo(TAG, "Set MyView.outPutMode----7 = " + PreviewPlayer.outPutMode);
                        exporting = false;

                        // The editor receives the project and the current draft from the draft
                        // DAO.
                        Intent intent = new Intent(
                                FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra("serializableImgData",
                                mediaDatabase);
                        intent.putExtra("draftboxentity",
                                VideoEditorApplication.getInstance().getDraftDao().getCurrentDraft());
                        startActivity(intent);
                        finish();
                        // Cancel analytics split by FxConfig.hardwareEncode as it stands now,
                        // before the delayed restore runs.
                        if (FxConfig.hardwareEncode == false) {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_SW_FG_CANCEL");
                        } else {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_HW_BG_CANCEL");
                        }
                        return;
                    } else { //导出成功
                        // Success path: the first hardware-encoded success is stored in settings.
                        if (FxConfig.hardwareEncode == false) {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_HW_BG_SUCCESSFUL");
                            if (!SettingsUtil.isHwEncodeSucceeded(context)) {
                                SettingsUtil.setHwEncodeSucceeded(context, true);
                            }
                        }
                    }

                    // Under background export or hardware encoding, an existing notification is
                    // set to 100 percent, with the completion text and a class name to open.
                    if (true == FxConfig.backgroundExportEnable || true == FxConfig.hardwareEncode) {
                        if (exportNotification != null) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(
                                    R.string.export_output_complete);
                            bean.clsName = "activity.MyStudioActivity";
                            exportNotification.updateExportNotify(bean, false);
                        }
                    }
                    // Export flags are cleared before the share routing below.
                    PreviewPlayer.outPutMode = false;
                    PreviewPlayer.isExporting = false;
                    FxConfig.exporting = false;
                    LogUtil2.logInfo(TAG, "Set MyView.outPutMode----8 = " + PreviewPlayer.outPutMode);
                    exporting = false;

                    FxConfig.backgroundExportEnable = false;

                    MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    // exportDone and exportPath are what onResume and the channel 16 dialog use to
                    // open ShareResultActivity after a share app returns.
                    exportDone = true;
                    exportPath = ExportState.outputPath;

                    // A video export is recorded with the application. For a GIF export at
                    // dir/x.ext, the file dir/x.mp4 is deleted instead.
                    if(!ExportState.gifExport) {
                        VideoEditorApplication.getInstance().recordExportedVideo(exportPath,!TextUtils.isEmpty(exportName), exportOrdinal);
                    }else{
                        FileUtil.deleteFile(FileUtil.getParentPath(exportPath) + File.separator + FileUtil.getNameWithoutExtension(FileUtil.getFileName(exportPath)) + ".mp4");
                    }

                    // The shared path is cleared; the local exportPath still holds it for the
                    // routing below.
                    ExportState.outputPath = null;
                    // An export for a calling app goes back to it. Otherwise channel 0 goes to
                    // ShareActivity. Channel 1 goes straight to the result
                    // screen. Channel 15 does nothing here. The other channels launch a target app
                    // directly.
                    if (VideoEditorApplication.getInstance().thirdPartParams != null) {
                        // A calling app gets the path back through GalleryVaultHelper. This
                        // activity then finishes and the third-party session is reset.
                        GalleryVaultHelper.returnThirdPartResult(FullScreenExportActivity.this, exportPath, 1, "video export ok");
                        finish();
                        GalleryVaultHelper.resetThirdPartSession(context);
                    } else if (shareChannel != 0) {
                        // Channel 1 clears shareState, opens the result screen directly and
                        // finishes.
                        if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("exporttype", exportType);
                            intent.putExtra("editorType", editorType);
                            intent.putExtra("gif_video_activity",
                                    gifVideoActivity);
                            intent.putExtra("gif_photo_activity",
                                    gifPhotoActivity);
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("exportvideoquality", exportQuality);
                            VideoEditorApplication.shareState = 0;
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (shareChannel == 15) {
                        } else if (shareChannel == 2) {
                            // Channel 2 sends the file to a fixed component of another app, and
                            // only when the path is an existing regular file. This activity stays
                            // open, and exportDone leads to the result screen on return.
                            if (exportPath != null) {
                                Intent shareIntent = new Intent();
                                shareIntent
                                        .setComponent(new ComponentName(
                                                "com.tencent.mm",
                                                "com.tencent.mm.ui.tools.ShareImgUI"));
                                shareIntent
                                        .setAction(android.content.Intent.ACTION_SEND);
                                shareIntent
                                        .setType("video/*");
                                File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    shareIntent
                                            .setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri);
                                    startActivity(shareIntent);
                                }
                            }
                        } else if (shareChannel == 16) {
                            ShareHelper shareHelper = ShareHelper.getInstance();
                            shareHelper.shareHandler.handleIntent(getIntent(), null);
                            ShareHelper.shareVideo(FullScreenExportActivity.this, shareCallback, exportPath);
                        } else if (shareChannel == 3) {
                            // Channels 3, 4, 5 and 11 send to the component passed in the
                            // paramResolveInfo extra, whose activityInfo is read directly.
                            // Channels 3 and 4 check that the file exists; 5 and 11 add text
                            // extras and skip that check.
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                                ComponentName localComponentName = new ComponentName(
                                        localActivityInfo.applicationInfo.packageName,
                                        localActivityInfo.name);
                                Intent localIntent = new Intent(
                                        "android.intent.action.SEND");
                                localIntent
                                        .setType("video/*");
                                localIntent.setComponent(localComponentName);
                                File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    localIntent
                                            .setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    localIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri);
                                    startActivity(localIntent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                Intent shareIntent = new Intent();

                                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                                shareIntent.setComponent(new ComponentName(
                                        localActivityInfo.applicationInfo.packageName,
                                        localActivityInfo.name));

                                shareIntent
                                        .setAction(android.content.Intent.ACTION_SEND);
                                shareIntent
                                        .setType("video/*");
                                File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    shareIntent
                                            .setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri);
                                    startActivity(shareIntent);
                                }
                            }
                        } else if (shareChannel == 5) {
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                Uri uri = Uri
                                        .fromFile(new File(exportPath));
                                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                                ComponentName localComponentName = new ComponentName(
                                        localActivityInfo.applicationInfo.packageName,
                                        localActivityInfo.name);
                                Intent localIntent = new Intent(
                                        "android.intent.action.SEND");
                                localIntent
                                        .setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TITLE,
                                        "Title");
                                localIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                localIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#clipsterapp made with @clipsterapp");
                                localIntent.putExtra(Intent.EXTRA_STREAM,
                                        uri);
                                startActivity(localIntent);
                            }
                        } else if (shareChannel == 6) { //youtube
                            // Channel 6 needs a content URI. The file is inserted into MediaStore
                            // by path, and if the insert returns null an existing row is looked up
                            // with queryVideoUri. If that also fails, a toast is shown and break
                            // leaves the switch without sharing.
                            Intent paramIntent = getIntent();
                            Uri uri = null;
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE,
                                    "video/mp4");
                            LogUtil2.logInfo("ShareLog", "share path = " + exportPath);
                            content.put(MediaStore.Video.Media.DATA, exportPath);
                            uri = context
                                    .getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            content);
                            if (uri == null) {
                                String videoUriStr = queryVideoUri(context, exportPath);
                                if (videoUriStr == null) {
                                    TimedToast
                                            .showTextAt(
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.share_info_error),
                                                    -1, 1);
                                    MobclickAgent.onEvent(context,
                                            "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                                uri = Uri.parse(videoUriStr);
                            }
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                            ComponentName localComponentName = new ComponentName(
                                    localActivityInfo.applicationInfo.packageName,
                                    localActivityInfo.name);
                            Intent localIntent = new Intent(
                                    "android.intent.action.SEND");
                            localIntent
                                    .setType("video/*");
                            localIntent.setComponent(localComponentName);
                            localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            localIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Created by Clipster:https://link.example/app");
                            localIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipsterapp made with @clipsterapp");
                            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(localIntent);
                        } else if (shareChannel == 8) { //line
                            // Channels 8 and 9 address fixed components of other apps and pass a
                            // plain file URI with text extras.
                            Uri uri = Uri.fromFile(new File(exportPath));
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                            ComponentName localComponentName = new ComponentName(
                                    "jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent localIntent = new Intent(
                                    "android.intent.action.SEND");
                            localIntent
                                    .setType("video/*");
                            localIntent.setComponent(localComponentName);
                            localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            localIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Subject");
                            localIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipsterapp made with @clipsterapp");
                            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(localIntent);
                        } else if (shareChannel == 9) { //whatsapp
                            Uri uri = Uri.fromFile(new File(exportPath));
                            ComponentName localComponentName = new ComponentName(
                                    "com.whatsapp",
                                    "com.whatsapp.ContactPicker");
                            Intent localIntent = new Intent(
                                    "android.intent.action.SEND");
                            localIntent
                                    .setType("video/*");
                            localIntent.setComponent(localComponentName);
                            localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            localIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Subject");
                            localIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipsterapp made with @clipsterapp");
                            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(localIntent);
                        } else if (shareChannel == 10) { //messages
                            // Channel 10 sends with an smsto: URI, the file name as subject and a
                            // body text from resources. Channel 13 sends the same extras with
                            // neither a URI nor a component, so the system resolves the target.
                            File file = new File(exportPath);
                            Intent intent = new Intent(
                                    "android.intent.action.SEND", Uri.parse("smsto:"));
                            intent.putExtra("subject", file.getName());
                            intent.setType("video/*");
                            intent.putExtra(
                                    "body",
                                    context.getResources().getString(
                                            R.string.send_to_friend_sms));
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(file));
                            startActivity(intent);
                        } else if (shareChannel == 11) {
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            Uri uri = Uri.fromFile(new File(exportPath));
                            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                            ComponentName localComponentName = new ComponentName(
                                    localActivityInfo.applicationInfo.packageName,
                                    localActivityInfo.name);
                            Intent localIntent = new Intent(
                                    "android.intent.action.SEND");
                            localIntent
                                    .setType("video/*");
                            localIntent.setComponent(localComponentName);
                            localIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipsterapp made with @clipsterapp");
                            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(localIntent);
                        } else if (shareChannel == 14) { //messenger
                            // Channel 14 shares the file URI through MessengerUtils with request
                            // code 1, using the static instance as the activity.
                            ShareToMessengerParams shareToMessengerParams =
                                    ShareToMessengerParams.newBuilder(Uri.parse("file://" + exportPath), "video/mp4")
                                            .setMetaData("{ \"video\" : \"video\" }")
                                            .build();
                            // Sharing from an Activity
                            MessengerUtils.shareToMessenger(
                                    FullScreenExportActivity.instance,
                                    1,
                                    shareToMessengerParams);
                        } else if (shareChannel == 13) {
                            File file = new File(exportPath);
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.putExtra("subject", file.getName());
                            intent.setType("video/*");
                            intent.putExtra("body", context.getResources()
                                    .getString(R.string.send_to_friend_sms));
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(intent);
                        } else if (shareChannel == 7) { // other
                            // Channel 7 shares to the picked component with a file URI. The one
                            // package name compared here instead takes the MediaStore content URI
                            // steps of channel 6, including its break on failure.
                            Intent paramIntent = getIntent();
                            ResolveInfo localResolveInfo = (ResolveInfo) paramIntent
                                    .getParcelableExtra("paramResolveInfo");
                            Uri uri = null;
                            uri = Uri.fromFile(new File(exportPath));
                            if (!localResolveInfo.activityInfo.packageName
                                    .equals("com.google.android.youtube")) {
                                LogUtil2.logDebug("shareDefault",
                                        "packageName"
                                                + localResolveInfo.activityInfo.packageName
                                                + "name"
                                                + localResolveInfo.activityInfo.name);
                                Intent shareIntent = new Intent(
                                        "android.intent.action.SEND");
                                shareIntent
                                        .setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#clipsterapp made with @clipsterapp");
                                shareIntent.setComponent(new ComponentName(
                                        localResolveInfo.activityInfo.packageName,
                                        localResolveInfo.activityInfo.name));
                                startActivity(shareIntent);
                            } else {
                                ContentValues content = new ContentValues(4);
                                content.put(
                                        MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE,
                                        "video/mp4");
                                LogUtil2.logInfo("ShareLog", "share path = "
                                        + exportPath);
                                content.put(MediaStore.Video.Media.DATA,
                                        exportPath);
                                uri = context.getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                                if (uri == null) {
                                    String videoUriStr = queryVideoUri(
                                            context, exportPath);
                                    if (videoUriStr == null) {
                                        TimedToast
                                                .showTextAt(
                                                        context.getResources()
                                                                .getString(
                                                                        R.string.share_info_error),
                                                        -1, 1);
                                        MobclickAgent.onEvent(context,
                                                "SHARE_VIA_YOUTUBE_FAIL");
                                        break;
                                    }
                                    uri = Uri.parse(videoUriStr);
                                }
                                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                                ComponentName localComponentName = new ComponentName(
                                        localActivityInfo.applicationInfo.packageName,
                                        localActivityInfo.name);
                                Intent localIntent = new Intent(
                                        "android.intent.action.SEND");
                                localIntent.setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                localIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                localIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#clipsterapp made with @clipsterapp");
                                localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(localIntent);
                            }
                        } // else if
                    } else {
                        // Channel 0 opens ShareActivity with the path, the project and exporttype
                        // "4" as a string, clears shareState, then finishes.
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareState = 0;
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    } //share frame
                    break;
                // Tip rotation: textIndex wraps to 0 before it is used, so reads stay within the
                // array as it cycles.
                case 1000:
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback for channel 16. After sharing, a message dialog appears, and either its button or
     * its dismissal opens ShareResultActivity. The exportDone check lets only the first of the two
     * do it.
     */
    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFinished() {
            String message = getString(R.string.share_wei_xin_friend_maseege);
            DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), message, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exportDone) {
                        exportDone = false;
                        Intent intent = new Intent();
                        intent.setClass(context, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("gif_video_activity", gifVideoActivity);
                        intent.putExtra("gif_photo_activity", gifPhotoActivity);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (exportDone) {
                        exportDone = false;
                        Intent intent = new Intent();
                        intent.setClass(context, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("gif_video_activity", gifVideoActivity);
                        intent.putExtra("gif_photo_activity", gifPhotoActivity);
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    }
                }
            });
        }
    };

    /**
     * Shown only when Tools.isDebugMode is true. It is a tap target that flips FxConfig's
     * permitted flag and swaps its label between two texts to match the flag.
     */
    private void setupExportInfoTip() {
        if (Tools.isDebugMode(context)) {
            final RelativeLayout tipRel = (RelativeLayout) this
                    .findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tipText = (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isPermitted(context)) {
                tipText.setText("关闭导出详情");
            } else {
                tipText.setText("打开导出详情");
            }
            tipRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Reads the stored flag, sets the label for the new state, then stores the
                    // inverse.
                    boolean lastPermit = FxConfig.isPermitted(context);
                    if (!lastPermit) {
                        tipText.setText("关闭导出详情");
                    } else {
                        tipText.setText("打开导出详情");
                    }
                    FxConfig.setPermitted(context, !lastPermit);
                }
            });

            tipRel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the bar and the percent label together. It is called on the main thread, from the
     * focus handler and from message 22.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    private PowerManager.WakeLock wakeLock = null;
    private Runnable textRotation;

    /**
     * Does its work only while exporter is null. The player is switched from preview to export
     * mode before the ClipManager receives it, and the size and project are set before
     * resetTimeline. exporting becomes true before message 21 is queued, so progress is accepted
     * from then on.
     */
    private void startExport() {
        if (exporter == null) {
            glView.setEncodeMode(0, 1);
            glView.setPreviewEnabled(false);
            glView.setExportEnabled(true);
            exporter = new ClipManager(this, glView,
                    handler);
            exporter.setExportSize(
                    exportWidth, exportHeight);
            exporter.setMediaDatabase(mediaDatabase);
            exporter.resetTimeline(true, 0);
            exporting = true;
            Message msg = new Message();
            msg.what = 21;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Two-press cancel. The first press shows a toast and starts a thread that holds stopPending
     * true for two seconds. That flag is set inside the thread, so it turns true only once the
     * thread runs. A press while it is true aborts the current phase and sets cancelRequested.
     */
    private void cancelExport() {
        if (!stopPending) {
            TimedToast.showTextAt(context.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            new Thread() {
                @Override
                public void run() {
                    stopPending = true;
                    try {
                        Thread.sleep(2000);
                        stopPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Phase 1 (audio mix) is stopped through VideoMuxer. In phase 0, software encoding is
            // aborted through VideoEncoder. Hardware encoding instead clears
            // PreviewPlayer.encodeFrameIsNotEnded and, when
            // FxConfig.videoHwDecodeEncodeAsymutexEnable is set, also aborts the muxer and sets
            // ExportState.muxerAborted. Any other phase gets no abort call, only the flag.
            if (1 == exportState) {
                LogUtil2.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                //软编 硬编
                if (FxConfig.hardwareEncode == false) {
                    LogUtil2.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    LogUtil2.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    PreviewPlayer.encodeFrameIsNotEnded = false;
                    LogUtil2.logInfo(TAG, "Set encodeFrameIsNotEnded----9 = " + PreviewPlayer.encodeFrameIsNotEnded);
                    LogUtil2.logInfo(TAG, "video_hw_decode_encode_asymutex_enable:" + FxConfig.videoHwDecodeEncodeAsymutexEnable);
                    if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        ExportState.muxerAborted = true;
                    }
                }
            }
            // Read when message 24 arrives, which then takes the cancel path.
            cancelRequested = true;
            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
        }
    }

    private Button cancelButton;
    private Button backstageButton;

    /**
     * 显示动画：以自身中心从0度旋转到270度
     */
    public void showAnimation(View view) {
        // With a 10 ms duration and fill-after, the view effectively jumps to 270 degrees and
        // stays there.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 270,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(10); // 设置动画的持续时间
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Set in onCreate and read by the channel 14 share.
     */
    public static FullScreenExportActivity instance;

    /**
     * Finds the MediaStore row for path and returns the external video content URI plus "/" plus
     * its _id. It returns null when no row matches or the query throws; a throw also shows the
     * share error toast and logs an analytics event.
     */
    public static String queryVideoUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        String videoUriStr = null;
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String columns[] = new String[]{"_id"};
            // The path is bound as the LIKE pattern, with no wildcards added.
            cursor = contentResolver.query(uri, columns, "_data LIKE ?",
                    new String[]{path}, null);
            long vid = -1;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(columns[0]);
            LogUtil2.logDebug("ShareLog", "columnIndex=" + columnIndex);
            // An empty result closes the cursor and returns null; otherwise the _id of the first
            // row is used.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            vid = cursor.getLong(columnIndex);
            cursor.close();
            if (vid == -1)
                videoUriStr = null;
            else
                videoUriStr = uri.toString() + "/" + vid;
            LogUtil2.logInfo("ShareLog", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            TimedToast
                    .showTextAt(
                            context.getResources().getString(
                                    R.string.share_info_error),
                            -1, 1);
            MobclickAgent.onEvent(context,
                    "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * Saves the project as a draft on a new thread, off the main thread. Each call starts its own
     * thread, and mediaDatabase is read when that thread runs.
     */
    public void saveDraft() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Shows the next tip at once and then every five seconds. The runnable reposts itself on
     * handler until the activity is destroyed.
     */
    private void startTextRotation() {
        // textRotation keeps the runnable so that onDestroy can remove it, along with any queued
        // 1000 messages.
        handler.post(textRotation = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
                handler.postDelayed(this, 5 * 1000);
            }
        });
    }
}
