package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

/**
 * Screen that runs the video export through Tools and then routes the finished file to a share
 * target or back to a third-party caller.
 */
public class ShareActivity extends BaseActivity
        implements VSApiInterFace {
    /**
     * Becomes 1 once an export finishes on the normal path.
     */
    int shareType = 0;

    /**
     * Static flags are shared across all instances of this activity.
     */
    public static boolean enableAds=false;
    public static boolean finishing = false;

    private Context context11;
    private FrameLayout adFrame;
    private FrameLayout previewFrame;
    String outputPath;
    private ImageView adImageB;
    Tools exporter;
    private Handler handler = new Handler();
    /**
     * editorTypeValue and exportTypeInt are what markExported receives after a successful share
     * export.
     */
    private String editorTypeValue = "";
    private int exportTypeInt = 0;
    boolean shareHandled = false;
    /**
     * -1 means no export is to run; both export methods check for it before doing anything.
     */
    private int exportType = -1;
    private String editorType = "";
    private String audioFormat = "";

    /**
     * Built from the application's market prefix, so it follows whatever store that prefix points
     * to.
     */
    String facebookUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    /**
     * Set only in shareToChannel's finish callback, after the export state has been cleared.
     */
    private boolean exportSucceeded = false;

    Messenger messenger = null;

    Dialog dialog = null;

    /**
     * Exports the edit and, once the file exists, sends it to the channel given by shareChannel. 1
     * opens the result screen, 15 only exports, 16 goes through ShareHelper, and the other codes
     * start an ACTION_SEND intent. editTypeNew and oldPath are only forwarded to
     * ShareResultActivity.
     */
    private void shareToChannel(final int shareChannel,
                                final SerializeEditData editData, final ResolveInfo resolveInfo,
                                final int editTypeNew, final String oldPath) {
        final LinearLayout adsWrapper = (LinearLayout) findViewById(R.id.ln_share_ex);

        // An exportType of -1 means there is nothing to export. In that case only the ln_share_ex
        // block is hidden and no callback ever runs.
        if (exportType != -1) {
            // The exporter is built in a posted Runnable, so the work runs after the current
            // message on the handler's thread, not inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    exporter = new Tools(ShareActivity.this,
                            exportType, null,
                            editData, editorType);

                    // When Tools reports it cannot export, a failure toast is shown and the
                    // activity finishes.
                    if (exporter.canExport) {
                        closeTrimActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        TimedToast.showTextAt(
                                context11.getResources().getString(
                                        R.string.export_output_faild), -1, 1);
                        finish();
                    }

                    // The finish callback carries the share logic. Every branch keyed by
                    // shareChannel runs only after a successful export.
                    exporter.setExportCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportFinished(String videoPath, MediaDatabase mediaDatabase) {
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

                            // outputPath must be assigned before the gallery branch and the share
                            // channels, which all read it.
                            outputPath = videoPath;

                            // third-party gallery call
                            if (VideoEditorApplication.getInstance().draftSession != null) {
                                GalleryVaultHelper.returnThirdPartResult(
                                        ShareActivity.this, outputPath,
                                        1,
                                        "video export ok");

                                // The activity is finished before the session is reset. The result
                                // has already been handed back with outputPath, so it must be set
                                // above this branch.
                                finish();

                                // release resource
                                GalleryVaultHelper
                                        .resetThirdPartSession(context11);

                                return;
                            }

                            // mark shared path
                            VideoEditorApplication.getInstance()
                                    .markExported(outputPath,
                                            !TextUtils.isEmpty(editorTypeValue),
                                            exportTypeInt);
                            shareType = 1;
                            refreshExportState();
                            // The scanner is created only for its side effect on the new file; the
                            // object is not kept.
                            new com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner(
                                    context11, new File(outputPath));
                            MainActivity.ready = true;

                            exportSucceeded = true;
                            // This clears the shared export state only on the normal path; the
                            // third-party branch above returns before reaching it.
                            ExportState.current = null;

                            // Channel 1 hands everything to ShareResultActivity and closes this
                            // screen. The "date" extra carries the MediaDatabase from the export.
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

                                    // Only an existing regular file is attached and sent to the
                                    // fixed WeChat component; otherwise nothing happens.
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
                                // The share callback is told first, with the intent that opened
                                // this activity, before the share dialog for the output is shown.
                                ShareHelper.getInstance().shareCallback.onShare(getIntent(), null);
                                ShareHelper.shareWithCallback(ShareActivity.this, dialogListener, outputPath);
                            } else if (shareChannel == 3) {

                                if (outputPath != null) {
                                    // Channels 3, 4, 5, 6, 7 and 11 read the target from
                                    // resolveInfo, so callers must pass a non-null ResolveInfo for
                                    // them.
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
                                    // Nothing is launched unless the path names an existing
                                    // regular file. A missing output leaves the user on this
                                    // screen with no message.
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
                                if (outputPath != null) {
                                    Intent it = new Intent();

                                    // Same as channel 3 except that the action is set after the
                                    // component. Again nothing starts when the file is missing.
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
                                if (outputPath != null) {
                                    // The stream here is the raw path parsed as a Uri, not
                                    // Uri.fromFile as in channels 3, 4 and 11. No existence check
                                    // is made before starting.
                                    Uri uri = Uri.parse(outputPath);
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
                                // DATE_ADDED is stored in seconds, so the millisecond clock is
                                // divided by 1000; e.g. 12,345,678 ms becomes 12,345.
                                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                LogUtil2.logInfo("dbg", "share path = " + outputPath);
                                content.put(MediaStore.Video.Media.DATA, outputPath);
                                ContentResolver resolver = context11.getContentResolver();
                                // Channel 6 shares a MediaStore content Uri, not a file Uri. The
                                // row is inserted first so the receiving app gets a Uri it can
                                // resolve.
                                Uri uriVideo = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (uriVideo == null) {
                                    // The insert returned no row, so this looks up an existing
                                    // MediaStore entry for the same path. If that also yields
                                    // nothing, the share stops here with an error toast and a
                                    // failure event, and no intent is sent.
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
                                // Only the YouTube package gets the MediaStore route below. Any
                                // other target picked for channel 7 gets a plain file Uri built
                                // from outputPath.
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
                                    // Same MediaStore insert-then-lookup as channel 6, including
                                    // the early return when neither gives a Uri.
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
                                Uri uri = Uri.parse(outputPath);
                                // LINE's chat picker is addressed directly by package and class.
                                // The stream is the raw path parsed as a Uri.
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
                                Uri uri = Uri.parse(outputPath);
                                // WhatsApp's contact picker is addressed directly. As with LINE,
                                // the path is parsed rather than wrapped with Uri.fromFile.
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

                                // SMS share passes the file name as "subject" and a localized
                                // message as "body", next to the file stream.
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
                                // Unlike channel 5, this builds a file Uri and adds only the
                                // hashtag text, with no title or subject.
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
                                // shareViaMeitu takes over from here; the return ends the
                                // callback.
                                shareViaMeitu();
                                return;

                            } else if (shareChannel == 13) {
                                // Same extras as the SMS channel, but with no component and no
                                // smsto data. The system resolves a receiver from the type alone.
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
            // No export type: hide the ad and extra block and do nothing else.
            adsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Exports the edit from the "date" extra without any share step. Afterwards it shows a
     * thumbnail, saves the project record and calls onExportComplete.
     */
    protected void quickExport() {
        final LinearLayout adsWrapper = (LinearLayout) findViewById(R.id.ln_share_ex);

        if (exportType != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The edit data comes from the launching intent, not from a parameter as in
                    // shareToChannel.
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
                            // createVideoThumbnail returns null when no frame can be read. The
                            // preview image is then left unchanged.
                            Bitmap videoThumb = ThumbnailUtils
                                    .createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                            if (videoThumb != null) {

                                adImageB.setImageBitmap(videoThumb);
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
                            if (VideoEditorApplication.getInstance().draftSession != null) {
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

                            shareType = 1;
                            refreshExportState();
                            new com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner(
                                    context11, new File(outputPath));
                            MainActivity.ready = true;

                            // Only a non-draft project is flagged complete. A draft keeps its flag
                            // but is still saved.
                            if (mediaDatabase != null) {
                                if (!mediaDatabase.isDraft) {
                                    mediaDatabase.isComplete = true;
                                }
                                // The database write runs on its own thread, so the callback does
                                // not block on it.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication
                                                .getInstance().getDatabase()
                                                .saveDatabase(mediaDatabase);
                                    }
                                }.start();
                            }

                            // onExportComplete is called right after the save thread starts and
                            // does not wait for the save to finish.
                            onExportComplete();
                        }
                    });

                }
            });
        } else {
            // Same as in shareToChannel: with no export type only the ln_share_ex block is hidden.
            adsWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Does something only for pro users: it closes any open dialog and records the watermark as
     * removed.
     */
    private void removeWatermark() {
        if (AppSettings.isProUser(context11)) {

            // The dialog is dismissed only while showing, and the field is cleared in both cases
            // so it is not reused.
            if (dialog != null) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = null;
            }

            // The success toast appears only on the first removal. The flag set below keeps later
            // calls silent.
            if (!AppSettings.isWatermarkRemoved(context11)) {
                TimedToast.showText(
                        getString(R.string.remove_watermark_success));

                AppSettings.setWatermarkRemoved(context11, true);
            }
        }
    }

}
