package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FxTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;

import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The FX tool of the editor (tool 2). The downloaded FX materials are listed under the preview
 * and the FX timeline. Tapping a material puts that FX at the play position for its length (or up
 * to the next FX or the end); the handles of the selected FX trim it and the delete button removes
 * it. The FX sounds play along with the preview. The tick returns the project to EditorActivity
 * with result code 2.
 */
public class ConfigFxActivity extends BaseActivity implements FxTimelineView.TimelineListener {
    private static final String TAG = "ConfigFxActivity";
    // Material type of the downloaded FX.
    private static final int FX_MATERIAL_TYPE = 10;
    // Length a new FX is given, in ms.
    private static final int DEFAULT_FX_DURATION = 3000;
    private static final int RESULT_CODE_FX = 2;

    private MediaDatabase mediaDatabase;
    private MediaDatabase originalDatabase;
    private float editorRenderTime;
    private int glWidthEditor;
    private int glHeightEditor;
    private int totalDuration;

    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;
    private Handler handler;
    private RelativeLayout previewContainer;
    private Button playButton;
    private TextView curTimeText;
    private TextView totalTimeText;
    private FxTimelineView timelineView;
    private Button deleteButton;
    private GridView fxGridView;
    private List<Material> fxMaterials = new ArrayList<Material>();

    private FxU3DEntity selectedFx;
    private boolean isModified;
    private FxSoundService fxSoundService;
    private boolean isFxServiceBound;

    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundServiceBinder) service).getService();
            fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
            fxSoundService.setPlayer(previewPlayer);
            fxSoundService.startPlay();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_fx);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        originalDatabase = (MediaDatabase) SerializeUtil.deepCopy(mediaDatabase);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        handler = new PlaybackHandler();
        initViews();
        initPlayer();
        loadFxMaterials();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        playButton = (Button) findViewById(R.id.conf_btn_preview);
        curTimeText = (TextView) findViewById(R.id.conf_text_seek);
        totalTimeText = (TextView) findViewById(R.id.conf_text_length);
        timelineView = (FxTimelineView) findViewById(R.id.conf_timeline_view);
        deleteButton = (Button) findViewById(R.id.conf_del_button);
        fxGridView = (GridView) findViewById(R.id.gv_fx_material);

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
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFx != null) {
                    timelineView.removeEntity(selectedFx);
                    selectedFx = null;
                    deleteButton.setEnabled(false);
                    isModified = true;
                    refreshFxSounds();
                }
            }
        });
        fxGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addFx(fxMaterials.get(position));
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

        totalDuration = mediaDatabase.getTotalDuration();
        totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
        timelineView.setMediaDatabase(mediaDatabase, totalDuration);
        timelineView.setTimelineMsec((int) (editorRenderTime * 1000), true);
        curTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
    }

    /**
     * Lists the downloaded FX materials by name.
     */
    private void loadFxMaterials() {
        List<Material> materials = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(FX_MATERIAL_TYPE);
        if (materials != null) {
            fxMaterials = materials;
        }
        List<String> names = new ArrayList<String>();
        for (Material material : fxMaterials) {
            names.add(material.getMaterial_name());
        }
        fxGridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void addFx(Material material) {
        if (previewPlayer.isPlaying()) {
            togglePlayback();
        }
        FxU3DEntity fx = new FxU3DEntity();
        fx.fxId = material.getId();
        fx.name = material.getMaterial_name();
        fx.u3dFxPath = material.getSave_path();
        fx.duration = DEFAULT_FX_DURATION;
        try {
            // The sound named in the FX's config.json runs as long as the FX.
            Scanner config = new Scanner(new File(fx.u3dFxPath, "config.json"), "UTF-8");
            String sound;
            try {
                sound = new JSONObject(config.useDelimiter("\\A").next()).optString("sound");
            } finally {
                config.close();
            }
            if (sound.length() > 0) {
                FxSoundEntity fxSound = new FxSoundEntity();
                fxSound.path = new File(fx.u3dFxPath, sound).getPath();
                fxSound.isLoop = true;
                fx.u3dFxSoundArr.add(fxSound);
            }
        } catch (Exception e) {
            // an FX without a readable config has no sound
        }
        if (timelineView.addEntity(fx)) {
            selectedFx = fx;
            deleteButton.setEnabled(true);
            isModified = true;
            refreshFxSounds();
        } else {
            Toast.makeText(this, R.string.timeline_not_free, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshFxSounds() {
        if (fxSoundService != null) {
            fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
        }
    }

    private void togglePlayback() {
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            if (fxSoundService != null) {
                fxSoundService.pausePlayback();
            }
        } else {
            timelineView.clearSelection();
            selectedFx = null;
            deleteButton.setEnabled(false);
            previewPlayer.play();
            playButton.setVisibility(View.GONE);
            if (fxSoundService != null) {
                fxSoundService.startPlay();
            } else {
                bindService(new Intent(this, FxSoundService.class), fxConnection, Context.BIND_AUTO_CREATE);
                isFxServiceBound = true;
            }
        }
    }

    private void seekTo(int msec) {
        previewPlayer.setRenderTime(msec / 1000.0f);
        curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
        if (fxSoundService != null) {
            fxSoundService.syncPosition(msec, previewPlayer.isPlaying());
        }
    }

    @Override
    public void onEntityTrimming(int index, FxU3DEntity fxU3DEntity) {
        seekTo(index == 0 ? fxU3DEntity.gVideoStartTime : fxU3DEntity.gVideoEndTime);
    }

    @Override
    public void onEntityTrimmed(int index, FxU3DEntity fxU3DEntity) {
        fxU3DEntity.startTime = fxU3DEntity.gVideoStartTime / 1000.0f;
        fxU3DEntity.endTime = fxU3DEntity.gVideoEndTime / 1000.0f;
        isModified = true;
        refreshFxSounds();
    }

    @Override
    public void onEntitySelected(FxU3DEntity fxU3DEntity) {
        selectedFx = fxU3DEntity;
        deleteButton.setEnabled(fxU3DEntity != null);
    }

    @Override
    public void onTimelineUpdated(FxTimelineView fxTimelineView) {
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            togglePlayback();
        }
    }

    @Override
    public void onSeekRequested(boolean showProcessBar, float time) {
        seekTo((int) (time * 1000));
    }

    @Override
    public void onTimelineMoved(float timeline) {
        if (!previewPlayer.isPlaying()) {
            seekTo(timelineView.getMsecForTimeline());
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
        if (!isModified) {
            finishWithResult(false);
            return;
        }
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
     * With save the edited project goes back to EditorActivity; without it the project as it came.
     */
    private void finishWithResult(boolean save) {
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", save ? mediaDatabase : originalDatabase);
        setResult(RESULT_CODE_FX, intent);
        finish();
    }

    private void releasePlayer() {
        if (fxSoundService != null) {
            fxSoundService.stopPlayback();
            fxSoundService = null;
        }
        if (isFxServiceBound) {
            unbindService(fxConnection);
            isFxServiceBound = false;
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
                case 0:
                    previewPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                    previewPlayer.setRenderTime(0.0f);
                    timelineView.setTimelineMsec(0, false);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                    if (fxSoundService != null) {
                        fxSoundService.syncPosition(0, false);
                    }
                    break;
                case 3:
                    int msec = (int) (msg.getData().getFloat("cur_time") * 1000);
                    timelineView.setTimelineMsec(msec, false);
                    curTimeText.setText(SystemUtility.getTimeMinSecFormt(msec));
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
