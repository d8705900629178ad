package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.UMShareListener;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.BgSelectAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EditAdvanceAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.theme.ThemeHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.panel.ClipEditorPanel;
import hl.productor.player.PreviewPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen. It is its own touch listener, seek bar listener and download listener, so those
 * callbacks all arrive on this object.
 */
public class EditorActivity extends BaseActivity implements
		View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener,
		DownloadListener2 {

	// Refreshes the theme materials when one of topics 6 to 9 is published
	private class PlaybackEventListener implements MessageListener {

		/**
		 * Called once for each published message, and the topic alone decides what happens.
		 */
		@Override
		public void onMessage(PublishedMessage message) {
			// Cases 6 to 9 fall through to a single refresh. A new topic needs its own case label
			// here, because the default branch does nothing.
			switch (message.getTopic()) {
				case 6:
				case 7:
				case 8:
				case 9:
					EditorActivity.this.refreshThemeAdapter();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * These are static, so one value is shared by every instance of the activity rather than kept
	 * per screen.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static Context appContext;

	/**
	 * Static handle to an activity. It stays null until something assigns it.
	 */
	public static EditorActivity instance;

	/**
	 * Null until a bitmap is stored, so readers must handle null.
	 */
	public static Bitmap cachedBitmap = null;

	/**
	 * Parallel to themeNameRes: entry i here is the icon for the name at entry i there. Both must
	 * keep the same length and order. There are two entries, with the local music one first.
	 */
	public static int[] tabIcons = { com.bellalio.videoeditor.videomaker.videoshow.R.drawable.icon_music_local,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.icon_effect_none };
	public static int[] themeNameRes = { com.bellalio.videoeditor.videomaker.videoshow.R.string.music_preload_loacal,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.effectnone };
	/**
	 * One empty text per entry, so it stays the same length as the two arrays above.
	 */
	public static String[] extraTexts = { "", "" };
	/**
	 * Ten transition names, with the no-transition entry at index 0. Each name's position in this
	 * array is its index.
	 */
	public static String[] transitionNames = {
			"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
			"OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE",
			"OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE",
			"OUTPUT_TRANS_BLACK"
	};

	/**
	 * Parallel to toolbarLabelIds: eleven icons, matched by index to eleven labels. A new tool
	 * needs an entry at the same position in both arrays, or icons and labels shift out of step.
	 */
	public static int[] toolbarIconIds = { com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_clipedit,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_subtitle,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_effects,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_gif,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_multimusic,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_sticker,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_transition,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_fliter,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_sound,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_draw,
			com.bellalio.videoeditor.videomaker.videoshow.R.drawable.ic_proeditor_addclip };

	public static int[] toolbarLabelIds = { com.bellalio.videoeditor.videomaker.videoshow.R.string.toolbox_clip_edit,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.toolbox_text,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_fx,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_gif,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.toolbox_multi_music,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_sticker,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_title_trans,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.toolbox_fx,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.toolbox_sound,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_draw,
			com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_addclip };

	/**
	 * Stays null until an intent is stored.
	 */
	public static Intent launchIntent = null;

	/**
	 * Static, so the selected clip index and position are shared across instances of the activity.
	 * Both start at 0.
	 */
	public static int currentClipIndex = 0;
	public static int currentClipPosition = 0;

	/**
	 * Static and starts as true, so it is on until something turns it off.
	 */
	public static boolean autoPlayEnabled = true;

	private int editorMode;
	private RelativeLayout overlayLayout;
	private RadioGroup modeRadioGroup;
	private ImageView navIndicator;
	private RelativeLayout glContainer;
	private LinearLayout bottomContainer;
	private RelativeLayout bottomBar;
	private SeekBar volumeSeekBar;
	private RelativeLayout controlsLayout;
	private LinearLayout fxToolsLayout;
	private LinearLayout addMusicLayout;
	private RelativeLayout deleteMusicLayout;
	private TextView musicNameView;
	private TextView musicDurationView;
	private HorizontalListView effectList;
	private SlidingThemeFilterAdapter effectAdapter;
	private HorizontalListView advanceList;
	private EditAdvanceAdapter materialAdapter;
	private String selectedMusicPath;
	private boolean hasAudio;
	private RelativeLayout musicEditorLayout;
	private MSeekbarNew progressBar;
	private TextView curTimeText;
	private TextView endTimeText;
	private Button playButton;
	private Button editButton;
	private Button muteButton;
	private Button actionButton;
	private boolean isMuted;
	private boolean isLoadingMusic;
	private Handler downloadHandler;
	private boolean forceReloadFlag;
	private HorizontalListView themeList;
	private SlidingThemeFilterAdapter themeAdapter;
	private Button addMusicButton;
	private boolean isDirty;
	private boolean isPaused;
	private HorizontalListView filterList;
	private SlidingThemeFilterAdapter filterAdapter;
	private RelativeLayout.LayoutParams moveLayoutParams;
	private RelativeLayout moveLayout;
	private LinearLayout musicOptionsLayout;
	private TextView durationText;
	private Toolbar toolbar;
	private ClipEditorPanel clipEditorPanel;
	private View menuView;
	private PlaybackEventListener playbackEventListener;
	private PopupWindow selectClipsPopup;
	private LinearLayout soundLayout;
	private TextView soundNameView;
	private TextView soundVolumeView;
	private SeekBar soundSeekBar;
	private ProgressWheelDialog progressDialog;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private int shareType;
	private RadioButton presetMusicRadio;
	private RadioButton firstTabButton;
	private RadioButton secondTabButton;
	private RadioButton thirdTabButton;
	private boolean exportReady;
	private long lastClickTime;
	private boolean editorReady;
	private int durationProgress;
	private int durationBatchType;
	private int batchClipDuration;
	private int chooseMode;
	int glViewWidth;
	int glViewHeight;
	/**
	 * Final, so it is assigned once while the object is built and never reassigned.
	 */
	private final String logTag;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private int selectedClipIndex;
	private PreviewPlayer previewPlayer;
	private int pendingPosition;
	public boolean isInOtherState;
	private boolean isExporting;
	private float progressValue;
	private int applyNewThemeId;
	private String[] themeNames;
	private String[] filterNames;
	private ClipManager clipManager;
	private boolean isSettingsOpen;
	private MediaDatabase mediaDatabase;
	private MediaClip currentMediaClip;
	private int glWidth;
	private int glHeight;
	private String editorType;
	private PowerManager.WakeLock wakeLock;
	private float touchDownX;
	private float touchDownY;
	private float touchScale;
	private int activeVideoMode;
	private boolean isClip1080p;
	private boolean effectsHintShown;
	private boolean hintPending;
	private String loadType;
	private int clipCount;
	private boolean clipDeleted;
	private boolean isEditorToChooseToEditor;
	private ThemeHelper themeHelper;
	private int fxCount;
	Dialog exportDialog;
	private boolean isSubtitleMode;
	private int lastFxIndex;
	private boolean musicSet;
	private boolean hasCheckedMusic;
	private boolean isExportingGif;
	private boolean isFirstLoad;
	private int clipAdjustmentTotal;
	private int themeIndex;
	private UMShareListener shareListener;
	private float lastTouchX;
	private float lastTouchY;
	float downX;
	float downY;
	int touchMode;
	float scaleFactor;
	private boolean isTouching;
	private int touchCount;
	/**
	 * Final, so the activity keeps posting to the same handler for its whole life.
	 */
	final Handler uiHandler;
	boolean isSeeking;
	private boolean isPreviewReady;
	private boolean isFirstResume;
	private boolean needRefresh;
	private int seekPosition;
	private float videoRatio;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection voiceServiceConnection;
	private ServiceConnection fxSoundServiceConnection;
	/**
	 * Final request codes, fixed for the life of the activity once construction sets them.
	 */
	private final int requestCodeMusic;
	private final int requestCodeSound;
	private final int requestCodeFx;
	private BroadcastReceiver exportReceiver;
	int touchStartX;
	int touchStartY;
	int layoutLeft;
	int layoutTop;
	int layoutRight;
	int layoutBottom;
	private boolean musicChanged;
	private boolean soundChanged;
	Dialog durationDialog;
	SeekBar durationSeekBar;
	TextView selectDurationView;
	boolean applyToAll;
	boolean durationChanged;
	private Handler hintHandler;
	boolean shareClicked;
	boolean hasShared;
	private View.OnClickListener clickListener;
	private long lastTapTime;
	private long lastLongPressTime;
	private View.OnTouchListener longPressListener;
	private BgSelectAdapter bgAdapter;
	private Dialog soundDialog;
	private RadioGroup soundRadioGroup;
	private int soundIndex;
	private int soundCount;
}
