/*
 * Lets the user choose, clip by clip, an entry of a fixed transition table and edits the
 * MediaDatabase from the intent in place, while a deep copy is kept so a cancel can hand back the
 * unedited project. onCreate reads the extras, then initViews builds the clip list and transition
 * grid, then initPlayer attaches the preview and checks the starting clip. This order matters
 * because initPlayer checks a row of the list that initViews created. The list's checked row
 * decides which clip a grid tap edits, and showClipTrans mirrors that clip's stored index back
 * into the grid.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;

import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The transition tool of the editor (tool 6). The clips are listed beside the preview; tapping one
 * shows its start, and tapping a transition sets it as the transition into that clip (or, with the
 * apply-to-all button, into every clip). The tick returns the project to EditorActivity (request
 * 10).
 */
public class ConfigTransActivity extends BaseActivity {
    private static final String TAG = "ConfigTransActivity";
    /**
     * Result code for both save and cancel; finishWithResult tells them apart only by which
     * database it puts in the extra.
     */
    private static final int RESULT_CODE_TRANS = 10;

    /**
     * The icons of the transitions, in the order of EffectConfig's transition indexes; the first is
     * no transition.
     */
    public static final int[] transIconIds = { R.drawable.ic_trans_none, R.drawable.ic_trans_clock,
            R.drawable.ic_trans_iris_inout, R.drawable.ic_trans_dissolution, R.drawable.ic_trans_shutters,
            R.drawable.ic_trans_dissolve, R.drawable.ic_trans_reduce, R.drawable.ic_trans_right,
            R.drawable.ic_trans_white, R.drawable.ic_trans_black };

    /**
     * Labels of the grid cells, parallel to transIconIds; TransAdapter indexes both with the same
     * position, so both arrays must keep the same length and order.
     */
    private static final int[] transNameIds = { R.string.editor_trans_type_none, R.string.editor_trans_type_clock,
            R.string.editor_trans_type_iris_inout, R.string.editor_trans_type_dissolution,
            R.string.editor_trans_type_shutters, R.string.editor_trans_type_dissolve,
            R.string.editor_trans_type_reduce, R.string.editor_trans_type_right,
            R.string.editor_trans_type_white, R.string.editor_trans_type_black };

    /**
     * The statistics event of each transition index, sent when a video is exported.
     */
    public static final String[] transOutputNames = { "OUTPUT_TRANS_3D_NONE", "OUTPUT_TRANS_3D_CLOCK",
            "OUTPUT_TRANS_3D_IRIS_INOUT", "OUTPUT_TRANS_3D_DISSOLUTION", "OUTPUT_TRANS_3D_SHUTTERS",
            "OUTPUT_TRANS_3D_DISSOLVE", "OUTPUT_TRANS_3D_REDUCE", "OUTPUT_TRANS_3D_RIGHT",
            "OUTPUT_TRANS_3D_WHITE", "OUTPUT_TRANS_3D_BLACK" };

    /**
     * Project edited in place: grid and apply-all taps write straight into its clips.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Deep copy taken before any edit and returned by finishWithResult(false), so cancelling
     * discards every change made here.
     */
    private MediaDatabase originalDatabase;
    /**
     * Preview time in seconds where the editor left off; initPlayer starts the player there.
     */
    private float editorRenderTime;
    /**
     * Clip to preselect. A value outside the clip range, such as the default 0 for a project with
     * no clips, leaves nothing checked.
     */
    private int editorClipIndex;
    /**
     * Preview size from the editor, used as the layout size of the player view; 0 when the extra
     * is absent.
     */
    private int glWidthEditor;
    private int glHeightEditor;

    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;
    private Handler handler;
    private RelativeLayout previewContainer;
    private Button playButton;
    private ListView clipListView;
    private GridView transGridView;
    private Button applyAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_trans);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        originalDatabase = (MediaDatabase) SerializeUtil.deepCopy(mediaDatabase);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        // Created before initPlayer because the preview player and ClipManager are both handed
        // this handler for their reports.
        handler = new PlaybackHandler();
        initViews();
        initPlayer();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_title_trans));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer = (RelativeLayout) findViewById(R.id.rl_trans_openglview);
        playButton = (Button) findViewById(R.id.conf_btn_preview);
        clipListView = (ListView) findViewById(R.id.lv_trans_clips);
        transGridView = (GridView) findViewById(R.id.gv_trans);
        applyAllButton = (Button) findViewById(R.id.bt_trans_apply_all);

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

        // Row i stands for clip i, numbered from 1 and showing only the file name, e.g. clip 0 at
        // /x/a.jpg shows as "1. a.jpg"; this lets list positions go straight to getClip and
        // getClipStartTime.
        List<String> clipNames = new ArrayList<String>();
        for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
            clipNames.add((i + 1) + ". " + new File(mediaDatabase.getClip(i).path).getName());
        }
        // Single choice, so getCheckedItemPosition names the one clip that grid taps edit.
        clipListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        clipListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, clipNames));
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectClip(position);
            }
        });

        // The grid keeps its own checked cell, which apply-all reads later, so one tap both marks
        // the cell and sets the current clip's transition.
        transGridView.setAdapter(new TransAdapter());
        transGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        transGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edits the clip checked in the list; the null check skips the update when getClip
                // gives no clip.
                MediaClip clip = mediaDatabase.getClip(clipListView.getCheckedItemPosition());
                if (clip != null) {
                    // The grid position is stored as the entity's index, which showClipTrans reads
                    // back to re-mark the cell.
                    clip.fxTransEntityNew = createTrans(position);
                    mediaDatabase.setTR_CURRENT_VALUES(clip.fxTransEntityNew.transId);
                }
            }
        });
        applyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no checked cell (INVALID_POSITION, e.g. after showClipTrans cleared the
                // choices) there is nothing to apply.
                int position = transGridView.getCheckedItemPosition();
                if (position == AdapterView.INVALID_POSITION) {
                    return;
                }
                for (MediaClip clip : mediaDatabase.getClipArray()) {
                    // createTrans runs once per clip, so each clip holds its own entity instead of
                    // all sharing one.
                    clip.fxTransEntityNew = createTrans(position);
                }
                // Uses the same EffectConfig id that createTrans stored in each clip.
                mediaDatabase.setTR_CURRENT_VALUES(EffectConfig.getTransId(position));
            }
        });
    }

    private void initPlayer() {
        previewPlayer = new PreviewPlayer(this, handler);
        // The player view takes the editor's size and is centred in the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidthEditor, glHeightEditor);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewContainer.addView(previewPlayer.getView(), params);
        clipManager = new ClipManager(this, previewPlayer, handler);
        clipManager.setMediaDatabase(mediaDatabase);
        clipManager.resetTimeline(true, 0);
        // The render time is applied only after the timeline has been loaded from the database
        // above.
        previewPlayer.setRenderTime(editorRenderTime);
        // Guards against an index this project lacks; e.g. index 3 with 3 clips checks nothing and
        // leaves the grid as it is.
        if (editorClipIndex >= 0 && editorClipIndex < mediaDatabase.getClipArray().size()) {
            clipListView.setItemChecked(editorClipIndex, true);
            showClipTrans(editorClipIndex);
        }
    }

    /**
     * The transition of index position, of EffectConfig's id for it, at the default length.
     */
    private static FxTransEntityNew createTrans(int position) {
        // Only index and transId are set; every other field keeps the new entity's defaults.
        FxTransEntityNew trans = new FxTransEntityNew();
        trans.index = position;
        trans.transId = EffectConfig.getTransId(position);
        return trans;
    }

    private void selectClip(int position) {
        // Pausing first restores the play button before the preview jumps.
        if (previewPlayer.isPlaying()) {
            togglePlayback();
        }
        // getClipStartTime gives the clip's start on the whole project timeline, in the seconds
        // setRenderTime takes.
        previewPlayer.setRenderTime(clipManager.getClipStartTime(position));
        showClipTrans(position);
    }

    /**
     * Marks the clip's transition in the list, or none.
     */
    private void showClipTrans(int position) {
        FxTransEntityNew trans = mediaDatabase.getClip(position).fxTransEntityNew;
        // An index outside the table, e.g. negative or 10 and above, is treated like having no
        // transition.
        if (trans != null && trans.index >= 0 && trans.index < transIconIds.length) {
            transGridView.setItemChecked(trans.index, true);
        } else {
            // clearChoices alone does not repaint the cells, so invalidateViews redraws them
            // without a mark.
            transGridView.clearChoices();
            transGridView.invalidateViews();
        }
    }

    private void togglePlayback() {
        // The play button is hidden while playing; tapping the preview or the button pauses again
        // and brings it back.
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            previewPlayer.play();
            playButton.setVisibility(View.GONE);
        }
    }

    private class TransAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per icon, so grid positions run 0 to 9 and double as EffectConfig's
            // transition indexes.
            return transIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return transIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells made here are TextViews, so a recycled view is reused after the cast; gravity
            // is set only when a cell is first created.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(ConfigTransActivity.this);
                textView.setGravity(android.view.Gravity.CENTER);
            }
            // The icon is drawn above the label.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, transIconIds[position], 0, 0);
            textView.setText(transNameIds[position]);
            return textView;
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
            // Up and back both discard the edits; only the tick keeps them.
            case android.R.id.home:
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
     * With save the edited project goes back to EditorActivity; without it the project as it came.
     */
    private void finishWithResult(boolean save) {
        // Releases the player before finishing; releasePlayer nulls it, so the later call from
        // onDestroy does nothing.
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", save ? mediaDatabase : originalDatabase);
        setResult(RESULT_CODE_TRANS, intent);
        finish();
    }

    private void releasePlayer() {
        // The null check lets this run from both finishWithResult and onDestroy.
        if (previewPlayer != null) {
            previewPlayer.pause();
            previewPlayer.release();
            // The view is detached and the field nulled, so the handler and click code that check
            // for null find no player.
            previewContainer.removeAllViews();
            previewPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview, which also shows the play button again for when
        // the screen returns.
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
            // Ignores reports after release and every code but 0; at the end the preview rewinds
            // to 0 and the play button returns.
            if (previewPlayer != null && msg.what == 0) {
                previewPlayer.pause();
                previewPlayer.setRenderTime(0.0f);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
