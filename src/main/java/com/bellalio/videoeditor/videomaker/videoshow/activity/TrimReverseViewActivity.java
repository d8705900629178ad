/*
 * Accepts a video from a share, edit or view intent, resolves it to a file path and opens
 * TrimActivity with it under the "video_reverse" editor type. onCreate calls parseIntentVideo
 * first; it stores the path in the videoPath field, which all later checks read. Validation runs
 * in order: file-name format, file rejection, size, then encoder support. The first failure shows
 * a message where one applies and exits. Non-pro users whose video's shorter side exceeds
 * FxConfig.maxHeightAligned see showProDialog rather than the editor.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimReverseViewActivity extends BaseActivity {

    /**
     * Sent as the editor_type extra with the clip forwarded to TrimActivity.
     */
    private final String editorType="video_reverse";
    private Activity activity;
    private Context context16;
    /**
     * Empty until parseIntentVideo assigns it. It can become null if the last shared URI does not
     * resolve.
     */
    private String videoPath = "";
    /**
     * Made in onCreate on the main thread and passed to the ad setup.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context16 = this;
        handler = new Handler();

        VideoEditorApplication.getInstance().initOnMainStart();
        VideoEditorApplication.getInstance().initOnMainStart();

        // Runs first because every check below depends on videoPath.
        boolean parseIntent = parseIntentVideo();
        if (parseIntent) {
            // Setting the static flag before calling initAllAds keeps ad setup to one run per
            // process.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(context16,handler);
            }
        }

        // Unlike the multi-trim entry, there is no redirect for unsupported formats here; such
        // files meet the checks below directly.
        if (parseIntent && !TextUtils.isEmpty(videoPath)) {
            // Everything after the last slash. "/storage/v/clip.mp4" gives "clip.mp4", and a path
            // with no slash is kept whole because -1 + 1 is 0.
            String videoName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());
            boolean isSupVideoFormat = SystemUtility.isSupVideoFormatPont(videoName);
            if (!isSupVideoFormat) {
                TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", videoName);
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // Exits without a toast of its own when the file is rejected.
            if (FileUtil.isFileRejected(context16,videoPath,false)) {
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // Performs FxConfig setup only while fxInitState is 0. It runs before the FxConfig
            // fields used further down are read.
            if(hl.productor.fxlib.FxConfig.fxInitState == 0)
            {
                VideoEditorApplication tmpApp = (VideoEditorApplication) getApplicationContext();
                tmpApp.initFxConfig();
            }

            // A false result returns immediately, so isSupported is true for all code below this
            // block.
            boolean isSupported = DeviceInfo.isVideoSizeSupported(videoPath);
            if(!isSupported){
                TimedToast.showResourceAt(R.string.too_big_video,-1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }

            // Tools.init comes before the dimension read. The resulting videoWH array is used by
            // both the encoder test and the resolution test.
            Tools.init();
            int[] videoWH = Tools.getVideoRealWidthHeight(videoPath);
            // Only a rejected encoder format acts, with a toast, an event tagged with this class
            // name, and exit.
            if(SystemUtility.isSupportVideoEnFormat(videoPath,videoWH)){

            } else {
                TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimReverseViewActivity");
                VideoEditorApplication.exitActivity(activity);
                return;
            }
            if (!isSupported) {
                int miniVideoWH = videoWH[0] * videoWH[1];
                int max = (hl.productor.fxlib.FxConfig.altHeight + 8)
                        * (hl.productor.fxlib.FxConfig.altWidth + 8);
                if (miniVideoWH > max) {
                    TimedToast.showResourceAt(R.string.too_big_video,-1, 1);
                    VideoEditorApplication.exitActivity(activity);
                    MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO");
                    return;
                }
            }

            // High-resolution videos are offered the pro version first
            if (!VideoEditorApplication.isProVersion()&&!VideoEditorApplication.getInstance().isProVersion() && Math.min(videoWH[0], videoWH[1]) > hl.productor.fxlib.FxConfig.maxHeightAligned) {
                // The pro prompt appears only when both pro checks fail. A 2560x1440 clip is
                // compared by its 1440 side.
                showProDialog();
            } else {
                // One-element playlist with index 0 selected; the name and path extras describe
                // the same clip.
                Intent intent = new Intent(this, TrimActivity.class);
                ArrayList<String> selectedClipPathList = new ArrayList<>();
                selectedClipPathList.add(videoPath);
                intent.putExtra("editor_type", editorType);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", selectedClipPathList);
                intent.putExtra("name", videoName);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context16, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
                // Finishing keeps this screen out of the back stack behind TrimActivity.
                finish();
            }
        } else {
            MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }

    /**
     * Yields true only with a non-null videoPath. A missing action or a view intent without data
     * returns false silently; the other failures show the unavailable-video toast.
     */
    protected boolean parseIntentVideo(){
        Intent intentR = getIntent();

        String s = intentR.getAction();
        if (s == null)
            return false;

        if (Intent.ACTION_SEND.equals(s) || Intent.ACTION_SEND_MULTIPLE.equals(s) || Intent.ACTION_EDIT.equals(s)){
            Bundle bundle = intentR.getExtras();

            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                try {
                    // Send-multiple reads a Uri list; send and edit read one Uri and wrap it in a
                    // list.
                    if (Intent.ACTION_SEND_MULTIPLE.equals(s)) {
                        imageUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            imageUris.add(uri);
                        }
                    }

                    // A null or empty list returns false here, skipping the toast below.
                    if (imageUris == null || imageUris.size() == 0) {
                        return false;
                    }
                    // Later URIs overwrite earlier ones, so only the final URI's resolution
                    // counts. One good URI followed by an unresolvable one still yields false.
                    for (Uri imageUri : imageUris) {
                        videoPath = FileUtil.getPathFromUri(context16, imageUri);
                        // Logs the resolved path, which may be null, before the fallback is tried.
                        LogUtil2.logInfo("VIDEO EDITOR","sendPath-->"+videoPath);
                        if (videoPath == null) {

                            // Falls back to getPath only for file scheme URIs; other URIs stay
                            // null and the loop moves on.
                            if (imageUri.toString().contains("file://")) {
                                videoPath = imageUri.getPath();
                            }
                            if (videoPath == null) {
                                continue;
                            }
                        }
                    }

                    if (videoPath != null) {
                        return true;
                    }
                } catch (Exception e) {
                    LogUtil2.logError("VIDEO EDITOR", e.toString());
                }
            }else if (intentR != null && (bundle != null) && bundle.containsKey(Intent.EXTRA_TEXT)) {
            }
            // Shared end point for a missing stream extra, an unresolved list or a caught
            // exception.
            TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
            return false;
        }else if (Intent.ACTION_VIEW.equals(s)) {
            Uri uri = intentR.getData();
            if (uri == null) {
                return false;
            }
            // Uses the same resolver-then-file-path fallback as the send branch.
            videoPath = FileUtil.getPathFromUri(context16, intentR.getData());
            if (videoPath == null) {
                if (uri.toString().contains("file://")) {
                    videoPath = uri.getPath();
                }
                if (videoPath == null) {
                    return false;
                }
            }
            if (videoPath != null) {
                return true;
            }
        }
        TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * Shows the 4K purchase prompt. Buy opens the purchase flow without closing this screen, while
     * cancel and any key exit it.
     */
    public void showProDialog() {
        MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String buyTxMsg = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialogWithKeyListener(this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context16, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        // The traffic source tag is passed already percent-encoded.
                        String iap_from = "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner";
                        VideoEditorApplication.openProPurchase(context16,iap_from);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Reacts to every key event, not only Back. Returning false lets the
                        // dialog still handle the event.
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }
                }, false);
        // After building the dialog, the OK button is renamed to the purchase label and the cancel
        // button gets its own colour.
        Button bttVideoSlideOk = (Button)dialog.findViewById(R.id.bt_dialog_ok);
        bttVideoSlideOk.setText(buyTxMsg);
        Button bttVideoSlideCancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
        bttVideoSlideCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Back exits through the application helper, the same as the failure paths.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(activity);
    }

}
