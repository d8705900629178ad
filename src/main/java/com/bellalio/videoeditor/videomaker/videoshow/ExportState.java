package com.bellalio.videoeditor.videomaker.videoshow;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import hl.productor.player.PreviewPlayer;

/**
 * The state of the export that runs: its type, step, output and, while the engine writes clip
 * after clip, the clip count and the time each clip takes.
 */
public class ExportState {

    /** The file being written, or null. */
    public static String outputPath;
    /** The data of the export that runs, or null. */
    public static Object exportData;
    public static boolean gifExport = false;
    public static int gifWidth;
    public static int gifHeight;
    public static boolean muxerAborted = false;
    public static int clipCount = 0;

    /** What is exported (e.g. 4 a normal export); the editor picks the export dialog by it. */
    private static int exportType = 0;
    /** How far the export is (4 once it is prepared and runs). */
    private static int state = 0;
    private static long clipStartTime = 0;

    public static int getExportType() {
        return exportType;
    }

    public static void setExportType(int type) {
        exportType = type;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    /** Marks the start of the next clip. */
    public static void beginClip() {
        clipStartTime = System.currentTimeMillis();
    }

    /** Marks the end of the clip begun last and logs how long it took. */
    public static void endClip() {
        LogUtil2.logInfo("ExportState", "clip " + clipCount + " took " + (System.currentTimeMillis() - clipStartTime) + " ms");
    }

    /**
     * The quick export (type 0) of the editor's project into the output folder under the name; the
     * engine reports to the editor as 22 (progress) and 24 (end).
     */
    public static void exportVideo(Context context, String outputDir, String tempDir, int quality, String name) {
        PreviewPlayer.exportLive(quality, name);
    }

    /** Forgets the last export. */
    public static void reset() {
        outputPath = null;
        exportData = null;
        gifExport = false;
        gifWidth = 0;
        gifHeight = 0;
        muxerAborted = false;
        clipCount = 0;
        exportType = 0;
        state = 0;
        clipStartTime = 0;
    }
}
