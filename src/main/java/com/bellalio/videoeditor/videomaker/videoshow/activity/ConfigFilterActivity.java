/*
 * Lets the user choose a colour filter for each clip of a video project and preview the result,
 * then hands the project back to the caller. The project arrives as a serialized MediaDatabase in
 * the intent. The head and tail append clips are taken out and a deep copy of the remaining clips
 * is kept so a cancel can restore it. Clips show in a StoryBoardView and filters in a horizontal
 * list. On the first window focus the preview player is sized and created, and a ClipManager
 * drives its timeline. Player and timeline events arrive as numbered messages at PlaybackHandler,
 * which keeps the storyboard selection, current clip, filter highlight and the three bound sound
 * services in step with the render time. Leaving returns the database with result code 11, either
 * edited or restored, with the append clips put back.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FilterEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.StoryBoardView;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 视频编辑界面
 */
public class ConfigFilterActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, StoryBoardView.ClipMoveListener, StoryBoardView.ClipSelectListener {
    /**
     * Index of the clip being edited, counted in the list after the append clips are removed; it
     * comes from the intent, is clamped to the last clip in loadIntentData and is updated when a
     * storyboard clip is tapped.
     */
    private int clipIndex;
    /**
     * Given to the player by resetGlView as its start point; it is forced to 0 when a head append
     * clip is removed.
     */
    private float renderTime;  // 所选取的时间点，以秒为单位

    /**
     * Filled from the display metrics in onCreate; screenWidth is also the width given to the
     * preview container.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Shows the filter items built by buildFilterList(1); a list position is the filter index that
     * FilterEntity.index and EffectConfig.getFilterId use.
     */
    private HorizontalListView filterListView;
    /**
     * Its selected index follows the current clip's filter through updateFilterHighlight and the
     * tap handler.
     */
    private SlidingThemeFilterAdapter filterAdapter;


    /**
     * Holds the player's view; its height is set once in onWindowFocusChanged.
     */
    private RelativeLayout glViewContainer;
    /**
     * Created lazily by resetGlView, so it stays null until the first window focus; handlers and
     * lifecycle methods check for null before using it.
     */
    private PreviewPlayer glView;

    // 本地媒体文件列表
    private StoryBoardView storyBoardView;

    /**
     * Shown while playback is paused and hidden while it plays; tapping it starts playback.
     */
    private Button previewButton;

    /**
     * Tapping the preview area pauses playback when it is playing.
     */
    private FrameLayout previewContainer;

    /**
     * Copy of clipIndex, read only to fetch currentClip in loadIntentData.
     */
    private int clipPosition;

    final private String TAG = "ConfigFilterActivity";


    /**
     * Clip whose filter a list tap changes; it follows storyboard taps and, during playback, the
     * clip under the render time through selectClip.
     */
    private MediaClip currentClip;

    /**
     * Project edited in place and returned in finishWithResult; every message handler and service
     * connection reads it.
     */
    private MediaDatabase mediaDatabase;

    /**
     * Points at this activity; used as the context for adapters, analytics, service intents and
     * resources.
     */
    private Context appContext;


    private final int invalidIndex = -1;
    private final int firstIndex = 0;
    private final int secondIndex = 1;

    // OpenGL视图的设定宽度和高度
    public static int editorWidth = 0;
    /**
     * Project width and height copied from glWidthSource and glHeightSource in onCreate;
     * onWindowFocusChanged scales them down when they do not fit.
     */
    public static int editorHeight = 0;

    /**
     * A PlaybackHandler, created at the end of initViews and passed to PreviewPlayer and
     * ClipManager, so their messages arrive at the same handler as this activity's own.
     */
    private Handler uiHandler;

    // 视频工程的宽度和高度
    private int glWidthSource, glHeightSource;
    // 实际渲染区域的宽度和高度
    public int glWidth, glHeight;

    private AudioClipService audioService = null;

    /**
     * Computed in initViews and subtracted from the screen height when the preview height is
     * worked out.
     */
    private int storyBoardHeight = 0;

    /**
     * Clip index most recently derived by the handler from a time or a tap.
     */
    private Integer clipIndexValue;
    // 上一个视频剪辑的Index
    int lastClipIndex = -1;

    private Toolbar toolbar;


    /* 上一次视频准备完成时的播放时间 */
    float lastPreparedTime;
    //这个变量只是向用户展示当前VideoEditor运行到的时间点，以秒为单位
    float fxPlayTime;
    //这个变量也是只是向用于展示视频的总时间长度，以秒为单位
    float totalTime;

    // 当前播放时间，以毫秒为单位
    private int currentClipIndexFx;
    /**
     * Set when a clip switch resets the player's video path; it makes message 26 seek even when
     * the time has not changed, and message 26 clears it after seeking.
     */
    private boolean needSeekVideo;

    // 预览区的Y坐标
    float previewY = 0;

    /**
     * Moves all connected sound services to the player's render time in milliseconds (2.5 s
     * becomes 2500) with its playing state; flag 0 then binds or restarts them, flag 1 pauses
     * them, and any other value only syncs.
     */
    private synchronized void syncServices(int flag) {
        //播放基准时间戳发生变化时，对播放音乐进行同步
        if (audioClipService != null) {
            audioClipService.syncPosition((int) (glView.getRenderTime() * 1000), glView.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.syncPosition((int) (glView.getRenderTime() * 1000), glView.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.syncPosition((int) (glView.getRenderTime() * 1000), glView.isPlaying());
        }
        // Services not yet connected are skipped above, so a flag of 0 is what brings them up.
        if (flag == 0) {
            bindAllServices();
        } else if (flag == 1) {
            pauseAllServices();
        }
    }


    float unusedFloatA = 0;

    float unusedFloatB = 0;

    float unusedFloatC = 0;

    private float unusedFloatD = 0;

    int unusedIndex = -1;

    /**
     * Set when a clip is tapped while the player is prepared; message 40 applies one seek and
     * clears it.
     */
    private boolean seekPending = false;


    /**
     * Backup of the clips taken in loadIntentData; finishWithResult(false) puts it back into the
     * database.
     */
    private ArrayList<MediaClip> clipList = new ArrayList<MediaClip>();

    /**
     * 播放手柄
     */
    private ClipManager playbackController;

    /**
     * First clip of the incoming project when it is flagged isAppendClip, else null; it is left
     * out while editing and reinserted at index 0 on finish.
     */
    private MediaClip headAppendClip;

    /**
     * Last clip of the incoming project when it is flagged isAppendClip, else null; it is
     * reinserted at the end on finish.
     */
    private MediaClip tailAppendClip;

    /**
     * Set by any filter change; onBackPressed asks whether to save only when it is true.
     */
    private Boolean filterChanged = false;

    /**
     * Makes showTips run its checks once per activity instance.
     */
    private boolean tipsShown = false;

    /**
     * Opens the popup that applies a filter to every clip, picks random ones, or clears them all.
     */
    Button fxAutoButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: loadIntentData must set mediaDatabase and clipIndex before initViews
        // reads them, and the editor size is copied only after both have run.
        super.onCreate(savedInstanceState);

        // Stored so the inner listeners can use the activity as a context.
        appContext = this;

        setContentView(R.layout.activity_conf_filter);

        loadIntentData();  // 读取意图附带的数据

        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels, kept in the static fields for later layout.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // Requires mediaDatabase to be set; when the intent has no extras, loadIntentData returns
        // before setting it.
        initViews();

        // Both sizes stay 0 when the intent lacks glWidthEditor or glHeightEditor.
        editorWidth = glWidthSource;
        editorHeight = glHeightSource;


        // 读取资源文件中的延迟时间配置
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }


    /**
     * 读取意图附带的数据
     */
    private void loadIntentData() {
        // Without extras nothing is read and every field keeps its default.
        Bundle bundle = getIntent().getExtras();
        LogUtil2.logDebug(TAG, "getIntentData....bundle:" + bundle);
        if (bundle == null) return;

        Intent intent = getIntent();

        // The project comes in serialized; this activity edits that instance and sends it back.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        // Render time in seconds; clipIndex defaults to the first clip.
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        // The removals below are made on the list returned here.
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();

        // The tail is checked before the head so that removing it leaves index 0 unchanged; both
        // checks need a non-empty list. For example, [A(append), B, C, D(append)] becomes [B, C].
        tailAppendClip = clips.get(clips.size() - 1);
        if (tailAppendClip.isAppendClip) {
            clips.remove(clips.size() - 1);
        } else {
            tailAppendClip = null;
        }

        headAppendClip = clips.get(0);
        // When a head append clip is removed, the incoming render time is dropped and preview
        // starts at 0.
        if (headAppendClip.isAppendClip) {
            clips.remove(0);
            renderTime = 0;
        } else {
            headAppendClip = null;
        }

        // An index past the end, for example one that pointed at the removed tail clip, moves to
        // the last clip, and the time is set 100 ms before the project's end: a total of 12000 ms
        // gives 11.9 s.
        if (clipIndex >= clips.size()) {
            clipIndex = clips.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        // The deep copy is taken here, before any edits, and is what finishWithResult(false)
        // restores. It copies the list after the append clips were removed.
        clipList.addAll(SerializeUtil.deepCopyList(mediaDatabase.getClipArray()));

        // Project width and height; they become editorWidth and editorHeight in onCreate.
        glWidthSource = intent.getIntExtra("glWidthEditor", 0);
        glHeightSource = intent.getIntExtra("glHeightEditor", 0);

        clipPosition = clipIndex;
        LogUtil2.logDebug(TAG, "getIntentData....clipPosition:"
                + clipPosition);

        // Initial target of filter taps.
        currentClip = mediaDatabase.getClip(clipPosition);

    }

    /**
     * 初始化控件
     */
    private void initViews() {

        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        // A 480 px wide screen gets a fixed 225 px storyboard; other widths use 494/1080 of the
        // width, so 1080 gives 494 and 720 gives 329.
        if (VideoEditorApplication.screenWidth == 480) {
            storyBoardHeight = 225;
        } else {
            storyBoardHeight = VideoEditorApplication.screenWidth * 494 / 1080;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, storyBoardHeight);
        // The storyboard sits at the bottom of the layout with the computed height.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storyBoardView.setAllowLayout(true);
        storyBoardView.setLayoutParams(params);
        storyBoardView.setVisibility(View.VISIBLE);

        // While true, the first filter tap is applied even if it matches the clip's current
        // filter.
        firstSelect = true;

        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);

        previewButton = (Button) findViewById(R.id.conf_btn_preview);

        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);

        // One listener serves both views and tells them apart by view id.
        PreviewClickListener previewListener = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置标题
        toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
        setSupportActionBar(toolbar);

        // 设置向上按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon is replaced after the up button is enabled; home leads to
        // onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(previewListener);
        previewButton.setOnClickListener(previewListener);

        storyBoardView.setBtnExpandVisible(View.GONE);

        /*小框中的StoryBoardView初始化*/
        storyBoardView.setData(mediaDatabase.getClipArray());
        // Storyboard taps reach onItemClick and reorders reach onClipMoved.
        storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);

        // Drag is enabled on the adapter while setMovable(false) is set just below.
        storyBoardView.getSortClipAdapter().setDraggable(true);

        /*选中时蒙版*/
        storyBoardView.getSortClipAdapter().setSelectBackground(
                R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setMovable(false);
        storyBoardView.getSortClipAdapter().setSelection(clipIndex); // 选择当前处于编辑状态中的Clip

        storyBoardView.setTextBeforeVisible(View.GONE);


        filterListView = (HorizontalListView) findViewById(R.id.hlv_fx);

        // The list holds the 32 items from buildFilterList(1), so a list position is a filter
        // index.
        filterAdapter = new SlidingThemeFilterAdapter(appContext,
                buildFilterList(1), true, 1);

        filterListView.setAdapter(filterAdapter);

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the filter the current clip already has is ignored, except for the very
                // first tap.
                if (!firstSelect && currentClip != null
                        && currentClip.fxFilterEntity != null) {
                    if (currentClip.fxFilterEntity.index == position) {
                        return;
                    }
                }
                // Marks the project as changed so leaving asks about saving.
                filterChanged = true;
                firstSelect = false;
                filterAdapter.setSelectedIndex(position);
                // Reports an analytics event labelled with the tapped filter.
                MobclickAgent.onEvent(appContext, EffectConfig.getFilterLabel(EffectConfig.getFilterId(position), 3));
                // Applies the filter to the current clip only; because isPlay is false,
                // applyFilterOperation then sends message 10 to rebuild the preview.
                applyFilterOperation(position,
                        EffectConfig.ApplyMode.SET_ONE_SELECT_VALUES,
                        false, true);
            }
        });
        fxAutoButton = (Button) findViewById(R.id.bt_autofx_editor_activity);

        fxAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A clip without a filter falls back to the id of filter index 0.
                int filterId = currentClip.fxFilterEntity != null
                        ? currentClip.fxFilterEntity.filterId : EffectConfig.getFilterId(0);
                // Resource id of the filter's name string; showAutoPopup hides the apply-current
                // option when it equals editor_fx_type_none.
                int stringId = EffectConfig.getFilterIntValue(filterId, 2);

                // Stores the chosen filter id, which SET_ALL_SELECT_VALUES reads when applying to
                // all clips with isPlay false.
                mediaDatabase.setFX_CURRENT_VALUES(filterId);
                showAutoPopup(
                        EffectConfig.AutoType.FX_AUTO,
                        new AutoOptionClickListener(EffectConfig.AutoType.FX_AUTO),
                        stringId);
            }
        });

        // Must exist before onWindowFocusChanged calls resetGlView, which passes it to the player
        // and ClipManager.
        uiHandler = new PlaybackHandler();

        // Arms the one-time setup in onWindowFocusChanged.
        layoutDone = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that holds the confirm action.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            // Up goes through onBackPressed, so unsaved changes trigger the save dialog.
            case android.R.id.home:
                onBackPressed();
                break;
            // Confirm keeps the edits and returns the project.
            case R.id.action_next_tick:
                finishWithResult(true);
                break;
            default:
                // Unhandled items fall through to the base class.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Only mode 1 fills the arrays, and it is the only mode called here. It builds 32 items where
     * position i uses EffectConfig.getFilterId(i), taking value 1 as the icon resource and value 2
     * as the name string resource.
     */
    private List<MaterialItem> buildFilterList(int mode) {
        int[] filterIcons = null;
        int[] filterNames = null;
        switch (mode) {
            case 1:
                filterIcons = new int[32];
                filterNames = new int[32];
                for (int index = 0; index < filterIcons.length; index++) {
                    int filterId = EffectConfig.getFilterId(index);
                    filterIcons[index] = EffectConfig.getFilterIntValue(filterId, 1);
                    filterNames[index] = EffectConfig.getFilterIntValue(filterId, 2);
                }
                break;
            default:
                break;
        }
        // List order follows the filter index, so adapter positions match FilterEntity.index.
        List<MaterialItem> materialItems = new ArrayList<MaterialItem>();
        for (int i = 0; i < filterIcons.length; i++) {
            MaterialItem materialItem = new MaterialItem();
            materialItem.iconResId = filterIcons[i];
            // The name is resolved from its string resource id.
            materialItem.name = getResources().getString(filterNames[i]);
            materialItems.add(materialItem);
        }

        return materialItems;
    }

    /**
     * Writes filter entities to clips according to applyMode. index is a list position for
     * SET_ONE_SELECT_VALUES, a filter id for SET_ALL_SELECT_VALUES when isPlay is true, and -1
     * from the popup actions. When isPlay is true and isCompare is false, clips that already have
     * a filter (index above -1) are kept. Every call ends by recording index as the filter mode
     * and, when isPlay is false, sending message 10 so the timeline is rebuilt.
     */
    public void applyFilterOperation(int index,
                                     EffectConfig.ApplyMode applyMode, boolean isPlay, boolean isCompare) {
        // 设置当前片段
        if (applyMode == EffectConfig.ApplyMode.SET_ONE_SELECT_VALUES) {
            // One entity covers the whole clip: it starts at 0 and its end of 1e10 is past any
            // clip length.
            FilterEntity filterEntity = new FilterEntity();
            filterEntity.index = index;
            filterEntity.startTime = 0f;
            filterEntity.endTime = 10000000000f;
            filterEntity.filterId = EffectConfig.getFilterId(index);
            // Falls back to the database's current clip; if there is none the call returns without
            // changing anything or sending a message.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) return;
            }
            currentClip.setFxFilter(filterEntity);


            /* 保存当前的选择状态 */
            mediaDatabase.setFX_CURRENT_VALUES(filterEntity.filterId);
        } else if (applyMode == EffectConfig.ApplyMode.SET_ALL_AUTO_VALUES) {// 随机操作


            // 获取随机值
            int[] autoValues = EffectConfig.buildAutoValues(mediaDatabase.getClipArray().size(),
                    EffectConfig.AutoType.FX_AUTO, isPlay);
            // Each clip i takes autoValues[i], one value per clip. Its time range starts at the
            // sum of the preceding clips' durations: with durations of 3000 and 4000 ms, clip 1
            // covers 3.0 to 7.0 s.
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                // The same keep-existing rule as in the isPlay description above applies here.
                if (!isPlay || isCompare || clip.fxFilterEntity == null || clip.fxFilterEntity.index <= -1) {
                    LogUtil2.logDebug("autoValues by FX", autoValues[i]+"");
                    FilterEntity filterEntity = new FilterEntity();
                    filterEntity.index = autoValues[i];
                    filterEntity.startTime = sumClipDuration(i) / 1000f;
                    filterEntity.endTime = filterEntity.startTime + clip.duration / 1000f;
                    filterEntity.filterId = EffectConfig.getFilterId(autoValues[i]);
                    clip.setFxFilter(filterEntity);
                    // The argument is ignored; the highlight follows the current clip's filter.
                    updateFilterHighlight(-1);
                }
            }

        } else if (applyMode == EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES) {// 单个设置全部
            // Value 0 of getFilterIntValue turns a filter id into its list index. With isPlay
            // false the id is the one stored by the popup button or the last single pick.
            FilterEntity filterEntity = new FilterEntity();
            int fxValues = EffectConfig.getFilterIntValue(
                    isPlay ? index : mediaDatabase.getFX_CURRENT_VALUES(), 0);
            filterEntity.index = fxValues;
            filterEntity.startTime = 0f;
            filterEntity.endTime = 10000000000f;
            if (isPlay) {
                filterEntity.filterId = index;
            } else {
                filterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }
            // Every clip that passes the keep-existing check receives the filter built above.
            ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
            if (clips != null) {
                for (int i = 0; i < clips.size(); i++) {
                    MediaClip clip1 = mediaDatabase.getClipArray().get(i);
                    if (!isPlay || isCompare || clip1.fxFilterEntity == null || clip1.fxFilterEntity.index <= -1) {
                        clip1.setFxFilter(filterEntity);
                    }
                }

            }

        } else if (applyMode == EffectConfig.ApplyMode.SET_ALL_NULL) {// 去掉所有的
            // Clearing gives every clip the index 0 filter, resets the stored choice to -1 and
            // highlights list item 0.
            FilterEntity filterEntity = new FilterEntity();
            filterEntity.index = 0;
            filterEntity.filterId = EffectConfig.getFilterId(0);
            filterEntity.startTime = 0f;
            filterEntity.endTime = 10000000000f;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(filterEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
            filterAdapter.setSelectedIndex(0);
        }
        // Receives index as passed, so the popup actions record -1.
        mediaDatabase.setmFilterMode(index);
        // currentClip must be non-null here; arg1 carries its transition id, and handler case 10
        // requests an extra render only when that id is above 0.
        if (!isPlay) {
            Message msg = new Message();
            msg.arg1 = currentClip.fxTransEntityNew.transId;
            msg.what = 10; // FX_STATE_PLAY_SET_FILTER_EFFECT
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Total duration in milliseconds of clips 0 to frontCount-1, which is the start time of clip
     * frontCount; for example frontCount 2 with durations 3000 and 4000 gives 7000, and 0 gives 0.
     */
    private int sumClipDuration(int frontCount) {
        int sum = 0;
        if (frontCount == 0) return sum;
        for (int i = 0; i < frontCount; i++) {
            sum += mediaDatabase.getClip(i).duration;
        }
        return sum;
    }

    //----------------------------------------------
    // 事件监控区
    //----------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the storyboard grid is handled; taps are refused with a toast while the preview
        // plays.
        switch (parent.getId()) {
            case R.id.clipgridview:
                if (glView != null && glView.isPlaying()) {
                    TimedToast.showResourceAt(R.string.voice_info1, -1, 0);
                    return;
                }

                // The adapter's clip becomes the filter target; null positions are ignored.
                currentClip = storyBoardView.getSortClipAdapter().getClip(position);
                if (currentClip != null) {

                    clipIndex = position;
                    storyBoardView.getSortClipAdapter().setSelection(position);

                    // 通知切换到所选片段
                    Message msg = new Message();
                    // arg1 0 marks a user switch, so handler case 6 moves the render time to the
                    // clip start and resets the video path.
                    msg.what = 6; // FX_STATE_PLAY_CLICK_CLIPS
                    msg.obj = position;
                    msg.arg1 = 0;
                    uiHandler.sendMessage(msg);

                    // Once the player is prepared, the next message 40 performs a seek.
                    if (glView.isPrepared()) {
                        seekPending = true;
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Cleared by the first filter tap; see its use in the list listener.
     */
    private boolean firstSelect = true;


    @Override
    public void onClipChanged(MediaClip clip) {

    }

    @Override
    public void onClipRemoved(MediaClip clip) {

    }

    @Override
    public void onClipMoved(int fromPosition, int toPosition) {
        // Renumbers the clips after the reorder, before the timeline is rebuilt.
        if (mediaDatabase != null)
            mediaDatabase.updateIndex();
        LogUtil2.logDebug("11111", "1111111111fromPosition  " + fromPosition
                + " toPosition  " + toPosition);
        // Message 18 calls addCameraClipAudio and then message 8 reloads the timeline; the from
        // and to positions ride along in the message data.
        Message msg1 = new Message();
        Bundle bundle = new Bundle();
        msg1.what = 18; // FX_STATE_PLAY_INSERT_OLD_CLIP

        bundle.putInt("fromPosition", fromPosition);
        bundle.putInt("toPosition", toPosition);
        msg1.setData(bundle);
        uiHandler.sendMessage(msg1);
    }

    @Override
    public void onMoveFinished() {
    }

    //----------------------------------------------
    // 生命周期
    //----------------------------------------------

    @Override
    protected void onPause() {
        // Playback that is running when the activity pauses is stopped together with the sound
        // services and flagged for restart.
        super.onPause();
        MobclickAgent.onPause(this);
        if (glView != null && glView.isPlaying()) {

            resumeNeedPlay = true;

            glView.pause();
            glView.pauseVideo();

            pauseAllServices();

        } else
            resumeNeedPlay = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to analytics.
        MobclickAgent.onResume(this);


        // Restart happens only when onPause stopped a running preview; the flag is cleared so it
        // happens once.
        if (resumeNeedPlay) {
            resumeNeedPlay = false;


            // After 800 ms the player, its video, all services and the hidden preview button
            // return to the playing state.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    glView.play();
                    glView.resumeVideo();
                    bindAllServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Set by onPause when the preview was playing; consumed by onResume.
     */
    boolean resumeNeedPlay = false;


    /**
     * Makes clip pos current in the database, falling back to clip 0 when pos gives no clip.
     * working false also syncs the sound services to the render time without binding or pausing
     * them.
     */
    public void selectClip(int pos, boolean working) {

        mediaDatabase.setCurrentClip(pos);
        currentClip = mediaDatabase.getCurrentClip();

        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        if (!working) {
            syncServices(-1);
        }

        // Sets the database's isExecution flag on every selection.
        mediaDatabase.isExecution = true;
    }


    private final int filterIndex = 1;


    /**
     * 暂停播放，切换按钮
     */
    private void pausePlayback() {
        // Pauses the render loop and the video, then the sounds, and shows the play button again.
        glView.pause();
        glView.pauseVideo();

        pauseAllServices();

        previewButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStop() {
        super.onStop();
        PerfLog.log("EditorActivity onStop before:");
        LogUtil2.logInfo("VIDEOEDIT", "EditorActivity onStop");
        LogUtil2.logInfo("ClearVideoPath", "EditorActivity.onStop");
        PerfLog.log("EditorActivity onStop after:");
    }

    /**
     * Read from resources in onCreate; showTips reads the same resource value into its own local.
     */
    private int popupDelayTime;
    /**
     * Each service field is null until its ServiceConnection reports it connected; non-null means
     * bound and usable.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    /**
     * A connected service is restarted and given the player; otherwise binding is started and
     * audioConnection sets it up once connected.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(glView);
        } else {
            Intent aintent = new Intent(appContext, AudioClipService.class);
            bindService(aintent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService for the voice track.
     */
    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(glView);
        } else {
            Intent voiceIntent = new Intent(appContext, VoiceClipService.class);
            bindService(voiceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern for sound effects, with the activity itself as the intent context.
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(glView);
        } else {
            Intent fxIntent = new Intent(ConfigFilterActivity.this, FxSoundService.class);
            bindService(fxIntent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioService() {
        if (audioClipService != null) {
            try {
                // The service is stopped and its field cleared before unbinding, so a failing
                // unbind cannot leave a stopped service in use.
                audioClipService.stopPlayback();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same order as unbindAudioService.
     */
    private synchronized void unbindVoiceService() {
        if (voiceClipService != null) {
            try {
                voiceClipService.stopPlayback();
                voiceClipService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the field is cleared only after unbindService returns.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlayback();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each service either restarts or begins binding; the binding ones start playing in their
     * onServiceConnected.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    /**
     * Called on finish and again in onDestroy; a service whose field is already null is skipped.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Only connected services are paused; a bind still in progress is not affected.
     */
    private synchronized void pauseAllServices() {
        if (audioClipService != null) {
            audioClipService.pausePlayback();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlayback();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlayback();
        }
    }


    /**
     * On connect, the effect service gets the project's sound list and is placed at the render
     * time in milliseconds before it starts playing and is tied to the player.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundServiceBinder) service)
                    .getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (glView != null) {
                    fxSoundService
                            .updatePosition((int) (glView.getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(glView);
            }
        }
    };

    /**
     * On connect, the voice service gets f_music as both channel volumes and the voice list, then
     * starts and is tied to the player.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceServiceBinder) service)
                    .getService();

            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                voiceClipService.startPlay();

                voiceClipService.setPlayer(glView);
            }
        }
    };

    /**
     * On connect, the music service gets f_music as both channel volumes and the sound list, then
     * starts and is tied to the player.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioServiceBinder) service)
                    .getService();
            if (audioClipService != null) {
                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                audioClipService.startPlay();
                audioClipService.setPlayer(glView);
            }
        }

    };

    //----------------------------------------------
    // onClick事件
    //----------------------------------------------

    private void finishWithResult(boolean performResult) {
        // Removes the storyboard's child views before the clip array changes.
        storyBoardView.removeAllViews();

        // Cancel puts back the deep copy taken in loadIntentData; confirm keeps the edits and
        // calls addCameraClipAudio.
        if (!performResult) {
            mediaDatabase.setClipArray(clipList);
        } else {
            mediaDatabase.addCameraClipAudio();
        }

        // The append clips go back to index 0 and the end, so the returned list has the same shape
        // as the one received.
        if (headAppendClip != null) {
            mediaDatabase.getClipArray().add(0, headAppendClip);
        }

        if (tailAppendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailAppendClip);
        }

        // playerReleased stops onDestroy from stopping and releasing the player a second time.
        if (glView != null) {
            glView.stopVideo();
            glView.release();
            playerReleased = true;
        }
        glViewContainer.removeAllViews();

        // Services are stopped and unbound before the result is set.
        unbindAllServices();

        Intent intent = new Intent(this, EditorActivity.class);

        intent.putExtra("serializableImgData", mediaDatabase);

        // Result code 11 carries the project under the same extra name it arrived with.
        this.setResult(11, intent);

        finish();
    }


    @Override
    public void onBackPressed() {
        // Unchanged projects return at once with the backup restored.
        if (filterChanged) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    /**
     * Confirm saves with finishWithResult(true) and the other button discards with
     * finishWithResult(false).
     */
    private void showSaveDialog() {
        DialogUtils.showTipDialogWithKeyListener(ConfigFilterActivity.this, "",
                getString(R.string.save_operation), false, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(true);

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(false);

            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Any key dismisses the dialog without leaving; returning false lets the key be
                // handled further.
                dialog.dismiss();
                return false;
            }
        }, true);
    }


    /**
     * Set when finishWithResult releases the player.
     */
    private boolean playerReleased = false;

    @Override
    public void onDestroy() {
        // Services and the player are released only if finishWithResult has not already done so.
        super.onDestroy();
        unbindAllServices();
        if (glView != null && !playerReleased) {
            glView.stopVideo();
            glView.release();
            playerReleased = true;
        }
    }

    //----------------------------------------------
    // Helper方法
    //----------------------------------------------

    /**
     * 重设OpenGL视图的宽度和高度,并调整它所在的RelativeLayout的高度
     */
    private void resetGlView() {

        // The first call creates the player with uiHandler, so its messages reach PlaybackHandler,
        // sizes its view to glWidth by glHeight and tells EffectConfig that size. Later calls,
        // from handler case 7, keep the player and only rebuild the controller.
        if (glView == null) {
            if (glView != null) {
                pausePlayback();
                glViewContainer.removeView(glView.getView());
                glView.release();
                glView = null;
            }

            // EffectConfig state is reset before the new player is built.
            EffectConfig.resetState();

            playbackController = null;

            glView = new PreviewPlayer(ConfigFilterActivity.this, uiHandler);

            RelativeLayout.LayoutParams adjustParams = new RelativeLayout.LayoutParams(glWidth, glHeight);

            glView.getView().setLayoutParams(adjustParams);
            EffectConfig.setViewSize(glWidth, glHeight);
            glView.getView().setVisibility(View.VISIBLE);

            // Any old view in the container is removed so only the new player shows.
            glViewContainer.removeAllViews();
            glViewContainer.addView(glView.getView());
        } else {
            // Clearing the controller makes the block below build a fresh one for the existing
            // player.
            playbackController = null;
        }

        LogUtil2.logInfo("OpenGL", "changeGlViewSizeDynamic width:"
                + glWidth + " height:" + editorHeight);

        // 重新创建播放手柄
        if (playbackController == null) {
            // The player starts at renderTime and is limited to the single clip range [clipIndex,
            // clipIndex + 1).
            glView.setRenderTime(renderTime);
            glView.setClipRange(clipIndex, clipIndex + 1);
            // The new ClipManager shares the player and handler; message 8 then loads
            // mediaDatabase into its timeline.
            playbackController = new ClipManager(
                    ConfigFilterActivity.this, glView, uiHandler);

            // 使用新的MediaBase来进行预览，刷新播放时长
            LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg2 = new Message();
            msg2.what = 8; // FX_STATE_PLAY_RESET_MEDIABASE
            uiHandler.sendMessage(msg2);
        }
    }


    /**
     * Set by initViews; makes the focus setup run once.
     */
    boolean layoutDone = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 只在首次布局完成后执行一次
        if (layoutDone) {
            // Cleared before the work so later focus changes return at once.
            layoutDone = false;
        } else {
            return;
        }


        // The preview's Y position, read once layout is done.
        previewY = glViewContainer.getY();

        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);

        LinearLayout tool_layout = (LinearLayout) findViewById(R.id.lb_clip_tools);

        // 重新计算GLView的高度和宽度
        int glHeightCalc = VideoEditorApplication.screenHeight
                - actionBarHeight - storyBoardHeight -
                filterListView.getHeight();

        glWidth = editorWidth;

        glHeight = editorHeight;

        // Only an overflowing height is scaled, keeping the aspect ratio: a 1080x1920 project with
        // 1114 px available becomes 1114 high and 1114 / 1920 * 1080 = 626 wide.
        if (editorHeight > glHeightCalc) {
            glHeight = glHeightCalc;
            glWidth = (int) ((float) glHeightCalc / editorHeight * editorWidth);
        }

        //设置RelativeLayout的高度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, glHeightCalc);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        glViewContainer.setLayoutParams(layoutParams);

        // Needs glWidth, glHeight and uiHandler set, all done above.
        resetGlView(); // 重置OpenGL视图的区域大小

        // Runs after the player exists; a selected video clip is seeked to its trim start plus the
        // offset of renderTime into the clip. A trim of 2000 ms, renderTime 5.5 s and a clip start
        // of 4.0 s give 3500 ms.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaClip selectedClip = mediaDatabase.getClip(clipIndex);
                if (selectedClip != null && selectedClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    float cur_clip_start_time = playbackController.getClipStartTime(clipIndex);
                    glView.seekVideo(selectedClip.getTrimStartTime() + (int) ((renderTime - cur_clip_start_time) * 1000));
                }
            }
        });

        // The tips anchor on views that are laid out by now.
        showTips();
    }

    /**
     * The argument is ignored; the highlighted list item is the current clip's filter id turned
     * into a list index with value 0. Nothing changes while the list is hidden or the clip has no
     * filter.
     */
    private void updateFilterHighlight(int index) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if (filterListView != null && filterListView.getVisibility() == View.VISIBLE
                && currentClip.fxFilterEntity != null) {
            filterAdapter.setSelectedIndex(EffectConfig.getFilterIntValue(currentClip.fxFilterEntity.filterId, 0));
        }
    }

    /**
     * A tap on the preview area pauses only while playing and the play button starts only while
     * paused. Both disable both controls for delay_response_time so rapid taps cannot toggle
     * playback twice.
     */
    private class PreviewClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.conf_preview_container:
                    if (glView.isPlaying()) {    // 暂停
                        previewButton.setVisibility(View.VISIBLE);

                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);

                        // Video and render loop are paused before the sounds, and the play button
                        // comes back.
                        glView.pauseVideo();
                        glView.pause();
                        pauseAllServices();

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;

                case R.id.conf_btn_preview:
                    if (!glView.isPlaying()) { // 开始
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);

                        // Playback restarts together with the sound services, and a render is
                        // requested so the first frame is drawn.
                        glView.play();
                        glView.resumeVideo();
                        bindAllServices();

                        glView.requestRender(1);

                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                default:
                    break;
            }


        }

    }

    //----------------------------------------------
    // 预览回调
    //----------------------------------------------
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is ignored until resetGlView has created both the player and the
            // controller.
            if (glView == null || playbackController == null)
                return;

            switch (msg.what) {
                // Back to the start: pauses, selects clip 0, moves the services to 0 while paused
                // and rewinds the player; lastClipIndex -1 makes the next progress message
                // reselect a clip.
                case 0:
                    // 回到开头
                    pausePlayback();
                    fxPlayTime = 0;
                    lastClipIndex = -1;
                    storyBoardView.getSortClipAdapter().setSelection(0);
                    selectClip(0, true);
                    if (audioClipService != null)
                        audioClipService.syncPosition(0, false);
                    if (voiceClipService != null) {
                        voiceClipService.syncPosition(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.syncPosition(0, false);
                    }
                    glView.rewind();
                    break;
                // Progress update with cur_time and total_time in seconds. The services get the
                // render time in milliseconds, and a change of the clip under the current time
                // moves the storyboard selection, current clip and filter highlight.
                case 3:
                    // 播放progress change
                    Bundle bundle = msg.getData();
                    fxPlayTime = bundle.getFloat("cur_time");
                    totalTime = bundle.getFloat("total_time");

                    if (glView != null) {
                        currentClipIndexFx = (int) (glView.getRenderTime() * 1000);
                        if (audioClipService != null) {
                            audioClipService.updatePosition(currentClipIndexFx);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.updatePosition(currentClipIndexFx);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.updatePosition(currentClipIndexFx);
                        }
                        clipIndexValue = playbackController.getClipIndexByTime(fxPlayTime);

                        // The flag is cleared on every progress message; handler case 6 sets it.
                        playbackController.setClipChanged(false);

                        if (lastClipIndex != clipIndexValue) {
                            LogUtil2.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity."
                                    + "FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                    + lastClipIndex
                                    + "index:"
                                    + String.valueOf(clipIndexValue)
                                    + "fx_play_cur_time:" + fxPlayTime);

                            storyBoardView.getSortClipAdapter().setSelection(clipIndexValue);

                            // lastClipIndex -1 means the first clip since a reset, so that
                            // selection also syncs the services (working false).
                            if (lastClipIndex == -1) {
                                selectClip(clipIndexValue, false);

                            } else {
                                selectClip(clipIndexValue, true);
                            }

                            glView.requestRender(-1);

                            updateFilterHighlight(-1);
                            ArrayList<ClipRenderInfo> clipRenderInfos = playbackController.getTimeline()
                                    .getClipRenderInfos();
                            // The type change is examined only when both indexes are inside the
                            // render info list.
                            if (lastClipIndex >= 0
                                    && clipRenderInfos != null
                                    && clipRenderInfos.size() - 1 >= lastClipIndex
                                    && clipIndexValue >= 0
                                    && clipRenderInfos.size() - 1 >= clipIndexValue) {
                                ClipRenderInfo clipCur1 = clipRenderInfos
                                        .get(lastClipIndex);
                                ClipRenderInfo clipNext1 = clipRenderInfos
                                        .get(clipIndexValue);
                                // Moving from a video clip to an image stops the video and clears
                                // its path at once.
                                if (clipCur1.type == MediaType.Video
                                        && clipNext1.type == MediaType.Image) {
                                    // 当前是视频，下一个是图片，直接切换了就可以了
                                    glView.stopVideo();
                                    glView.resetVideoFilePath();
                                } else if (clipCur1.type == MediaType.Image
                                        && clipNext1.type == MediaType.Video) {
                                }
                            }
                            // Remembered so the next progress message detects the next change.
                            lastClipIndex = clipIndexValue;
                        }
                        LogUtil2.logInfo("handler",
                                "index:" + String.valueOf(clipIndexValue));
                    }
                    break;
                // Total duration in seconds, passed as a Float object.
                case 4:
                    totalTime = (float) msg.obj;
                    break;

                // Acts only after a storyboard tap on a prepared player. arg1 is a time in
                // milliseconds (2500 becomes 2.5 s); a negative value means the start of
                // lastClipIndex's clip.
                case 40:
                    if (seekPending) {
                        int renderTime = msg.arg1;
                        float newSeekTime;
                        if (renderTime >= 0) {
                            newSeekTime = renderTime / 1000.0f;
                        } else
                            newSeekTime = playbackController.getClipStartTime(lastClipIndex);
                        glView.setRenderTime(newSeekTime);

                        seekPending = false;
                    }

                    break;
                // Drag on the progress bar; obj holds the new time in seconds.
                case 5:
                    // FX_STATE_PLAY_DRAG_PROGRESS
                    Bundle bundle_seek = msg.getData();
                    glView.requestRender(-1);
                    fxPlayTime = (Float) msg.obj;

                    // 规避不完整的第一个时间戳
                    int tmp1;
                    // A current time less than one fiftieth of the total is treated as 0: with a
                    // 60 s total, 1.0 s gives 60000 / 1000 = 60 and becomes 0, while 2.0 s gives
                    // 30 and stays. A time of 0 skips the division.
                    tmp1 = (int) (totalTime * 1000);
                    int tmp2 = (int) (fxPlayTime * 1000);
                    LogUtil2.logInfo("Seek", "mag: curTime==0");
                    if (tmp2 != 0) {
                        int mag;
                        mag = tmp1 / tmp2;
                        LogUtil2.logInfo("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            fxPlayTime = 0;
                        }
                    } else {
                        LogUtil2.logInfo("Seek", "mag: curTime==0");
                    }
                    // 获取主时间戳
                    float last_play_time = glView.getRenderTime();

                    // 同步设置
                    glView.setRenderTime(fxPlayTime);
                    // The player takes the new time first, then the sounds follow it without being
                    // bound or paused.
                    syncServices(-1);

                    LogUtil2.logInfo("EDITORACTIVITY",
                            "last_play_time:" + last_play_time
                                    + ",fx_play_cur_time:" + fxPlayTime);

                    // While the finger moves only the time is updated; clip switching and video
                    // seeks happen on other states.
                    if (!bundle_seek.getString("state").equals("move")) {
                        clipIndexValue = playbackController.getClipIndexByTime(fxPlayTime);

                        updateFilterHighlight(clipIndexValue);

                        ArrayList<ClipRenderInfo> clipRenderInfos = playbackController.getTimeline()
                                .getClipRenderInfos();
                        if (clipRenderInfos != null) {
                            // An unknown previous clip is recomputed from the render time, which
                            // already holds the new time.
                            if (lastClipIndex < 0) {
                                lastClipIndex = playbackController.getClipIndexByTime(glView
                                        .getRenderTime());
                            }
                            // Indexes outside the render info list end the handling of this
                            // message.
                            if (lastClipIndex >= clipRenderInfos.size()
                                    || clipIndexValue >= clipRenderInfos.size()) {
                                break;
                            }
                            ClipRenderInfo clipCur = clipRenderInfos
                                    .get(lastClipIndex);
                            ClipRenderInfo clipNext = clipRenderInfos
                                    .get(clipIndexValue);
                            int action = bundle_seek.getInt("state");
                            if (action == MotionEvent.ACTION_MOVE) {
                                glView.setSeeking(true);
                            } else {

                                uiHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        glView.setSeeking(false);
                                    }
                                }, 200);
                            }

                            LogUtil2.logInfo("EDITORACTIVITY",
                                    "cur_clip_index:" + lastClipIndex
                                            + ",index:" + String.valueOf(clipIndexValue)
                                            + "clipCur.type="
                                            + clipCur.type.toString());
                            // A seek within the same video clip maps timeline time to file time: t
                            // 10.5 s, clip start 8.0 s and trim 1.2 s give 3.7 s, sent as 3700 ms.
                            if (lastClipIndex != clipIndexValue) {
                                if (clipCur.type == MediaType.Video
                                        && clipNext.type == MediaType.Image) {
                                    // 当前是视频，下一个是图片，直接切换了就可以了
                                    glView.stopVideo();
                                }
                            } else {
                                // 同一个Video片段，需要进行同步

                                if (clipCur.type == MediaType.Video) {
                                    float seek_time = (fxPlayTime - clipCur.gVideoClipStartTime)
                                            + clipCur.trimStartTime;

                                    LogUtil2.logInfo("Seek",
                                            "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                    + seek_time);
                                    glView.seekVideo((int) (seek_time * 1000));

                                }
                            }

                            // On a clip change the running video stops. A video target is marked
                            // for a seek on prepare and its path is reset only when the finger is
                            // released ("up"); an image target clears the video. Selection then
                            // follows.
                            if (lastClipIndex != clipIndexValue) {
                                LogUtil2.logInfo(
                                        "ClearVideoPath",
                                        "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                + lastClipIndex
                                                + " index"
                                                + String.valueOf(clipIndexValue));

                                // 选中切换
                                MediaPin.stopVideoStatic();
                                if (clipNext.type == MediaType.Video) {
                                    String state = bundle_seek.getString("state");
                                    if (state.equals("up")) {
                                        needSeekVideo = true;
                                        LogUtil2.logInfo(
                                                "ClearVideoPath",
                                                "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        glView.resetVideoFilePath();
                                    }

                                } else {
                                    glView.clearVideo();

                                }
                                lastClipIndex = clipIndexValue;
                                storyBoardView
                                        .getSortClipAdapter()
                                        .setSelection(clipIndexValue);
                                selectClip(clipIndexValue, true);

                            }

                            LogUtil2.logInfo("handler",
                                    "index:" + String.valueOf(clipIndexValue));
                        }
                    }

                    break;

                // Switch to a clip; obj is its position and arg1 is 0 for a user tap or 1 for the
                // follow-up sent by message 8.
                case 6:
                    // FX_STATE_PLAY_CLICK_CLIPS，选中片段时，同步到具体时间点播放

                    int select_clip_position = (Integer) msg.obj;
                    int is_auto_switch = msg.arg1;

                    clipIndexValue = select_clip_position;
                    ArrayList<ClipRenderInfo> clipRenderInfos = playbackController.getTimeline()
                            .getClipRenderInfos();

                    if (clipRenderInfos != null && clipRenderInfos.size() > 0) {
                        // A position past the timeline falls back to clip 0.
                        if (clipIndexValue >= clipRenderInfos.size()) {
                            clipIndexValue = 0; // 防止越界
                        }

                        LogUtil2.logInfo(
                                "ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                        + lastClipIndex + " index:"
                                        + String.valueOf(clipIndexValue) + " auto:"
                                        + is_auto_switch);
                        boolean need_auto_switch = false;
                        // Reselecting the same clip keeps its video path loaded.
                        if (lastClipIndex != clipIndexValue) {
                            need_auto_switch = false;
                        } else {
                            need_auto_switch = true;
                        }
                        lastClipIndex = clipIndexValue;

                        ClipRenderInfo clipCur = clipRenderInfos
                                .get(lastClipIndex);
                        // User taps request an immediate render.
                        if (is_auto_switch == 0) {
                            glView.requestRender(1);
                        }

                        if (clipCur.type == MediaType.Video) { // 刷新视频
                            if (is_auto_switch == 0) {
                                needSeekVideo = true;

                                LogUtil2.logInfo("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!need_auto_switch) {
                                    glView.resetVideoFilePath();
                                }

                            }
                            // An untrimmed clip seeks to its timeline start value. A trimmed clip
                            // seeks to (fxPlayTime - start) + trim: with fxPlayTime 6.0 s, start
                            // 5.0 s and trim 0.5 s, that is 1.5 s, sent as 1500 ms.
                            float seek_time = 0.0f;
                            seek_time = clipCur.trimStartTime;
                            if (seek_time == 0) {
                                glView.seekVideo(
                                        (int) (clipCur.gVideoClipStartTime));
                            } else {
                                // seek_time为本段的时间量加上截取的时间量
                                seek_time = (fxPlayTime - clipCur.gVideoClipStartTime) + clipCur.trimStartTime;
                                glView.seekVideo((int) (seek_time * 1000));
                            }
                        } else { // 刷新图片
                            // Image clips stop and clear the video; a user tap also resets its
                            // path.
                            glView.stopVideo();
                            if (is_auto_switch == 0) {
                                glView.resetVideoFilePath();

                            }

                            glView.clearVideo();

                        }

                        storyBoardView.getSortClipAdapter().setSelection(clipIndexValue);
                        // Only a user tap moves the render time to the clip's start; the follow-up
                        // from message 8 keeps the current time.
                        if (is_auto_switch == 0) {
                            glView.setRenderTime(playbackController
                                    .getClipStartTime(clipIndexValue));
                        }

                        // The shown time then mirrors the player's time.
                        fxPlayTime = glView.getRenderTime();

                        // A user tap selects with working false, so the sound services are synced
                        // to the new time.
                        selectClip(clipIndexValue,
                                is_auto_switch == 1 ? true : false);

                        // Marks the switch on the controller; the next progress message clears the
                        // mark.
                        playbackController.setClipChanged(true);
                        if (is_auto_switch == 0) {
                            updateFilterHighlight(-1);
                        }
                    }

                    break;
                // Clip update: the clip at the given position is refreshed in the controller, then
                // resetGlView keeps the existing player and rebuilds the controller.
                case 7: {
                    Bundle bundleClip = msg.getData();
                    clipIndexValue = bundleClip.getInt("position");
                    bundleClip.getString("path");
                    playbackController.updateClip(clipIndexValue, true);
                    resetGlView();
                    break;
                }
                // Loads the current database into the controller and rebuilds its timeline from 0.
                // 200 ms later a message 6 with arg1 1 reselects the clip under fxPlayTime without
                // moving the render time, so selection and video state match the new timeline.
                case 8:
                    // FX_STATE_PLAY_RESET_MEDIABASE
                    playbackController.setMediaDatabase(mediaDatabase);
                    playbackController.resetTimeline(true, 0);

                    glView.requestRender(1);
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 保证CLickClip会被点击到分支
                            Message msg1 = new Message();
                            msg1.what = 6; // FX_STATE_PLAY_CLICK_CLIPS
                            msg1.obj = playbackController
                                    .getClipIndexByTime(fxPlayTime);
                            msg1.arg1 = 1;// 不需要设置时间戳
                            uiHandler.sendMessage(msg1);
                        }
                    }, 200);

                    break;
                // A filter change rebuilds the timeline through message 8; a positive transition
                // id in arg1 also posts one more render.
                case 10:
                    // FX_STATE_PLAY_SET_FILTER_EFFECT
                    LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                            "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    Message msg2 = new Message();
                    msg2.what = 8; // FX_STATE_PLAY_RESET_MEDIABASE
                    uiHandler.sendMessage(msg2);
                    if (msg.arg1 > 0) {
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                glView.requestRender(1);

                            }
                        });
                    }
                    break;
                // After a reorder, addCameraClipAudio runs on the database before the timeline is
                // reloaded.
                case 18:
                    // FX_STATE_PLAY_INSERT_OLD_CLIP
                    mediaDatabase.addCameraClipAudio();

                    Message msg3 = new Message();
                    LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                            "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    msg3.what = 8; // FX_STATE_PLAY_RESET_MEDIABASE
                    uiHandler.sendMessage(msg3);
                    break;

                // Video prepared. A repeat prepare is skipped when no seek is pending, the time
                // equals the last prepared time and the state flag is false.
                case 26:
                    // FX_STATE_PLAY_VIDEO_PREPARED
                    Bundle bundlePrepared = msg.getData();
                    boolean stateEncoder = bundlePrepared.getBoolean("state");

                    if (!needSeekVideo &&
                            lastPreparedTime == fxPlayTime && !stateEncoder) { // 不是拖动后第一次更新
                        LogUtil2.logInfo("Seek", "prepared: break; fx_play_cur_time:"
                                + fxPlayTime);
                        break;
                    }
                    lastPreparedTime = fxPlayTime;

                    // The clip is found from the player's render time, and image clips need no
                    // video seek.
                    int tmp_cur_clip_index = playbackController
                            .getClipIndexByTime(glView.getRenderTime());

                    ArrayList<ClipRenderInfo> clipRenderInfos1 = playbackController
                            .getTimeline().getClipRenderInfos();


                    LogUtil2.logInfo(
                            "ClearVideoPath",
                            "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                    + tmp_cur_clip_index);
                    if (clipRenderInfos1 != null) {
                        ClipRenderInfo clipCur1 = clipRenderInfos1
                                .get(tmp_cur_clip_index);
                        if (clipCur1.type == MediaType.Image) {
                            /* 图片不执行视频的seek操作 */
                            break;
                        }
                        /* fxPlayTime保存的当前时间戳是基于绝对时间的,视频时间戳是相对的 */
                        float local_time = (fxPlayTime - clipCur1.gVideoClipStartTime) + clipCur1.trimStartTime;
                        LogUtil2.logInfo("Seek", "prepared: fx_play_cur_time:"
                                + fxPlayTime
                                + " clipCur1.gVideoClipStartTime:"
                                + clipCur1.gVideoClipStartTime
                                + " clipCur1.trimStartTime:"
                                + clipCur1.trimStartTime);
                        LogUtil2.logInfo("Seek", "prepared: local_time:"
                                + local_time + " needSeekVideo:"
                                + needSeekVideo);

                        // A seek is posted only for trimmed clips or a pending seek, and only past
                        // 0.1 s unless a seek is pending; 10 ms is added, so 1.5 s becomes 1510
                        // ms.
                        if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                            if (local_time > 0.1 || needSeekVideo) {
                                uiHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil2.logInfo("Seek", "seekVideo " +
                                                "EditorActivity.EditorActivityStatesEntity."
                                                + "FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                        if (glView != null) {
                                            glView.seekVideo(((int) (local_time * 1000)) + 10);
                                        }
                                    }
                                }, 0);

                            }
                            needSeekVideo = false;
                        }
                        // Video resumes after any queued seek because both are posted to the same
                        // handler in order.
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (glView != null) {
                                    glView.resumeVideo();
                                }
                            }
                        }, 0);

                    }

                    break;
                // Seek complete: the reported file position in milliseconds is mapped back to
                // timeline seconds as clip start + (position / 1000 - trim). A start of 5.0 s,
                // 1500 ms and a trim of 0.5 s give 6.0 s, which is only logged.
                case 27:
                    // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE

                    if (lastClipIndex < 0)
                        lastClipIndex = playbackController.getClipIndexByTime(glView.getRenderTime());
                    Bundle bundleSeekCmp = msg.getData();

                    int cur_time_seek_complete = bundleSeekCmp
                            .getInt("cur_time_seek_complete");

                    ArrayList<ClipRenderInfo> clipRenderInfosSeekCmp = playbackController
                            .getTimeline().getClipRenderInfos();

                    if (clipRenderInfosSeekCmp != null) {

                        // An index past the list is recomputed from the render time before the
                        // lookup.
                        if (lastClipIndex >= clipRenderInfosSeekCmp.size())
                            lastClipIndex = playbackController.getClipIndexByTime(glView.getRenderTime());
                        ClipRenderInfo clipSeekCmp = clipRenderInfosSeekCmp
                                .get(lastClipIndex);
                        float trimStartTime = clipSeekCmp.trimStartTime;
                        float new_time_float = (playbackController.getClipStartTime(lastClipIndex)
                                + ((cur_time_seek_complete / 1000f) - trimStartTime));
                        LogUtil2.logInfo("Seek",
                                "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                        + cur_time_seek_complete + " trimStartTime="
                                        + trimStartTime + " new_time_float="
                                        + new_time_float);
                    }

                    break;
                default:
                    break;

            }
        }
    }

    //-----------------------------------
    // 自动参数对话框
    //-----------------------------------
    public class AutoOptionClickListener implements View.OnClickListener {
        /**
         * Chooses which analytics event is sent; both types apply the same filter operations.
         */
        private EffectConfig.AutoType optionType;

        public AutoOptionClickListener(EffectConfig.AutoType autoOptionType) {
            optionType = autoOptionType;
        }

        /**
         * Each option marks the project as changed before applying, so leaving asks about saving.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.opera_current_values:
                    filterChanged = true;
                    applySelectedToAll();
                    break;

                case R.id.opera_auto_values:
                    filterChanged = true;
                    applyRandomValues();
                    break;

                case R.id.opera_all_clear:
                    filterChanged = true;
                    clearAll();
                    break;

                default:
                    break;
            }


        }

        /*
                随机设置全部片段的FX值
         */
        private void applyRandomValues() {

            // Random filters for every clip; isPlay false overwrites all clips and triggers the
            // preview rebuild.
            if (optionType == EffectConfig.AutoType.FX_AUTO) {
                MobclickAgent.onEvent(appContext,
                        "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_AUTO_VALUES, false,true);
            } else if (optionType == EffectConfig.AutoType.TR_AUTO) {
                MobclickAgent.onEvent(appContext,
                        "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_AUTO_VALUES, false,true);
            }
        }

        /*        设置全部片段的FX值为当前选中的值
         */
        private void applySelectedToAll() {
            // Copies the stored filter choice to every clip.
            if (optionType == EffectConfig.AutoType.FX_AUTO) {
                MobclickAgent.onEvent(appContext,
                        "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES, false,true);
            } else if (optionType == EffectConfig.AutoType.TR_AUTO) {
                MobclickAgent.onEvent(appContext,
                        "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES, false,true);
            }
        }

        /**
         * Resets every clip to filter index 0 and clears the stored choice.
         */
        private void clearAll() {
            if (optionType == EffectConfig.AutoType.FX_AUTO) {
                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_NULL,false, true);
            } else if (optionType == EffectConfig.AutoType.TR_AUTO) {

                applyFilterOperation(-1,
                        EffectConfig.ApplyMode.SET_ALL_NULL, false,true);
            }
        }
    }

    /**
     * Builds a dialog with three options that all call listener. The apply-current option is
     * hidden when clickType is the "none" string and is otherwise prefixed with the quoted filter
     * name, so a filter named Mono shows "Mono": followed by the layout text.
     */
    private void showAutoPopup(EffectConfig.AutoType autoType,
                               final View.OnClickListener listener, int clickType) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_auto_select, null);
        final Dialog dialog = new WidthFitDialog(this,
                R.style.fade_dialog_style);
        dialog.setContentView(view);
        final TextView currentTextView = (TextView) dialog
                .findViewById(R.id.opera_current_values);
        final TextView autoTextView = (TextView) dialog
                .findViewById(R.id.opera_auto_values);
        TextView allclearTextView = (TextView) dialog
                .findViewById(R.id.opera_all_clear);
        if (autoType == EffectConfig.AutoType.FX_AUTO) {
            autoTextView.setText(R.string.use_auto_fx_values);
            if (clickType == R.string.editor_fx_type_none) {
                currentTextView.setVisibility(View.GONE);
            } else {
                currentTextView.setText(new StringBuffer("\"")
                        .append(appContext.getResources().getString(clickType)).append("\":")
                        .append(currentTextView.getText()).toString());
            }
        } else if (autoType == EffectConfig.AutoType.TR_AUTO) {
            autoTextView.setText(R.string.use_auto_tr_values);
            if (clickType == R.string.editor_trans_type_none) {
                currentTextView.setVisibility(View.GONE);
            } else {
                currentTextView.setText(new StringBuffer("\"")
                        .append(appContext.getResources().getString(clickType)).append("\":")
                        .append(currentTextView.getText()).toString());
            }
        }

        currentTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs first; the dialog is then dismissed only if the activity is
                // not finishing.
                listener.onClick(v);

                if (appContext != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        autoTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);

                if (appContext != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        allclearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (appContext != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        // Shown without being kept; the option handlers dismiss it.
        dialog.show();
    }

    /**
     * Runs once per activity; each of the two tips is gated by its own setting, waits
     * popup_delay_time and is skipped if the activity is finishing by then.
     */
    private void showTips() {
        if (!tipsShown) {
            tipsShown = true;
            if (SettingsUtil.isShowFxAutoTip(this)) {
                int popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);

                // The global settings tip is anchored on the button that opens the apply-to-all
                // popup.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ConfigFilterActivity.this.isFinishing()) {
                            TipPopup.show(ConfigFilterActivity.this,
                                    fxAutoButton,
                                    R.string.global_settings, 0, 5,
                                    3, null);
                        }

                    }
                }, popupDelayTime);
            }

            // The clip selection tip is anchored on the storyboard and posted through that view
            // rather than uiHandler.
            if (SettingsUtil.isShowSelectClipTip(this)) {
                storyBoardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ConfigFilterActivity.this.isFinishing()) {
                            TipPopup.show(ConfigFilterActivity.this,
                                    storyBoardView,
                                    R.string.select_a_clip_to_edit, 0, 0, 0);
                        }

                    }
                }, getResources().getInteger(R.integer.popup_delay_time));
            }
        }
    }
}
