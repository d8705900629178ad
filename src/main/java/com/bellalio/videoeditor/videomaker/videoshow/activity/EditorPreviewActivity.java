/*
 * Builds a preview player and ClipManager over the project, sized to the screen, and sets it at
 * the editor's play position. Music, voice and FX sounds come from three services, which are bound
 * only the first time playback starts. Each connection gives its service the project's lists and
 * the player, and starts it if the preview is already playing. Play, pause, seeks and the player's
 * time reports are passed on to whichever services are connected. releasePlayer stops and unbinds
 * the services before it releases the player.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;

import hl.productor.player.PreviewPlayer;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The full-screen preview of the editor. It plays the project from the editor's play position
 * (playing at once when the editor was playing) with its music, voice and FX sounds, and a bar
 * to seek. Leaving returns the project to EditorActivity with result code 15.
 */
public class EditorPreviewActivity extends BaseActivity {
    private static final String TAG = "EditorPreviewActivity";
    private static final int RESULT_CODE_PREVIEW = 15;

    private MediaDatabase mediaDatabase;
    private float editorRenderTime;
    private int glWidthEditor;
    private int glHeightEditor;
    /**
     * Whether the editor was playing; onCreate starts playback at once when set.
     */
    private boolean isPlaying;
    /**
     * Length of the project in the same milliseconds as the seek bar.
     */
    private int totalDuration;

    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;
    private Handler handler;
    private RelativeLayout previewContainer;
    private Button playButton;
    private SeekBar seekBar;
    private TextView curTimeText;
    private TextView totalTimeText;

    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    /**
     * Set as soon as bindService is called, so releasePlayer unbinds even a service whose
     * connection has not arrived yet.
     */
    private boolean audioBound;
    private boolean voiceBound;
    private boolean fxBound;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioServiceBinder) service).getService();
            // The project's music volume f_music is used for both channels.
            audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
            audioClipService.setSoundList(mediaDatabase.getSoundList());
            audioClipService.setPlayer(previewPlayer);
            // Binding is asynchronous, so playback may already have begun when the service
            // connects; it is then started at once to catch up.
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                audioClipService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceServiceBinder) service).getService();
            // Takes the same f_music volume as the music service.
            voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
            voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
            voiceClipService.setPlayer(previewPlayer);
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                voiceClipService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }
    };

    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundServiceBinder) service).getService();
            // FX sounds get no volume here, only their list and the player.
            fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
            fxSoundService.setPlayer(previewPlayer);
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                fxSoundService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editor_preview);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);
        handler = new PlaybackHandler();

        previewContainer = (RelativeLayout) findViewById(R.id.rl_preview_openglview);
        playButton = (Button) findViewById(R.id.conf_btn_preview);
        seekBar = (SeekBar) findViewById(R.id.sb_preview_seek);
        curTimeText = (TextView) findViewById(R.id.conf_text_seek);
        totalTimeText = (TextView) findViewById(R.id.conf_text_length);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewPlayer != null && previewPlayer.isPlaying()) {
                    togglePlayback();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar counts ms and the player takes seconds: 12500 becomes 12.5.
                    previewPlayer.setRenderTime(progress / 1000.0f);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(progress));
                    // The services jump to the new position and are told whether the preview is
                    // playing.
                    syncServices(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The player is flagged as seeking for the whole drag.
                previewPlayer.setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                previewPlayer.setSeeking(false);
            }
        });
        initPlayer();
        // Started only after initPlayer has built the player; starting also binds the three
        // services.
        if (isPlaying) {
            togglePlayback();
        }
    }

    /**
     * The preview as large as the screen allows, in the project's proportions.
     */
    private void initPlayer() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Scaled to fit the screen in the project's shape: a 1080×1920 screen with a 640×480
        // project gives scale min(1.6875, 4.0) = 1.6875 and a 1080×810 view. Without sizes from
        // the editor, the view fills the screen.
        if (glWidthEditor > 0 && glHeightEditor > 0) {
            float scale = Math.min(width / (float) glWidthEditor, height / (float) glHeightEditor);
            width = (int) (glWidthEditor * scale);
            height = (int) (glHeightEditor * scale);
        }
        previewPlayer = new PreviewPlayer(this, handler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewContainer.addView(previewPlayer.getView(), params);
        clipManager = new ClipManager(this, previewPlayer, handler);
        clipManager.setMediaDatabase(mediaDatabase);
        clipManager.resetTimeline(true, 0);
        previewPlayer.setRenderTime(editorRenderTime);

        totalDuration = mediaDatabase.getTotalDuration();
        seekBar.setMax(totalDuration);
        // The editor's position in seconds becomes ms for the bar: 4.2 gives 4200.
        seekBar.setProgress((int) (editorRenderTime * 1000));
        totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
        curTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
    }

    private void togglePlayback() {
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            // Pausing reaches only the services already connected.
            if (audioClipService != null) {
                audioClipService.pausePlayback();
            }
            if (voiceClipService != null) {
                voiceClipService.pausePlayback();
            }
            if (fxSoundService != null) {
                fxSoundService.pausePlayback();
            }
        } else {
            previewPlayer.play();
            playButton.setVisibility(View.GONE);
            if (audioClipService != null) {
                audioClipService.startPlay();
            } else {
                bindService(new Intent(this, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
                audioBound = true;
            }
            if (voiceClipService != null) {
                voiceClipService.startPlay();
            } else {
                bindService(new Intent(this, VoiceClipService.class), voiceConnection, Context.BIND_AUTO_CREATE);
                voiceBound = true;
            }
            if (fxSoundService != null) {
                fxSoundService.startPlay();
            } else {
                bindService(new Intent(this, FxSoundService.class), fxConnection, Context.BIND_AUTO_CREATE);
                fxBound = true;
            }
        }
    }

    private void syncServices(int msec) {
        boolean playing = previewPlayer.isPlaying();
        if (audioClipService != null) {
            audioClipService.syncPosition(msec, playing);
        }
        if (voiceClipService != null) {
            voiceClipService.syncPosition(msec, playing);
        }
        if (fxSoundService != null) {
            fxSoundService.syncPosition(msec, playing);
        }
    }

    @Override
    public void onBackPressed() {
        // Services and player are released before the result is set and the screen closes.
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_CODE_PREVIEW, intent);
        finish();
    }

    private void releasePlayer() {
        // Each service is stopped and then unbound only if this screen bound it; the player the
        // services were given is released last.
        if (audioClipService != null) {
            audioClipService.stopPlayback();
            audioClipService = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
        }
        if (voiceClipService != null) {
            voiceClipService.stopPlayback();
            voiceClipService = null;
        }
        if (voiceBound) {
            unbindService(voiceConnection);
            voiceBound = false;
        }
        if (fxSoundService != null) {
            fxSoundService.stopPlayback();
            fxSoundService = null;
        }
        if (fxBound) {
            unbindService(fxConnection);
            fxBound = false;
        }
        if (previewPlayer != null) {
            previewPlayer.pause();
            previewPlayer.release();
            previewContainer.removeAllViews();
            previewPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            togglePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The preview's reports: 3 a new play time ("cur_time", seconds), 0 the end of the project.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (previewPlayer == null) {
                return;
            }
            switch (msg.what) {
                // End of the project: the preview is paused at 0, and the bar, the label and the
                // sounds go back to the start.
                case 0:
                    previewPlayer.pause();
                    previewPlayer.setRenderTime(0.0f);
                    playButton.setVisibility(View.VISIBLE);
                    seekBar.setProgress(0);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                    syncServices(0);
                    break;
                case 3:
                    // cur_time arrives in seconds: 3.25 becomes 3250 ms.
                    int msec = (int) (msg.getData().getFloat("cur_time") * 1000);
                    seekBar.setProgress(msec);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
                    // During playback the services get updatePosition, while seeks use
                    // syncPosition.
                    if (audioClipService != null) {
                        audioClipService.updatePosition(msec);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.updatePosition(msec);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.updatePosition(msec);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
