package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import java.io.Serializable;

/**
 * The music the play service is asked to play, pause, seek or stop, with the state it reports
 * back. music_path is a local file, or for an online preview the remote URL. music_progress is a
 * percentage, music_duration is in ms.
 */
public class MusicInfoBean implements Serializable {

    private int materialID;
    public boolean isOnline;
    private String music_path;
    private int music_progress;
    private int music_duration;
    private int music_buffering_progress;

    public MusicInfoBean(int materialID, boolean isOnline, String music_path, int music_progress,
                         int music_duration, int music_buffering_progress) {
        this.materialID = materialID;
        this.isOnline = isOnline;
        this.music_path = music_path;
        this.music_progress = music_progress;
        this.music_duration = music_duration;
        this.music_buffering_progress = music_buffering_progress;
    }

    public int getMaterialID() {
        return materialID;
    }

    public String getMusic_path() {
        return music_path;
    }

    public int getMusic_progress() {
        return music_progress;
    }

    public void setMusic_progress(int music_progress) {
        this.music_progress = music_progress;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public void setMusic_duration(int music_duration) {
        this.music_duration = music_duration;
    }

    public int getMusic_buffering_progress() {
        return music_buffering_progress;
    }

    public void setMusic_buffering_progress(int music_buffering_progress) {
        this.music_buffering_progress = music_buffering_progress;
    }
}
