package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Plays the music chosen on the camera screen while a clip is recorded: the range start_time to
 * end_time (ms) of the sound's file, from its start again when the sound loops. The camera screen
 * binds to it and waits on the static flags.
 */
public class CaptureAudioService extends Service {

    private static final String TAG = "CaptureAudioService";
    private static final int CHECK_INTERVAL = 50;

    /** Set by the camera screen once it is bound. */
    public static boolean serviceBound = false;
    /** The player has the sound loaded and sits at its start. */
    public static boolean audioPrepared = false;
    /** startPlay ran since the camera screen last cleared it. */
    public static boolean audioStarted = false;
    public static boolean audioPlaying = false;

    private final IBinder binder = new AudioBinder();
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private SoundEntity soundEntity;

    public class AudioBinder extends Binder {
        public CaptureAudioService getService() {
            return CaptureAudioService.this;
        }
    }

    private final Runnable rangeCheck = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || soundEntity == null || !audioPlaying) {
                return;
            }
            if (soundEntity.end_time > soundEntity.start_time
                    && mediaPlayer.getCurrentPosition() >= soundEntity.end_time) {
                if (soundEntity.isLoop) {
                    mediaPlayer.seekTo(soundEntity.start_time);
                } else {
                    pausePlay();
                    return;
                }
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopPlay();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }

    public void setSoundEntity(SoundEntity soundEntity) {
        this.soundEntity = soundEntity;
    }

    /**
     * Loads the sound and seeks to its start; a null sound or an unreadable file leaves
     * audioPrepared false.
     */
    public void preparePlay() {
        audioPrepared = false;
        releasePlayer();
        if (soundEntity == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(soundEntity.path);
            mediaPlayer.setLooping(soundEntity.isLoop && soundEntity.end_time <= soundEntity.start_time);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(soundEntity.start_time);
            audioPrepared = true;
        } catch (Exception e) {
            LogUtil2.logInfo(TAG, "preparePlay failed: " + e);
            releasePlayer();
        }
    }

    public void startPlay() {
        if (mediaPlayer == null || !audioPrepared) {
            return;
        }
        mediaPlayer.start();
        audioStarted = true;
        audioPlaying = true;
        handler.removeCallbacks(rangeCheck);
        handler.postDelayed(rangeCheck, CHECK_INTERVAL);
    }

    public void pausePlay() {
        audioPlaying = false;
        handler.removeCallbacks(rangeCheck);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlay() {
        audioPlaying = false;
        audioPrepared = false;
        handler.removeCallbacks(rangeCheck);
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
