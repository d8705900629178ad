/*
 * Receives playback events from PlayService: progress, buffering, pause and resume carry the
 * current MusicInfoBean, while completion and stop pass only the material id.
 */
package com.bellalio.videoeditor.videomaker.videoshow.music;

import android.media.MediaPlayer;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;

public interface PlayCallback {

    public void onProgressChanged(MusicInfoBean musicInfoBean);

    public void onBufferUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean);

    public void onMusicCompleted(int musicID);

    public void onMusicPaused(MusicInfoBean musicInfoBean);

    public void onMusicResumed(MusicInfoBean musicInfoBean);

    public void onMusicStopped(int musicID);
}
