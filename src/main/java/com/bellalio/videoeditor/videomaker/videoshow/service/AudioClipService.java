package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import hl.productor.player.PreviewPlayer;

import java.util.List;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Plays the project's music in step with the preview. The screens bind it, hand it the music list
 * and the preview player, and report the play position (ms on the video) on every preview tick.
 * The track under that position plays from its cut (start_time) plus the time since it began on
 * the video, looping over the cut when the track loops.
 */
public class AudioClipService extends Service {
    private static final String TAG = "AudioClipService";
    // A track that drifts further than this from the preview is moved back into step.
    private static final int MAX_DRIFT_MS = 300;

    private final IBinder binder = new AudioServiceBinder();
    private List<SoundEntity> soundList;
    private PreviewPlayer player;
    private MediaPlayer mediaPlayer;
    private SoundEntity playingSound;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    // Set by pausePlayback, cleared by startPlay and by a sync that plays.
    private boolean paused;

    public class AudioServiceBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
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

    public synchronized void setSoundList(List<SoundEntity> soundList) {
        this.soundList = soundList;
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
     * Stops and frees the track, before the service is unbound.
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
     * Follows the preview at ms: the track under ms plays while the preview plays.
     */
    public synchronized void updatePosition(int ms) {
        apply(ms, !paused && player != null && player.isPlaying(), false);
    }

    /**
     * Follows the preview at ms with the music list the clip manager holds now.
     */
    public synchronized void updateSound(ClipManager clipManager, int ms) {
        if (clipManager != null && clipManager.getDatabase() != null) {
            soundList = clipManager.getDatabase().getSoundList();
        }
        updatePosition(ms);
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
        if (soundList == null) {
            return null;
        }
        for (SoundEntity sound : soundList) {
            if (ms >= sound.gVideoStartTime && ms < sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    /**
     * The position in the file for ms on the video, or -1 past the end of a track that does not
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
