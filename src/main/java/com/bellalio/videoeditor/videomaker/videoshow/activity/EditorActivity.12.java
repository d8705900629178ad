package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static EditorActivity instance;
    public static Bitmap cachedBitmap = null;
    public static int[] tabIcons = new int[] { R.drawable.icon_music_local, R.drawable.icon_effect_none };
    public static Intent launchIntent = null;
    /**
     * Last computed preview size; computeGlViewSize returns it unchanged when there is no database
     * or clip list.
     */
    public static int myViewWidth2 = 0;
    public static int myViewHeight2 = 0;
    public static boolean autoPlayEnabled = true;

    private int pendingValue;

    private RelativeLayout bottomBar;
    private LinearLayout bottomContainer;
    private RelativeLayout glContainer;
    private MSeekbarNew progressBar;
    private Button adButton;
    private Button editButton;
    private Handler delayHandler;
    private HorizontalListView effectListView;
    private SlidingThemeFilterAdapter themeAdapter;

    private PlaybackEventListener eventListener;
    private long lastClickTime;
    private boolean isClip1080p;

    int glWidth;
    int glHeight;

    private PreviewPlayer videoPlayer;
    private ClipManager clipManager;
    private MediaDatabase mediaDatabase;
    private int exportQuality;
    private boolean activityVisible;

    Dialog watermarkDialog;

    private boolean clipDeleted;
    private boolean isSettingsOpen;

    float touchPosition;

    private boolean forceReloadFlag;

    final Handler uiHandler;

    boolean initPending;

    private BroadcastReceiver watermarkReceiver;

    int lastProgress;
    int glOriginHeight;
    int glOriginWidth;
    int lastViewHeight;
    int lastViewWidth;
    int activeVideoMode;

    private boolean hasAudio;

    Dialog tipDialog;

    boolean isDestroyed;
    boolean effectsHintShown;
    boolean hintPending;


    /**
     * Topics 6 through 9 refresh the theme adapter; all other topics are ignored.
     */
    private class PlaybackEventListener implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新水印状态
     */
    private void updateWatermarkState() {
        // Switching to VIP hides the ad button and drops any watermark dialog. The success toast
        // is shown only once, tracked in settings.
        if(AppSettings.isVip(appContext)) {
            adButton.setVisibility(View.GONE);
            if(watermarkDialog != null) {
                if(watermarkDialog.isShowing()) {
                    watermarkDialog.dismiss();
                }
                watermarkDialog = null;
            }
            if(!AppSettings.isVipTipShown(appContext)) {
                TimedToast.showText(getString(R.string.remove_watermark_success));
                AppSettings.setVipTipShown(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtil2.logInfo("TimeTag","EditorActivity.onStop begin");
        super.onStop();

        // Once the activity is marked destroyed, stopping does nothing.
        if (isDestroyed == false) {
            if (videoPlayer != null) {
                videoPlayer.setRendering(false);

                // The rendered surface is cleared only when the render thread is in use and the
                // player has a view.
                if (true == FxConfig.useRenderThread) {
                    if (videoPlayer.getView() != null) {
                        HLRenderThread.clearRenderedSurface();
                    }
                }
            }

            String tag = "EditorActivity onStop before:";
            PerfLog.log(tag);
            LogUtil2.logInfo("VIDEOEDIT", "EditorActivity onStop");
            unbindAllServices();

            LogUtil2.logInfo("ClearVideoPath", "EditorActivity.onStop");

            tag = "EditorActivity onStop after:";
            PerfLog.log(tag);
            LogUtil2.logInfo("TimeTag","EditorActivity.onStop end");
        }
    }

    /**
     * 快速点击
     *
     * @return
     */
    public boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps within 1000 ms count as rapid. lastClickTime moves only on accepted taps, so the
        // window is measured from the last accepted tap. Taps at 0, 500 and 1200 ms give accepted,
        // rapid, accepted. A non-positive gap, such as a clock moved back, counts as not rapid.
        boolean rapid = 0L < timeD && timeD < 1000L;
        if (!rapid) {
            lastClickTime = time;
        }
        return rapid;
    }

    // returns clip type, view width and view height
    private int[] computeGlViewSize() {

        int[] result;

        if (mediaDatabase == null) {
            result = new int[] {
                    0, myViewWidth2, myViewHeight2
            };
            return result;
        }

        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();

        if (clips == null) {
            result = new int[] {
                    0, myViewWidth2, myViewHeight2
            };
            return result;
        }

        int width = myViewWidth2;
        int height = myViewHeight2;
        Object[] types = mediaDatabase.getClipType();

        // getClipType() must return {Integer mode, ArrayList<MediaClipBean>, Boolean}. A different
        // shape throws ClassCastException in these casts.
        int videoMode = (Integer)types[0];

        ArrayList<MediaClipBean> pathList = (ArrayList)types[1];

        isClip1080p = (Boolean)types[2];

        int dbVideoMode = mediaDatabase.videoMode;

        // 主题只支持16:9或者方块的，视频方向要修改mediaDatabase.videoMode
        if (dbVideoMode == -1 || (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3) == false) ) {
            switch (videoMode) {
                case 0:
                    dbVideoMode = 0;
                    break;
                case 1:
                    dbVideoMode = 0;
                    break;
                case 2:
                    dbVideoMode = 2;
                    break;
                case 3:
                    dbVideoMode = 1;
                    break;
            }
        }

        // The mapped mode is written back only when there is no theme (null or id <= 0). With a
        // theme, the stored mode stays as it was, but the local dbVideoMode still drives the
        // sizing below.
        if ((mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)) { //无主题的时候
            mediaDatabase.videoMode = dbVideoMode;
        }

        System.out.println("videoMode:" + mediaDatabase.videoMode);
        clips.size();
        switch (dbVideoMode) {
            case 0:
                // Clip type 2 gets a full-width 16:9 view, e.g. 1080 wide gives 1080 * 9 / 16 =
                // 607.
                if (videoMode == 2) {
                    width = screenWidth;
                    height = screenWidth * 9 / 16;
                } else {
                    FxConfig.nonSquareMode = true;
                    width = glOriginWidth;
                    int num = pathList.size();

                    if (num == 0) {
                        break;
                    }

                    float ratio = 0;
                    int target = 0;

                    // Picks the widest landscape clip (orientationType 0) and skips clips with
                    // zero width. If none qualifies, target stays 0 and the first clip is used.
                    for (int i = 0; i < num; ++i) {

                        MediaClipBean clip = pathList.get(i);
                        if (clip.width == 0) {
                            continue;
                        }

                        if (clip.orientationType == 0 ) {
                            float r = 1f * clip.width / clip.height;

                            if (r > ratio) {
                                ratio = r;
                                target = i;
                            }
                        }

                    }

                    MediaClipBean clip = pathList.get(target);

                    if (ratio == 0) {
                        ratio = 1F * clip.width / clip.height;
                        // Setting activeVideoMode to -1 makes the caller see a mode mismatch and
                        // rebuild the player, unless the clip type is also -1.
                        activeVideoMode = -1;

                    } else if (ratio != 0) {
                        ratio = 1F * clip.width / clip.height;
                        activeVideoMode = -1;
                    }

                    if (clip.width != 0) {
                        height = clip.height * width / clip.width;
                    }
                    // A view flatter than 16:9 is raised to 16:9. Width 1080 with a 1920x800 clip
                    // gives height 450; 450/1080 ≈ 0.42 < 0.5625, so height becomes 607.
                    if ((float) height / width < 9f / 16f) {
                        height = screenWidth * 9 / 16;
                    }
                }
                break;
            case 1:
                height = screenWidth;

                FxConfig.nonSquareMode = false;

                FxConfig.fixedRatioMode = true;

                width = height;
                break;

            case 2:
                FxConfig.nonSquareMode = true;
                // Height stays at the container height measured at first focus, and width follows
                // the widest clip. For example, height 800 with a 1280x720 clip gives width 1422,
                // which is then capped below.
                height = glOriginHeight;

                int num = pathList.size();

                if (num == 0) {
                    break;
                }

                float ratio = 0;
                int target = 0;
                for (int i = 0; i < num; ++i) {
                    MediaClipBean clip = pathList.get(i);

                    if (clip.height == 0) {
                        continue;
                    }

                    float r = 1f * clip.width / clip.height;
                    if (r > ratio) {
                        ratio = r;
                        target = i;
                    }
                }

                MediaClipBean clip = pathList.get(target);

                if (ratio == 0) {
                    ratio = 1F * clip.width / clip.height;
                    activeVideoMode = -1;

                } else if (ratio != 0) {
                    ratio = 1F * clip.width / clip.height;
                    activeVideoMode = -1;
                }
                if (clip.width != 0) {
                    width = clip.width * height / clip.height;
                }

                break;

            default:
                break;
        }

        // Caps both sides at the screen. Only the side that overflows is cut, so the aspect ratio
        // can change.
        if (width > screenWidth) {
            width = screenWidth;
        }

        if (height > screenHeight) {
            height = screenHeight;
        }

        // Themes with id above 1 use screen width and snap the height by aspect ratio. Up to 10/9
        // (≈1.11) gives square, or 4:3 if size 3 is unsupported. Up to 14/9 (≈1.56) gives 4:3;
        // anything wider gives 16:9. For example, 1080 at ratio 1.78 gives (int) 607.5 = 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {

            float ru = 1.0f * width / height;
            width = screenWidth;

            if (ru <= 10d / 9d) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    height = width;
                    FxConfig.fixedRatioMode = true;
                } else {
                    height = (int) (width * 3d / 4);
                    FxConfig.fixedRatioMode = true;
                }
            } else if (ru <= 14d / 9d) {
                height = (int) (width * 3d / 4);
                FxConfig.fixedRatioMode = true;
            } else {
                height = (int) (width * 9d / 16);
                FxConfig.fixedRatioMode = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float ru = 1.0f * width / height;
            width = screenWidth;

            // foldSize 1 forces a square view. The 4:3 and 16:9 shapes are kept only when the
            // directory themeFilePath + "4" or + "16" exists; otherwise the view falls back to
            // square.
            if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
                height = width;
                FxConfig.fixedRatioMode = true;
            } else if (ru <= 10d / 9d) {
                height = width;
                FxConfig.fixedRatioMode = true;
            } else if (ru <= 14d / 9d) {
                height = (int) (width * 3d / 4);
                FxConfig.fixedRatioMode = true;

                File f = new File(mediaDatabase.titleEntity.themeFilePath + "4");

                if (!f.isDirectory()) {
                    height = width;
                }

            } else {
                height = (int) (width * 9d / 16);
                FxConfig.fixedRatioMode = true;

                File f = new File(mediaDatabase.titleEntity.themeFilePath + "16");

                if (!f.isDirectory()) {
                    height = width;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float ru = 1.0f * width / height;
            // Starts from screenWidth as height and then copies it to width, so the result matches
            // the theme branch: square, 4:3 or 16:9 at screen width.
            height = screenWidth;

            if (ru <= 10d / 9d) {

                width = height;

                FxConfig.fixedRatioMode = true;
            } else if (ru <= 14d / 9d) {

                width = height;
                height = (int) (height * 3d / 4);

                FxConfig.fixedRatioMode = true;
            } else {

                width = height;

                height = (int) (height * 9d / 16);
                FxConfig.fixedRatioMode = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // result[0] is the clip type from getClipType(), not dbVideoMode. The caller compares it
        // with activeVideoMode to decide whether to rebuild.
        result = new int[] {
                videoMode, width, height
        };

        return result;
    }

    private void refreshGlViewSize() {
        changeGlViewSizeDynamic(false);
    }

    private void changeGlViewSizeDynamic(boolean isReset) {

        int[] size = computeGlViewSize();

        int videoMode = size[0];
        myViewWidth2 = size[1];
        myViewHeight2 = size[2];
        // Same mode means the existing player is reused, so MediaPin state is cleared first.
        if (activeVideoMode == videoMode) {
            MediaPin.clear();
        }

        // The old player's view is removed and the player released before a new one is made.
        // EffectConfig is reset before the new player and view size are set.
        if (forceReloadFlag || (activeVideoMode != videoMode || videoPlayer == null))
        {

            forceReloadFlag = false;
            //移除原有视频播放器
            if (videoPlayer != null) {

                showEditorControls();
                glContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }

            LogUtil2.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");

            EffectConfig.reset();

            videoPlayer = new PreviewPlayer(this, uiHandler);

            // Both branches null clipManager, so the block at the end always builds a fresh
            // ClipManager and posts message 8 or 9.
            clipManager = null;

            LogUtil2.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + myViewWidth2 + " myViewHeight2:" + myViewHeight2);
            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(myViewWidth2, myViewHeight2);
            videoPlayer.getView().setLayoutParams(glParams);
            EffectConfig.setViewSize(myViewWidth2, myViewHeight2);
            videoPlayer.getView().setVisibility(View.VISIBLE);

            // Full-size edit button layout applies only at 640 * 480 * 1.25 = 384000 pixels or
            // more.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 640 * 480 * 1.25) {
                RelativeLayout.LayoutParams editButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 28.0F), DimensionUtils.dpToPx(appContext, 28.0F));
                editButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                editButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // (screenWidth - view width) / 2 is the side gap of the centred preview. The dp
                // values inset the button from the preview corner.
                editButtonLayout.setMargins((screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), 0, 0, (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F));
                editButton.setLayoutParams(editButtonLayout);
            }
            if (AdAvailability.isAvailable(appContext)) {
                RelativeLayout.LayoutParams adButtonLayout = null;
                if (VideoEditorApplication.isLiteVersion()) {
                    adButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 51.0F), DimensionUtils.dpToPx(appContext, 28.0F));
                } else {
                    adButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 92.0F), DimensionUtils.dpToPx(appContext, 38.0F));
                }
                // Exactly 480 * 320 = 153600 pixels puts the ad button top-right; every other size
                // puts it bottom-right.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 480 * 320) {
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    adButtonLayout.setMargins(0, (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F), (screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), 0);
                } else {
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    adButtonLayout.setMargins(0, 0, (screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F));
                }
                adButton.setLayoutParams(adButtonLayout);
                adButton.setVisibility(View.VISIBLE);
            }

            // the stored clip zoom no longer fits when the view size changed noticeably
            if (lastViewWidth != 0) {

                if (mediaDatabase != null) {
                    if (lastViewWidth != myViewWidth2 || lastViewHeight != myViewHeight2) {
                        // Resets the stored clip zoom only for a real layout change. Widths are
                        // compared after rounding down to a multiple of 16, so 720 against 712
                        // (704) resets, while 720 against 725 (720) does not. Heights must differ
                        // by 125 or more. A square view before or after always resets.
                        if (lastViewWidth - lastViewWidth % 16 != myViewWidth2 - myViewWidth2 % 16
                                || lastViewHeight != myViewHeight2 && Math.abs(lastViewHeight - myViewHeight2) >= 125
                                || myViewWidth2 == myViewHeight2 || lastViewWidth == lastViewHeight) {
                            mediaDatabase.clearClipZoomValue();
                        }
                    }
                }
            }

            // Clears the container before adding the new view so only one GL view is present. The
            // bottom bars are then raised so they draw above it.
            glContainer.removeAllViews();
            glContainer.addView(videoPlayer.getView());

            bottomBar.bringToFront();
            bottomContainer.bringToFront();

            // Recorded only after a rebuild; the reuse path keeps the previous mode.
            activeVideoMode = videoMode;
        } else {
            clipManager = null;
        }

        LogUtil2.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + myViewWidth2 + " height:" + myViewHeight2);
        lastViewWidth = myViewWidth2;
        lastViewHeight = myViewHeight2;

        // getWidth()/getHeight() are 0 before the view is laid out, so the computed size is used
        // instead.
        glWidth = videoPlayer.getView().getWidth() == 0 ? myViewWidth2 : videoPlayer.getView().getWidth();
        glHeight = videoPlayer.getView().getHeight() == 0 ? myViewHeight2 : videoPlayer.getView().getHeight();

        if (clipManager == null) {
            // mediaDatabase must be non-null here. With no clips, the range end is -1.
            videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, videoPlayer, uiHandler);

            LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();

            msg.what = (isReset ? 9 : 8);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo("TimeTag","onWindowFocusChanged begin");
        LogUtil2.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        activityVisible = true;
        if (hasFocus == true) {
            // Runs only on the first focus gain. By then the container has been laid out, so its
            // size is real. That size becomes glOriginWidth/glOriginHeight, which clip types 0 and
            // 2 in computeGlViewSize use.
            if (initPending == true) {
                initPending = false;

                myViewWidth2 = glContainer.getWidth();
                myViewHeight2 = glContainer.getHeight();
                glOriginHeight = myViewHeight2;
                glOriginWidth = myViewWidth2;

                if (videoPlayer != null) {

                    myViewWidth2 = videoPlayer.getView().getWidth();
                    myViewHeight2 = videoPlayer.getView().getHeight();
                }

                hasAudio = true;

                LogUtil2.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);

                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    changeGlViewSizeDynamic(true);
                } else {
                    changeGlViewSizeDynamic(false);
                }

                if (VideoEditorApplication.autoExportTest == true) {
                    lastProgress = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressBar.setMax((float)mediaDatabase.getTotalDuration() / 1000f);
                    }
                    // Test path: starts playback after 3 s, stops it after total duration + 5 s,
                    // then exports at quality 1. A 60000 ms project exports 65000 ms after
                    // playback starts.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer.isPlaying() == false) {
                                togglePlayback(videoPlayer.isPlaying(), true);
                            }
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoPlayer.isPlaying() == true) {
                                        togglePlayback(videoPlayer.isPlaying(), true);
                                    }
                                    exportQuality = 1;
                                    LogUtil2.logInfo("showExportDialog", "showExportDialog---99999");
                                    showExportDialog2();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000L);

                }


                // Registers listeners once per activity, on the first focus gain.
                if (eventListener == null) {

                    eventListener = new PlaybackEventListener();
                    registerEventListeners();
                }

                if (clipDeleted == true) {
                    clipDeleted = false;
                    DialogUtils.showKeyTipDialog(
                            appContext,
                            getString(R.string.draftbox_is_null_tip_revert),
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                                     int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }

                            });
                }

            } else if (EditorChooseActivityTab.cameraClipAdded) {

                EditorChooseActivityTab.cameraClipAdded = false;
                mediaDatabase.addCameraClipAudio();

                refreshGlViewSize();
            }

            EditorChooseActivityTab.cameraClipAdded = false;

            LogUtil2.logInfo("TimeTag","onWindowFocusChanged end");

            if (effectListView != null && effectListView.getVisibility() == View.VISIBLE) {
                themeAdapter.setShowEditMark(effectsHintShown);
                if (effectsHintShown && hintPending) {
                    // Shown 300 ms after focus. isSettingsOpen makes this happen at most once.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (isSettingsOpen == false) {
                                isSettingsOpen = true;
                                showExportPopup();
                            }
                        }
                    }, 300L);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo("TimeTag","EditorActivity.onDestroy begin");
        unbindAllServices();
        MediaPin.releaseMediaPlayer();
        // cachedBitmap is static, so it outlives this instance. It is recycled and nulled only if
        // not yet recycled.
        if(cachedBitmap != null) {
            if(!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        }
        dismissProgressDialog();
        super.onDestroy();
        LogUtil2.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        // MediaPin.clear() is skipped while the export state is 4.
        if (ExportState.getState() != 4) {
            MediaPin.clear();
        }

        LogUtil2.logInfo("TimeTag","EditorActivity.onDestroy end");

        unregisterEventListeners();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets destroy continue.
        try {
            unregisterReceiver(watermarkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are preloaded only for non-VIP users who are not on ad type 1 and not on the lite
        // version, and only when an ad has already loaded.
        if(FxConfig.incentiveAdEnabled){
            if(BaiDuNativeAdShareDialog.getInstance().isLoaded() && !AppSettings.isVip(appContext) && SettingsUtil.getAdType(appContext) != 1){
                if(!VideoEditorApplication.isLiteVersion()) {
                    MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
                    BaiDuNativeAdShareDialog.getInstance().initAds(appContext, null);
                }
            }
        }
    }

}
