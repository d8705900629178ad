package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import hl.productor.player.PreviewPlayer;

import java.util.List;

/**
 * Plays the sounds of the project's FX in step with the preview, as AudioClipService plays the
 * music: the sound under the play position (ms on the video) plays while the preview plays, at its
 * own volume.
 */
public class FxSoundService extends Service {
    private static final String TAG = "FxSoundService";
    // A sound that drifts further than this from the preview is moved back into step.
    private static final int MAX_DRIFT_MS = 300;

    private final IBinder binder = new FxSoundServiceBinder();
    private List<FxSoundEntity> fxSoundList;
    private PreviewPlayer player;
    private MediaPlayer mediaPlayer;
    private FxSoundEntity playingSound;
    // Set by pausePlayback, cleared by startPlay and by a sync that plays.
    private boolean paused;

    public class FxSoundServiceBinder extends Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    public synchronized void setPlayer(PreviewPlayer player) {
        this.player = player;
    }

    public synchronized void setFxSoundList(List<FxSoundEntity> fxSoundList) {
        this.fxSoundList = fxSoundList;
    }

    /**
     * Plays along with the preview again from its present position.
     */
    public synchronized void startPlay() {
        paused = false;
        if (player != null) {
            apply((int) (player.getRenderTime() * 1000), player.isPlaying(), true);
        }
    }

    public synchronized void pausePlayback() {
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops and frees the sound, before the service is unbound.
     */
    public synchronized void stopPlayback() {
        paused = true;
        releaseMediaPlayer();
    }

    /**
     * Jumps to ms on the video and plays (playing true) or holds there.
     */
    public synchronized void syncPosition(int ms, boolean playing) {
        paused = !playing;
        apply(ms, playing, true);
    }

    /**
     * Follows the preview at ms: the sound under ms plays while the preview plays.
     */
    public synchronized void updatePosition(int ms) {
        apply(ms, !paused && player != null && player.isPlaying(), false);
    }

    private void apply(int ms, boolean play, boolean forceSeek) {
        FxSoundEntity sound = findSound(ms);
        if (sound != playingSound) {
            releaseMediaPlayer();
            playingSound = sound;
            if (sound != null) {
                mediaPlayer = open(sound.path, sound.volume);
                if (mediaPlayer != null && sound.fxDuration <= 0) {
                    sound.fxDuration = mediaPlayer.getDuration();
                }
            }
        }
        if (mediaPlayer == null || playingSound == null) {
            return;
        }
        int position = positionInFile(playingSound, ms);
        if (play && position >= 0) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
            } else if (forceSeek || Math.abs(mediaPlayer.getCurrentPosition() - position) > MAX_DRIFT_MS) {
                mediaPlayer.seekTo(position);
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (forceSeek && position >= 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    private FxSoundEntity findSound(int ms) {
        if (fxSoundList == null) {
            return null;
        }
        for (FxSoundEntity sound : fxSoundList) {
            if (ms >= sound.gVideoStartTime && ms < sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    /**
     * The position in the file for ms on the video, or -1 past the end of a sound that does not
     * loop.
     */
    private static int positionInFile(FxSoundEntity sound, int ms) {
        int length = sound.end_time - sound.start_time;
        if (length <= 0) {
            length = sound.duration > 0 ? sound.duration : sound.fxDuration;
        }
        int offset = ms - sound.gVideoStartTime;
        if (length > 0 && offset >= length) {
            if (!sound.isLoop) {
                return -1;
            }
            offset %= length;
        }
        return sound.start_time + offset;
    }

    private MediaPlayer open(String path, float volume) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.setVolume(volume, volume);
            return mp;
        } catch (Exception e) {
            LogUtil2.logError(TAG, "cannot play " + path + ": " + e);
            mp.release();
            return null;
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingSound = null;
    }
}
