package com.bellalio.videoeditor.videomaker.videoshow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;

import java.util.ArrayList;

import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The bridge between the project (MediaDatabase) and the preview player. It lays the clips on a
 * timeline in seconds and hands the project to the player, which learns its length from it.
 * <p>
 * A clip plays its cut when it is a video (the whole file when the cut is empty or not shorter)
 * and its duration when it is a picture. A transition leads into a clip and takes its own time
 * before it, as in MediaDatabase.getTotalDuration: clip i begins with its transition (none for the
 * first clip), then shows from getClipStartTime(i) to its end, where clip i + 1 begins.
 */
public class ClipManager {
    /** Sent to the screen's handler by resetTimeline, with the state it was given in obj. */
    private static final int MSG_TIMELINE_RESET = 54;
    /** The state refreshMaterialFully reports with. */
    private static final int STATE_MATERIAL_REFRESHED = 10;

    private final PreviewPlayer player;
    private final Handler handler;

    private MediaDatabase mediaDatabase;
    private volatile Timeline timeline = new Timeline(new ArrayList<ClipRenderInfo>(), 0.0f);
    private int exportWidth;
    private int exportHeight;
    private int playbackState;
    private boolean clipChanged;

    /**
     * @param player the preview player that gets the project, or null to only lay out the clips
     * @param handler the screen's handler, or null
     */
    public ClipManager(Context context, PreviewPlayer player, Handler handler) {
        this.player = player;
        this.handler = handler;
    }

    /**
     * Takes the project (again, after it changed): lays its clips on a new timeline and hands it
     * to the player. With an export size set, the project's output size becomes that size first.
     * May be called off the main thread.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        if (mediaDatabase != null && exportWidth > 0 && exportHeight > 0) {
            mediaDatabase.setOutputWidthHeight(exportWidth, exportHeight);
        }
        timeline = buildTimeline(mediaDatabase);
        if (player != null) {
            player.setEditData(mediaDatabase);
        }
    }

    /**
     * Lays the project out again and hands it to the player; with notify set, the screen's handler
     * then gets message 54 with state in obj (the editor closes its progress dialog on 0 and 10).
     */
    public void resetTimeline(boolean notify, int state) {
        setMediaDatabase(mediaDatabase);
        if (notify && handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_TIMELINE_RESET, Integer.valueOf(state)));
        }
    }

    /**
     * Takes the project after a theme or its titles changed (clips may have been added or timed
     * anew) and reports state 10 when done.
     */
    public void refreshMaterialFully(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        resetTimeline(true, STATE_MATERIAL_REFRESHED);
    }

    public MediaDatabase getDatabase() {
        return mediaDatabase;
    }

    /**
     * The clips as laid out for the preview, and the project's length.
     */
    public Timeline getTimeline() {
        return timeline;
    }

    /**
     * The layout of clip index, or null when there is no such clip.
     */
    public ClipRenderInfo getRenderInfo(int index) {
        ArrayList<ClipRenderInfo> clips = timeline.getClipRenderInfos();
        if (index < 0 || index >= clips.size()) {
            return null;
        }
        return clips.get(index);
    }

    /**
     * The clip shown at time (seconds): the one whose transition or picture covers it. A time
     * before the start gives the first clip, a time at or past the end the last one; a project
     * without clips gives 0.
     */
    public int getClipIndexByTime(float time) {
        ArrayList<ClipRenderInfo> clips = timeline.getClipRenderInfos();
        int index = 0;
        for (int i = 1; i < clips.size(); i++) {
            if (time < clips.get(i).gVideoEffectStartTime) {
                break;
            }
            index = i;
        }
        return index;
    }

    /**
     * The time (seconds) at which clip index shows its own first frame, after its transition; 0
     * for a clip that is not there.
     */
    public float getClipStartTime(int index) {
        ClipRenderInfo clip = getRenderInfo(index);
        return clip == null ? 0.0f : clip.gVideoClipStartTime;
    }

    /**
     * Clip index changed (e.g. its file was trimmed or replaced): the project is laid out again,
     * and with reloadFile the player loads the clip's file again for the next frame.
     */
    public void updateClip(int index, boolean reloadFile) {
        timeline = buildTimeline(mediaDatabase);
        if (reloadFile && player != null && getRenderInfo(index) != null) {
            player.resetVideoFilePath();
        }
    }

    /**
     * Set when the user picked a clip, so the current clip is known to have changed; cleared when
     * the play time moved on.
     */
    public void setClipChanged(boolean clipChanged) {
        this.clipChanged = clipChanged;
    }

    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * The size of the export to come; the project given next gets it as its output size.
     */
    public void setExportSize(int width, int height) {
        exportWidth = width;
        exportHeight = height;
    }

    private static Timeline buildTimeline(MediaDatabase mediaDatabase) {
        ArrayList<ClipRenderInfo> clips = new ArrayList<ClipRenderInfo>();
        int time = 0;
        if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            for (int i = 0; i < clipArray.size(); i++) {
                MediaClip clip = clipArray.get(i);
                ClipRenderInfo info = new ClipRenderInfo();
                boolean video = clip.mediaType == VideoEditData.VIDEO_TYPE;
                int transDuration = i > 0 ? getTransDuration(clip) : 0;
                int playDuration = getPlayDuration(clip);
                info.path = clip.path;
                info.cacheImagePath = clip.cacheImagePath;
                info.type = video ? MediaType.Video : MediaType.Image;
                info.isAppendClip = clip.isAppendClip;
                info.width = clip.getWidthReal();
                info.height = clip.getHeightReal();
                info.rotation = clip.getVideoRotation();
                info.hasEffect = transDuration > 0;
                info.effectID = transDuration > 0 ? clip.fxTransEntityNew.transId : -1;
                info.effectDuration = transDuration / 1000.0f;
                info.gVideoEffectStartTime = time / 1000.0f;
                time += transDuration;
                info.gVideoEffectEndTime = time / 1000.0f;
                info.gVideoClipStartTime = time / 1000.0f;
                time += playDuration;
                info.gVideoClipEndTime = time / 1000.0f;
                info.duration = playDuration / 1000.0f;
                if (video) {
                    // The whole file plays from its start when the cut is not used.
                    info.trimStartTime = playDuration < clip.duration ? clip.getTrimStartTime() / 1000.0f : 0.0f;
                    info.trimEndTime = info.trimStartTime + info.duration;
                }
                if (clip.fxFilterEntity != null && clip.fxFilterEntity.filterId > 0) {
                    info.hasFiterEffect = true;
                    info.fiterEffectID = clip.fxFilterEntity.filterId;
                }
                clips.add(info);
            }
        }
        return new Timeline(clips, time / 1000.0f);
    }

    /**
     * Milliseconds a clip shows: a video its cut, or the whole file when the cut is empty or not
     * shorter; a picture its duration.
     */
    private static int getPlayDuration(MediaClip clip) {
        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
            int cut = clip.getTrimEndTime() - clip.getTrimStartTime();
            if (cut > 0 && cut < clip.duration) {
                return cut;
            }
        }
        return clip.duration;
    }

    /**
     * Milliseconds of the transition into a clip; transId -1 is none.
     */
    private static int getTransDuration(MediaClip clip) {
        if (clip.fxTransEntityNew == null || clip.fxTransEntityNew.transId == -1) {
            return 0;
        }
        return (int) (clip.fxTransEntityNew.duration * 1000);
    }

    /**
     * The clips of the project laid out in seconds, in project order.
     */
    public static class Timeline {
        private final ArrayList<ClipRenderInfo> clipRenderInfos;
        private final float totalDuration;

        Timeline(ArrayList<ClipRenderInfo> clipRenderInfos, float totalDuration) {
            this.clipRenderInfos = clipRenderInfos;
            this.totalDuration = totalDuration;
        }

        public ArrayList<ClipRenderInfo> getClipRenderInfos() {
            return clipRenderInfos;
        }

        /** The project's length in seconds. */
        public float getTotalDurationSeconds() {
            return totalDuration;
        }

        /** When the first clip starts, in seconds. */
        public float getStartTime() {
            return clipRenderInfos.isEmpty() ? 0.0f : clipRenderInfos.get(0).gVideoClipStartTime;
        }
    }
}
