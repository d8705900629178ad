package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.entity.VideoCompressHelper;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity
    implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int screenWidth = 0;
    public static Context appContext;
    /**
     * 媒体数据库
     */
    private MediaDatabase mediaDatabase;
    Dialog watermarkDialog;
    float scaleFactor;
    private String mediaType;

    protected boolean handleIntent() {
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        mediaType = "image/video";
        int fileScanOpenType = intent.getIntExtra("fileScanOpenType", 0);
        if (fileScanOpenType == 1) {
            mediaDatabase =  (MediaDatabase)getIntent().getSerializableExtra("momentImages");
            updateVolumeUi(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }
        String action = intent.getAction();

        if (action == null) {
            return exitWithFailure();
        }
        if (action
                .equals("com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_EDIT")) {
            MobclickAgent.onEvent(EditorActivity.appContext,"THIRD_PART_EDIT_ACTION");
            try {
                Bundle inParams =
                        intent.getBundleExtra("com.bellalio.videoeditor.videomaker.videoshow.param.data");
                if (inParams == null) {
                    return exitWithFailure();
                }

                inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.back_result_action");
                String packageName =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.package_name");
                ArrayList<String> inputFilePathArray =
                        inParams.getStringArrayList("com.bellalio.videoeditor.videomaker.videoshow.param.input_files_path");
                String outputDirPath =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path");
                String outputFileName =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_file_name");
                String tempDirPath =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.temp_dir_path");

                inParams.getBundle("com.bellalio.videoeditor.videomaker.videoshow.param.reback_extra_bundle");

                String projDir;
                String projName;
                if (packageName != null
                        && packageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(EditorActivity.appContext,"GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }

                if (inputFilePathArray == null || inputFilePathArray.size() == 0) {
                    return exitWithFailure();
                }

                if (outputDirPath == null) {
                    outputDirPath = FileManager.getOutputDir(3);
                } else {
                    String newOutputDirPath = FileUtil.resolveDirectory(outputDirPath);
                    if (newOutputDirPath != null
                            && !newOutputDirPath.equalsIgnoreCase(outputDirPath)) {
                        inParams.putString(
                                "com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path",
                                newOutputDirPath);
                    }
                    outputDirPath = newOutputDirPath;
                }
                FileUtil.ensureDirectory(outputDirPath);
                projDir = outputDirPath;

                if (tempDirPath == null) {
                    tempDirPath = FileManager.getTempDir();
                }
                FileUtil.ensureDirectory(tempDirPath);
                projName = tempDirPath;
                mediaDatabase = new MediaDatabase(projDir, projName);
                VideoEditorApplication.getInstance().thirdPartBundle = inParams;
                mediaType = "image/video";
                int addClipRet = 0;
                // 1 = ok, -2 = video too big, -4 = unsupported format
                int resultCode = 1;
                String resultString="video export ok";
                for (String inputFilePath : inputFilePathArray) {
                    LogUtil2.logInfo("EditorActivity","inputPath:" + inputFilePath);
                    if (inputFilePath == null) {
                        continue;
                    }
                    if (!FileUtil.isPathReadable(inputFilePath)) {
                        continue;
                    }
                    if (Tools.isUnsupportedFormat(inputFilePath)) {
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        if (VideoCompressHelper
                                .isVideoCompressInstalled(EditorActivity.appContext)) {
                            if (inputFilePathArray.size() > 1) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                            }else{
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                            }
                            Intent compressIntent = new Intent();
                            compressIntent.setPackage(
                                    "com.bellalio.videoeditor.videomaker.videocompress"
                            );
                            startActivity(compressIntent);
                            EditorActivity.this.finish();
                        } else {
                            if (inputFilePathArray.size() > 1) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                            }else{
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            VideoEditorApplication.getInstance().openUrl(EditorActivity.appContext,"https://videocompress.example/download");
                        }

                        return false;
                    }
                    if (FxConfig.zeroInt == 0) {
                        VideoEditorApplication videoEditorApplication =(VideoEditorApplication) EditorActivity.this.getApplicationContext();
                        videoEditorApplication.initFxConfig();
                    }
                    if (FileUtil.isFileRejected(EditorActivity.appContext, inputFilePath, false)) {
                        return exitWithFailure();
                    }
                    addClipRet = mediaDatabase.addClip(inputFilePath, mediaType, true);
                    switch (addClipRet) {
                        case 0:

                            break;
                        case 1:
                            TimedToast.showResourceText(R.string.too_big_video);
                            resultCode = -2;
                            resultString="video export error, video is too big";
                            break;
                        case 2:
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 3:
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 4:
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            break;
                        case 6:
                            TimedToast.showResourceText(R.string.too_big_video);
                            resultCode = -2;
                            resultString="video export error, video is too big";
                            break;
                        default:

                            break;
                    }
                }
                if(resultCode != 1){
                    String outputFilePath=outputDirPath+
                            File.separator+outputFileName;
                    GalleryVaultHelper.returnThirdPartResult(this,
                            outputFilePath,
                            resultCode, resultString);
                    finish();
                    GalleryVaultHelper.resetThirdPartSession(EditorActivity.appContext);

                }
                if (mediaDatabase.getClipArray().size() > 0) {
                    return true;
                } else {
                    return exitWithFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (intent.getAction().equals(Intent.ACTION_SEND)
                || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
                || intent.getAction().equals(Intent.ACTION_EDIT)) {
            if (intent.getAction().equals(Intent.ACTION_SEND)){
                MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND_ALL");
            }else{
                MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            //判断是否包含文件
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                        MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }

                    if (uris == null || uris.size() == 0) {
                        return exitWithFailure();
                    }
                    String projDir = FileManager.getOutputDir(3);
                    String projName = VideoEditorApplication.getTempPath();
                    File projDirFile = new File(projDir);
                    if (!projDirFile.exists()) {
                        projDirFile.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(projDir, projName);
                    int addClipRet = 0;

                    for (Uri uri : uris) {
                        String sendPath = FileUtil.getPathFromUri(EditorActivity.appContext, uri);
                        LogUtil2.logInfo("EditorActivity","sendPath-->" + sendPath);
                        if (sendPath == null) {
                            LogUtil2.logWarning("EditorActivity","intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                sendPath = uri.getPath();
                            }

                            if (sendPath == null) {
                                continue;
                            }
                        }
                        if (Tools.isUnsupportedFormat(sendPath)) {
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            if (VideoCompressHelper.isVideoCompressInstalled(EditorActivity.appContext)) {
                                if (uris.size() > 1) {
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                Intent compressIntent = new Intent();
                                compressIntent.setPackage("com.bellalio.videoeditor.videomaker.videocompress");
                                startActivity(compressIntent);

                                EditorActivity.this.finish();
                            }else{
                                if (uris.size() > 1) {
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openUrl(EditorActivity.appContext,"https://videocompress.example/download");
                            }
                            return false;
                        }

                        if (FileUtil.isFileRejected(EditorActivity.appContext, sendPath, false)) {
                            return exitWithFailure();
                        }
                        if (FxConfig.zeroInt == 0)     {
                            VideoEditorApplication videoEditorApplication = (VideoEditorApplication) EditorActivity.this.getApplicationContext();
                            videoEditorApplication.initFxConfig();
                        }
                        addClipRet = mediaDatabase.addClip(sendPath, mediaType, true);
                        switch (addClipRet) {
                            case 0:

                                break;
                            case 1:
                                TimedToast.showResourceText(R.string.too_big_video);
                                break;
                            case 2:
                                TimedToast.showResourceText(R.string.unregnizeformat);
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.showResourceText(R.string.unregnizeformat);
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(mediaType)) {
                                    TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                                } else if("video".equals(mediaType)) {
                                    TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                showPurchase4kDialog();
                                return false;
                        }
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return exitWithFailure();
                    }
                } catch (Exception e) {
                    LogUtil2.logWarning("EditorActivity",e.toString());
                }
            }else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData()!= null&&intent.getData().getPath()!= null) {
                String transportPath = FileUtil.resolveUriPath(EditorActivity.appContext, intent.getData());
                if(transportPath == null) {
                    return exitWithFailure();
                }
                String projDir = FileManager.getOutputDir(3);
                String projName = VideoEditorApplication.getTempPath();
                File projDirFile = new File(projDir);
                if (!projDirFile.exists()) {
                    projDirFile.mkdirs();
                }
                mediaDatabase = new MediaDatabase(projDir, projName);
                int addClipRet = 0;

                if (FileUtil.isFileRejected(EditorActivity.appContext, transportPath, false)) {
                    return exitWithFailure();
                }
                if (FxConfig.zeroInt == 0)     {
                    VideoEditorApplication videoEditorApplication = (VideoEditorApplication)EditorActivity.this.getApplicationContext();
                    videoEditorApplication.initFxConfig();
                }
                addClipRet =mediaDatabase.addClip(transportPath,mediaType,true);

                switch (addClipRet) {
                    case 0:
                        return true;
                    case 1:
                        TimedToast.showResourceText(R.string.too_big_video);
                        return exitWithFailure();
                    case 2:
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitWithFailure();
                    case 3:
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitWithFailure();
                    case 4:
                        TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                        return exitWithFailure();
                    case 5:
                        if ("image".equals(mediaType)) {
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(mediaType)) {
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                        }
                        return exitWithFailure();
                    case 6:
                        showPurchase4kDialog();
                        return false;
                    default:
                        break;

                }
            }
        }else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return exitWithFailure();
            }
            MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_VIEW");
            String path = FileUtil.resolveUriPath(EditorActivity.appContext, uri);
            if (path == null) {
                LogUtil2.logWarning("EditorActivity","intent.getDataString is null!222");
                if (path == null && uri.toString().contains("file://")) {
                    path = uri.getPath();
                }

                if (path == null) {
                    return exitWithFailure();
                }

            }
            if (Tools.isUnsupportedFormat(path)) {

                TimedToast.showResourceText(R.string.unregnizeformat);
                if (VideoCompressHelper.isVideoCompressInstalled(EditorActivity.appContext)) {
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent compressIntent = new Intent();
                    compressIntent.setPackage("com.bellalio.videoeditor.videomaker.videocompress");
                    startActivity(compressIntent);
                    EditorActivity.this.finish();
                }else{
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(EditorActivity.appContext,"https://videocompress.example/download");
                }
                return false;
            }


            String projDir = FileManager.getOutputDir(3);
            String projName = VideoEditorApplication.getTempPath();
            File projDirFile = new File(projDir);
            if (!projDirFile.exists()) {
                projDirFile.mkdirs();
            }
            mediaDatabase = new MediaDatabase(projDir, projName);
            int addClipRet = 0;

            if (FileUtil.isFileRejected(EditorActivity.appContext, path, false)) {
                return exitWithFailure();
            }
            if (FxConfig.zeroInt == 0)     {
                VideoEditorApplication videoEditorApplication = (VideoEditorApplication)EditorActivity.this.getApplicationContext();
                videoEditorApplication.initFxConfig();
            }

            addClipRet =mediaDatabase.addClip(path,mediaType,true);

            switch (addClipRet) {
                case 0:
                    return true;
                case 1:
                    TimedToast.showResourceText(R.string.too_big_video);
                    return exitWithFailure();
                case 2:
                    TimedToast.showResourceText(R.string.unregnizeformat);
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return exitWithFailure();
                case 3:
                    TimedToast.showResourceText(R.string.unregnizeformat);
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return exitWithFailure();
                case 4:
                    TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                    return exitWithFailure();
                case 5:
                    if ("image".equals(mediaType)) {
                        TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(mediaType)) {
                        TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                    }
                    return exitWithFailure();
                case 6:
                    showPurchase4kDialog();
                    return false;
                default:
                    break;

            }


        }

        TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
        return exitWithFailure();
    }

    private boolean exitWithFailure() {
        VideoEditorApplication.closeActivity(this);
        return false;
    }

    private class PlaybackEventListener
        implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }

    }
    }

}
