/*
 * Entry point for a video that another app sends, edits or views. It pulls a file path out of the
 * incoming intent, then runs a chain of checks: format, file rejection, size, encoder support and
 * a resolution limit for non-pro users. The first failing check shows a toast, logs an analytics
 * event and exits. If every check passes, the path is handed to TrimActivity as a one-item
 * playlist. The final field editorType decides which extras and which analytics event go with that
 * launch, and this activity then finishes so it does not stay on the back stack.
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
import hl.productor.fxlib.FxConfig;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimCompressSendActivity extends BaseActivity {
    private Context context;
    private Activity activity;
    private Handler handler;
    /**
     * Being final, this value fixes which branch at the end of onCreate is taken.
     */
    private final String editorType = "compress_send";

    /**
     * Starts empty so that the isEmpty check in onCreate catches the case where no path was
     * extracted. extractVideoPath overwrites it, possibly with null.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoEditorApplication.getInstance().thirdPartParams = null;
        activity = this;
        context = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initOnMainStart();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.getInstance().initOnMainStart();

        // Ads are set up at most once per process through the static is_ads_init flag, and only
        // when a path was found.
        boolean ret = extractVideoPath();
        if (ret && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        if (!ret || TextUtils.isEmpty(videoPath)) {
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // For an unsupported format, the separate compress app is launched if it is installed.
        // Otherwise its market page opens. Either way this activity finishes.
        if (Tools.isUnsupportedFormat(videoPath)) {
            TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
            if (VideoCompressHelper.isVideoCompressInstalled(context)) {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.bellalio.videoeditor.videomaker.videocompress");
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            } else {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                VideoEditorApplication.getInstance().openMarketUrl(context, "https://download.example/videocompress");
                finish();
            }
            return;
        }

        // Takes the file name after the last '/'. For example, "/sdcard/DCIM/a.mp4" gives "a.mp4".
        // When there is no '/', lastIndexOf returns -1 and the whole string is used.
        String name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        if (!SystemUtility
                .isSupVideoFormatPont(name)) {
            TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        boolean flag = FileUtil.isFileRejected(context, videoPath, false);
        if (flag) {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // FxConfig is set up lazily here if its init state is still 0, before its limits are read
        // further down.
        if (FxConfig.fxInitState == 0) {
            VideoEditorApplication app = (VideoEditorApplication) getApplicationContext();
            app.initFxConfig();
        }

        boolean sizeFlag = DeviceInfo.isVideoSizeSupported(videoPath);
        if (!sizeFlag) {
            TimedToast.showResourceAt(R.string.too_big_video, -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        Tools.init();
        // Indices 0 and 1 are used below as the width and height. In the mp3 branch, a 0 at index
        // 4 is treated as a video with no audio.
        int editorVideoInfo[] = Tools.getVideoRealWidthHeight(videoPath);
        if (!SystemUtility.isSupportVideoEnFormat(videoPath, editorVideoInfo)) {
            TimedToast.showTextAt(getResources().getString(R.string.unregnizeformat), -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressSendActivity");
            VideoEditorApplication.exitActivity(activity);
            return;
        }
        if (!sizeFlag && (editorVideoInfo[0] * editorVideoInfo[1] > (FxConfig.altHeight + 8) * (FxConfig.altWidth + 8))) {
            TimedToast.showResourceAt(R.string.too_big_video, -1, 1);
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            VideoEditorApplication.exitActivity(activity);
            return;
        }
        // Uses the shorter side, so a 3840x2160 video gives 2160, which is then compared with
        // FxConfig.maxHeightAligned. The dialog appears only when both the static and the instance
        // pro checks are false.
        int minSize = Math.min(editorVideoInfo[0], editorVideoInfo[1]);
        if (!VideoEditorApplication.isProVersion() && !VideoEditorApplication.getInstance().isProVersion() && minSize > FxConfig.maxHeightAligned) {
            showBuyProDialog();
            // Returning here leaves the activity open behind the dialog, whose buttons and key
            // listener decide whether to buy or exit.
            return;
        }

        // Every branch passes the single path as the playlist with selected index 0, along with
        // the file name and path. Only the mp3 branch also sets trimaudio.
        if (editorType.equals("trim")) {
            Intent intent = new Intent(this, TrimActivity.class);
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", pathList);
            intent.putExtra("name", name);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            MobclickAgent.onEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
            finish();
        } else if (editorType.equals("mp3")) {
            // When there is no audio, only a toast is shown and the activity stays open.
            if (editorVideoInfo[4] == 0) {
                TimedToast.showResourceAt(R.string.mp4_noaudio_notsupport, -1, 1);
            } else {
                Intent intent = new Intent(this, TrimActivity.class);
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.add(videoPath);
                intent.putExtra("editor_type", editorType);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", pathList);
                intent.putExtra("name", name);
                intent.putExtra("path", videoPath);
                intent.putExtra("trimaudio", 1);
                MobclickAgent.onEvent(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                startActivity(intent);
                finish();
            }
        } else if (editorType.equals("compress")) {
            Intent intent = new Intent(this, TrimActivity.class);
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", pathList);
            intent.putExtra("name", name);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
            finish();
        } else if (editorType.equals("compress_send")) {
            Intent intent = new Intent(this, TrimActivity.class);
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", pathList);
            intent.putExtra("name", name);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
            finish();
        }
    }


    /**
     * Returns true only when videoPath is set to a non-null value. Every false path except a
     * missing action shows the unavailable-video toast first.
     */
    protected boolean extractVideoPath() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (action == null) {
            return false;
        }

        // SEND, SEND_MULTIPLE and EDIT carry the video in EXTRA_STREAM. SEND_MULTIPLE holds a
        // list, and the other two hold one Uri.
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    // This may return null, which the size check below turns into false.
                    uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                } else {
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }

                if (uris == null || uris.size() == 0) {
                    return false;
                }

                // videoPath is reassigned on every pass, so after the loop it holds the result for
                // the last URI. A URI that cannot be resolved leaves null and is skipped with
                // continue.
                for (Uri uri : uris) {
                    videoPath = FileUtil.getPathFromUri(context, uri);
                    if (videoPath == null) {
                        if (uri.toString().contains("file://")) {
                            videoPath = uri.getPath();
                        }
                        if (videoPath == null) {
                            continue;
                        }
                    }
                    LogUtil2.logInfo("VIDEO EDITOR", "sendPath-->" + videoPath);
                }
                if (videoPath != null) {
                    return true;
                }
                } catch (Exception e) {
                    LogUtil2.logError("VIDEO EDITOR", e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
            }

            TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
            return false;

        } else if (action.equals(Intent.ACTION_VIEW)) {
            // ACTION_VIEW carries the video as the intent data, not as an extra.
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            videoPath = FileUtil.getPathFromUri(context, uri);
            if (videoPath == null && uri.toString().contains("file://")) {
                videoPath = uri.getPath();
            }
            if (videoPath == null) {
                return false;
            } else if (videoPath != null) {
                return true;
            }
        }
        // Reached for any action not handled above.
        TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }


    /**
     * Offers the pro upgrade for a video whose shorter side is over the limit. The confirm button
     * opens the purchase flow with a URL-encoded tracking parameter. Cancel exits the activity.
     */
    public void showBuyProDialog() {
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String btnText = getString(R.string.setting_purchase);
        final Dialog dialog = DialogUtils.showTipDialogWithKeyListener(
                this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openProPurchase(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 对话框 取消点击事件
                        VideoEditorApplication.exitActivity(activity);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key event that reaches the dialog exits the activity. Returning
                        // false leaves the event unconsumed.
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }
                },
                false
        );

        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(btnText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).
                setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Back always leaves through exitActivity, not a plain finish.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(activity);
    }
}
