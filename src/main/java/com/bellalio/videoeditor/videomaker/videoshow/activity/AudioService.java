/*
 * Plays a section of an audio file, between a start and an end position in milliseconds, from a
 * started service. The first onStartCommand with extras creates and prepares the MediaPlayer,
 * seeks to starttime and records endtime and isLoop; later starts only resume playback while it is
 * paused. A PlaybackTimerTask polls the position every interval milliseconds on a daemon Timer
 * and, near endtime, either seeks back to the start or pauses. onCompletion stops the service, and
 * onDestroy cancels the timer and releases the player.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
    MediaPlayer mediaPlayer;
    private int startTime, endTime;
    private boolean looping = false;
    private Timer timer = null;
    private PlaybackTimerTask playbackTask = null;
    /**
     * Polling period in milliseconds, also used as the margin before endTime: a position within 50
     * ms of endTime counts as the end.
     */
    private final int interval = 50;
    private final IBinder binder = new AudioBinder();

    public AudioService() {

    }

    /**
     * Declares no methods, so binding gives clients no control over playback.
     */
    class AudioBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached when the file plays to its natural end; stopping the service leads to onDestroy,
        // which frees the player.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = 0;
        // Returns 0 (START_STICKY_COMPATIBILITY) when there is nothing to play; the normal path
        // returns 1 (START_STICKY).
        if (intent == null) {
            LogUtil2.logInfo("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
            return result;
        } else {
            // Extras are read only while no player exists, so a later start with another path or
            // range is ignored until the service is destroyed.
            if (mediaPlayer == null) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    LogUtil2.logWarning("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
                    return result;
                } else {
                    String path = bundle.getString("path");
                    startTime = bundle.getInt("starttime");
                    endTime = bundle.getInt("endtime");
                    looping = bundle.getBoolean("isLoop");

                    mediaPlayer = new MediaPlayer();
                    if (mediaPlayer == null) {
                        return result;
                    }
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        // prepare() is synchronous, so the seek below acts on a ready player.
                        mediaPlayer.prepare();
                        mediaPlayer.setOnCompletionListener(AudioService.this);

                        mediaPlayer.seekTo(startTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Releasing and nulling the player after any setup failure lets a later
                        // start build a fresh one.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        return result;
                    }

                    if (timer == null)
                        timer = new Timer(true);
                }
            }
            // Only while not playing: looping is re-applied, playback starts and the polling task is
            // replaced, so at most one task runs.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.setLooping(looping);
                // Example: with starttime 1000 and endtime 5000, a paused position of 4960 gives
                // 4960 + 50 = 5010 >= 5000, so playback restarts from 1000 instead of stopping
                // again at once.
                if (mediaPlayer.getCurrentPosition() + interval >= endTime) {
                    mediaPlayer.seekTo(startTime);
                }
                mediaPlayer.start();

                if (timer != null) {
                    timer.purge();
                } else {
                    timer = new Timer(true);
                }
                if (playbackTask != null) {
                    try {
                        playbackTask.cancel();
                        playbackTask = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                playbackTask = new PlaybackTimerTask();
                // The first run is immediate, then one every 50 ms on the timer's background
                // thread.
                timer.schedule(playbackTask, 0, interval);
            }
            result = 1;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        LogUtil2.logInfo("AUDIOSERVICE", "AudioService onDestroy entry");
        if (mediaPlayer != null) {
            // The task is cancelled only when a timer exists.
            if (null != timer) {
                timer.purge();
                timer.cancel();
                timer = null;
                if (playbackTask != null) {
                    playbackTask.cancel();
                }
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            LogUtil2.logInfo("AUDIOSERVICE", "AudioService continue");
            int curtime;
            try {
                // Runs on the timer thread, and any exception from the player is swallowed, so it
                // cannot end the Timer thread.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    LogUtil2.logInfo("AUDIOSERVICE", "AudioService getDuration");
                    curtime = mediaPlayer.getCurrentPosition();

                    LogUtil2.logInfo("AudioService", "time:" + curtime + "  duration:" + mediaPlayer.getDuration());

                    if (curtime + interval >= endTime) {
                        LogUtil2.logInfo("AUDIOSERVICE", "reach end_time" + endTime + "seekto start_time" + startTime + " isLoop:" + looping);

                        // With looping on, playback seeks back to starttime; otherwise it pauses,
                        // and a later start resumes it from near the end, where the check in
                        // onStartCommand rewinds it.
                        if (looping) {
                            mediaPlayer.seekTo(startTime);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
