/*
 * Runs one export per bind. onBind reads the project, output size and result options from the
 * intent, prepares a PreviewPlayer in output mode, and returns a Messenger for the screen's
 * control messages. The player reports back through exportHandler: "ready" starts encoding on a
 * new thread, "progress" updates the notification, and "end" releases the player, unbinds the
 * waiting screens, and then either deletes the output or opens the result screen. Static flags
 * shared with other classes (isExportingVideos, PreviewPlayer.outPutMode and isExporting,
 * ExportState) are set at the start and reset at the end or in onDestroy.
 */
package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ConfigTextActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareResultActivity;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

import org.xvideo.videoeditor.database.MediaDatabase;

import hl.productor.player.PreviewPlayer;

/**
 * Exports a project while the screen that asked for it stays usable or goes to the background.
 * The screen binds with the project's extras (serializableImgData, glViewWidth/Height,
 * exportvideoquality, shareChannel, editorType, name, gif_*_activity) and sends
 * messages: 0 it went to the background, 1 it came back, 2 cancel the export. Progress shows in a
 * notification; at the end the screen is unbound and the result opens: ShareResultActivity for
 * shareChannel 1, ShareActivity with the file otherwise.
 */
public class FxBgExportService extends Service {

    private static final String TAG = "FxBgExportService";
    /**
     * Message codes that exportHandler, once handed to the PreviewPlayer, acts on; any other code
     * is ignored.
     */
    private static final int MSG_EXPORT_PROGRESS = 22;
    private static final int MSG_EXPORT_END = 24;
    private static final int MSG_EXPORT_READY = 52;

    public static boolean isExportInBackground = false;
    /**
     * True from startExport until onExportEnd or onDestroy; a cancel message arriving while it is
     * false does nothing.
     */
    public static boolean isExportingVideos = false;
    /** A share screen's callback for the finished export; the share screen clears it when it closes. */
    public static ShareHelper.ShareCallback shareCallback = null;
    /** The share screen bound to the running export. */
    public static ShareActivity callerActivity = null;
    /** The text screen bound to the running export (a GIF). */
    public static ConfigTextActivity ownerActivity = null;

    private PreviewPlayer player;
    private ExportNotifyController notifyController;
    private MediaDatabase mediaDatabase;
    private String editorType;
    private String gifVideoActivity;
    private String gifPhotoActivity;
    private int exportQuality;
    private int exportWidth;
    private int exportHeight;
    private int shareChannel;
    /**
     * Set by cancel message 2 during an export; it makes onExportEnd delete the output instead of
     * opening it, and startExport clears it.
     */
    private boolean cancelRequested = false;

    @SuppressLint("HandlerLeak")
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isExportInBackground = true;
                    break;
                case 1:
                    isExportInBackground = false;
                    break;
                case 2:
                    if (isExportingVideos) {
                        cancelRequested = true;
                        // The static encoder flag is cleared so the running encode stops producing
                        // frames.
                        PreviewPlayer.encodeFrameIsNotEnded = false;
                    }
                    break;
                default:
                    break;
            }
        }
    });

    @SuppressLint("HandlerLeak")
    private final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPORT_READY:
                    // beginOutput runs on its own thread so this main-thread handler stays free to
                    // receive the progress and end messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.beginOutput(exportQuality, exportWidth, exportHeight);
                            }
                        }
                    }).start();
                    break;
                case MSG_EXPORT_PROGRESS:
                    Bundle data = msg.getData();
                    // State 0 maps progress 0–100 onto 0–90, and any other state maps it onto
                    // 90–100; for example, progress 50 gives 45 in state 0 and 95 otherwise.
                    int progress = data.getInt("state") == 0 ? data.getInt("progress") * 9 / 10
                            : 90 + data.getInt("progress") / 10;
                    notifyProgress(progress, getString(R.string.export_output_title));
                    break;
                case MSG_EXPORT_END:
                    onExportEnd();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind starts a new export from these extras; a missing quality defaults to 1 and a
        // missing width or height to 0.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        exportQuality = intent.getIntExtra("exportvideoquality", 1);
        exportWidth = intent.getIntExtra("glViewWidth", 0);
        exportHeight = intent.getIntExtra("glViewHeight", 0);
        shareChannel = intent.getIntExtra("shareChannel", 0);
        editorType = intent.getStringExtra("editorType");
        gifVideoActivity = intent.getStringExtra("gif_video_activity");
        gifPhotoActivity = intent.getStringExtra("gif_photo_activity");
        // The GIF mode is on only when one of the two extras holds its own key name as its value;
        // only then is the output size copied into ExportState.
        ExportState.gifExport = "gif_photo_activity".equals(gifPhotoActivity)
                || "gif_video_activity".equals(gifVideoActivity);
        if (ExportState.gifExport) {
            ExportState.gifWidth = exportWidth;
            ExportState.gifHeight = exportHeight;
        }
        startExport(intent.getStringExtra("name"));
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // onExportEnd sets player to null, so this block runs only when the service is destroyed
        // mid-export: it stops the encoder, resets the shared flags, and removes the notification.
        if (player != null) {
            PreviewPlayer.encodeFrameIsNotEnded = false;
            player.release();
            player = null;
            isExportingVideos = false;
            PreviewPlayer.outPutMode = false;
            PreviewPlayer.isExporting = false;
            notifyController.updateExportNotify(null, true);
        }
        super.onDestroy();
    }

    private void startExport(String name) {
        LogUtil2.logInfo(TAG, "startExport " + exportWidth + "x" + exportHeight + " quality " + exportQuality);
        // Encoding itself starts only after exportHandler receives MSG_EXPORT_READY and calls
        // beginOutput.
        isExportingVideos = true;
        cancelRequested = false;
        notifyController = new ExportNotifyController(this);
        player = new PreviewPlayer(this, exportHandler);
        player.setEditData(mediaDatabase);
        player.setExportName(name);
        // These static flags switch PreviewPlayer into export mode for the whole app until
        // onExportEnd or onDestroy resets them.
        PreviewPlayer.outPutMode = true;
        PreviewPlayer.isExporting = true;
        player.setExportEnabled(true);
    }

    private void notifyProgress(int progress, String tip) {
        ExportNotifyBean bean = new ExportNotifyBean();
        bean.title = getString(R.string.app_name);
        bean.tip = tip;
        bean.progress = progress;
        bean.speedStr = "";
        bean.exportInfo = "";
        notifyController.updateExportNotify(bean, false);
    }

    private void onExportEnd() {
        // The output path is taken from the shared ExportState, not from the player.
        String path = ExportState.outputPath;
        isExportingVideos = false;
        PreviewPlayer.outPutMode = false;
        PreviewPlayer.isExporting = false;
        if (player != null) {
            player.release();
            player = null;
        }
        // The bound screens are unbound and their static references cleared, so no finished screen
        // stays held.
        if (callerActivity != null) {
            callerActivity.unbindExportService();
            callerActivity = null;
        }
        if (ownerActivity != null) {
            ownerActivity.unbindPreviewService();
            ownerActivity = null;
        }
        // A cancelled export removes its notification, deletes the partial file, and opens no
        // result screen.
        if (cancelRequested) {
            notifyController.updateExportNotify(null, true);
            FileUtil.deleteFile(path);
            return;
        }
        notifyProgress(100, getString(R.string.export_output_complete));

        Intent intent = new Intent();
        // shareChannel 1 opens ShareResultActivity with only the path and GIF extras; any other
        // channel opens ShareActivity, which also gets the project under "date" and the draft and
        // share flags.
        intent.setClass(this, shareChannel == 1 ? ShareResultActivity.class : ShareActivity.class);
        // NEW_TASK is needed because the activity is started from a Service context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        intent.putExtra("editorType", editorType);
        intent.putExtra("gif_video_activity", gifVideoActivity);
        intent.putExtra("gif_photo_activity", gifPhotoActivity);
        if (shareChannel != 1) {
            intent.putExtra("exporttype", "4");
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("isDraft", true);
            intent.putExtra("export2share", true);
            intent.putExtra("shareChannel", shareChannel);
        }
        startActivity(intent);
    }
}
