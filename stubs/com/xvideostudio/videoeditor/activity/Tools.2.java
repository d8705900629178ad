// Part of the stand-in Tools class (see Tools.java): the export members, which need the project model
// (org.xvideo.videoeditor.database.MediaDatabase and SerializeEditData). Once those classes exist, move
// these members into Tools.java and delete this file; until then the pom excludes it.
package com.xvideostudio.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

import java.io.IOException;
import java.util.ArrayList;

public class Tools {

    /** Told on the main thread when an export has written its file. */
    public interface ExportCallback {
        void onExportFinished(String path, MediaDatabase mediaDatabase);
    }

    /** False when the edit data names no input or no output. */
    public boolean canExport;

    /** The progress dialog of the running export. */
    public Dialog dialog;

    private final MediaDatabase mediaDatabase;
    private final SerializeEditData editData;
    private ExportCallback exportCallback;
    private Handler progressHandler;
    private volatile boolean stopped = false;

    public Tools(Activity activity, int exportType, MediaDatabase mediaDatabase, SerializeEditData editData,
                 String editorType) {
        this.mediaDatabase = mediaDatabase;
        this.editData = editData;
        canExport = editData != null && editData.inputPathList != null && !editData.inputPathList.isEmpty()
                && editData.outputPath != null;
    }

    /** Edit data for a tool export (trim, compress, audio) of the first input into {@code outputPath}. */
    public static SerializeEditData getTrimEditData(Context context, int editType, ArrayList<String> inputPathList,
                                                    String outputPath, String outputPath2, int startTime,
                                                    int endTime, int compressWidth, int compressHeight,
                                                    int option) {
        SerializeEditData data = new SerializeEditData();
        data.inputPathList = inputPathList;
        data.outputPath = outputPath;
        return data;
    }

    public void setExportCallback(ExportCallback callback) {
        exportCallback = callback;
    }

    /**
     * Writes the output (a copy of the first input) on a worker thread under a progress dialog, then
     * calls the export callback with the output path, unless stopped.
     */
    public void startExport(Activity activity) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.show();
        dialog = progress;
        stopped = false;
        transcodeIdle = false;
        transcodeAborted = false;
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.setProgress(msg.arg1 * 100 / msg.arg2);
            }
        };
        progressHandler = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyReportingSteps(editData.inputPathList.get(0), editData.outputPath, handler);
                } catch (IOException e) {
                    Log.w(TAG, "startExport", e);
                } finally {
                    transcodeIdle = true;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (!stopped && exportCallback != null) {
                            exportCallback.onExportFinished(editData.outputPath, mediaDatabase);
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops the running export; no callback follows. */
    public void stop() {
        stopped = true;
        transcodeAborted = true;
    }

    /** Drops the progress reports still queued. */
    public void release() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_TRANSCODE_PROGRESS);
        }
    }

    /** Forgets the export callback. */
    public void clear() {
        exportCallback = null;
    }
}
