/*
 * Plays one track at a time with a single MediaPlayer, driven by action intents and reporting to a
 * static PlayCallback. onStartCommand dispatches the play, toggle, stop, seek and shutdown
 * actions. prepareMusic resets and prepares the player, the prepared listener starts playback, and
 * a runnable then reports progress every 100 ms. playState and currentMusic together decide which
 * transitions are allowed. Audio focus is requested on start and abandoned on pause, stop and
 * completion, while the noisy receiver is unregistered only on pause and release.
 */
package com.bellalio.videoeditor.videomaker.videoshow.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.receiver.NoisyAudioStreamReceiver;

import java.io.IOException;

public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {

    private AudioManager audioManager;
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private MusicInfoBean currentMusic;
    private Handler handler = new Handler();
    /**
     * Starts IDLE. It becomes PREPARING in prepareMusic, PLAYING in startPlayback and PAUSED in
     * pausePlayback, and returns to IDLE on stop or completion.
     */
    private int playState = PlayMachineState.IDLE;
    /**
     * Keeps register and unregister calls paired; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean noisyRegistered;
    /**
     * Static, so a single callback outlives any one service instance; it is set through
     * setPlayCallback.
     */
    private static PlayCallback playCallback;

    // 播放状态机
    static interface PlayMachineState {
        int IDLE = 0;       // 停止
        int PREPARING = 1;  // 准备中
        int PLAYING = 2;    // 播放中
        int PAUSED = 3;     // 暂停
    }


    /**
     * Carries no methods, so binding gives clients nothing to call; control goes through action
     * intents instead.
     */
    public class PlayBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setLooping(false);
        // Unregistered in pausePlayback and releasePlayer, registered again in startPlayback.
        registerReceiver(noisyReceiver, noisyFilter);
        noisyRegistered = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    /**
     * Sends no extras, so it fits only the actions that work without a "musicInfoBean" extra: the
     * bare stop and the stop-service action.
     */
    public static void sendAction(Context context, String action) {
        Intent start = new Intent(context, PlayService.class);
        start.setAction(action);
        context.startService(start);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A null intent or missing action is ignored. START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        if(intent == null || intent.getAction() == null){
            return (START_NOT_STICKY);
        }

        String action = intent.getAction();
        switch(action){
            // 播放指定音乐
            case "com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY":
                MusicInfoBean toBePlayedBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                // Playing the track that is already current stops it instead of restarting it.
                if(currentMusic != null && currentMusic.getMaterialID() == toBePlayedBean.getMaterialID()){
                    stopPlayback(currentMusic);
                    break;
                }
                // The old track's stop is reported before currentMusic is replaced; the player
                // itself is reset inside prepareMusic.
                if(playCallback != null && currentMusic != null){
                    // 停止先前播放的音乐
                    playCallback.onMusicStopped(currentMusic.getMaterialID());
                }
                currentMusic = toBePlayedBean;
                prepareMusic(currentMusic);
                break;

            case "com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE":
                MusicInfoBean playPauseBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                // The same track goes through the toggle logic. A different track is prepared
                // directly, without reporting that the old one stopped.
                if(currentMusic != null && currentMusic.getMaterialID() == playPauseBean.getMaterialID()){
                    togglePlayPause(playPauseBean);
                }else{
                    currentMusic = playPauseBean;
                    prepareMusic(currentMusic);
                }
                break;
            case "com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_STOP":
                // With a bean, only a matching current track is stopped; with no bean, whatever is
                // current is stopped.
                if(intent.getSerializableExtra("musicInfoBean") != null){
                    MusicInfoBean toBeStoppedBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                    if(currentMusic != null && currentMusic.getMaterialID() == toBeStoppedBean.getMaterialID()){
                        stopPlayback(currentMusic);
                    }
                }else{
                    if(currentMusic != null){
                        stopPlayback(currentMusic);
                    }
                }
                 break;

            case "com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_SEEK":
                // The incoming bean replaces currentMusic, and its music_progress is the target
                // percent.
                currentMusic = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                seekToPercent(currentMusic.getMusic_progress());
                break;

            case "com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE":
                releasePlayer();
                break;
            default:
                break;
        }
        return (START_NOT_STICKY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a completion while PLAYING is handled. The callback hears first, then the player is
        // stopped, so the next track must go through prepareMusic.
        if(playState == PlayMachineState.PLAYING){
            if(playCallback != null && currentMusic != null){
                int musicID = currentMusic.getMaterialID();
                playCallback.onMusicCompleted(musicID);
            }
            currentMusic = null;
            mediaPlayer.stop();
            playState = PlayMachineState.IDLE;
            handler.removeCallbacks(progressUpdater);
            audioManager.abandonAudioFocus(this);
        }
    }

    public static void setPlayCallback(PlayCallback callback){
        PlayService.playCallback = callback;
    }

    /**
     * reset() lets a new data source be set whatever the player's prior state. The state becomes
     * PREPARING only if no IOException is thrown, and the prepared listener requires that state.
     * Online tracks prepare asynchronously.
     */
    public void prepareMusic(MusicInfoBean musicInfoBean) {
        currentMusic = musicInfoBean;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicInfoBean.getMusic_path());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            // 在线音乐异步准备
            if(musicInfoBean.isOnline){
                mediaPlayer.prepareAsync();
            }else{
                mediaPlayer.prepare();
            }
            playState = PlayMachineState.PREPARING;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playing pauses, paused resumes, and idle prepares the given bean; a call while PREPARING
     * does nothing.
     */
    public void togglePlayPause(MusicInfoBean musicInfoBean){
        if(isPlaying()){
            pausePlayback();
        }else if (isPaused()){
            if(!isPreparing()){
                resumePlayback();
            }
        }else{
            if(!isPreparing()){
                prepareMusic(musicInfoBean);
            }
        }
    }


    /**
     * Commits to PLAYING only if the player reports it is playing after start(). Otherwise nothing
     * else changes and false is returned, which resumePlayback uses to decide whether to report a
     * resume.
     */
    private boolean startPlayback(){
        mediaPlayer.start();
        if(mediaPlayer.isPlaying()){
            playState = PlayMachineState.PLAYING;
            if(!noisyRegistered){
                registerReceiver(noisyReceiver, noisyFilter);
                noisyRegistered = true;
            }
            handler.post(progressUpdater);
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return( mediaPlayer.isPlaying() );
    }

    /**
     * Gives up progress updates, focus and the noisy receiver, then reports the pause with
     * currentMusic.
     */
    private void pausePlayback(){
        if(isPlaying() || isPreparing()){
            mediaPlayer.pause();
            playState = PlayMachineState.PAUSED;
            handler.removeCallbacks(progressUpdater);
            audioManager.abandonAudioFocus(this);
            if(noisyRegistered){
                unregisterReceiver(noisyReceiver);
                noisyRegistered = false;
            }
            if(playCallback != null ){
                playCallback.onMusicPaused(currentMusic);
            }
        }
    }

    private void resumePlayback(){
        if(isPaused()){
            if(startPlayback()){
                if(playCallback != null){
                    playCallback.onMusicResumed(currentMusic);
                }
            }
        }
    }

    /**
     * Playback starts only if a track is still set and the state is still PREPARING, so a prepare
     * that finishes after a stop does nothing.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if(currentMusic != null && isPreparing()){
                currentMusic.setMusic_duration(mp.getDuration());
                startPlayback();
            }
        }
    };

    /**
     * Without a callback the percent is not stored on the bean either.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if(playCallback != null && currentMusic != null){
                currentMusic.setMusic_buffering_progress(percent);
                playCallback.onBufferUpdate(mp, currentMusic);
            }
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && playCallback != null && mediaPlayer != null && currentMusic != null) {
                // Example: 45000 ms played of 180000 ms gives 45000 * 100 / 180000 = 25.
                int progressPercent = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                currentMusic.setMusic_progress(progressPercent);
                currentMusic.setMusic_duration(mediaPlayer.getDuration());
                playCallback.onProgressChanged(currentMusic);
            }
            // The runnable re-posts itself whether or not it reported anything, until pause, stop
            // or completion removes it.
            handler.postDelayed(this, 100);
        }
    };

    public synchronized void seekToPercent(int percent){
        // Seeking is ignored while IDLE or PREPARING.
        if(mediaPlayer != null && (isPlaying() || isPaused())){
            int duration = mediaPlayer.getDuration();
            // A percent of 50 on a duration of 200000 ms seeks to 100000 ms. start() runs once the
            // seek completes, if the state is still PLAYING.
            mediaPlayer.seekTo( duration * percent / 100 );
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if(isPlaying()){
                        PlayService.this.mediaPlayer.start();
                    }
                }
            });
            // The reported progress is the requested percent, not a position read back from the
            // player.
            if(playCallback != null){
                currentMusic.setMusic_progress(percent);
                playCallback.onProgressChanged(currentMusic);
            }
        }
    }

    public boolean isPlaying() {
        return playState == PlayMachineState.PLAYING;
    }

    public boolean isPaused() {
        return playState == PlayMachineState.PAUSED;
    }

    public boolean isStopped() {
        return playState == PlayMachineState.IDLE;
    }

    public boolean isPreparing() {
        return playState == PlayMachineState.PREPARING;
    }

    // 当audio focus获取发生变化回调
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both transient and permanent loss stop playback outright rather than pausing it; every
        // other focus change is ignored.
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if(currentMusic != null){
                    stopPlayback(currentMusic);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        Log.i("Service", "onDestroy: " + getClass().getSimpleName());
    }

    /**
     * Does nothing when already IDLE, so repeated stops reach the callback once. The noisy
     * receiver stays registered here.
     */
    public void stopPlayback(MusicInfoBean musicInfoBean){
        if(!isStopped()){
            if(playCallback != null && musicInfoBean != null){
                playCallback.onMusicStopped(musicInfoBean.getMaterialID());
            }
            currentMusic = null;
            mediaPlayer.stop();
            playState = PlayMachineState.IDLE;
            handler.removeCallbacks(progressUpdater);
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * mediaPlayer is null after this call, and stopSelf ends the service.
     */
    public void releasePlayer(){
        stopPlayback(currentMusic);
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        if(noisyRegistered){
            unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
        stopSelf();
    }
}
