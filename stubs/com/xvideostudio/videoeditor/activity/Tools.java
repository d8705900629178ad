// Stand-in for the video engine's Tools class (an outside library that no registry serves). The parts that
// are not the engine (storage space, screen size, file-format checks, the changelog, network) do their
// real work here; a transcode writes a copy of its source clip and reports through the caller's handler.
// The export members that need the project model are in Tools.2.java until that model exists.
package com.xvideostudio.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

public class Tools {

    private static final String TAG = "Tools";

    /** Audio file extensions; any other file is taken as a video. */
    private static final String[] AUDIO_EXTENSIONS = {
            "mp3", "aac", "m4a", "wav", "ogg", "amr", "flac", "wma", "mid", "midi", "ape"
    };

    /** Video formats the editor cannot open, which another app can convert. */
    private static final String[] CONVERTIBLE_EXTENSIONS = {
            "rm", "rmvb", "wmv", "asf", "vob", "f4v", "divx", "mts", "m2ts", "ogv", "dat"
    };

    /** Progress of a reverse transcode, sent to the caller's handler: arg1 done, arg2 total, obj ended. */
    private static final int MSG_TRANSCODE_PROGRESS = 5;

    /** True while no transcode runs. */
    public static boolean transcodeIdle = true;

    private static volatile boolean transcodeAborted = false;

    /** How getKeyFrameTime picks a key frame. */
    public enum SeekMode {
        /** The key frame closest to the time. */
        mode_closer
    }

    /** True when the running app is a debuggable build. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Readies the tools before media is read. The stand-in has nothing to load. */
    public static void init() {
    }

    /** Clears a stop request left by an earlier export. */
    public static void resetExportState() {
        transcodeAborted = false;
    }

    // ---- media info and format checks ----

    /**
     * {width, height, rotation, duration ms, has audio (1/0)} of a video, with width and height as
     * shown (swapped for a rotation of 90 or 270). Zeros where the file cannot be read.
     */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[5];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean turned = rotation % 180 != 0;
            info[0] = turned ? height : width;
            info[1] = turned ? width : height;
            info[2] = rotation;
            info[3] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
        } catch (Exception e) {
            Log.w(TAG, "getVideoRealWidthHeight " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
        }
        return info;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extensionOf(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean isOneOf(String extension, String[] extensions) {
        for (String candidate : extensions) {
            if (candidate.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** 0 for a video, 1 for an audio file, by extension. */
    public static int getMediaType(String path) {
        return isOneOf(extensionOf(path), AUDIO_EXTENSIONS) ? 1 : 0;
    }

    /** True for a video format the editor cannot open but a converter can. */
    public static boolean isUnsupportedFormat(String path) {
        return isOneOf(extensionOf(path), CONVERTIBLE_EXTENSIONS);
    }

    /**
     * 1 when the file exists, is not empty and holds audio (an audio extension, or an audio track),
     * else 0. The temp folder is not needed for this check.
     */
    public static int AudioIsValidOrNot(String path, String tempDir) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return 0;
        }
        if (isOneOf(extensionOf(path), AUDIO_EXTENSIONS)) {
            return 1;
        }
        return getVideoRealWidthHeight(path)[4];
    }

    /**
     * The time (ms) of the key frame that the mode picks near {@code timeMs}; {@code timeMs} itself when
     * the file cannot be read.
     */
    public static int getKeyFrameTime(String path, int timeMs, SeekMode mode) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    extractor.seekTo(timeMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    long sampleTime = extractor.getSampleTime();
                    return sampleTime < 0 ? timeMs : (int) (sampleTime / 1000L);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getKeyFrameTime " + path, e);
        } finally {
            extractor.release();
        }
        return timeMs;
    }

    /** The size a text gets at the given scale. */
    public static float scaledSize(float size, float scale) {
        return size * scale;
    }

    // ---- transcoding (the stand-in copies its source) ----

    /**
     * Opens the share screen for an audio export of the selection, with the same trim bundle the trim
     * screen sends; the share screen then exports the file.
     */
    public static void startExport(Activity activity, int editType, ArrayList<String> inputPathList,
                                   String outputPath, String outputPath2, int startTime, int endTime,
                                   int compressWidth, int compressHeight, int duration, String editorType) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity");
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", duration);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPathList);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", outputPath2);
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);
        bundle.putInt("editTypeNew", 0);
        bundle.putString("oldPath", inputPathList == null || inputPathList.isEmpty() ? "" : inputPathList.get(0));
        bundle.putInt("duration", duration);
        intent.putExtra("trim_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Reverses the first input into {@code outputPath} on a worker thread; the stand-in writes a copy.
     * Progress goes to {@code handler} as message 5 (arg1 done, arg2 total, obj Boolean.TRUE on the last
     * report). nativeAbortTranscoding stops it without a last report; transcodeIdle is true again at
     * the end either way.
     */
    public static void reverseVideo(Activity activity, final Handler handler, final ArrayList<String> inputPathList,
                                    final String outputPath, int startTime, int endTime, int mode,
                                    int maxSide, int minSide, String tempDir, boolean withAudio) {
        transcodeIdle = false;
        transcodeAborted = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String source = inputPathList == null || inputPathList.isEmpty() ? null : inputPathList.get(0);
                    copyReportingSteps(source, outputPath, handler);
                } catch (IOException e) {
                    Log.w(TAG, "reverseVideo", e);
                } finally {
                    transcodeIdle = true;
                }
            }
        }).start();
    }

    /** Asks the running transcode to stop. */
    public static void nativeAbortTranscoding() {
        transcodeAborted = true;
    }

    /** Copies in 100 steps; a missing source gives an empty file. */
    private static void copyReportingSteps(String sourcePath, String outputPath, Handler handler) throws IOException {
        File source = sourcePath == null ? null : new File(sourcePath);
        File output = new File(outputPath);
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        final int steps = 100;
        long total = source != null && source.isFile() ? source.length() : 0L;
        InputStream in = total > 0 ? new FileInputStream(source) : null;
        OutputStream out = new FileOutputStream(output);
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            for (int step = 1; step <= steps && !transcodeAborted; step++) {
                long target = total * step / steps;
                while (done < target) {
                    int count = in.read(buffer, 0, (int) Math.min(buffer.length, target - done));
                    if (count <= 0) {
                        target = done;
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                }
                if (!transcodeAborted) {
                    handler.sendMessage(Message.obtain(null, MSG_TRANSCODE_PROGRESS, step, steps,
                            Boolean.valueOf(step == steps)));
                }
            }
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
        }
    }

    // ---- storage ----

    /** Path of the secondary SD card, or null when there is none. */
    public static String getSdCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(":")) {
                if (path.length() > 0 && new File(path).isDirectory()) {
                    return path;
                }
            }
        }
        return null;
    }

    /** Root of storage 2 (the SD card, when there is one) or of the primary storage for any other type. */
    public static String getStoragePath(int storageType) {
        if (storageType == 2) {
            String sdCard = getSdCardPath();
            if (sdCard != null) {
                return sdCard;
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Space the app may still use on the storage, in KB. */
    public static long getFreeSizeKb(int storageType) {
        return new File(getStoragePath(storageType)).getUsableSpace() / 1024L;
    }

    /** Size of the storage, in bytes. */
    public static long getTotalSpace(int storageType) {
        return new File(getStoragePath(storageType)).getTotalSpace();
    }

    /** Logs a space check: free and needed KB, output size, source KB. */
    public static void logSpaceInfo(long freeKb, long neededKb, int width, int height, long sourceKb) {
        Log.i(TAG, "space free:" + freeKb + "KB need:" + neededKb + "KB output:" + width + "x" + height
                + " source:" + sourceKb + "KB");
    }

    // ---- device ----

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The ARM architecture version from /proc/cpuinfo, or 7 when it cannot be read (also off ARM). */
    public static int getArmVersion() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("CPU architecture")) {
                        String value = line.substring(line.indexOf(':') + 1).trim();
                        int end = 0;
                        while (end < value.length() && Character.isDigit(value.charAt(end))) {
                            end++;
                        }
                        if (end > 0) {
                            return Integer.parseInt(value.substring(0, end));
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "getArmVersion", e);
        }
        return 7;
    }

    /** Loads the codec library again. */
    public static void reloadLibraries() {
        System.loadLibrary("ffmpeg");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- changelog ----

    /** Asset path of the changelog in the device language, or of the default one for {@code fallback}. */
    public static String getChangelogPath(Context context, boolean fallback) {
        if (fallback) {
            return "changelog.txt";
        }
        return "changelog-" + Locale.getDefault().getLanguage() + ".txt";
    }

    /** The text of a changelog file (an absolute path) or asset; "" when there is none. */
    public static String readChangelog(Context context, String path) {
        StringBuilder text = new StringBuilder();
        try {
            File file = new File(path);
            InputStream in = file.isAbsolute() ? new FileInputStream(file) : context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "no changelog at " + path);
            return "";
        }
        return text.toString();
    }

    /** One entry per non-empty line of the changelog, trimmed. */
    public static ArrayList<String> parseChangelog(String text) {
        ArrayList<String> entries = new ArrayList<String>();
        if (text != null) {
            for (String line : text.split("\n")) {
                if (line.trim().length() > 0) {
                    entries.add(line.trim());
                }
            }
        }
        return entries;
    }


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
