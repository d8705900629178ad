// Stand-in for the video engine's media player (an outside native library that no registry serves). It
// hands on to android.media.MediaPlayer and passes its callbacks back as the engine's listeners.
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Passes each call to one android.media.MediaPlayer and adds what that class lacks: progress
 * reports, polled on the main looper every 500 ms only while playing, and a data-source flag.
 * Through that flag a failed setDataSource reaches an error listener that was set before it, and a
 * later prepareAsync is skipped.
 */
public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer player, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer player);
    }

    /** Reports the play position and the length in ms while playing. */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer player, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer player, int width, int height);
    }

    /** The system player for {@code isDef} true, else the other engine's player. */
    public static AbsMediaPlayer getMediaPlayer(boolean isDef) {
        return isDef ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    private static final int PROGRESS_INTERVAL_MS = 500;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler timer = new Handler(Looper.getMainLooper());
    private boolean timerStopped = false;
    private boolean dataSourceSet = false;
    private OnErrorListener errorListener;
    private OnProgressUpdateListener progressListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (timerStopped || progressListener == null) {
                return;
            }
            try {
                if (player.isPlaying()) {
                    progressListener.onProgressUpdate(AbsMediaPlayer.this, player.getCurrentPosition(),
                            player.getDuration());
                }
            } catch (IllegalStateException e) {
                return;
            }
            // The next report is posted only from here, so reports end once playback stops or the
            // player leaves a valid state; start() or setTimerStop(false) schedules them again.
            timer.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** A source the system player cannot open is reported to the error listener, and not prepared. */
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
            dataSourceSet = true;
        } catch (Exception e) {
            e.printStackTrace();
            dataSourceSet = false;
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void prepareAsync() {
        // Without a data source the call is dropped and neither the prepared nor the error
        // listener hears of it, whereas android.media.MediaPlayer throws IllegalStateException for
        // prepareAsync in its Idle state.
        if (dataSourceSet) {
            player.prepareAsync();
        }
    }

    public void start() {
        player.start();
        startTimer();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public void reset() {
        player.reset();
        dataSourceSet = false;
    }

    public void release() {
        timer.removeCallbacks(progressTick);
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** The system player grabs frames one way only; the mode is ignored. */
    public void setFrameGrabMode(int mode) {
    }

    /** Stops (true) or allows (false) the progress reports. */
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
        if (stop) {
            timer.removeCallbacks(progressTick);
        } else {
            startTimer();
        }
    }

    private void startTimer() {
        timer.removeCallbacks(progressTick);
        if (!timerStopped) {
            timer.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(AbsMediaPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AbsMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        errorListener = listener;
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(AbsMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(AbsMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AbsMediaPlayer.this);
            }
        });
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChangedListener(AbsMediaPlayer.this, width, height);
            }
        });
    }
}
