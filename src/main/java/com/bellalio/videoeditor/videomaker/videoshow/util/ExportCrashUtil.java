/*
 * Records the progress of a running export so that a later start can find an export that never
 * finished. startExportFromEditData saves the project's clip timeline to a private file and sets
 * the state to "exporting". setExportStep, saveExportingProgress and saveExportingClip then
 * overwrite single preference keys while the export runs. markExportIdle or clear ends the record.
 * On the next start, getExportState reads the keys back, and loadCrashInfo reads the clip file
 * from the path that was stored.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ExportCrashInfo;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import hl.productor.fxlib.MediaType;

/**
 * Notes how far a running export got, in preferences and a file, so that the next start can tell
 * an export the app did not live through ("export_state" other than "idle") and report it.
 */
public class ExportCrashUtil {

    private static final String PREFS = "export_crash";
    private static final String KEY_STATE = "export_state";
    private static final String KEY_DEBUG_LOG_PATH = "debug_log_path";
    private static final String KEY_CRASH_DATA_PATH = "crash_data_path";
    private static final String KEY_CLIP_PATH = "current_exporting_clip_path";
    private static final String KEY_CLIP_TYPE = "current_exporting_clip_type";
    private static final String KEY_PROGRESS = "exporting_progress";
    private static final String STATE_IDLE = "idle";

    /**
     * Lazily created, single shared instance; getInstance is synchronized so concurrent first
     * calls build only one.
     */
    private static ExportCrashUtil instance = null;

    public static synchronized ExportCrashUtil getInstance() {
        if (instance == null) {
            instance = new ExportCrashUtil();
        }
        return instance;
    }

    /**
     * Looked up on every call, so each edit and read uses the same preference file named by PREFS.
     */
    private SharedPreferences prefs() {
        return VideoEditorApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sits in the app's private files folder, at a fixed name, so each new export overwrites the
     * previous record.
     */
    private File crashDataFile() {
        return new File(VideoEditorApplication.getInstance().getFilesDir(), "export_crash_info.dat");
    }

    /**
     * Marks an export as started and keeps the project's clips (exportType 1 the full export).
     */
    public void startExportFromEditData(MediaDatabase editData, int exportType) {
        ExportCrashInfo info = new ExportCrashInfo();
        info.exportType = exportType;
        if (editData != null) {
            // The project's durations are in milliseconds and are stored in seconds, e.g. 4500
            // becomes 4.5f.
            info.mediaTotalTime = editData.getTotalDuration() / 1000.0f;
            info.mediaClipsList = new ArrayList<ClipRenderInfo>();
            float clipStart = 0.0f;
            for (MediaClip clip : editData.getClipArray()) {
                ClipRenderInfo renderInfo = new ClipRenderInfo();
                renderInfo.path = clip.path;
                renderInfo.cacheImagePath = clip.cacheImagePath;
                renderInfo.type = clip.mediaType == VideoEditData.IMAGE_TYPE ? MediaType.Image : MediaType.Video;
                renderInfo.duration = clip.duration / 1000.0f;
                renderInfo.trimStartTime = clip.startTime / 1000.0f;
                renderInfo.trimEndTime = clip.endTime / 1000.0f;
                // Places the clips end to end on the output timeline using their trimmed lengths,
                // e.g. trims of 0–3000 and 1000–4000 ms give 0–3 s and 3–6 s.
                renderInfo.gVideoClipStartTime = clipStart;
                clipStart += (clip.getTrimEndTime() - clip.getTrimStartTime()) / 1000.0f;
                renderInfo.gVideoClipEndTime = clipStart;
                info.mediaClipsList.add(renderInfo);
            }
        }
        File file = crashDataFile();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(info);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() writes to disk in the background; the debug log path is the files folder with a
        // trailing separator, and progress restarts at "0".
        prefs().edit()
                .putString(KEY_STATE, "exporting")
                .putString(KEY_CRASH_DATA_PATH, file.getAbsolutePath())
                .putString(KEY_DEBUG_LOG_PATH, file.getParent() + File.separator)
                .putString(KEY_PROGRESS, "0")
                .apply();
    }

    /**
     * The step the export reached (engineState 0 idle, 1 playing, 2 exporting).
     */
    public void setExportStep(int engineState, int step) {
        // Any value other than "idle" marks an unfinished export; step 3 with engineState 2 stores
        // "step3_engine2".
        prefs().edit().putString(KEY_STATE, "step" + step + "_engine" + engineState).apply();
    }

    public void saveExportingProgress(String progress) {
        prefs().edit().putString(KEY_PROGRESS, progress).apply();
    }

    /**
     * The clip being exported and its kind ("clip_image", "clip_video").
     */
    public void saveExportingClip(String path, String type) {
        prefs().edit().putString(KEY_CLIP_PATH, path).putString(KEY_CLIP_TYPE, type).apply();
    }

    public void markExportIdle() {
        // Changes only the state, so the clip, progress and path keys stay until clear().
        prefs().edit().putString(KEY_STATE, STATE_IDLE).apply();
    }

    /**
     * What was noted of the last export; "export_state" is "idle" when none was cut short.
     */
    public HashMap<String, String> getExportState() {
        SharedPreferences prefs = prefs();
        HashMap<String, String> result = new HashMap<String, String>();
        // Falls back to "idle" when nothing was ever stored, while the other keys come back null.
        result.put(KEY_STATE, prefs.getString(KEY_STATE, STATE_IDLE));
        result.put(KEY_DEBUG_LOG_PATH, prefs.getString(KEY_DEBUG_LOG_PATH, null));
        result.put(KEY_CRASH_DATA_PATH, prefs.getString(KEY_CRASH_DATA_PATH, null));
        result.put(KEY_CLIP_PATH, prefs.getString(KEY_CLIP_PATH, null));
        result.put(KEY_CLIP_TYPE, prefs.getString(KEY_CLIP_TYPE, null));
        result.put(KEY_PROGRESS, prefs.getString(KEY_PROGRESS, null));
        return result;
    }

    /**
     * The clips kept by startExportFromEditData, or null when the file is missing or unreadable.
     */
    public ExportCrashInfo loadCrashInfo(String path) {
        // Needs an existing regular file; null or a missing path returns null without an
        // exception.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            FileInputStream fileIn = new FileInputStream(path);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // A wrong object type raises ClassCastException, which the catch turns into null
                // like any read failure.
                return (ExportCrashInfo) in.readObject();
            } finally {
                // Closing the underlying stream is enough, even when the ObjectInputStream
                // constructor failed while reading the stream header.
                fileIn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Forgets the last export: the state is idle again and its file is deleted.
     */
    public void clear() {
        // With every key removed, getExportState reports the default "idle" again.
        prefs().edit().clear().apply();
        crashDataFile().delete();
    }
}
