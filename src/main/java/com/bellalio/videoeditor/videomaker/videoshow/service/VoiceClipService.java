package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import hl.productor.player.PreviewPlayer;

import java.util.List;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Plays the project's voice recordings in step with the preview, as AudioClipService plays the
 * music: the recording under the play position (ms on the video) plays while the preview plays.
 */
public class VoiceClipService extends Service {
    private static final String TAG = "VoiceClipService";
    // A recording that drifts further than this from the preview is moved back into step.
    private static final int MAX_DRIFT_MS = 300;

    private final IBinder binder = new VoiceServiceBinder();
    private List<SoundEntity> voiceList;
    private PreviewPlayer player;
    private MediaPlayer mediaPlayer;
    private SoundEntity playingSound;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    // Set by pausePlayback, cleared by startPlay and by a sync that plays.
    private boolean paused;

    public class VoiceServiceBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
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

    public synchronized void setVoiceList(List<SoundEntity> voiceList) {
        this.voiceList = voiceList;
    }

    /**
     * Volumes 0 to 1 for the left and right channel.
     */
    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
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
     * Stops and frees the recording, before the service is unbound.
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
     * Follows the preview at ms: the recording under ms plays while the preview plays.
     */
    public synchronized void updatePosition(int ms) {
        apply(ms, !paused && player != null && player.isPlaying(), false);
    }

    private void apply(int ms, boolean play, boolean forceSeek) {
        SoundEntity sound = findSound(ms);
        if (sound != playingSound) {
            releaseMediaPlayer();
            playingSound = sound;
            if (sound != null) {
                mediaPlayer = open(sound.path);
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

    private SoundEntity findSound(int ms) {
        if (voiceList == null) {
            return null;
        }
        for (SoundEntity sound : voiceList) {
            if (ms >= sound.gVideoStartTime && ms < sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    /**
     * The position in the file for ms on the video, or -1 past the end of a recording that does not
     * loop.
     */
    private static int positionInFile(SoundEntity sound, int ms) {
        int length = sound.end_time - sound.start_time;
        if (length <= 0) {
            length = sound.duration;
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

    private MediaPlayer open(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.setVolume(leftVolume, rightVolume);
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
