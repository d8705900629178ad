// Stand-in for the video engine's preview player (an outside native library that no registry serves). A
// renderer and codec cannot be rebuilt here: the preview keeps its time and state without drawing frames
// and shows a plain View, and an export writes a copy of the project's first clip. It reports to the
// screen's handler with the message codes the screens read.
package hl.productor.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PreviewPlayer implements VideoPlayer, PlayerControlView {

    /** Playback reached the end of the project. */
    private static final int MSG_PLAY_END = 0;
    /** Render-time tick; the bundle carries "cur_time" and "total_time" in seconds. */
    private static final int MSG_PLAY_TIME = 3;
    /** The project's total time in seconds, as a Float in obj. */
    private static final int MSG_TOTAL_TIME = 4;
    /** Export progress; the bundle carries "state" (0 video, 1 audio) and "progress" (0..100). */
    private static final int MSG_EXPORT_PROGRESS = 22;
    /** The export ended, finished or aborted. */
    private static final int MSG_EXPORT_END = 24;
    /** The engine is ready to export. */
    private static final int MSG_EXPORT_READY = 52;
    /** One frame at 25 fps. */
    private static final int FRAME_MS = 40;

    /** Set by the screens while they export. */
    public static boolean outPutMode = false;
    /** Set by the screens while an export is under way. */
    public static boolean isExporting = false;
    /** True from the start of an export output until its end. */
    public static boolean beginOutput = false;
    /** True while export frames are encoded; clearing it aborts the export. */
    public static boolean encodeFrameIsNotEnded = false;
    public static boolean outputReset = false;
    public static float outputDurDelayAdjust = 0.0f;
    public static int nextClipCount = 0;
    public static float outputVideoTime = 0.0f;
    /** True once the preview's video player has finished a seek. */
    public static boolean previewReady = false;
    public static boolean hwDecodeEnabled = true;
    public static boolean scaleEnabled = false;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    /** Size of the last export. */
    public static int exportWidth = 0;
    public static int exportHeight = 0;
    /** Seconds of video exported per second of work, for the last export. */
    public static float exportRate = 0.0f;
    /** Seconds the last export took. */
    public static float exportPassTime = 0.0f;

    private static int exportQuality = 1;
    private static int exportMode = 0;
    private static boolean videoPlaybackWanted = false;
    private static final ArrayList<PreviewPlayer> livePlayers = new ArrayList<PreviewPlayer>();

    public static void setExportQuality(int quality) {
        exportQuality = quality;
    }

    public static void setExportMode(int mode) {
        exportMode = mode;
    }

    /**
     * The output size for the given project and requested size. The stand-in keeps the requested
     * size, rounded down to even numbers as encoders need; the project data is not read.
     */
    public static int[] getExportSize(Object editData, int width, int height) {
        return new int[]{width & ~1, height & ~1};
    }

    public static void resetOutput() {
        outputReset = false;
        nextClipCount = 0;
        outputDurDelayAdjust = 0.0f;
        outputVideoTime = 0.0f;
    }

    /** The preview's video player asks to play (true) or stop (false). */
    public static void setPlayback(boolean playing) {
        videoPlaybackWanted = playing;
    }

    public static void onSeekDone(MediaPlayer player) {
        previewReady = true;
    }

    /** The quick export of the editor's project: the newest live player exports it (see beginOutput). */
    public static void exportLive(int quality, String name) {
        PreviewPlayer player;
        synchronized (livePlayers) {
            player = livePlayers.isEmpty() ? null : livePlayers.get(livePlayers.size() - 1);
        }
        if (player != null) {
            player.setExportName(name);
            player.beginOutput(quality, exportWidth, exportHeight);
        }
    }

    /** Stops every preview, when the app leaves. */
    public static void exitRender() {
        ArrayList<PreviewPlayer> players;
        synchronized (livePlayers) {
            players = new ArrayList<PreviewPlayer>(livePlayers);
        }
        for (PreviewPlayer player : players) {
            player.release();
        }
    }

    private final Context context;
    private final Handler handler;
    private final boolean cameraPreview;
    private final View view;
    private final Handler clock = new Handler(Looper.getMainLooper());

    private MediaDatabase editData;
    private float renderTime = 0.0f;
    private float totalTime = 0.0f;
    private long lastTickTime;
    private boolean playing = false;
    private boolean seeking = false;
    private boolean active = true;
    private boolean renderEnabled = true;
    private boolean previewEnabled = true;
    private boolean exportEnabled = false;
    private boolean videoPlaying = false;
    private int videoPosition = 0;
    private int clipStart = -1;
    private int clipEnd = -1;
    private int selectedIndex = -1;
    private int renderMode = 0;
    private int cameraMode = 0;
    private int playbackState = 0;
    private int encodeMode = 0;
    private int encodeType = 0;
    private String exportName = "";

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public PreviewPlayer(Context context, Handler handler) {
        this(context, handler, false);
    }

    /** With {@code cameraPreview} true the player shows the camera instead of a project. */
    public PreviewPlayer(Context context, Handler handler, boolean cameraPreview) {
        this.context = context;
        this.handler = handler;
        this.cameraPreview = cameraPreview;
        this.view = new View(context);
        synchronized (livePlayers) {
            livePlayers.add(this);
        }
    }

    /** The View the screens add to their layout; it shows no frames. */
    public View getView() {
        return view;
    }

    /**
     * The project to preview and export; it sets the total time, which is also sent to the handler.
     * ClipManager hands it over when it gets the project.
     */
    public void setEditData(MediaDatabase data) {
        editData = data;
        totalTime = data == null ? 0.0f : data.getTotalDuration() / 1000.0f;
        send(Message.obtain(null, MSG_TOTAL_TIME, Float.valueOf(totalTime)));
    }

    public MediaDatabase getEditData() {
        return editData;
    }

    // ---- playback clock ----

    public void play() {
        if (!playing) {
            playing = true;
            lastTickTime = SystemClock.uptimeMillis();
            clock.postDelayed(tick, FRAME_MS);
        }
    }

    public void pause() {
        playing = false;
        clock.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return true;
    }

    /** Render time in seconds. */
    public float getRenderTime() {
        return renderTime;
    }

    public void setRenderTime(float seconds) {
        renderTime = seconds;
    }

    /** Back to the start, paused. */
    public void rewind() {
        pause();
        renderTime = 0.0f;
    }

    /** After the end was reached, the next play starts from the beginning. */
    public void reset() {
        if (totalTime > 0.0f && renderTime >= totalTime) {
            renderTime = 0.0f;
        }
    }

    /** While seeking the clock neither advances nor reports. */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        lastTickTime = SystemClock.uptimeMillis();
    }

    /** An inactive player (its screen is not shown) keeps its time. */
    public void setActive(boolean active) {
        this.active = active;
        lastTickTime = SystemClock.uptimeMillis();
    }

    public void setPlaybackState(int state) {
        playbackState = state;
    }

    /** Limits the preview to clips start..end-1. */
    public void setClipRange(int start, int end) {
        clipStart = start;
        clipEnd = end;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** 0 idle, 1 playing, 2 exporting. */
    public int getEngineState() {
        if (beginOutput) {
            return 2;
        }
        return playing ? 1 : 0;
    }

    private void onTick() {
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (!seeking && active && renderEnabled && previewEnabled) {
            renderTime += (now - lastTickTime) / 1000.0f;
            boolean ended = totalTime > 0.0f && renderTime >= totalTime;
            if (ended) {
                renderTime = totalTime;
            }
            Message msg = Message.obtain(null, MSG_PLAY_TIME);
            Bundle data = new Bundle();
            data.putFloat("cur_time", renderTime);
            data.putFloat("total_time", totalTime);
            msg.setData(data);
            send(msg);
            if (ended) {
                playing = false;
                send(Message.obtain(null, MSG_PLAY_END));
                return;
            }
        }
        lastTickTime = now;
        clock.postDelayed(tick, FRAME_MS);
    }

    private void send(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    // ---- the video of the current clip (the stand-in decodes nothing) ----

    public void pauseVideo() {
        videoPlaying = false;
    }

    public void resumeVideo() {
        videoPlaying = true;
    }

    public void stopVideo() {
        videoPlaying = false;
        videoPosition = 0;
    }

    /** Seeks the current clip's video, in ms from the start of its file. */
    public void seekVideo(int ms) {
        videoPosition = ms;
    }

    /** The video starts at the first clip's trim start, in ms. */
    public void setTrimStart(int ms) {
        videoPosition = ms;
    }

    /** Makes the next frame load the clip's file again. */
    public void resetVideoFilePath() {
        videoPosition = 0;
    }

    /** Clears the video frame; the stand-in shows none. */
    public void clearVideo() {
    }

    // ---- drawing (the stand-in draws no frames) ----

    public void requestRender(int mode) {
    }

    public void renderImageFrame() {
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderMode(int mode, int cameraMode) {
        this.renderMode = mode;
        this.cameraMode = cameraMode;
    }

    /** A player that does not render does not advance either. */
    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
        lastTickTime = SystemClock.uptimeMillis();
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        lastTickTime = SystemClock.uptimeMillis();
    }

    public void release() {
        pause();
        clock.removeCallbacksAndMessages(null);
        synchronized (livePlayers) {
            livePlayers.remove(this);
        }
    }

    // ---- export ----

    public void setExportName(String name) {
        exportName = name;
    }

    public void setEncodeMode(int mode, int type) {
        encodeMode = mode;
        encodeType = type;
    }

    /** Entering export mode; the engine then reports it is ready (52). */
    public void setExportEnabled(boolean enabled) {
        exportEnabled = enabled;
        if (enabled) {
            send(Message.obtain(null, MSG_EXPORT_READY));
        }
    }

    /** Stops the preview before an export. */
    public void prepareExport() {
        pause();
        resetOutput();
    }

    /**
     * Exports the project (blocking; the screens call it off the main thread): the output file under
     * the output folder is a copy of the first clip. Progress goes to the handler as 22 and the end as
     * 24, with ExportState.outputPath naming the file. Clearing encodeFrameIsNotEnded aborts; the end
     * is reported all the same, and the screens then delete the partial file.
     */
    public void beginOutput(int quality, int width, int height) {
        synchronized (PreviewPlayer.class) {
            if (beginOutput) {
                return;
            }
            beginOutput = true;
        }
        exportQuality = quality;
        exportWidth = width;
        exportHeight = height;
        encodeFrameIsNotEnded = true;
        long startTime = SystemClock.elapsedRealtime();

        String outputPath = FileManager.getOutputDirDefault()
                + FileManager.buildOutputFileName(context, ExportState.gifExport ? ".gif" : ".mp4", exportName);
        ExportState.outputPath = outputPath;
        String sourcePath = null;
        if (editData != null && editData.getClipArray() != null && editData.getClipArray().size() > 0) {
            sourcePath = editData.getClipArray().get(0).path;
        }
        try {
            copyWithProgress(sourcePath, outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (encodeFrameIsNotEnded) {
            sendProgress(1, 100);
        }
        encodeFrameIsNotEnded = false;
        exportPassTime = (SystemClock.elapsedRealtime() - startTime) / 1000.0f;
        exportRate = exportPassTime > 0.0f ? totalTime / exportPassTime : 0.0f;
        beginOutput = false;
        send(Message.obtain(null, MSG_EXPORT_END));
    }

    /** Copies in steps, reporting each new percent; a missing source gives an empty file. */
    private void copyWithProgress(String sourcePath, String outputPath) throws IOException {
        File source = sourcePath == null ? null : new File(sourcePath);
        File output = new File(outputPath);
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        long total = source != null && source.isFile() ? source.length() : 0L;
        OutputStream out = new FileOutputStream(output);
        try {
            sendProgress(0, 0);
            if (total > 0) {
                InputStream in = new FileInputStream(source);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int reported = 0;
                    int count;
                    while (encodeFrameIsNotEnded && (count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        done += count;
                        int progress = (int) (done * 100 / total);
                        if (progress != reported) {
                            reported = progress;
                            sendProgress(0, progress);
                        }
                    }
                } finally {
                    in.close();
                }
            } else {
                sendProgress(0, 100);
            }
        } finally {
            out.close();
        }
    }

    private void sendProgress(int state, int progress) {
        Message msg = Message.obtain(null, MSG_EXPORT_PROGRESS);
        Bundle data = new Bundle();
        data.putInt("state", state);
        data.putInt("progress", progress);
        msg.setData(data);
        send(msg);
    }
}
