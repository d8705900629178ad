/*
 * Shows a full-screen progress screen for tool exports and, when the intent's editor_type is
 * video_reverse, runs a reverse encode of the clip described by the intent's trim_bundle. The
 * order is onCreate (reads the bundle, calls initViews, which arms firstFocusPending), then the
 * first window focus (startReverseExport, prepareReverseOutput, Tools.reverseVideo).
 * Tools.reverseVideo reports frame progress to eventHandler; the finished temp file is renamed to
 * outputPath, and onExportSuccess then sends the result to the share target picked by
 * shareChannel. exportHandler, registered with ExportManager, drives progress, notifications and
 * share dispatch for messages posted to it. The screen shares static state with other screens:
 * instance, EditorClipActivity.reverseProgress and reverseStopping, the ShareActivity and
 * TrimActivity instances, and ExportState.outputPath.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportManager;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenStateMonitor;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏显示导出tools
 */
public class FullScreenExportToolsActivity extends BaseActivity {
    private String logTag = "FullScreenExportToolsActivity";

    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView exportTips;
    private Button cancelButton;
    private Button backstageButton;
    private TextView contextText;
    /**
     * Hint lines that message 1000 shows one at a time. Only a video_reverse edit fills this
     * array; otherwise it stays null and each tick does nothing.
     */
    private String[] contextTexts;
    /**
     * Index of the next hint to show. It is reset to 0 once it reaches the array length, so the
     * hints repeat in a loop.
     */
    private int contextIndex = 0;
    /**
     * Runnable that re-posts itself every 5 seconds. onDestroy must remove it from eventHandler or
     * it keeps posting after the screen is gone.
     */
    private Runnable contextTicker;

    private Context context = null;
    private int screenWidth, screenHeight;
    private ScreenStateMonitor screenMonitor;
    /**
     * Held from onResume until onPause so the screen stays bright while this activity is in front;
     * onResume creates it again only when it is null.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set by initViews and cleared on the first focus gain, so prepareLayout, the progress reset
     * and the encode start run once per activity instance.
     */
    private boolean firstFocusPending = false;

    private ExportNotifyController exportNotifier = null;
    private boolean exportFinished = false;
    /**
     * True only after startReverseEncode has run and until completion or cancel clears it.
     * exportHandler drops progress messages (case 22) while it is false.
     */
    private boolean exporting = false;
    /**
     * Stage from the latest progress message: 0 scales progress into the first part of the bar, 1
     * into the remaining part, and any other value leaves it unscaled.
     */
    private int exportStage = 0;
    /**
     * Stays at its start value of 1 unless set elsewhere. initViews shows the 1080p tip only when
     * it equals 3, and the value is passed to ShareResultActivity as exportvideoquality.
     */
    private int exportQuality = 1;
    /**
     * Armed by the first back or cancel press and cleared by a helper thread 2 seconds later; a
     * second press while it is true stops the export.
     */
    private boolean backPressedOnce = false;
    /**
     * Kept current by the ScreenStateMonitor listener registered in onCreate.
     */
    private boolean screenOn = true;
    private boolean focusChanged = false;
    private boolean hasWindowFocus = true;
    /**
     * Share target read from the intent (default 0). Case 24 and onExportSuccess branch on it, and
     * it is forwarded to ShareResultActivity.
     */
    private int shareChannel = 0;
    /**
     * Path of the finished video. Case 24 takes it from ExportState.outputPath; onExportSuccess
     * takes it from the message or from the existing output file.
     */
    private String exportPath;
    /**
     * Set once a finished export has been handed to a share target. onResume and the share dialog
     * callbacks test it and clear it, so the move to ShareResultActivity happens once.
     */
    private boolean exportSucceeded = false;
    private int exportType = -1;
    private String editorType = "";
    private String extraInfo = "";
    private int extraType = 0;
    private int exportRetries = 0;
    private PackageManager packageManager;
    private ArrayList<String> inputPathList = null;
    private String editType = null;
    private int newEditType = 0;
    /**
     * startTime, endTime and duration are in milliseconds. An endTime of 0 means "to the end of
     * the clip", so every length calculation uses duration in its place.
     */
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    private String oldPath = "";//原视频路径
    /**
     * Working file the reverse encoder writes into. It is renamed to outputPath only when encoding
     * ends without a stop request, and deleted when the user cancels.
     */
    String tempFilePath;
    /**
     * Final video path. It comes from the bundle, or prepareReverseOutput builds it when the
     * bundle has an empty value. If a file already exists there, encoding is skipped.
     */
    String outputPath;
    /**
     * Scratch folder for the encoder, chosen per storage volume by prepareReverseOutput; it may be
     * switched to the other volume when space is short.
     */
    String reverseTempDir;
    final int modeNormal = 0;
    final int modeReverse = 1;
    final int modeTrim = 2;
    final int modeMulti = 3;
    final int modeCompress = 4;
    /**
     * After prepareReverseOutput these hold the output width (maxSide) and height (minSide) handed
     * to Tools.reverseVideo, not the longer and shorter side.
     */
    int maxSide;
    int minSide;
    /**
     * Set when prepareReverseOutput scales the output frame down to a 1280 side.
     */
    boolean scaledDown = false;
    boolean adShowing = false;

    /**
     * Static reference to the live activity, set in onCreate. shareToMessenger passes it as the
     * calling activity.
     */
    public static FullScreenExportToolsActivity instance;

    /**
     * Handler bound to the UI thread, since field initialisers run when the activity is created
     * there. Tools.reverseVideo receives it for progress reports, and this class also posts its
     * own internal events and the hint ticker to it.
     */
    final Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reverse progress: arg1 is the current frame count, arg2 the total, and obj a
                // Boolean end flag. The count is also stored on EditorClipActivity for other
                // screens.
                case 5:
                    int frameCount = msg.arg1;
                    int size = msg.arg2;
                    // Unboxing requires obj to be a non-null Boolean; any other payload throws
                    // here.
                    boolean isEnded = (Boolean) msg.obj;
                    EditorClipActivity.reverseProgress = frameCount;

                    // Once a stop has been requested, late progress reports no longer move the
                    // bar, so the screen keeps showing the stop state.
                    if (!EditorClipActivity.reverseStopping) {
                        updateProgress(frameCount, size);
                    }

                    if (isEnded && !EditorClipActivity.reverseStopping) {
                        // The encoder wrote into tempFilePath. Moving it to outputPath only after
                        // a normal end means an interrupted encode never leaves a partial file at
                        // the final path.
                        FileUtil.renameFile(tempFilePath, outputPath);
                        Message mg = new Message();
                        mg.what = 7;
                        mg.obj = outputPath;
                        if (eventHandler != null) {
                            eventHandler.sendMessage(mg);
                        }
                    }
                    break;
                // Reverse export finished, either after the rename or because the output already
                // existed. It logs a length bucket, then hands off to onExportSuccess and closes
                // any open share or trim screens.
                case 7:
                    exporting = false;
                    // Output length in ms. For example, start 5000, end 0 and duration 40000 give
                    // 35000, which falls in the 31–60 s bucket. A length of 0 or less logs no
                    // bucket.
                    int videoDuration = (endTime == 0 ? duration : endTime) - startTime;
                    if(videoDuration > 0 && videoDuration <= 30*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
                    }
                    if(videoDuration > 30*1000 && videoDuration <= 60*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
                    }
                    if(videoDuration > 60*1000 && videoDuration <= 90*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
                    }
                    if(videoDuration > 90*1000 && videoDuration <= 120*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
                    }
                    if(videoDuration > 120*1000 && videoDuration <= 180*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                    }
                    if(videoDuration > 180*1000){
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                    }
                    // onExportSuccess runs before ShareActivity and TrimActivity are finished and
                    // their statics cleared, so those earlier screens do not reappear under the
                    // share flow.
                    onExportSuccess((String) msg.obj);
                    if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if (TrimActivity.instance != null && !TrimActivity.instance.finished) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                    break;
                // User confirmed cancel. reverseStopping is raised first so case 5 stops updating
                // and renaming while the encoder winds down.
                case 8:

                    EditorClipActivity.reverseStopping = true;
                    MobclickAgent.onEvent(context, "REVERSE_TOOLS_STOP_ENCODING");
                    exportTips.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
                    // The wait for the native transcoder blocks, so it runs on its own thread to
                    // keep the UI responsive; any exception there is swallowed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 等待转码停止
                                while (!Tools.transcodeIdle) {
                                    LogUtil2.logInfo(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                // Removes the partial reverse output and clears the stop flag so a
                                // later reverse can start.
                                boolean fileDeleteRet = FileUtil.deleteFile(tempFilePath);
                                EditorClipActivity.reverseStopping = false;
                                exporting = false;
                                // Posts back to the handler's thread so that finishing this
                                // activity and ShareActivity happens on the UI thread.
                                eventHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks a pending share on ShareActivity before both
                                        // screens close, the same as case 9.
                                        ShareActivity.sharePending = true;
                                        FullScreenExportToolsActivity.this.finish();
                                        if (ShareActivity.instance != null &&
                                                !ShareActivity.instance.finished) {
                                            ShareActivity.instance.finish();
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });
                                LogUtil2.logInfo(null, "ReverseVideo delete file result:" + fileDeleteRet);
                            } catch (Exception e) {
                            }
                        }
                    }).start();

                    break;

                // Ends the screen without an export, for example when prepareReverseOutput reports
                // no space. It also closes and clears any ShareActivity left behind.
                case 9:
                    ShareActivity.sharePending = true;
                    finish();
                    if (ShareActivity.instance != null &&
                            !ShareActivity.instance.finished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;

                    break;

                // Hint ticker step: shows the current hint and advances the index. Without the
                // null check a non-reverse edit would fail here every 5 seconds.
                case 1000:
                    if (contextTexts == null) {
                        break;
                    }
                    // Wraps after the last hint; with 4 hints the index goes 0,1,2,3,0…
                    if (contextIndex >= contextTexts.length) {
                        contextIndex = 0;
                    }
                    contextText.setText(contextTexts[contextIndex]);
                    contextIndex++;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 处理反馈消息
     */
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Failure report whose obj is the failure text. Only text that names
                // MediaCodecRecorder or EncodeThread triggers the encoder-switch toast, the device
                // report and message 52.
                case -1:

                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        LogUtil2.logInfo(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null) {
                            // These two names identify an encoder failure. Any other failure text
                            // is only logged.
                            if (exInfo.contains("MediaCodecRecorder")
                                    || exInfo.contains("EncodeThread")) {
                                //如果是硬编且导出失败,优先提示自动切换到软编
                                TimedToast.showResourceText(R.string.export_hw_encoder_err_auto_change_to_sw);

                                //如果是视频编码失败,统计失败信息
                                MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                                Map<String, String> map = new HashMap<>();
                                map.put("osVersion", DeviceInfo.getOsVersionName() + " " + DeviceInfo.getSdkInt());
                                map.put("device", DeviceInfo.getPhoneModel());
                                map.put("cpuCommand", DeviceInfo.getCpuCommand());
                                map.put("cpuName", DeviceInfo.getCpuName());
                                map.put("cpuCoreNum", DeviceInfo.getCpuCoreCount() + "");
                                // Total space of storage 1, formatted with a 1 GiB (1073741824
                                // byte) unit for the device report.
                                map.put("romMemory", FileUtil.formatSize(Tools.getTotalSpace(1), 1073741824L) + "");
                                map.put("screenWH", DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));
                                MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());
                                // Message 52 only writes a log line in this handler.
                                exportHandler.sendEmptyMessage(52);
                            }
                        }
                    }
                    break;

                // Export ready: sets the global export state to 4 and makes the progress layout
                // visible.
                case 21:
                    ExportState.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;

                // Progress update from the Bundle keys state and progress (0–100). It maps the
                // value onto one bar shared by both stages, stores it for crash recovery, and
                // updates the notification if enabled.
                case 22: {
                    // Returns instead of breaking; either way the message is dropped when no
                    // export is running.
                    if (!exporting) {
                        return;
                    }
                    Bundle data = msg.getData();
                    exportStage = data.getInt("state");
                    int progress1 = data.getInt("progress");

                    LogUtil2.logInfo(logTag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);
                    // Share of the bar given to stage 0. Stage 1 fills the rest; with hardware
                    // muxing the split becomes 95/5.
                    float rate = 0.80f;
                    if (FxConfig.hwMuxEnabled) {
                        rate = 0.95f;
                    }
                    LogUtil2.logInfo(logTag, "FullScreenExportActivity rate:" + rate);
                    // With rate 0.8: stage 0 at 50 gives (int)(0.8*50) = 40, and stage 1 at 50
                    // gives (int)(0.2*50) + 80 = 90. Stage 1 at 100 gives 20 + 80 = 100, so the
                    // bar never goes past 100.
                    if (1 == exportStage) {
                        progress1 = (int) ((1.0f - rate) * progress1) + (int) (100.0f * rate);
                    } else if (exportStage == 0) {
                        progress1 = (int) (rate * progress1);
                    }
                    // Stores the mapped value as a string before the UI update, so a crash report
                    // shows the last progress reached.
                    ExportCrashUtil.getInstance().saveExportingProgress(progress1 + "");
                    updateProgress(progress1, 100);

                    LogUtil2.logInfo(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress1);
                    // Notification progress is shown only when background export or export
                    // notifications are enabled. The tip text depends on the stage; other stages
                    // leave it unset.
                    if (FxConfig.backgroundExportEnable || FxConfig.exportNotifyEnabled) {
                        ExportNotifyBean exportBean = new ExportNotifyBean();
                        exportBean.title = getResources().getString(R.string.app_name);
                        exportBean.progress = progress1;
                        exportBean.speedStr = "";
                        exportBean.exportInfo = "";
                        if (1 == exportStage) {
                            exportBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportStage == 0) {
                            exportBean.tip = context.getString(R.string.export_output_title);
                        }
                        // Created on first use and also stored on the application, so other code
                        // reaches the same notification controller.
                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifyController(context);
                            VideoEditorApplication.exportNotifyController = exportNotifier;
                        }
                        exportNotifier.updateExportNotify(exportBean, false);
                    }
                    break;
                }

                // Export finished: clears the progress notification, marks the export done, then
                // continues with case 24.
                case 23:
                    if (exportNotifier != null) {
                        exportNotifier.updateExportNotify(null, true);
                    }
                    exportFinished = true;
                    exportHandler.sendEmptyMessage(24);
                    break;

                // Success path: shows a completed notification (target class
                // activity.MyStudioActivity), resets the global and local export flags, records
                // the video, then opens the share target for shareChannel.
                case 24:
                    if (FxConfig.backgroundExportEnable || FxConfig.exportNotifyEnabled) {
                        if (null != exportNotifier) {
                            ExportNotifyBean exportBean = new ExportNotifyBean();
                            exportBean.title = getResources().getString(R.string.app_name);
                            exportBean.progress = 100;
                            exportBean.speedStr = "";
                            exportBean.exportInfo = "";
                            exportBean.tip = getResources().getString(R.string.export_output_complete);
                            exportBean.clsName = "activity.MyStudioActivity";
                            exportNotifier.updateExportNotify(exportBean, false);
                        }
                    }

                    // Cleared before any share screen opens, so a new export is not blocked by a
                    // stale exporting flag.
                    FxConfig.exporting = false;
                    exporting = false;
                    FxConfig.backgroundExportEnable = false;
                    MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    exportSucceeded = true;
                    // Reads the output path the exporter left in ExportState and then clears it,
                    // so a later export cannot pick up this file.
                    exportPath = ExportState.outputPath;
                    VideoEditorApplication.getInstance().recordExportedVideo(exportPath, !TextUtils.isEmpty(extraInfo), extraType);
                    ExportState.outputPath = null;
                    //分享到相应平台
                    if (shareChannel == 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareState = 0;
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    } else if (shareChannel == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();

                    } else if (shareChannel == 2) {

                        if (exportPath == null) {
                            break;
                        } else {
                            Intent intent = new Intent();
                            ComponentName component = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(component);
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            File file = new File(exportPath);
                            if (file != null && file.exists() && file.isFile()) {
                                intent.setType("video/*");
                                Uri u = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                            break;
                        }
                    } else if (shareChannel == 16) {
                        ShareHelper.getInstance().shareHandler.handleIntent(getIntent(), null);
                        ShareHelper.shareVideo(FullScreenExportToolsActivity.this, shareCallback, exportPath);
                    } else if (shareChannel == 3) {
                        ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                        if (exportPath == null) {
                            break;
                        } else {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName,
                                    activityInfo.name);
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(component);
                            File file = new File(exportPath);
                            if (file != null && file.exists() && file.isFile()) {
                                intent.setType("video/*");
                                Uri u = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                            break;
                        }
                    } else if (shareChannel == 4) {
                        ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                        if (exportPath == null) {
                            break;
                        } else {
                            Intent intent = new Intent();
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
                                    activityInfo.name));
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            File file = new File(exportPath);
                            if (file != null && file.exists() && file.isFile()) {
                                intent.setType("video/*");
                                Uri u = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                startActivity(intent);
                            }
                            break;
                        }
                    } else if (shareChannel == 5) {

                        ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

                        if (exportPath == null) {
                            break;
                        } else {
                            Uri u = Uri.fromFile(new File(exportPath));
                            ActivityInfo youtubeActivity = resolveInfo.activityInfo;
                            ComponentName component = new ComponentName(
                                    youtubeActivity.applicationInfo.packageName,
                                    youtubeActivity.name);
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(component);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "#reelcraft made with @reelcraft");
                            intent.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(intent);
                            break;
                        }
                    } else if (shareChannel == 6) {

                        ContentValues values = new ContentValues(4);
                        values.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil2.logInfo("shareLog", "share path = " + exportPath);
                        values.put(MediaStore.Video.Media.DATA, exportPath);

                        ContentResolver contentResolver = context.getContentResolver();
                        Uri uri = contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                        // A null insert result usually means the row already exists, so the lookup
                        // falls back to the row's _ID.
                        if (uri == null) {
                            String videoUri = queryVideoUri(context, exportPath);
                            if (videoUri == null) {
                                TimedToast.showTextAt(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                break;
                            }
                            uri = Uri.parse(videoUri);
                        }
                        ActivityInfo instagramActivity = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                        ComponentName component = new ComponentName(instagramActivity.applicationInfo.packageName,
                                instagramActivity.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(component);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                "Created by ReelCraft:https://reelcraft.example/share");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "#reelcraft made with @reelcraft");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                        break;
                    } else if (shareChannel == 8) {

                        Uri u = Uri.fromFile(new File(exportPath));
                        ActivityInfo lineActivity = getIntent().getParcelableExtra("paramResolveInfo") != null ? ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo : null;
                        ComponentName component = new ComponentName("jp.naver.line.android",
                                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(component);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "#reelcraft made with @reelcraft");
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                        break;
                    } else if (shareChannel == 9) {

                        Uri u = Uri.fromFile(new File(exportPath));
                        ComponentName component = new ComponentName("com.whatsapp",
                                "com.whatsapp.ContactPicker");
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(component);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "#reelcraft made with @reelcraft");
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                        break;
                    } else if (shareChannel == 10) {

                        File file = new File(exportPath);
                        Intent intent = new Intent(Intent.ACTION_SEND,
                                Uri.parse("smsto:"));
                        intent.putExtra("subject", file.getName());
                        intent.setType("video/*");
                        intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                        Uri u = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                        break;
                    } else if (shareChannel == 11) {
                        ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                        File file = new File(exportPath);
                        Uri u = Uri.fromFile(file);
                        ActivityInfo vkActivity = resolveInfo.activityInfo;
                        ComponentName component = new ComponentName(
                                vkActivity.applicationInfo.packageName,
                                vkActivity.name);
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(component);
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "#reelcraft made with @reelcraft");
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                        break;
                    } else if (shareChannel == 14) {
                        //分享到新的messenger接口
                        shareToMessenger();
                    } else if (shareChannel == 13) {
                        // Channel 13 is channel 10 without the smsto: data Uri, so any app that
                        // accepts a video send can answer.
                        File file = new File(exportPath);

                        Intent intent = new Intent(
                                Intent.ACTION_SEND);
                        intent.putExtra("subject", file.getName());
                        intent.setType("video/*");
                        intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                        Uri u = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                    } else if (shareChannel == 7) {

                        // Channel 7 sends a file Uri directly unless the chosen package is the one
                        // named below. For that package it first obtains a MediaStore content Uri,
                        // as channel 6 does.
                        ResolveInfo ai = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                        Uri u = Uri.fromFile(new File(exportPath));

                        // Any other package gets a plain file Uri send and this case ends there.
                        if (!ai.activityInfo.packageName.equals("com.google.android.youtube")) {
                            LogUtil2.logDebug("shareDefault", "packageName" + ai.activityInfo.packageName + "name" + ai.activityInfo.name);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, u);
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "#reelcraft made with @reelcraft");
                            intent.setComponent(new ComponentName(ai.activityInfo.packageName,
                                    ai.activityInfo.name));
                            startActivity(intent);
                            break;
                        } else {

                            ContentValues values = new ContentValues(4);
                            values.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            LogUtil2.logInfo("shareLog", "share path = " + exportPath);
                            values.put(MediaStore.Video.Media.DATA, exportPath);

                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri = contentResolver.insert(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                String videoUri = queryVideoUri(context, exportPath);
                                if (videoUri == null) {
                                    TimedToast.showTextAt(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                                uri = Uri.parse(videoUri);
                            }

                            ActivityInfo youtubeActivity = ai.activityInfo;

                            ComponentName component = new ComponentName(
                                    youtubeActivity.applicationInfo.packageName,
                                    youtubeActivity.name);
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(component);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "#reelcraft made with @reelcraft");

                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(intent);
                        }
                    }
                    break;
                // Only logged; case -1 posts this after an encoder failure.
                case 52:
                    LogUtil2.logInfo(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads the intent, picks the layout and arms the first-focus start. The intent must carry
     * trim_bundle, because its values are read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logInfo(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);

        context = this;
        instance = this;
        // Keeps the display on while this window is visible; the wake lock in onResume also covers
        // this.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From here exportHandler receives the messages ExportManager posts.
        ExportManager.getInstance().setHandler(exportHandler);
        packageManager = getPackageManager();

        Intent intent = getIntent();
        editType = intent.getStringExtra("editor_type");
        if (editType == null) {
            editType = "";
        }
        editorType = editType;
        //导出tools时传递的分享渠道
        shareChannel = intent.getIntExtra("shareChannel", 0);
        // Holds the input list, the time range in ms, the source path, the new edit type, the
        // output path and, later, the compress size read by prepareReverseOutput.
        Bundle bundle = intent.getBundleExtra("trim_bundle");
        inputPathList = bundle.getStringArrayList("inputPathList");
        startTime = bundle.getInt("startTime", 0);
        endTime = bundle.getInt("endTime", 0);
        duration = bundle.getInt("duration", 0);
        oldPath = bundle.getString("oldPath", "");//原视频路径
        newEditType = bundle.getInt("editTypeNew", 0);
        outputPath = bundle.getString("outputPath", "");
        DisplayMetrics realSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(realSize);
        screenWidth = realSize.widthPixels;
        screenHeight = realSize.heightPixels;
        // Width × height equal to 640*480/2 = 153600 (for example 480×320) selects the compact
        // layout; any other size uses the default layout.
        int size = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight;

        if (size == 640 * 480 / 2) {
            setContentView(R.layout.activity_fullscreen_export_tools_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export_tools);
        }
        initViews();
        // Tracks screen on/off into screenOn; onDestroy unregisters it.
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setScreenStateListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil2.logInfo(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                LogUtil2.logInfo(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    /**
     * Back does not leave directly; it goes through the press-twice cancel in cancelExport.
     */
    @Override
    public void onBackPressed() {
        cancelExport();
    }

    /**
     * Starts the export once the window first gains focus, after the views are shown, rather than
     * in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo(logTag, "onWindowFocusChanged begin" + "  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
        if (!hasFocus) {
            LogUtil2.logInfo(logTag, "onWindowFocusChanged-wh" + "" + " hasFocus == false");
            return;
        }
        // firstFocusPending is cleared before the work, so focus changes later (after dialogs or
        // returning from the home screen) do not start a second encode.
        if (firstFocusPending) {
            firstFocusPending = false;
            prepareLayout();
            updateProgress(0, 0);
            startReverseExport();
            LogUtil2.logInfo(logTag, "onWindowFocusChanged" + " glWidth:");
        }
        focusChanged = false;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Arms the one-time start that onWindowFocusChanged performs.
        firstFocusPending = true;
        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTips = (TextView) findViewById(R.id.tv_export_tips);
        // Shows the extra 1080p tip only for quality 3.
        if (exportQuality == 3) {
            TextView export1080pTip = (TextView) findViewById(R.id.tv_export_1080p_tips);
            export1080pTip.setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        backstageButton.getPaint().setAntiAlias(true);//抗锯齿

        // The background-export button is hidden; its handler below would send the user to the
        // home screen while the export keeps running.
        backstageButton.setVisibility(View.GONE);

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelExport();
            }
        };

        cancelButton.setOnClickListener(dismissListener);
        // Opens the home screen without finishing this activity.
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        contextText = (TextView) findViewById(R.id.tv_full_context);
        // Only the reverse tool gets hint text. For other edit types contextTexts stays null and
        // message 1000 does nothing.
        if (editType.equals("video_reverse")) {
            contextTexts = new String[4];
            contextTexts[0] = getString(R.string.reverse_text_full_context_0);
            contextTexts[1] = getString(R.string.reverse_text_full_context_1);
            contextTexts[2] = getString(R.string.reverse_text_full_context_2);
            contextTexts[3] = getString(R.string.reverse_text_full_context_3);
        }
        // Starts the hint rotation immediately; it then repeats every 5 seconds until onDestroy
        // removes it.
        startContextTicker();
    }

    @Override
    protected void onRestart() {
        LogUtil2.logInfo(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil2.logInfo(logTag, "onStart begin");
        super.onStart();
    }

    /**
     * Releases the wake lock taken in onResume and clears the field, so the next onResume creates
     * a fresh one.
     */
    @Override
    protected void onPause() {
        LogUtil2.logInfo(logTag, "onPause begin");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    /**
     * Takes a bright-screen wake lock. If an export was handed to another app meanwhile, returning
     * here moves on to ShareResultActivity.
     */
    @Override
    protected void onResume() {
        LogUtil2.logInfo(logTag, "onResume begin");
        super.onResume();
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // exportSucceeded is set when the share intent is started. Coming back from the other app
        // resumes this activity, and the flag is cleared first so this happens once.
        if (exportSucceeded) {
            exportSucceeded = false;
            Intent intent = new Intent();
            intent.setClass(context,
                    ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            ExportState.outputPath = null;
        }
    }

    @Override
    protected void onStop() {
        LogUtil2.logInfo(logTag, "onStop begin");
        super.onStop();
    }

    /**
     * Removes the self-posting hint ticker and unregisters the screen monitor; without this, both
     * would outlive the activity.
     */
    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(logTag, "onDestroy begin");
        LogUtil2.logDebug("WebViewURLAd", "onDestroy");
        adShowing = false;
        super.onDestroy();
        eventHandler.removeCallbacks(contextTicker);
        screenMonitor.unregister();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil2.logInfo(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    private void prepareLayout() {
    }


    /**
     * The first argument is the done count and the second the total. Done is clamped to the total,
     * and a total of 0 becomes 1 so the percent never divides by 0.
     */
    private void updateProgress(int max, int count) {
        if (max > count) {
            max = count;
        }
        int maxProgress = max;
        int currentProgress = count;
        // For example, (0, 0) sets the bar max to 1 and the progress to 0 and shows 0%; (30, 120)
        // shows 30*100/120 = 25%; (150, 120) is clamped to 100%.
        if (count == 0) {
            currentProgress = 1;
        }
        progressBar.setMax(currentProgress);
        progressBar.setProgress(maxProgress);
        progressText.setText(((maxProgress * 100) / currentProgress) + "%");
    }

    /**
     * Only the reverse tool starts work from here; for other edit types nothing is started by this
     * method.
     */
    private void startReverseExport() {
        if (editType.equals("video_reverse")) {
            startReverseEncode();
        }

    }

    /**
     * Needs two presses within 2 seconds to stop. Presses while a stop is already in progress are
     * ignored.
     */
    private void cancelExport() {
        if (!EditorClipActivity.reverseStopping) {
            // Second press: marks the export finished and asks eventHandler (case 8) to abort the
            // transcoder and delete the temp file.
            if (backPressedOnce) {
                exportFinished = true;

                if (!EditorClipActivity.reverseStopping) {
                    eventHandler.sendEmptyMessage(8);
                }
            } else {
                TimedToast.showTextAt(context.getResources().getString(R.string.pressagain_stopexport), -1, Toast.LENGTH_LONG);
                // 2秒内再次按下才停止导出
                new Thread() {
                    @Override
                    public void run() {
                        backPressedOnce = true;
                        try {
                            Thread.sleep(2000);
                            backPressedOnce = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Rotates the view by 270° about its centre over 10 ms; setFillAfter keeps the end angle after
     * the animation ends.
     */
    public void showAnimation(View view) {
        RotateAnimation animation = new RotateAnimation(0, 270,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(10);// 设置动画持续时间
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Resets the shared reverse state, then acts on prepareReverseOutput's result: start encoding,
     * reuse an existing output, or give up.
     */
    private void startReverseEncode() {
        EditorClipActivity.reverseProgress = 0;
        EditorClipActivity.reverseStopping = false;
        exporting = true;
        // Result codes: 1 start, 0 output already exists, 2 not enough space, 4 transcoder busy.
        int ret = prepareReverseOutput();
        if (ret == 1) {
            // A start and end of 0 mean the whole clip, so 0,0 is passed as the range; otherwise
            // the ms range is passed. The output size is maxSide×minSide.
            if ((startTime == 0) && (endTime == 0)) {
                Tools.reverseVideo((Activity) context, eventHandler, inputPathList, tempFilePath, 0, 0, 1, maxSide, minSide, reverseTempDir, true);
            } else {
                Tools.reverseVideo((Activity) context, eventHandler, inputPathList, tempFilePath, startTime, endTime, 1, maxSide, minSide, reverseTempDir, true);
            }
        } else if (ret == 0) {
            // The output is already on disk, so encoding is skipped and the success path (message
            // 7) runs with that path.
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_FILE_EXIST");
            Message msg = new Message();
            msg.what = 7;
            msg.obj = outputPath;
            if (eventHandler != null) {
                eventHandler.sendMessage(msg);
            }
        } else if (ret == 2) {
            // Space check failed; message 9 closes this screen without exporting.
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_NO_SPACE");
            Message msg = new Message();
            msg.what = 9;
            msg.obj = outputPath;
            if (eventHandler != null) {
                eventHandler.sendMessage(msg);
            }
        } else if (ret == 3) {
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_TOO_SHORT");
        } else if (ret == 4) {
            // The transcoder is busy with other work, so only a toast is shown and nothing starts.
            MobclickAgent.onEvent(context, "REVERSE_ENCODE_TRANSCOING");
            TimedToast.showResourceText(R.string.loading_shuffle_ad_toast);
        }
    }

    /**
     * @return 1 start encoding, 0 output exists, 2 not enough space, 4 transcoding busy
     */
    private int prepareReverseOutput() {
        // Starts at 2 so that each early return from the space checks reports "not enough space".
        int result = 2;
        // Passed to showExportNotice; it becomes 1 only when the temp folder moves from storage 1
        // to storage 2.
        int choice = 0;

        // The busy test comes first; on 4 no folders or paths are touched.
        if (!Tools.transcodeIdle) {
            result = 4;
        } else {
            // The temp folder starts on storage 3 and is created before any path is built in it.
            reverseTempDir = FileManager.getReverseTmpDir(3);
            FileUtil.makeDirs(reverseTempDir);

            String fileName;
            // Without an output path from the caller, the name is built from the source name and
            // range as <base>_reversevideo_<duration>_<start>_<end>_0.mp4, so the same clip and
            // range map to the same file and the exists check can reuse it.
            if (TextUtils.isEmpty(outputPath)) {
                String outDir = FileManager.getReverseExportDir(3);
                FileUtil.makeDirs(FileManager.getTempDir());
                FileUtil.makeDirs(outDir);
                fileName = FileUtil.getNameWithoutExtension(FileUtil.getFileName(oldPath)) + "_reversevideo_" + duration + "_" + startTime + "_" + endTime + "" + "_" + "0" + ".mp4";
                outputPath = outDir + fileName;
            } else {
                fileName = FileUtil.getFileName(outputPath);
            }
            // The temp name adds the current time after the output name, so a retried encode
            // writes to a new temp file instead of the old one.
            tempFilePath = reverseTempDir + fileName + "_" + TimeUtil.formatTime(TimeUtil.getCurrentTime(), false)
                    + ".mp4";
            LogUtil2.logInfo("REVERSE", "outFilePath:" + outputPath);
            LogUtil2.logInfo("REVERSE", "outFilePathTmp:" + tempFilePath);
            LogUtil2.logInfo("REVERSE", "reverseTempDir:" + reverseTempDir);

            // An existing output short-circuits with 0 before any size or space work.
            if (FileUtil.fileExists(outputPath)) {
                result = 0;
            } else {
                scaledDown = false;
                // The compress size comes from trim_bundle and is used both to scale the frame and
                // to estimate space.
                Bundle bundle = getIntent().getBundleExtra("trim_bundle");
                int compressWidth = bundle.getInt("compressWidth", 0);
                int compressHeight = bundle.getInt("compressHeight", 0);
                maxSide = Math.max(compressHeight, compressWidth);
                minSide = Math.min(compressHeight, compressWidth);
                // 输出时根据裁剪后的图像大小按比例缩小到最大是720p
                if (maxSide >= 1280) {
                    // Scales so that the larger dimension becomes 1280 while keeping the aspect
                    // ratio. For 1920×1080: width branch, 1280 and 1280*1080/1920 = 720.
                    if (maxSide == compressWidth) {
                        maxSide = 1280;
                        minSide = maxSide * compressHeight / compressWidth;
                        // Rounds down to a multiple of 8. For 1920×1000: 1280*1000/1920 = 666, and
                        // 666 - 666%8 = 664.
                        minSide -= minSide % 8;
                    } else {
                        // Portrait case: the height becomes 1280 and maxSide takes the scaled
                        // width. For 1080×1920: 1280*1080/1920 = 720, so maxSide stays the output
                        // width.
                        minSide = 1280;
                        maxSide = minSide * compressWidth / compressHeight;
                        maxSide -= maxSide % 8;
                    }
                    scaledDown = true;
                } else {
                    // Below 1280 the frame keeps its size, with maxSide as the width and minSide
                    // as the height.
                    maxSide = compressWidth;
                    minSide = compressHeight;
                }
                // 估算所需空间(KB)
                long kSize = (long) (compressHeight * compressWidth * (((endTime == 0 ? duration : endTime) - startTime) * 1.0f / 1000.0f) * 2.0f / 3.0f) / 1024;
                int storage;
                // Storage 2 is checked when the app is set to the second card, storage 1
                // otherwise.
                if (VideoEditorApplication.isUsingSecondSd()) {
                    storage = 2;
                } else {
                    storage = 1;
                }
                long freeSpace = Tools.getFreeSizeKb(storage);

                // kSize is width × height × seconds × 2/3 / 1024, using the unscaled compress
                // size. For 1280×720 over 10 s: 921600*10*2/3/1024 = 6000 KB.
                if (kSize > freeSpace) {
                    // With one card there is nowhere else to try: a toast shows the needed and
                    // free KB and the method returns 2.
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        String notEnoughSpaceTips = getResources().getString(R.string.share_no_enough_space) +
                                getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + kSize + " KB. " +
                                getResources().getString(R.string.noenough_space_ex_cur) + " " + freeSpace + " KB. ";

                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + notEnoughSpaceTips);
                        TimedToast.showTextAt(notEnoughSpaceTips, -1, 5000);
                        return result;
                    }
                    long otherFreeSpace;
                    int tipResId;
                    // Tries the other volume; the tip resource and choice record which way the
                    // switch went.
                    if (storage == 1) {
                        otherFreeSpace = Tools.getFreeSizeKb(2);
                        tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        choice = 1;
                    } else {
                        otherFreeSpace = Tools.getFreeSizeKb(1);
                        tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }

                    // A strict > test above but >= here: needing exactly the free space of the
                    // other volume also counts as not enough.
                    if (kSize >= otherFreeSpace) {
                        String moreInternalStoreTips = "Have two sd card~" +
                                getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + kSize + " KB, " +
                                getResources().getString(R.string.noenough_space_ex_cur) + " " + otherFreeSpace + " KB ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + moreInternalStoreTips);

                        TimedToast.showTextAt(moreInternalStoreTips, -1, 5000);
                        return result;
                    }
                    // Moves only the temp folder and temp path to the other volume; outputPath is
                    // left as it was.
                    reverseTempDir = FileManager.getReverseTmpDir(storage == 1 ? 2 : 1);
                    FileUtil.makeDirs(reverseTempDir);
                    tempFilePath = reverseTempDir + fileName + "_" + TimeUtil.formatTime(TimeUtil.getCurrentTime(), false)
                            + ".mp4";
                    FileUtil.makeDirs(FileManager.getTempDir());
                    // Tells the user the storage was switched; encoding still goes ahead with
                    // result 1.
                    EditorActivity.showExportNotice(context, tipResId, choice);
                }
                // Reached when space suffices on the first volume or after the switch.
                result = 1;
            }
        }
        return result;
    }

    /**
     * Common end of a reverse export. Reports success, closes the editor, then either returns the
     * file to a third-party caller or records it, scans it and sends it to the share channel.
     */
    private void onExportSuccess(String path) {
        // Sends the success statistic keyed by edit type before anything is closed.
        clearReportedState();
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");
        LogUtil2.logInfo(logTag, "EXPORT_VIDEO_SUCCESS---1");
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        LogUtil2.logInfo(logTag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
        // Closes the editor behind this screen and clears its static, so back navigation does not
        // return to it.
        if (EditorActivity.instance != null) {
            EditorActivity.instance.finish();
            EditorActivity.instance = null;
        }
        exportPath = path;
        // A caller that launched the app through third-party parameters gets the file back and the
        // session is reset; no share target is opened in that case.
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            GalleryVaultHelper.returnThirdPartResult(this, exportPath, 1, "video export ok");
            finish();
            GalleryVaultHelper.resetThirdPartSession(context);

        } else {
            // The share target for channels that do not use a fixed package; it may be null for
            // channels that never read it.
            ResolveInfo currentMap = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            VideoEditorApplication.getInstance().recordExportedVideo(exportPath, !TextUtils.isEmpty(extraInfo), extraType);
            // A MediaScanner is created for the new file, so the file is handed to the media
            // library as it is built.
            new MediaScanner(context, new File(exportPath));
            MainActivity.ready = true;

            // Set before the share intents start, so onResume can move on to ShareResultActivity
            // when the user returns from the target app.
            exportSucceeded = true;
            ExportState.outputPath = null;
            // Unlike case 24, this sends trimOrCompress true plus editTypeNew and oldPath, and
            // finishes at once without relying on onResume.
            if (shareChannel == 1) {
                Intent intent = new Intent();
                intent.setClass(context,
                        ShareResultActivity.class);

                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("export2share", true);
                intent.putExtra("trimOrCompress", true);
                intent.putExtra("path", exportPath);
                intent.putExtra("exporttype", exportType);
                intent.putExtra("editorType", editorType);
                intent.putExtra("editTypeNew", newEditType);
                intent.putExtra("oldPath", oldPath);//原视频路径
                context.startActivity(intent);
                finish();
            } else if (shareChannel == 2) {

                if (exportPath == null) {
                    return;
                } else {
                    Intent intent = new Intent();
                    ComponentName component = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(component);
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    File file = new File(exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        intent.setType("video/*");
                        Uri u = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                    }

                }
            } else if (shareChannel == 16) {
                ShareHelper.getInstance().shareHandler.handleIntent(getIntent(), null);
                ShareHelper.shareVideo(context, shareCallback, exportPath);
            } else if (shareChannel == 3) {

                if (exportPath == null) {
                    return;
                } else {
                    ActivityInfo activityInfo = currentMap.activityInfo;
                    ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setComponent(component);
                    File file = new File(exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        intent.setType("video/*");
                        Uri u = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                    }

                }
            } else if (shareChannel == 4) {

                if (exportPath == null) {
                    return;
                } else {
                    Intent intent = new Intent();
                    ActivityInfo qzoneActivity = currentMap.activityInfo;
                    intent.setComponent(new ComponentName(qzoneActivity.applicationInfo.packageName,
                            qzoneActivity.name));
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");

                    File file = new File(exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        intent.setType("video/*");
                        Uri u = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(intent);
                    }
                }

            } else if (shareChannel == 5) {

                if (exportPath == null) {
                    return;
                } else {
                    Uri u = Uri.fromFile(new File(exportPath));
                    ActivityInfo youtubeActivity = currentMap.activityInfo;
                    ComponentName component = new ComponentName(
                            youtubeActivity.applicationInfo.packageName,
                            youtubeActivity.name);
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setComponent(component);
                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "#reelcraft made with @reelcraft");
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                    startActivity(intent);

                }
            } else if (shareChannel == 6) {

                ContentValues values = new ContentValues(4);
                values.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                        System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                LogUtil2.logInfo("shareLog", "share path = " + exportPath);
                values.put(MediaStore.Video.Media.DATA, exportPath);

                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = contentResolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                if (uri == null) {
                    String videoUri = queryVideoUri(context, exportPath);
                    if (videoUri == null) {
                        TimedToast.showTextAt(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                        MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    uri = Uri.parse(videoUri);
                }
                ActivityInfo instagramActivity = currentMap.activityInfo;
                ComponentName component = new ComponentName(instagramActivity.applicationInfo.packageName,
                        instagramActivity.name);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(component);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "Created by ReelCraft:https://reelcraft.example/share");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "#reelcraft made with @reelcraft");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);

            } else if (shareChannel == 8) {

                Uri u = Uri.fromFile(new File(exportPath));
                ComponentName component = new ComponentName("jp.naver.line.android",
                        "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(component);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "#reelcraft made with @reelcraft");
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);

            } else if (shareChannel == 9) {

                Uri u = Uri.fromFile(new File(exportPath));
                ComponentName component = new ComponentName("com.whatsapp",
                        "com.whatsapp.ContactPicker");
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(component);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "#reelcraft made with @reelcraft");
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);

            } else if (shareChannel == 10) {

                File file = new File(exportPath);
                Intent intent = new Intent(Intent.ACTION_SEND,
                        Uri.parse("smsto:"));
                intent.putExtra("subject", file.getName());
                intent.setType("video/*");
                intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);

            } else if (shareChannel == 11) {
                File file = new File(exportPath);
                Uri u = Uri.fromFile(file);
                ActivityInfo vkActivity = currentMap.activityInfo;
                ComponentName component = new ComponentName(
                        vkActivity.applicationInfo.packageName,
                        vkActivity.name);
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(component);
                intent.putExtra(Intent.EXTRA_TEXT,
                        "#reelcraft made with @reelcraft");
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);

            } else if (shareChannel == 14) {
                //分享到新的messenger接口
                shareToMessenger();
            } else if (shareChannel == 13) {
                File file = new File(exportPath);
                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.putExtra("subject", file.getName());
                intent.setType("video/*");
                intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);
            } else if (shareChannel == 7) {

                Uri u = Uri.fromFile(new File(exportPath));
                ResolveInfo ai = currentMap;

                if (!ai.activityInfo.packageName.equals("com.google.android.youtube")) {
                    LogUtil2.logDebug("shareDefault", "packageName" + ai.activityInfo.packageName + "name" + ai.activityInfo.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "#reelcraft made with @reelcraft");
                    shareIntent.setComponent(new ComponentName(ai.activityInfo.packageName,
                            ai.activityInfo.name));
                    startActivity(shareIntent);
                } else {

                    ContentValues values = new ContentValues(4);
                    values.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    LogUtil2.logInfo("shareLog", "share path = " + exportPath);
                    values.put(MediaStore.Video.Media.DATA, exportPath);

                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = contentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        String videoUri = queryVideoUri(context, exportPath);
                        if (videoUri == null) {
                            TimedToast.showTextAt(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }
                        uri = Uri.parse(videoUri);
                    }

                    ActivityInfo youtubeActivity = ai.activityInfo;

                    ComponentName component = new ComponentName(
                            youtubeActivity.applicationInfo.packageName,
                            youtubeActivity.name);
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setComponent(component);
                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "#reelcraft made with @reelcraft");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Looks up a MediaStore video row whose DATA column matches path and returns its content Uri
     * as a string, or null when nothing matches or the query fails.
     */
    public static String queryVideoUri(Context c, String path) {
        String uri = null;
        ContentResolver resolver = c.getContentResolver();
        Cursor cursor = null;
        try {
            Uri baseUri = MediaStore.Video.Media.getContentUri("external");
            String[] cols = {
                    MediaStore.Video.Media._ID
            };
            // Matches by file path with a bound argument, so the path is not spliced into the SQL
            // text.
            String where = MediaStore.MediaColumns.DATA + " LIKE ?";
            String[] selectionArgs = {path};
            cursor = resolver.query(baseUri,
                    cols,
                    where,
                    selectionArgs,
                    null
            );
            // moveToFirst runs before the count check; on an empty result the count test below
            // sends the method to null.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(cols[0]);
            LogUtil2.logDebug("shareLog", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                uri = null;
            } else {
                long _id = cursor.getLong(columnIndex);
                cursor.close();
                if (_id != -1) {
                    // For example, _ID 42 under the external video Uri gives ".../video/media/42".
                    uri = baseUri.toString() + "/" + _id;
                } else {
                    uri = null;
                }
                LogUtil2.logInfo("shareLog", "videoUriStr=" + uri);
            }
        } catch (Exception e) {
            // Any failure (including a null cursor) shows the share error toast and logs the
            // failed-share event; uri stays null for the caller's fallback.
            TimedToast.showTextAt(c.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            MobclickAgent.onEvent(c, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Posts message 1000 now and then re-posts itself every 5000 ms on eventHandler.
     */
    private void startContextTicker() {
        contextTicker = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1000;
                eventHandler.sendMessage(msg);
                // postDelayed with this keeps the loop going; removeCallbacks in onDestroy is the
                // only thing that stops it.
                eventHandler.postDelayed(this, 5000);
            }
        };
        eventHandler.post(contextTicker);
    }

    /**
     * 上报导出成功的统计
     */
    private void clearReportedState() {
        // Despite its name, it sends the export-success statistic with one key chosen by edit
        // type. An empty edit type sends nothing, and an unknown one sends an empty object.
        if (!editType.equals("")) {
            //发送导出成功统计
            JSONObject jsonToast = new JSONObject();
            try {
                if (editType.equals("trim")) {
                    jsonToast.put("快速剪切导出成功", "是");
                } else if (editType.equals("mp3")) {
                    jsonToast.put("视频转MP3导出成功", "是");
                } else if (editType.equals("compress") || editorType.equals("compress_send")) {
                    jsonToast.put("视频压缩导出成功", "是");
                } else if (editType.equals("multi_trim")) {
                    jsonToast.put("多段剪切导出成功", "是");
                } else if (editType.equals("video_reverse")) {
                    jsonToast.put("倒放导出成功", "是");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.trackEvent("导出视频成功", jsonToast);
        }

    }

    private void shareToMessenger() {
        // You provide a local URI (ie "file://", "content://")
        // or a remote URI (i.e "http://", "https://")
        Uri uri = Uri.parse("file://" + exportPath);
        // The MIME type of your asset
        String mimeType = "video/mp4";
        // Optional but suggested: Any extra metadata you want to
        // include in a message (i.e "{ \"image\" : \"dog\"}")
        String metaData = "{ \"video\" : \"video\" }";

        // The builder needs the Uri and MIME type; setMetaData adds the optional payload.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(uri, mimeType)
                        .setMetaData(metaData)
                        .build();

        // Uses the static instance as the calling activity and 1 as the request code.
        MessengerUtils.shareToMessenger(
                FullScreenExportToolsActivity.instance,
                1,
                shareToMessengerParams);
    }

    /**
     * Runs after ShareHelper finishes: shows a message dialog, and both its button and its dismiss
     * lead to ShareResultActivity.
     */
    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFinished() {
            DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click and the dismiss can both fire for one dialog. Clearing
                            // exportSucceeded first means only the first one opens
                            // ShareResultActivity.
                            if (exportSucceeded) {
                                exportSucceeded = false;
                                Intent intent = new Intent();
                                intent.setClass(context,ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", false);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("exportvideoquality", exportQuality);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                ExportState.outputPath = null;
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Same move as the click handler, so closing the dialog any other way still
                    // reaches the result screen once.
                    if (exportSucceeded) {
                        exportSucceeded = false;
                        Intent intent = new Intent();
                        intent.setClass(context, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        ExportState.outputPath = null;
                    }
                }
            });
        }
    };
}
