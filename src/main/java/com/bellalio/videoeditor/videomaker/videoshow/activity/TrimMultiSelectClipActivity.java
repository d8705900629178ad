/*
 * Plays one video in a VideoView and keeps the current cut as two millisecond fields, trimStart
 * and trimEnd. The trim bar listener, the play controls and the Add button all read and change
 * them. Preparing the video sets the whole length as the first range and sets up the bar. Dragging
 * a thumb pauses playback, recomputes the range from the bar's fractions and seeks to the moved
 * edge. Playing runs a tick on the handler every TICK_MS that moves the play line and pauses at
 * trimEnd. Added ranges sit in two lists, ranges and the adapter, which must stay in step, and
 * openEditor turns ranges into clips.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.view.TrimToolSeekBar;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.ArrayList;

/**
 * Cuts several ranges out of one video ("multi_trim"): the extras are "playlist" (the paths),
 * "selected" (the index of the video in it), "path" and "name". The user marks a range with the
 * two thumbs of the trim bar and adds it to the list below; a tap on a listed range removes it.
 * Next opens the editor with a project whose clips are the ranges, in the order added.
 */
public class TrimMultiSelectClipActivity extends BaseActivity {

    /**
     * Delay in ms between playback ticks; a smaller value moves the play line more smoothly but
     * posts more often.
     */
    private static final int TICK_MS = 50;

    /**
     * Static handle to the running screen, cleared in onDestroy only when it still points at that
     * instance, so an older screen's destroy cannot clear a newer one.
     */
    public static TrimMultiSelectClipActivity instance = null;

    private String videoPath;
    private VideoView videoView;
    private TrimToolSeekBar trimSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private Button playButton;
    private ArrayAdapter<String> rangeAdapter;
    /**
     * Each entry is {start, end} in ms; entry i matches row i of rangeAdapter because both lists
     * are added to and removed from together.
     */
    private final ArrayList<int[]> ranges = new ArrayList<int[]>();
    private final Handler handler = new Handler();
    /**
     * All three are in ms and stay 0 until the video is prepared, so Add does nothing before then
     * because trimEnd <= trimStart.
     */
    private int duration = 0;
    private int trimStart = 0;
    private int trimEnd = 0;

    /**
     * While playing: moves the play line and stops at the end of the range.
     */
    private final Runnable playbackTick = new Runnable() {
        @Override
        public void run() {
            // The tick stops itself once playback has stopped, for example after completion.
            if (!videoView.isPlaying()) {
                return;
            }
            int position = videoView.getCurrentPosition();
            // Reaching the range end pauses playback; pausePlay also removes this runnable from
            // the handler.
            if (position >= trimEnd) {
                pausePlay();
                return;
            }
            // The guard avoids dividing by zero on an empty range; for a range of 2000–6000 ms at
            // position 3000, the play line sits at 1000/4000 = 0.25.
            if (trimEnd > trimStart) {
                trimSeekBar.setProgress((position - trimStart) / (float) (trimEnd - trimStart));
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_multi_select_clip);
        instance = this;

        Intent intent = getIntent();
        ArrayList<String> playlist = intent.getStringArrayListExtra("playlist");
        int selected = intent.getIntExtra("selected", 0);
        // Falls back to the "path" extra when the playlist is missing or selected is out of
        // bounds.
        if (playlist != null && selected >= 0 && selected < playlist.size()) {
            videoPath = playlist.get(selected);
        } else {
            videoPath = intent.getStringExtra("path");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_trim));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        videoView = (VideoView) findViewById(R.id.video_view);
        startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
        playButton = (Button) findViewById(R.id.img_video);
        Button addButton = (Button) findViewById(R.id.bt_trim_multi_add);
        Button nextButton = (Button) findViewById(R.id.bt_trim_multi_next);
        ListView rangeList = (ListView) findViewById(R.id.lv_trim_multi_ranges);

        rangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        rangeList.setAdapter(rangeAdapter);
        rangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ranges.remove(int) removes by index, matching the tapped row.
                ranges.remove(position);
                rangeAdapter.remove(rangeAdapter.getItem(position));
            }
        });

        trimSeekBar.setVideoPath(videoPath);
        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            @Override
            public void onTrimHandle(TrimToolSeekBar tool, float progress) {
                // The bar reports a fraction of the current range: for a range of 2000–6000 ms,
                // progress 0.5 seeks to 2000 + 0.5*4000 = 4000.
                videoView.seekTo(trimStart + (int) (progress * (trimEnd - trimStart)));
            }

            @Override
            public void onSeekBar(TrimToolSeekBar tool, float minValue, float maxValue, int thumb,
                                  MotionEvent event) {
                // A thumb value of -1 leaves the range and playback untouched.
                if (thumb == -1) {
                    return;
                }
                pausePlay();
                // Both values are fractions of the full length: with a duration of 10000 ms, 0.2
                // and 0.6 give 2000–6000; trimEnd is raised to trimStart when needed, so the range
                // is never negative.
                trimStart = (int) (duration * minValue);
                trimEnd = Math.max(trimStart, (int) (duration * maxValue));
                showRange();
                // Seeks to the edge that moved, the start for thumb 0 and the end otherwise, so
                // the frame on screen shows that edge.
                videoView.seekTo(thumb == 0 ? trimStart : trimEnd);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparing resets the range to the whole video; this listener is set before
                // setVideoPath below so that it is in place when preparation finishes.
                duration = videoView.getDuration();
                trimStart = 0;
                trimEnd = duration;
                trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
                trimSeekBar.initialize(duration, handler);
                showRange();
                videoView.seekTo(0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pausePlay();
            }
        });
        videoView.setVideoPath(videoPath);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimEnd <= trimStart) {
                    return;
                }
                ranges.add(new int[]{trimStart, trimEnd});
                rangeAdapter.add(SystemUtility.getTimeMinSecFormt(trimStart) + " - "
                        + SystemUtility.getTimeMinSecFormt(trimEnd));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
    }

    private void showRange() {
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
    }

    private void startPlay() {
        int position = videoView.getCurrentPosition();
        // Play restarts from trimStart when the position is outside the range; for example, after
        // a pause at trimEnd, playback starts again at the range's start.
        if (position < trimStart || position >= trimEnd) {
            videoView.seekTo(trimStart);
        }
        videoView.start();
        // The bar leaves trimming mode while the video plays, and pausePlay switches it back.
        trimSeekBar.setTriming(false);
        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        // Removing any queued tick first keeps a single tick chain running, even if play is
        // started twice.
        handler.removeCallbacks(playbackTick);
        handler.postDelayed(playbackTick, TICK_MS);
    }

    private void pausePlay() {
        // The tick is removed first, so no pending tick acts on the video after it is paused.
        handler.removeCallbacks(playbackTick);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        trimSeekBar.setTriming(true);
        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
    }

    /**
     * The project holds the video once per range, each clip cut to its range.
     */
    private void openEditor() {
        if (ranges.isEmpty()) {
            TimedToast.showResourceText(R.string.editor_choose_no_clip);
            return;
        }
        MediaDatabase database = new MediaDatabase(FileManager.getOutputDir(3), FileManager.getWorkspaceDir());
        for (int[] range : ranges) {
            // addClipEntity may return null; that range is then skipped and adds no clip.
            MediaClip clip = database.addClipEntity(videoPath);
            if (clip != null) {
                clip.startTime = range[0];
                clip.endTime = range[1];
            }
        }
        // If every range was skipped the project would be empty, so a format message is shown and
        // the screen stays open.
        if (database.getClipArray().isEmpty()) {
            TimedToast.showResourceText(R.string.unregnizeformat);
            return;
        }
        // load_type is set both on the database and as an intent extra for the editor.
        database.load_type = "image/video";
        // Playback is paused before the editor opens.
        pausePlay();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", database);
        intent.putExtra("load_type", "image/video");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the video and the tick.
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message on this handler, which is also the handler given to the
        // trim bar in initialize.
        handler.removeCallbacksAndMessages(null);
        trimSeekBar.release();
        videoView.stopPlayback();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
