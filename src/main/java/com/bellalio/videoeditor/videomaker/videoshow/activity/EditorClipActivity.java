/*
 * Reads the project from the intent and keeps a deep copy for cancelling. It then takes the
 * theme's title clips off both ends and edits the remaining clip list in place. Each change to the
 * clips goes through refreshProject, which renumbers the project, rebuilds the list and the
 * preview timeline, and selects a clip again. The bars, labels and preview position are then read
 * back from selectedClip. The trim and duration bars write into the clip while dragging and
 * rebuild the timeline only when the drag ends, and finishWithResult puts the title clips back
 * before the project leaves.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;

import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The clip editor (tool 0, and the duration entry of the editor). The project's clips are listed
 * beside the preview; for the selected clip a video is trimmed with two bars and a picture given
 * its duration, and the buttons rotate it, delete it or move it one place up or down. A theme's
 * title clips stay out of the list and keep their places. The tick returns the project to
 * EditorActivity (request 10), leaving otherwise the project as it came; opened from the share
 * or text screen (isShareActivityto), the tick opens the editor with the project instead.
 */
public class EditorClipActivity extends BaseActivity {
    private static final String TAG = "EditorClipActivity";
    /**
     * Set as the result both when the edits are kept and when they are dropped; the path that
     * opens the editor directly sets no result.
     */
    private static final int RESULT_CODE_CLIP = 10;
    // Shortest trimmed video and shortest picture, and longest picture, in ms.
    private static final int MIN_CLIP_DURATION = 500;
    private static final int MAX_IMAGE_DURATION = 10000;

    /**
     * Progress (frames) of a clip being reversed by the export tools screen, and whether the user
     * stopped that reversing.
     */
    public static int reverseProgress;
    public static boolean reverseStopping;

    /**
     * The project being edited, changed in place by every button and bar; its clip list holds no
     * title clips until finishWithResult puts them back.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Deep copy taken before the title clips are removed, so leaving without the tick hands back
     * the project as it came, title clips included and none of the edits.
     */
    private MediaDatabase originalDatabase;
    /**
     * Play position handed over by the editor, in seconds; it is set on the preview first, but
     * selectClip moves the preview to the selected clip's start right after whenever a clip
     * exists.
     */
    private float editorRenderTime;
    /**
     * Index of the editor's clip in the full list; onCreate turns it into an index of the list
     * without title clips.
     */
    private int editorClipIndex;
    /**
     * Size in pixels given to the preview view, taken over from the editor.
     */
    private int glWidthEditor;
    private int glHeightEditor;
    /**
     * Passed on only when the tick opens EditorActivity directly.
     */
    private String loadType;
    private boolean isShareActivityto;
    // A theme's title clips, taken out while the clips are edited.
    private MediaClip headAppendClip;
    private MediaClip tailAppendClip;

    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;
    private Handler handler;
    private RelativeLayout previewContainer;
    private Button playButton;
    private ListView clipListView;
    private LinearLayout trimLayout;
    private SeekBar trimStartSeekBar;
    private SeekBar trimEndSeekBar;
    private TextView trimText;
    private LinearLayout durationLayout;
    private SeekBar durationSeekBar;
    private TextView durationText;

    /**
     * Held by reference, not by position; the buttons look up its index with indexOf, so it stays
     * right after clips are moved or deleted.
     */
    private MediaClip selectedClip;
    /**
     * True while selectClip sets the bars, so the bar listeners do not write those values back
     * into the clip.
     */
    private boolean isUpdatingBars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_clip);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        originalDatabase = (MediaDatabase) SerializeUtil.deepCopy(mediaDatabase);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        loadType = intent.getStringExtra("load_type");
        isShareActivityto = intent.getBooleanExtra("isShareActivityto", false);

        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        // The tail is checked first, so a project whose only clip is a title clip loses it as the
        // tail and editorClipIndex is not shifted.
        if (clips.size() > 0 && clips.get(clips.size() - 1).isAppendClip) {
            tailAppendClip = clips.remove(clips.size() - 1);
        }
        if (clips.size() > 0 && clips.get(0).isAppendClip) {
            headAppendClip = clips.remove(0);
            // Removing a head clip moves every clip up one place, so the index follows: an editor
            // index of 3 becomes 2.
            editorClipIndex--;
        }
        // Clamped into the list, e.g. 7 with five clips becomes 4; with no clips left the result
        // is 0, and selectClip then does nothing.
        editorClipIndex = Math.max(0, Math.min(editorClipIndex, clips.size() - 1));

        handler = new PlaybackHandler();
        // The views come first because initPlayer adds the preview to previewContainer and fills
        // clipListView.
        initViews();
        initPlayer();
        // Runs after the timeline is built, since it asks clipManager for the clip's start time.
        selectClip(editorClipIndex);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_clip_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer = (RelativeLayout) findViewById(R.id.rl_clip_openglview);
        playButton = (Button) findViewById(R.id.conf_btn_preview);
        clipListView = (ListView) findViewById(R.id.lv_editor_clips);
        trimLayout = (LinearLayout) findViewById(R.id.ll_clip_trim);
        trimStartSeekBar = (SeekBar) findViewById(R.id.sb_clip_trim_start);
        trimEndSeekBar = (SeekBar) findViewById(R.id.sb_clip_trim_end);
        trimText = (TextView) findViewById(R.id.tv_clip_trim);
        durationLayout = (LinearLayout) findViewById(R.id.ll_clip_duration);
        durationSeekBar = (SeekBar) findViewById(R.id.sb_clip_duration);
        durationText = (TextView) findViewById(R.id.tv_clip_duration);
        Button rotateButton = (Button) findViewById(R.id.bt_clip_rotate);
        Button deleteButton = (Button) findViewById(R.id.bt_clip_delete);
        Button moveUpButton = (Button) findViewById(R.id.bt_clip_move_up);
        Button moveDownButton = (Button) findViewById(R.id.bt_clip_move_down);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        // Tapping the preview only pauses; starting is left to the play button, which is hidden
        // while playing.
        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewPlayer != null && previewPlayer.isPlaying()) {
                    togglePlayback();
                }
            }
        });
        // Single choice lets the bar listeners read the selected row back with
        // getCheckedItemPosition.
        clipListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectClip(position);
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedClip != null) {
                    // Quarter turns that wrap around: 270 becomes 0.
                    selectedClip.lastRotation = (selectedClip.lastRotation + 90) % 360;
                    // The timeline is rebuilt with the new rotation and the same clip stays
                    // selected.
                    refreshProject(mediaDatabase.getClipArray().indexOf(selectedClip));
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last clip of a project stays.
                if (selectedClip != null && mediaDatabase.getClipArray().size() > 1) {
                    int index = mediaDatabase.getClipArray().indexOf(selectedClip);
                    mediaDatabase.getClipArray().remove(index);
                    // The same index now selects the clip that moved into the gap, or the new last
                    // clip: deleting index 4 of five selects 3.
                    refreshProject(Math.min(index, mediaDatabase.getClipArray().size() - 1));
                }
            }
        });
        moveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedClip(-1);
            }
        });
        moveDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedClip(1);
            }
        });

        SeekBar.OnSeekBarChangeListener trimListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set by selectClip and moves made with no clip selected.
                if (!fromUser || isUpdatingBars || selectedClip == null) {
                    return;
                }
                if (seekBar == trimStartSeekBar) {
                    // The start stays between 0 and half a second before the trim end: with the
                    // end at 6000 ms, dragging the start to 5800 keeps 5500.
                    selectedClip.startTime = Math.max(0, Math.min(progress, selectedClip.getTrimEndTime() - MIN_CLIP_DURATION));
                } else {
                    // The end stays at least half a second after the start and within the clip:
                    // with the start at 2000, dragging to 2200 gives 2500. Only the clip and the
                    // label take the kept value; the thumb is put back on it when the drag ends
                    // and refreshProject selects the clip again.
                    selectedClip.endTime = Math.min(selectedClip.duration, Math.max(progress, selectedClip.startTime + MIN_CLIP_DURATION));
                }
                showClipValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The timeline is rebuilt once per drag, when the finger lifts, not on every step;
                // the checked row is the selected clip.
                refreshProject(clipListView.getCheckedItemPosition());
            }
        };
        trimStartSeekBar.setOnSeekBarChangeListener(trimListener);
        trimEndSeekBar.setOnSeekBarChangeListener(trimListener);
        // The bar runs from 0 to 9500 and is offset by the 500 ms minimum, so a picture lasts from
        // 500 to 10000 ms.
        durationSeekBar.setMax(MAX_IMAGE_DURATION - MIN_CLIP_DURATION);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !isUpdatingBars && selectedClip != null) {
                    // Progress 2500 gives 3000 ms, shown as 3.0s.
                    selectedClip.duration = MIN_CLIP_DURATION + progress;
                    // Marks on the project that a picture duration was changed here.
                    mediaDatabase.isUpDurtion = true;
                    showClipValues();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshProject(clipListView.getCheckedItemPosition());
            }
        });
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
        showClipList();
    }

    private void showClipList() {
        List<String> names = new ArrayList<String>();
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            names.add((names.size() + 1) + ". " + new File(clip.path).getName());
        }
        clipListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
    }

    /**
     * The clips changed: they are numbered again, listed again and shown from the clip at index.
     */
    private void refreshProject(int index) {
        // resetTimeline has to run before selectClip, which reads the clip's start time from
        // clipManager.
        mediaDatabase.updateIndex();
        showClipList();
        clipManager.setMediaDatabase(mediaDatabase);
        clipManager.resetTimeline(true, 0);
        selectClip(index);
    }

    private void moveSelectedClip(int step) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int index = clips.indexOf(selectedClip);
        int target = index + step;
        // A step of -1 moves up and 1 moves down; nothing happens at either end or with no clip
        // selected (index -1). For example, the first clip moving up gives target -1.
        if (index < 0 || target < 0 || target >= clips.size()) {
            return;
        }
        Collections.swap(clips, index, target);
        // The moved clip stays selected at its new place.
        refreshProject(target);
    }

    private void selectClip(int position) {
        // Out-of-range positions change nothing, and so does any position when the list is empty.
        if (position < 0 || position >= mediaDatabase.getClipArray().size()) {
            return;
        }
        // Playback stops so the preview can jump to the clip's start.
        if (previewPlayer.isPlaying()) {
            togglePlayback();
        }
        selectedClip = mediaDatabase.getClip(position);
        clipListView.setItemChecked(position, true);
        previewPlayer.setRenderTime(clipManager.getClipStartTime(position));
        isUpdatingBars = true;
        if (selectedClip.mediaType == VideoEditData.VIDEO_TYPE) {
            trimLayout.setVisibility(View.VISIBLE);
            durationLayout.setVisibility(View.GONE);
            // The max is set before the progress because a seek bar clamps progress to its max;
            // both bars span the clip's whole length.
            trimStartSeekBar.setMax(selectedClip.duration);
            trimEndSeekBar.setMax(selectedClip.duration);
            trimStartSeekBar.setProgress(selectedClip.getTrimStartTime());
            trimEndSeekBar.setProgress(selectedClip.getTrimEndTime());
        } else {
            // Any type other than video gets the duration bar, where progress 0 means the 500 ms
            // minimum.
            trimLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
            durationSeekBar.setProgress(selectedClip.duration - MIN_CLIP_DURATION);
        }
        isUpdatingBars = false;
        showClipValues();
    }

    private void showClipValues() {
        if (selectedClip.mediaType == VideoEditData.VIDEO_TYPE) {
            trimText.setText(SystemUtility.getTimeMinSecFormt(selectedClip.getTrimStartTime()) + " - "
                    + SystemUtility.getTimeMinSecFormt(selectedClip.getTrimEndTime()));
        } else {
            // The duration in ms is shown in seconds with one decimal: 2500 becomes 2.5s.
            durationText.setText(String.format("%.1fs", selectedClip.duration / 1000.0f));
        }
    }

    private void togglePlayback() {
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
            // The play button shows only while paused.
            playButton.setVisibility(View.VISIBLE);
        } else {
            previewPlayer.play();
            playButton.setVisibility(View.GONE);
        }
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
                // Leaving with the cross drops the edits, as the back key does.
                finishWithResult(false);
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
        finishWithResult(false);
    }

    /**
     * With save the edited project goes back, its title clips in their places again; without it
     * the project as it came.
     */
    private void finishWithResult(boolean save) {
        // The preview is released before leaving in every case, so the later call from onDestroy
        // finds nothing to release.
        releasePlayer();
        if (save) {
            if (headAppendClip != null) {
                // The head title clip goes back at index 0 and the tail at the end, around the
                // edited clips.
                mediaDatabase.getClipArray().add(0, headAppendClip);
            }
            if (tailAppendClip != null) {
                mediaDatabase.getClipArray().add(tailAppendClip);
            }
            mediaDatabase.updateIndex();
            mediaDatabase.addCameraClipAudio();
            Intent intent = new Intent();
            intent.putExtra("serializableImgData", mediaDatabase);
            if (isShareActivityto) {
                intent.setClass(this, EditorActivity.class);
                intent.putExtra("load_type", loadType);
                // On this path no result is set.
                startActivity(intent);
            } else {
                setResult(RESULT_CODE_CLIP, intent);
            }
        } else {
            setResult(RESULT_CODE_CLIP, new Intent().putExtra("serializableImgData", originalDatabase));
        }
        finish();
    }

    private void releasePlayer() {
        if (previewPlayer != null) {
            previewPlayer.pause();
            previewPlayer.release();
            previewContainer.removeAllViews();
            // Nulled so that later calls skip the release and the tap listener and handler stop
            // using the player.
            previewPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through togglePlayback also brings the play button back.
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
     * The preview's report 0, the end of the project.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Other reports are ignored, and none is acted on once the player is released.
            if (previewPlayer != null && msg.what == 0) {
                previewPlayer.pause();
                // At the end, the preview goes back to the start, paused, with the play button
                // shown.
                previewPlayer.setRenderTime(0.0f);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
