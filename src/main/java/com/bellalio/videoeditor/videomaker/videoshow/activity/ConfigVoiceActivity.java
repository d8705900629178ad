/*
 * Edits the project's voice recordings against a live preview, and a non-null mediaRecorder marks
 * a recording in progress, which the playback, delete and handler code each check. The preview's
 * time reports in PlaybackHandler either move the timeline and the voice service or, while
 * recording, stretch the new recording; timeline callbacks go the other way and seek the preview.
 * VoiceClipService is bound on the first play and fed the database's voice list. Files of deleted
 * recordings are only queued, so nothing on disk changes unless the project is saved, and a deep
 * copy taken on entry is what a cancel hands back.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.VoiceTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;

import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The voice tool of the editor (tool 8). The record button records from the microphone while the
 * preview plays, from the play position until it is pressed again or the next recording or the end
 * is reached; the recording is laid on the voice timeline. The delete button removes the selected
 * recording; its file goes when the project is saved. The recordings play along with the preview. The tick returns the project
 * to EditorActivity with result code 6.
 */
public class ConfigVoiceActivity extends BaseActivity implements VoiceTimelineView.OnTimelineListener {
    private static final String TAG = "ConfigVoiceActivity";
    /**
     * Matched in onRequestPermissionsResult, which starts the recording once the microphone is
     * granted.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 1;
    /**
     * Used for both save and cancel; only the database in the extra differs.
     */
    private static final int RESULT_CODE_VOICE = 6;

    private MediaDatabase mediaDatabase;
    private MediaDatabase originalDatabase;
    private float editorRenderTime;
    private int glWidthEditor;
    private int glHeightEditor;
    /**
     * Voice volume in percent, default 50; the service gets it as a 0 to 1 gain, e.g. 50 becomes
     * 0.5 for both channels.
     */
    private int musicsetVoice;
    /**
     * Project length in ms from getTotalDuration, shown as the total time and given to the
     * timeline.
     */
    private int totalDuration;

    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;
    private Handler handler;
    private RelativeLayout previewContainer;
    private Button playButton;
    private TextView curTimeText;
    private TextView totalTimeText;
    private VoiceTimelineView timelineView;
    private Button recordButton;
    private Button deleteButton;

    /**
     * Sound picked on the timeline, null when none; it is what the delete button removes.
     */
    private SoundEntity selectedSound;
    /**
     * Files of recordings removed here; they are deleted from disk only in finishWithResult(true),
     * so a cancel, which restores the original database, still finds them.
     */
    private final ArrayList<String> removedFiles = new ArrayList<>();
    /**
     * Set by deletes, finished slides and kept recordings; while false, back leaves without
     * asking.
     */
    private boolean isModified;
    private MediaRecorder mediaRecorder;
    /**
     * Output file of the current recording, handed to the timeline when it stops.
     */
    private String recordPath;
    /**
     * Wall-clock start of the recording, used only for the log line in stopRecording.
     */
    private long recordStartTime;
    /**
     * Play time in ms at the last extension of the recording. Each time report extends it by the
     * difference, e.g. a start at 1000 and reports at 1200 then 1450 grow it by 200, then 250.
     */
    private int lastRecordMsec;
    /**
     * Bound voice player; null until the first play connects it, and again after a disconnect or
     * release.
     */
    private VoiceClipService voiceClipService;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Setup waits for the connection because binding is asynchronous; the service gets the
            // volume, the voice list and the player, then starts at once, since binding only
            // follows a play press.
            voiceClipService = ((VoiceClipService.VoiceServiceBinder) service).getService();
            voiceClipService.setVolume(musicsetVoice / 100.0f, musicsetVoice / 100.0f);
            voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
            voiceClipService.setPlayer(previewPlayer);
            voiceClipService.startPlay();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the field null, the next play binds the service again.
            voiceClipService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // Copy taken before any edit; the cancel path returns it.
        originalDatabase = (MediaDatabase) SerializeUtil.deepCopy(mediaDatabase);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        musicsetVoice = intent.getIntExtra("musicset_voice", 50);
        handler = new PlaybackHandler();
        // Runs before initPlayer, which writes into the time texts and timeline found here.
        initViews();
        initPlayer();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer = (RelativeLayout) findViewById(R.id.rl_voice_openglview);
        playButton = (Button) findViewById(R.id.conf_btn_preview);
        curTimeText = (TextView) findViewById(R.id.conf_text_seek);
        totalTimeText = (TextView) findViewById(R.id.conf_text_length);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        recordButton = (Button) findViewById(R.id.conf_record_button);
        deleteButton = (Button) findViewById(R.id.conf_del_button);

        timelineView.setOnTimelineListener(this);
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
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second press stops the running recording; otherwise recording starts at once
                // if the microphone is granted, or after the permission prompt.
                if (mediaRecorder != null) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(ConfigVoiceActivity.this, android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    ActivityCompat.requestPermissions(ConfigVoiceActivity.this,
                            new String[] { android.Manifest.permission.RECORD_AUDIO }, REQUEST_CODE_RECORD_AUDIO);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSound != null) {
                    // A cancel hands back the project as it came, so the file stays until a save.
                    if (selectedSound.deletable) {
                        // Only deletable sounds queue their file, and clearing the flag keeps the
                        // same file from being queued twice.
                        removedFiles.add(selectedSound.path);
                        selectedSound.deletable = false;
                    }
                    timelineView.removeSound(selectedSound, true);
                    // Clearing the selection also disables the delete button.
                    onSoundSelected(null);
                    isModified = true;
                }
            }
        });
        // Starts with nothing selected, so the delete button starts disabled.
        onSoundSelected(null);
    }

    private void initPlayer() {
        previewPlayer = new PreviewPlayer(this, handler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidthEditor, glHeightEditor);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewContainer.addView(previewPlayer.getView(), params);
        clipManager = new ClipManager(this, previewPlayer, handler);
        clipManager.setMediaDatabase(mediaDatabase);
        clipManager.resetTimeline(true, 0);
        previewPlayer.setRenderTime(editorRenderTime);

        // The timeline and time text work in ms while editorRenderTime is in seconds, e.g. 2.5 s
        // becomes 2500.
        totalDuration = mediaDatabase.getTotalDuration();
        totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
        timelineView.setMediaDatabase(mediaDatabase, totalDuration);
        timelineView.seekToMsec((int) (editorRenderTime * 1000), true);
        curTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check; a
        // refusal starts nothing.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    /**
     * Lays a new recording at the play position and records into its file while the preview plays.
     */
    private void startRecording() {
        // Stops any playback, which also pauses the voice service, before the new sound is laid.
        if (previewPlayer.isPlaying()) {
            togglePlayback();
        }
        // addSoundEntity returns null when it places no sound; the user is told and no recording
        // starts.
        if (timelineView.addSoundEntity(null, false, true) == null) {
            Toast.makeText(this, R.string.timeline_not_free, Toast.LENGTH_SHORT).show();
            return;
        }
        new File(FileManager.getVoiceDir()).mkdirs();
        // The current time in ms is part of the name, so recordings made at different moments get
        // distinct files.
        recordPath = FileManager.getVoiceDir() + "voice_" + System.currentTimeMillis() + ".m4a";
        mediaRecorder = new MediaRecorder();
        // The calls follow MediaRecorder's required order: source, format, encoder, file, then
        // prepare and start.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            timelineView.removeCurSound();
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // State is set only after start succeeded: the baseline for extendRecordClip, the
        // timeline's recording mode and the button's selected look; playing the preview then makes
        // the time reports arrive.
        recordStartTime = System.currentTimeMillis();
        lastRecordMsec = timelineView.getMsecForTimeline();
        timelineView.startRecording();
        recordButton.setSelected(true);
        previewPlayer.play();
        playButton.setVisibility(View.GONE);
    }

    /**
     * Ends the recording and gives the timeline its file; a recording under the shortest length is
     * dropped.
     */
    private void stopRecording() {
        try {
            // stop throws a RuntimeException when no valid data was recorded, e.g. when stopped
            // right after start; it is logged and the recorder is still released.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        // Nulling ends the recording state that togglePlayback, the delete button and the handler
        // check.
        mediaRecorder = null;
        recordButton.setSelected(false);
        previewPlayer.pause();
        playButton.setVisibility(View.VISIBLE);
        LogUtil2.logInfo(TAG, "recorded " + (System.currentTimeMillis() - recordStartTime) + " ms into " + recordPath);
        // Only when result[0] is 2 is the project marked changed and the service's voice list
        // refreshed.
        int[] result = timelineView.applyRecordedFile(this, recordPath);
        if (result[0] == 2) {
            isModified = true;
            if (voiceClipService != null) {
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
            }
        }
    }

    private void togglePlayback() {
        // During a recording a play or pause request ends the recording instead, leaving the
        // preview paused.
        if (mediaRecorder != null) {
            stopRecording();
            return;
        }
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            if (voiceClipService != null) {
                voiceClipService.pausePlayback();
            }
        } else {
            // Starting play clears the timeline selection, so delete stays disabled while playing.
            timelineView.deselectSound();
            onSoundSelected(null);
            previewPlayer.play();
            playButton.setVisibility(View.GONE);
            if (voiceClipService != null) {
                voiceClipService.startPlay();
            } else {
                // The first play binds the service; its connection callback then starts voice
                // playback.
                bindService(new Intent(this, VoiceClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void seekTo(int msec) {
        // ms to the player's seconds, e.g. 1500 becomes 1.5.
        previewPlayer.setRenderTime(msec / 1000.0f);
        curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
        if (voiceClipService != null) {
            // Passes the new position and whether the preview is playing, so voice playback
            // follows the jump.
            voiceClipService.syncPosition(msec, previewPlayer.isPlaying());
        }
    }

    @Override
    public void onTimelineTouched(VoiceTimelineView view) {
        // Touching the timeline pauses playback, but not during a recording, since togglePlayback
        // would end it.
        if (mediaRecorder == null && previewPlayer != null && previewPlayer.isPlaying()) {
            togglePlayback();
        }
    }

    @Override
    public void onTimelineUpdated(int msec) {
        // While playing, the time reports move the timeline, so only scrolling while paused seeks
        // the preview.
        if (!previewPlayer.isPlaying()) {
            seekTo(timelineView.getMsecForTimeline());
        }
    }

    @Override
    public void onSoundSelected(SoundEntity entity) {
        selectedSound = entity;
        // Delete stays disabled during a recording even when a sound is selected.
        deleteButton.setEnabled(entity != null && mediaRecorder == null);
    }

    @Override
    public void onPositionChanged(boolean b, float v) {
        // v is in seconds; seekTo takes ms.
        seekTo((int) (v * 1000));
    }

    @Override
    public void onSlideEnd(int left, SoundEntity curSound) {
        // Any finished slide counts as a change to confirm on back.
        isModified = true;
    }

    @Override
    public void onSlideProgress(int right, SoundEntity curSound) {
        // Shows the frame at the sound's start time when right is 0, otherwise at its end time.
        seekTo(right == 0 ? curSound.gVideoStartTime : curSound.gVideoEndTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it asks before dropping changes just as back
                // does.
                onBackPressed();
                return true;
            case R.id.action_next_tick:
                finishWithResult(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing changed the original copy goes back without a prompt.
        if (!isModified) {
            finishWithResult(false);
            return;
        }
        // OK keeps the changes and cancel drops them.
        new AlertDialog.Builder(this).setMessage(R.string.save_operation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(true);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(false);
                    }
                }).show();
    }

    /**
     * With save the edited project goes back to EditorActivity and the deleted recordings' files are
     * removed; without it the project as it came.
     */
    private void finishWithResult(boolean save) {
        // Release comes first, which also stops and hands over a recording still running before
        // the database is sent back.
        releasePlayer();
        if (save) {
            // Deleted only on save; a cancel returns originalDatabase, which still refers to these
            // files.
            for (String path : removedFiles) {
                FileUtil.deleteFile(path);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", save ? mediaDatabase : originalDatabase);
        setResult(RESULT_CODE_VOICE, intent);
        finish();
    }

    private void releasePlayer() {
        // A recording still running is stopped and given to the timeline before the player goes,
        // since stopRecording pauses that player.
        if (mediaRecorder != null) {
            stopRecording();
        }
        // The service is stopped and unbound before the player it was given is released.
        if (voiceClipService != null) {
            voiceClipService.stopPlayback();
            unbindService(audioConnection);
            voiceClipService = null;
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
        // Leaving the screen pauses playback; during a recording this ends the recording.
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
            // Reports that arrive after release are ignored.
            if (previewPlayer == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // At the end a running recording is stopped first, then preview, timeline,
                    // time text and service all go back to 0.
                    if (mediaRecorder != null) {
                        stopRecording();
                    }
                    previewPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                    previewPlayer.setRenderTime(0.0f);
                    timelineView.seekToMsec(0, false);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                    if (voiceClipService != null) {
                        voiceClipService.syncPosition(0, false);
                    }
                    break;
                case 3:
                    // cur_time is in seconds, e.g. 3.25 becomes 3250 ms.
                    int msec = (int) (msg.getData().getFloat("cur_time") * 1000);
                    if (mediaRecorder != null) {
                        // The recording grows with the play time and stops at the next one or
                        // the end.
                        int grown = timelineView.extendRecordClip(msec - lastRecordMsec);
                        // The baseline moves on, so the next report adds only the new span.
                        lastRecordMsec = msec;
                        curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
                        // Only a return of 1 stops the recording here.
                        if (grown == 1) {
                            stopRecording();
                        }
                        break;
                    }
                    // Without a recording, the report moves the timeline, the time text and voice
                    // playback together.
                    timelineView.seekToMsec(msec, false);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
                    if (voiceClipService != null) {
                        voiceClipService.updatePosition(msec);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
