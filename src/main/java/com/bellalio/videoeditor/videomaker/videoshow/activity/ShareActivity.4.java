package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.InterstitialAdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.imageloader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    int shareType = 0;
    private FrameLayout container;
    private Context context11;



    private TextView footerText;
    private int exportType = -1;
    private MediaDatabase mediaDatabase;
    private String language;
    private LinearLayout grid1Layout;
    private LinearLayout grid2Layout;
    private LinearLayout grid3Layout;
    private LinearLayout grid4Layout;

    // Preview playback
    private ImageView previewButton;

    private ThumbnailLoader thumbnailLoader;
    private ImageView adImageA, adImageB;



    private boolean hasMixedClips;

    public static ShareActivity instance;
    public static boolean enableAds = false;
    public static boolean finishing = false;

    static Dialog adDialog = null;


    private String editorTypeValue = "";

    private int exportTypeInt = 0;

    private PackageManager packageManager;

    boolean isDraft = false;
    String outputPath;

    private String audioFormat = "";
    String facebookUrl = (VideoEditorApplication.playStoreUrl + "apps/details?id=com.facebook.katana");
    String meituUrl = "http://u.meitu.com/eu2e6rh";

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

        // Messenger receives the output as a file URI typed video/mp4. The static instance is the
        // source activity, with request code 1.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse("file://" + ShareActivity.this.outputPath), "video/mp4")
                        .setMetaData("{ \"video\" : \"video\" }").build();

        MessengerUtils.shareToMessenger(instance,
                1, shareToMessengerParams);

    }

    private void exportTrimBundle(int channel, ResolveInfo resolveInfo) {
        // 使用Intent中trim_bundle的参数生成编辑数据后再分享
        Bundle bundle = getIntent().getBundleExtra("trim_bundle");
        // Missing bundle keys fall back to 0 or null through the Bundle getters. They are passed
        // straight into the trim edit data.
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
        shareToChannel(channel, Tools.getTrimEditData(this, editTypeTrim,
                inputPathListTrim,
                outputPathTrim,
                outputPath2Trim,
                startTimeTrim, endTimeTrim, compressWidthTrim, compressHeightTrim, 0), resolveInfo, editTypeNewTrim,
                oldPathTrim);
    }

    private void readIntentData() {
        // 获取Intent传递的参数信息
        outputPath = getIntent().getStringExtra("path");
        editorTypeValue = getIntent().getStringExtra("name");
        exportTypeInt = getIntent().getIntExtra("ordinal", 0);
        LogUtil2.logInfo(null, "视频路径--->" + outputPath);
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        boolean flag2 = false;
        if (getIntent().getBooleanExtra("enableads", false)) {
            InterstitialAdUtil.getInstance(context11);
            flag2 = InterstitialAdUtil.isLoaded();
        }
        // Ads are enabled only when the intent asks for them and an interstitial is already
        // loaded. Otherwise the flag is reset to false.
        enableAds = flag2;

        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);
        // Export type 0, or type 1 trimming audio only, goes through quickExport. Types 2, 3 and 4
        // set up the finished-output view.
        if (exportType == 0 || (exportType == 1 && trimOnlyAudio)) {
            quickExport();
            VideoEditorApplication.exportState = 1;
        } else if ((exportType == 3) || (exportType == 2) || (exportType == 4)) {
            boolean export2share = getIntent().getBooleanExtra("export2share", false);
            setupOutputView();
            // Success handling, stats and preview release run for type 2, or when another screen
            // exported specifically to share.
            if (exportType == 2 || export2share) {
                try {
                    onExportSuccess();
                    reportExportStats();
                    if (exportType == 2) {
                        // The second argument is true only when an editor type name was passed in.
                        VideoEditorApplication.getInstance().saveExportedVideo(outputPath, !TextUtils.isEmpty(editorTypeValue), exportTypeInt);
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

        // zh-CN shows the third and fourth share grids. Every other language shows the first and
        // second.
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
        if (1 == shareType || 4 == shareType) {
            // 根据Path读取视频缩略图
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputPath, 1);
            if (thumb != null) {
                adImageB.setImageBitmap(thumb);
            }
        } else {
            if (mediaDatabase != null) {
                List<MediaClip> clips = mediaDatabase.getClipArray();
                // Without a finished file, the thumbnail comes from the first clip of the draft.
                thumbnailLoader.displayImage(clips.get(0).path, adImageB, "hsview_big");
            }
        }
    }

    private void setupOutputView() {
        LogUtil2.logInfo(null, "ShareActivity outputVide path:" + outputPath);

        // The path view, footer and media scan are set up only for shareType 1 or 4 with a
        // non-null path.
        if ((1 == shareType || 4 == shareType) && outputPath != null) {
            TextView textView = (TextView) findViewById(R.id.tv_video_path);
            textView.setText(getResources().getString(R.string.file_path) + outputPath);

            footerText.setVisibility(View.VISIBLE);
            String lst = "";
            // For mp3 the duration comes from the "exportduration" extra. For video it is read
            // from the file itself (index 3 of the width/height result).
            if (outputPath.endsWith(".mp3")) {
                previewButton.setBackgroundResource(R.drawable.bg_music_play_red);
                adImageB.setBackgroundResource(R.drawable.bg_music_mp3);
                adImageA.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.GONE);
                lst = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "(" + FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L) + " )";
            } else {
                previewButton.setBackgroundResource(R.drawable.my_studio_play_icon);
                adImageA.setVisibility(View.GONE);
                previewButton.setVisibility(View.VISIBLE);
                lst = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(outputPath)[3]) + "(" + FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L) + " )";
            }
            footerText.setText(lst);

            // The file is scanned so the gallery and other apps can find it.
            new MediaScanner(context11, new File(outputPath));

            MainActivity.ready = true;
            MainActivity.pendingText = "";
        }
    }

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
            // Only shareType 1 or 4 shares the existing output file directly. Other types go
            // through handleChannel with channel 7, which exports first.
            if (1 == shareType || 4 == shareType) {
                // 分享视频
                Uri uri = Uri.fromFile(new File(outputPath));
                hasChosenExport = true;
                // Every target except YouTube receives a plain file URI. YouTube instead gets a
                // MediaStore content URI, built in the else branch.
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
                    // When the insert returns null, the existing media-store entry for the same
                    // path is looked up. If that fails too, the share is abandoned with a toast
                    // and a failure event.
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

    /**
     * This returns every default-capable ACTION_SEND video target except YouTube and this app
     * itself.
     */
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
        for (Iterator<ResolveInfo> iter = resources.iterator(); i < size
                && iter.hasNext(); i++) {
            ResolveInfo info = iter.next();
            if (info.activityInfo.packageName
                    .equals("com.google.android.youtube")) {
                // Ignore youtube
                continue;
            }
            else if(info.activityInfo.packageName.equals(VideoEditorApplication.selfPackageName))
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
     * If the Facebook app is not installed, a dialog offers its store page instead. With shareType
     * 1 or 4 and a null path, nothing is shared.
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
     * This routes a channel either to the trim/reverse share flow (exportType 1) or to a full
     * export with the chosen quality.
     */
    private void handleChannel(int channel, ResolveInfo info) {
        // With exportType 1 nothing reaches the quality logic below. Channel 0 returns without
        // sharing, and every other channel shares the trim result.
        if (exportType == 1) {
            int deleteRefer = 0;
            if (channel != deleteRefer) {
                // A reversed video has to be produced before it can be shared. The export screen
                // gets export2share, the channel and the original trim_bundle so it can carry on
                // with the share, and this activity finishes.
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
                    // The ResolveInfo is attached only when present, so the export screen must
                    // handle a missing paramResolveInfo.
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

        // The current widths are captured once, only while both saved values are still 0. Later
        // calls reuse that first snapshot, so a 1080p override set below is never saved as the
        // baseline.
        if (0 == FxConfig.savedPreviewWidth && 0 == FxConfig.savedExportWidth) {
            FxConfig.savedPreviewWidth = FxConfig.previewWidth;
            FxConfig.savedExportWidth = FxConfig.exportWidth;
        }
        exportMode = SettingsUtil.getExportQualityMode(context11, 0);
        if (VideoEditorApplication.randomExportQuality) {
            // The random pick is seeded with the current time and overrides the saved setting. It
            // yields only 1 (compress) or 2 (keep quality), never 0 or 3.
            if (new Random(TimeUtil.getCurrentTime()).nextBoolean())
                exportMode = 1;
            else
                exportMode = 2;
        }
        // Mode 0 goes to startExport2. Every other mode goes to startExport after the width and
        // mode adjustments below.
        if (exportMode == 0) {
            startExport2(channel, info);
        } else {
            // Channel 15 is the only channel that leaves hasChosenExport unset on this path.
            if (channel != 15) {
                hasChosenExport = true;
            }
            // The baseline widths are restored before the mode checks. This keeps a 1080p override
            // from an earlier call out of a keep-quality or compress export.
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
                boolean customExport1080pEnabled = (FxConfig.enable1080pExport && hasMixedClips
                        && (Math.min(
                        VideoEditorApplication.screenWidth,
                        VideoEditorApplication.screenHeight) >= 1080) && (VideoEditorApplication.isSupport1080p()));

                // 1080p needs all four conditions: the config switch, mixed clips, a screen whose
                // short side is at least 1080, and device support. Otherwise exportMode is
                // rewritten to 2, so startExport runs as keep-quality.
                if (customExport1080pEnabled) {
                    FxConfig.previewWidth = 1080;
                    // The export width is derived in integer math: 1080 * 16 / 9 = 1920, a 16:9
                    // frame for the 1080 preview width.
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

    private int exportMode = 0;

    private boolean hasChosenExport = false;


    Messenger messenger = null;


    /**
     * The draft is written on a background thread. mediaDatabase is read when the thread runs, not
     * when the call is made.
     */
    public void saveToDatabase() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

}
