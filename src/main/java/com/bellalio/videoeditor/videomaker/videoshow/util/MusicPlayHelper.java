package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MusicDataSource;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

/**
 * Plays a track of the music picker in the picker's MediaPlayer and notes it in the play history.
 */
public class MusicPlayHelper {
    private static final String TAG = "MusicPlayHelper";

    /**
     * The host of the music lists: a list reports the chosen track ("item", a SongInfo) here.
     */
    public interface MusicCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private MediaPlayer mediaPlayer;
    private MusicDataSource dataSource;
    private SongInfo songInfo;

    public MusicPlayHelper(Activity activity, MediaPlayer mediaPlayer, MusicCallback callback, MusicDataSource dataSource) {
        this.mediaPlayer = mediaPlayer;
        this.dataSource = dataSource;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    /**
     * Plays the track from its start.
     */
    public void play() {
        if (mediaPlayer == null || songInfo == null || songInfo.path == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songInfo.path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtil2.logError(TAG, "cannot play " + songInfo.path + ": " + e);
            return;
        }
        if (dataSource != null) {
            dataSource.saveHistory(songInfo);
        }
    }
}
