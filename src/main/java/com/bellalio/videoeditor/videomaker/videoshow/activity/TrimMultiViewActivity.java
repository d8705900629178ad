/*
 * Takes a video that another app shares or opens here (send, send-multiple, edit or view intents),
 * resolves it to a file path and forwards it to TrimMultiSelectClipActivity as a one-item
 * playlist. onCreate calls parseIntentVideo first, which fills the videoPath field that every
 * later step reads. The checks then run in a fixed order: format redirect, file-name format, file
 * rejection, size, encoder support and resolution. The first failure exits the screen. Non-pro
 * users with a video whose shorter side exceeds FxConfig.maxHeightAligned are sent to
 * showProDialog instead of the editor.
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
import com.bellalio.videoeditor.videomaker.videoshow.entity.VideoCompressHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimMultiViewActivity extends BaseActivity {

    /**
     * Passed on as the editor_type extra together with the forwarded clip.
     */
    private final String editorType="multi_trim";
    private Activity activity;
    private Context context15;
    /**
     * Set only by parseIntentVideo. It can end up null when the last shared URI cannot be
     * resolved, and TextUtils.isEmpty treats null the same as empty.
     */
    private String videoPath = "";
    /**
     * Created on the main thread in onCreate and handed to the ad setup.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context15 = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initOnMainStart();
        VideoEditorApplication.getInstance().initOnMainStart();

        // Must run before anything else here, because every following branch depends on videoPath.
        boolean parseIntent = parseIntentVideo();
        if (parseIntent) {
            // The static flag is set before initAllAds runs, so later screens in the same process
            // skip ad setup even while this call is still working.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(context15,handler);
            }
        }

        // A false parse result and an empty path both lead to the final else, which logs a failure
        // and closes.
        if (parseIntent && !TextUtils.isEmpty(videoPath)) {
            // Formats that need conversion are handed to the compress app
            if (Tools.isUnsupportedFormat(videoPath)) {
                TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);

                // The compress app is opened through its launch intent.
                String packageName = "com.bellalio.videoeditor.videomaker.videocompress";
                // Both branches finish this screen. The installed app is launched directly;
                // otherwise the store listing is opened so it can be installed.
                if (VideoCompressHelper.isVideoCompressInstalled(context15)) {
                    MobclickAgent.onEvent(context15, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity. In that case nothing starts, but the screen still closes.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    finish();
                } else {
                    MobclickAgent.onEvent(context15, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketUrl(context15, "https://goo.gl/uWPD21");
                    finish();
                }
                // Returning here keeps a redirected video from reaching any of the checks below.
                return;
            }

            // Takes everything after the last slash, so "/sdcard/DCIM/a.mp4" gives "a.mp4". A path
            // with no slash gives lastIndexOf -1 + 1 = 0, which keeps the whole string.
            String videoName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());
            // This check sees only the file name, not the file contents; contents are checked
            // later by the size and encoder tests.
            boolean isSupVideoFormat = SystemUtility.isSupVideoFormatPont(videoName);
            if (!isSupVideoFormat) {
                TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", videoName);
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // No toast is shown from this method on rejection; it only exits.
            if (FileUtil.isFileRejected(context15,videoPath,false)) {
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // Runs the application's FxConfig setup while fxInitState is still 0. This happens
            // ahead of the steps below that read FxConfig fields.
            if(hl.productor.fxlib.FxConfig.fxInitState == 0)
            {
                VideoEditorApplication tmpApp = (VideoEditorApplication) getApplicationContext();
                tmpApp.initFxConfig();
            }

            // Any failure here returns at once, so past this point isSupported is always true.
            boolean isSupported = DeviceInfo.isVideoSizeSupported(videoPath);
            if(!isSupported){
                TimedToast.showResourceAt(R.string.too_big_video,-1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }

            // Tools.init is called before the width and height are read. videoWH[0] and videoWH[1]
            // then feed both the encoder check and the pro-version test below.
            Tools.init();
            int[] videoWH = Tools.getVideoRealWidthHeight(videoPath);
            // Only the else branch acts: a format the encoder rejects ends with a toast, an
            // analytics event and exit.
            if(SystemUtility.isSupportVideoEnFormat(videoPath,videoWH)){

            } else {
                TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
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
                    MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO");
                    return;
                }
            }
            // High-resolution videos are offered the pro version first
            if (!VideoEditorApplication.isProVersion()&&!VideoEditorApplication.getInstance().isProVersion() && Math.min(videoWH[0], videoWH[1]) > hl.productor.fxlib.FxConfig.maxHeightAligned) {
                // The high-resolution case needs both pro flags to be false. The shorter side is
                // what gets compared, so a 3840x2160 clip is measured by its 2160.
                showProDialog();
            } else {
                // The playlist holds the single resolved path, with "selected" 0 pointing at it.
                // The name and path extras repeat the same clip.
                Intent intent = new Intent(this, TrimMultiSelectClipActivity.class);
                ArrayList<String> selectedClipPathList = new ArrayList<>();
                selectedClipPathList.add(videoPath);
                intent.putExtra("editor_type", editorType);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", selectedClipPathList);
                intent.putExtra("name", videoName);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context15, "Video_outactivity_click_Ultracut");
                // finish removes this screen from the back stack, so Back from the trimmer does
                // not return here.
                finish();
            }
        } else {
            MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }

    /**
     * Returns true only when videoPath holds a non-null path. A null action and a view intent
     * without data return false with no toast; other failures show the unavailable-video toast
     * first.
     */
    protected boolean parseIntentVideo(){
        Intent intentR = getIntent();

        String s = intentR.getAction();
        if (s == null)
            return false;

        // Send, send-multiple and edit all read the EXTRA_STREAM extra. Only send-multiple expects
        // a list there; the others expect a single Uri.
        if (Intent.ACTION_SEND.equals(s) || Intent.ACTION_SEND_MULTIPLE.equals(s) || Intent.ACTION_EDIT.equals(s)){
            Bundle bundle = intentR.getExtras();

            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                try {
                    // A wrong extra type surfaces as an exception, which the catch logs before
                    // falling through to the toast and false.
                    if (Intent.ACTION_SEND_MULTIPLE.equals(s)) {
                        imageUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            imageUris.add(uri);
                        }
                    }

                    // A single-send intent whose Uri is null leaves the list empty, so it returns
                    // false here without a toast.
                    if (imageUris == null || imageUris.size() == 0) {
                        return false;
                    }
                    // Each pass overwrites videoPath, so the last URI decides the result. With two
                    // URIs where only the first resolves, videoPath ends null and the method
                    // returns false.
                    for (Uri imageUri : imageUris) {
                        videoPath = FileUtil.getPathFromUri(context15, imageUri);
                        if (videoPath == null) {
                            LogUtil2.logError("VIDEO EDITOR", "intent.getDataString is null!222");
                            // When the resolver finds nothing, a file scheme URI still yields its
                            // raw path through getPath.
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
            // Reached when the stream extra is missing, the loop ends with no path, or an
            // exception was caught.
            TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
            return false;
        }else if (Intent.ACTION_VIEW.equals(s)) {

            // getData is null for a view intent without a URI, which returns false without a
            // toast.
            Uri uri = intentR.getData();
            if (uri == null) {
                return false;
            }
            // Resolution falls back to the raw path for file URIs, the same way as the send
            // branch.
            videoPath = FileUtil.getPathFromUri(context15, intentR.getData());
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
     * Logs that the dialog was shown and builds it with the buy and cancel listeners. It then
     * relabels and recolours the buttons. The activity stays open while the dialog is up.
     */
    public void showProDialog() {
        MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String buyTxMsg = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialogWithKeyListener(this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context15, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        // The source tag is kept already percent-encoded before it goes to the
                        // purchase screen.
                        String iap_from = "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner";
                        // The buy button opens the purchase flow but leaves this screen and its
                        // dialog in place.
                        VideoEditorApplication.openProPurchase(context15,iap_from);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel exits through the application helper rather than calling finish
                        // directly.
                        VideoEditorApplication.exitActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key event on the dialog exits the screen. Returning false leaves the
                        // event unconsumed.
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }
                }, false);
        // The OK button's text is replaced with the purchase label, because the dialog's own
        // button text is not set here.
        Button bttVideoSlideOk = (Button)dialog.findViewById(R.id.bt_dialog_ok);
        bttVideoSlideOk.setText(buyTxMsg);
        Button bttVideoSlideCancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
        bttVideoSlideCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Back also goes through exitActivity, the same way as the failure paths.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(activity);
    }

}
