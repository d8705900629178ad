package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ThirdPartyResultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxBgExportService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    private Context context;
    private FrameLayout containerLayout;
    String outputPath;
    private int exportFlag;

    private MediaDatabase mediaDatabase;

    private final static String TAG = "ShareActivity";
    private int glViewWidth, glViewHeight;
    private String editorTypeValue = "";
    private int exportTypeInt = 0;
    public static ShareActivity instance = null;

    public static boolean finishing = false;


    int shareType = 0;
    boolean pendingEditorLaunch = false;
    private int exportType = -1;
    private String editorType = "";
    private String audioFormat = "";
    String facebookUrl = VideoEditorApplication.rootpath + "apps/details?id=com.facebook.katana";
    private int exportMode = 0;
    Dialog exportDialog = null;
    boolean isExporting = false;
    int shareCount = 0;
    /**
     * Decides hardware or software coding for the export, then starts it through showExportDialog.
     * It may stop first: invalid media data finishes this activity, but too little free space
     * returns with the activity left open.
     */
    private void startExport(int codeType, ResolveInfo info) {
        LogUtil2.logInfo(TAG, "checkFloatPermission is called~");
        if (!checkMediaDataValid(true)) {
            finish();
            return;
        }


        // The hardware flags are saved before this method changes them, so the
        // background-permission button can restore them before the user leaves to grant the
        // permission.
        FxConfig.lastVideoHwEncodeEnable = FxConfig.videoHwEncodeEnable;
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);

        FxConfig.lastVideoHwDecodeEnable = FxConfig.videoHwDecodeEnable;
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);
        if (!isEnoughSpace2()) {
            LogUtil2.logInfo(TAG, "Export Video Space Is Not Enough~");
            return;
        }
        LogUtil2.logInfo(TAG, "Export Video Space Is Enough~");

        // This runs on its own thread and is not waited for, so the export below can start before
        // it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addExportVideoInfo();
            }
        }).start();

        // A value of 0 here means an earlier call marked this draft and nothing has set it back to
        // -1 since. On the first such retry the rate control id is switched to 2. On the next
        // retry, once it is already 2, software encode and decode are forced and saved with the
        // draft.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            updateDraftExportState();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            if (FxConfig.getVideoRateControlId() != 2) {
                LogUtil2.logInfo(TAG, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWEncodeMode = true;
                mediaDatabase.isSWDecodeMode = true;
                updateDraftExportState();
            }
        }
        //如果是软解
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.videoHwDecodeEnable = false;
        }

        if (mediaDatabase.isSWEncodeMode) {//如果是软编码
            FxConfig.videoHwEncodeEnable = false;
        } else {
            boolean minHWSupport = false;
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if (clipList != null) {
                int clipSize = clipList.size();
                for (int i = 0; i < clipSize; i++) {
                    MediaClip clip1 = clipList.get(i);
                    LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity cacheImagePath:" + clip1.cacheImagePath);
                    int mediaMaxWH = 0, mediaMinWH = 0;
                    // Clips with a cached picture are measured by that picture's size, not by the
                    // clip's own size.
                    if (clip1.cacheImagePath != null) {
                        mediaMaxWH = Math.max(clip1.getCachePictrueRealWidth(), clip1.getCachePictrueRealHeight());
                        mediaMinWH = Math.min(clip1.getCachePictrueRealWidth(), clip1.getCachePictrueRealHeight());
                    } else {
                        mediaMaxWH = Math.max(clip1.getWidthReal(), clip1.getHeightReal());
                        mediaMinWH = Math.min(clip1.getWidthReal(), clip1.getHeightReal());
                    }
                    // Orientation does not matter because the longer side is compared with 176 and
                    // the shorter with 144. A 720x1280 clip gives 1280 >= 176 and 720 >= 144,
                    // which passes; a 160x120 clip fails. One passing clip is enough. A null clip
                    // list or no passing clip turns off both hardware encode and decode.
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
                FxConfig.videoHwEncodeEnable = false;
                FxConfig.videoHwDecodeEnable = false;
            }
        }
        //API 23 及以上默认为前台导出
        if (DeviceInfo.getSdkInt() >= 23) {
            FxConfig.backgroundExportEnable = false;
        }
        if (FxConfig.backgroundExportEnable == false) {
            showExportDialog(codeType, info);
        } else {
            FxConfig.backgroundExportStarted = true;
            int video_export_background = SettingsUtil.getExportBackgroundMode(context, 0);
            LogUtil2.logInfo(TAG, "checkFloatPermission video_export_background:" + video_export_background + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
            // A stored background mode of 1, or hardware encoding, takes the foreground path
            // without asking about the floating-window permission.
            if (video_export_background == 1 || FxConfig.videoHwEncodeEnable == true) {
                showExportDialog(codeType, info);
                return;
            }

            // 判断android设备是否有悬浮窗口的权限
            if (!PermissionUtil.hasFloatWindowPermission(ShareActivity.this)) {
                if (DeviceInfo.getSdkInt() < 23) {
                    exportDialog = DialogUtils.showVerticalButtonTipDialog(ShareActivity.this, "", getString(R.string.export_dialog_msg), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
                            isExporting = true;
                            FxConfig.videoHwEncodeEnable = FxConfig.lastVideoHwEncodeEnable;
                            FxConfig.videoHwDecodeEnable = FxConfig.lastVideoHwDecodeEnable;
                            // Sets the draft mark back from 0 to -1, so leaving to grant the
                            // permission is not treated as a failed export on the next try.
                            if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = -1;
                                updateDraftExportState();
                            }
                            PermissionUtil.requestFloatWindowPermission(ShareActivity.this, getPackageName());


                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
                            // Saves foreground as the user's choice, so the check above skips this
                            // prompt next time.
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
     * True only when the database exists and holds at least one image or video clip. A null
     * database and an empty one are logged as separate events.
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
     * Sends analytics for the chosen coder mix and watermark state, then hands the same extras
     * either to FullScreenExportActivity or to FxBgExportService.
     */
    private void showExportDialog(int codeType, ResolveInfo info) {
        LogUtil2.logInfo(TAG, "exportInFullScreenExportActivity showExportDialog---77777");

        // These events are only logged; the export takes the same path whatever the SDK level or
        // coder mix.
        if (DeviceInfo.getSdkInt() >= 18) {
            if (FxConfig.videoHwEncodeEnable) {
                if (FxConfig.videoHwDecodeEnable) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.videoHwDecodeEnable) {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
                }
            }
        } else {
            if (FxConfig.videoHwEncodeEnable) {
                if (FxConfig.videoHwDecodeEnable) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
                }
            } else {
                if (FxConfig.videoHwDecodeEnable) {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
                } else {
                    MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
                }
            }
        }

        // 增加全局的水印
        if (FxConfig.globalWatermarkEnable) {
            // Total duration converted from milliseconds to seconds, e.g. 12500 ms gives 12.5f.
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

        if (!FxConfig.themeWatermarkEnable && !FxConfig.globalWatermarkEnable && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
        }

        if (VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
        }
        if (FxConfig.backgroundExportEnable == false) {
            if (FxConfig.videoHwEncodeEnable) {
                MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
            }
            Intent i1 = new Intent(ShareActivity.this, FullScreenExportActivity.class);
            i1.putExtra("serializableImgData", mediaDatabase);
            i1.putExtra("glViewWidth", glViewWidth);
            i1.putExtra("glViewHeight", glViewHeight);
            i1.putExtra("exportvideoquality", exportMode);
            i1.putExtra("name", editorTypeValue);
            i1.putExtra("ordinal", exportTypeInt);
            i1.putExtra("shareChannel", codeType);
            i1.putExtra("tag", shareType);
            // The ResolveInfo extra is added only when one was passed, so the receiver has to
            // handle it being absent.
            if (info != null) {
                i1.putExtra("paramResolveInfo", info);
            }
            startActivity(i1);
            finish();
        } else {
            int video_export_background = SettingsUtil.getExportBackgroundMode(context, 0);
            // The background service is used only when the stored mode is 0 and software encoding
            // is on. Any other case falls through to the full-screen activity.
            if (video_export_background == 0 && FxConfig.videoHwEncodeEnable != true) {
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
                // This static field is set before binding, so the service can reach this activity
                // once it starts.
                FxBgExportService.callerActivity = ShareActivity.this;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
            } else {
                // Stores mode 1, so later exports on this device go straight to the foreground
                // path.
                if (video_export_background == 0) {
                    SettingsUtil.setExportBackgroundMode(ShareActivity.this, 1);
                }

                if (FxConfig.videoHwEncodeEnable == true) {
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
                // With channel 15 this activity stays open behind the export screen.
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
     * The messenger exists only while the service is connected and is null after a disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }

    };

    /**
     * Looks up the MediaStore id of the file and returns the content uri with the id appended,
     * e.g. ".../42". Returns null when no row matches or when the lookup throws; a throw also
     * shows a toast and logs an event.
     */
    public static String getVideoUriByPath(Context context, String videoPath) {
        ContentResolver cr = context.getContentResolver();
        String videoUriStr = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {BaseColumns._ID};
            // 按照传入的路径查询视频
            Cursor cursor = cr.query(uri, projection,
                    MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{videoPath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil2.logDebug("cxs", "columnIndex=" + columnIndex);
            // The empty result is checked after moveToFirst but before any read, so an empty
            // cursor never reaches getLong.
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


    public void showOpenUrlDialog(final String url) {
        DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting the intent only when some app resolves it avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(ShareActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    public void showVersionDialog(final String url) {
        DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }

    @Override
    public void onBackPressed() {
        LogUtil2.logInfo(TAG, "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.isExportingVideos);
        // A third-party request comes first: the cancel result goes back, this activity finishes,
        // and only then is the session reset.
        if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
            ThirdPartyResultHelper.returnThirdPartResult(this, null, 0, "video export cancel");
            finish();
            ThirdPartyResultHelper.resetThirdPartSession(context);
            return;
        } else if (FxBgExportService.isExportingVideos) {
            sendMessageToService2(2);
            return;
        }
        if (pendingEditorLaunch) {
            MyStudioActivity.pendingEditorLaunch = true;
        }
        // Share types 3 and 4 go back to the main page; all others go to the audio list or the
        // studio.
        if (shareType != 3 && shareType != 4) {
            // Output ending in .mp3 goes to MyNewMp3Activity instead of the studio.
            if (outputPath != null && outputPath.endsWith(".mp3")) {
                Intent mMyAudioMixActivityIntent = new Intent(ShareActivity.this, MyNewMp3Activity.class);
                startActivity(mMyAudioMixActivityIntent);
                finish();
            } else {

                // The previous studio instance is finished first, so only the one started below
                // stays on the stack.
                if (MyStudioActivity.instance != null) {
                    MyStudioActivity.instance.finish();
                    MyStudioActivity.instance = null;
                }

                // This uses super.finish and sets the static finishing flag and instance to null.
                // Code that checks these statics sees this activity as gone.
                if (exportType == 1 && !TextUtils.isEmpty(audioFormat)) {
                    finishing = true;
                    super.finish();
                    instance = null;
                } else {
                    Intent i = new Intent(context, MyStudioActivity.class);
                    // REQUEST_CODE 0 is sent for export type 2. Every other type sends 1 and shows
                    // the draft-saved toast.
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

    Dialog dialog = null;

}
