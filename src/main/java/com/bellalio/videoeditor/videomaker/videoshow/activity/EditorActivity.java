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
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ToastHelper;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.VerticalProgressBar;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import android.graphics.Color;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import java.io.File;
import java.io.Serializable;
import org.xvideo.videoeditor.database.FxTitleEntity;
import android.net.Uri;
import com.umeng.message.PushAgent;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.entity.VideoCompressHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import android.media.MediaPlayer;
import android.widget.AdapterView;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxThemeU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.SoundEntity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import java.util.List;
import android.view.Menu;
import android.view.MenuItem;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import java.util.Arrays;
import android.os.Build;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.PlayerHelper;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import org.json.JSONArray;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FilterEntity;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import android.graphics.drawable.ColorDrawable;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import android.widget.EditText;
import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TitleGuidePopup;
import com.bellalio.videoeditor.videomaker.videoshow.view.overlay.OverlayView;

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
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Used as the context for every tool Intent and for the add-clip dialog, so it must be set
	 * before the toolbox is used.
	 */
	public static Context appContext = null;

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

	public static int editorMode;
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
	private LinearLayout moveLayout;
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
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;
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
	/**
	 * Set to true whenever a tool activity is launched from the toolbox, not only when exporting.
	 */
	private boolean isExporting;
	private float progressValue;
	/**
	 * contestId:大赛id
	 * applyNewThemeId:需要应用的新主题id
	 * entryName:入口名称
	 * exportOrdinal:序号
	 */
	private int applyNewThemeId;
	private String[] themeNames;
	private String[] filterNames;
	private ClipManager clipManager;
	private boolean isSettingsOpen;
	/**
	 * 媒体数据库
	 */
	private MediaDatabase mediaDatabase;
	private MediaClip currentMediaClip;
	int glWidth = 0;
	int glHeight = 0;
	private String editorType;
	private PowerManager.WakeLock wakeLock;
	private float touchDownX;
	private float touchDownY;
	private float touchScale;
	private int activeVideoMode;
	private boolean isClip1080p;
	boolean effectsHintShown = false;
	boolean hintPending = false;
	private String loadType;
	private int clipCount;
	/**
	 * 判断来自剪辑是否删除过文件
	 */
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
	private float seekPosition;
	private float videoRatio;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection voiceServiceConnection;
	private ServiceConnection fxSoundServiceConnection;
	/**
	 * Request codes. Nothing assigns them, so they keep their default of 0.
	 */
	private int requestCodeMusic;
	private int requestCodeSound;
	private int requestCodeFx;
	private BroadcastReceiver exportReceiver;
	float touchStartX;
	float touchStartY;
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

	public static int[] musicIcons = {R.drawable.icon_music_local,
			R.drawable.icon_effect_none};
	private int playbackPositionMs;
	private RelativeLayout editorLayout;
	private RelativeLayout bottomLayout;
	private HorizontalListView materialListView;
	private boolean isTrimming;
	private RelativeLayout.LayoutParams glLayoutParams;
	private int contestId;
	private int menuIndex;
	private PreviewPlayer videoPlayer;
	public boolean isActivityVisible;
	private boolean isFirstStart;
	private int lastMusicIndex;
	private String[] musicEventIds;
	private String[] advanceEventIds;
	private boolean isClipManagerReady;
	private MediaClip currentClip;
	private int exportQuality;
	private int qualityIndex;
	private String autoSaveFlag;
	private PowerManager.WakeLock wl;
	private float curPlayTime;
	private float lastPlayTime;
	private float editorDuration;
	private int curClipIndex;
	private boolean isDraggingClip;
	private boolean isModified;
	private boolean isSaved;
	private String entryName;
	private int exportOrdinal;
	private boolean isLoaded;
	private boolean fullscreenMode;
	private ExportNotifyController currentTheme;
	Dialog tipsDialog;
	private boolean isShowingTips;
	private int lastSelectIndex;
	private boolean isApplyTheme;
	private boolean isCancelApplyTheme;
	private int editStartTime;
	private int editEndTime;
	int exportState;
	private boolean isPause;
	private boolean isStopped;
	private boolean isMusicEnabled;
	private int currentMenu;
	private float lastVolume;
	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;
	private final int playStateNone;
	private final int playStateStop;
	private final int playStatePlay;
	private BroadcastReceiver watermarkReceiver;
	private boolean watermarkReceiverRegistered;
	int offsetX;
	int offsetY;
	int offsetWidth;
	int offsetHeight;
	int startOffset;
	int lastPosition;
	private boolean isExitPending;
	SeekBar exportProgressBar;
	TextView exportTitleText;
	boolean isExportEnded;
	boolean isDestroyed;
	boolean isKeyBack;
	boolean isSaveDraft;
	private long touchDownTime;
	private long touchUpTime;
	private BgSelectAdapter bgSelectAdapter;
	private Dialog selectDialog;
	private RadioGroup mToolGroup;
	private int toolIndex;
	private int subToolIndex;

	public EditorActivity() {
		logTag = "EditorActivity";
		audioClipService = null;
		voiceClipService = null;
		fxSoundService = null;
		menuIndex = 0;
		videoPlayer = null;
		themeIndex = 0;
		isActivityVisible = false;
		isFirstStart = true;
		seekPosition = 0.0F;
		lastMusicIndex = -1;
		musicEventIds = new String[]{"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
				"CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
				"CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
				"CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
		advanceEventIds = new String[]{"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND",
				"CLICK_ADVACNE_GIF", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_TRANS",
				"CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"};
		clipManager = null;
		isClipManagerReady = false;
		mediaDatabase = null;
		currentClip = null;
		exportQuality = 0;
		qualityIndex = 0;
		autoSaveFlag = "false";
		wl = null;
		curPlayTime = 0.0F;
		lastPlayTime = 0.0F;
		editorDuration = 0.0F;
		// -1 means no current clip. The handler cases resolve it from the render time whenever it
		// is negative.
		curClipIndex = -1;
		isDraggingClip = false;
		isModified = false;
		isSaved = false;
		entryName = "";
		exportOrdinal = 0;
		isLoaded = false;
		fullscreenMode = false;
		currentTheme = null;
		clipCount = 0;
		tipsDialog = null;
		isShowingTips = false;
		lastSelectIndex = -1;
		isLoadingMusic = false;
		isApplyTheme = false;
		isCancelApplyTheme = false;
		isFirstLoad = true;
		editStartTime = 0;
		editEndTime = 0;
		shareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA media) {
				MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_EDITORACTIVITY");
				// On a successful share, the watermark removal is stored and both FxConfig
				// watermark flags are cleared before the UI is told.
				AppSettings.setWatermarkRemoved(appContext);
				FxConfig.showWatermark = false;
				FxConfig.showWatermark = false;
				updateWatermarkState();
			}

			@Override
			public void onError(SHARE_MEDIA media, Throwable error) {
				MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_EDITORACTIVITY");
				TimedToast.showTextAt("\u5206\u4eab\u5931\u8d25", -1, 0);
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
			}
		};
		touchDownX = 0.0F;
		touchDownY = 0.0F;
		lastTouchX = 0.0F;
		lastTouchY = 0.0F;
		exportState = 0;
		scaleFactor = 0.0F;
		isTouching = false;
		touchCount = 0;
		// A Handler built with no Looper binds to the thread that constructs it, so all of these
		// cases run on the thread that created the activity.
		uiHandler = new Handler() {
			final int endThreshold;

			{
				endThreshold = 50;
			}

			@Override
			public void handleMessage(Message message) {
				// Every message is dropped until both the player and the clip manager exist. After
				// export mode 4 sets videoPlayer to null, all later messages are dropped too.
				if (videoPlayer == null || clipManager == null) {
					return;
				}
				switch (message.what) {
					case 0: {
						if (!isDirty) {
							showEditorControls();
							curPlayTime = 0.0F;
							curClipIndex = -1;
							selectClip(0, true);
							progressBar.setProgress(0.0F);
							if (audioClipService != null) {
								audioClipService.syncPosition(0, false);
							}
							if (voiceClipService != null) {
								voiceClipService.syncPosition(0, false);
							}
							if (fxSoundService != null) {
								fxSoundService.syncPosition(0, false);
							}
							if (isMusicEnabled) {
								isMusicEnabled = false;
								videoPlayer.setRenderTime(0.0F);
								videoPlayer.seekVideo(currentClip.getTrimStartTime());
								break;
							}
							videoPlayer.stopVideo();
						}
						break;
					}
					case 3: {
						if (!isDirty) {
							Bundle data = message.getData();
							curPlayTime = data.getFloat("cur_time");
							editorDuration = data.getFloat("total_time");
							// The render time is in seconds, and the sound services take
							// milliseconds. For example, 2.5 s becomes 2500.
							playbackPositionMs = (int) (videoPlayer.getRenderTime() * 1000.0F);
							if (audioClipService != null) {
								audioClipService.updatePosition(playbackPositionMs);
								audioClipService.updateSound(clipManager, playbackPositionMs);
							}
							if (voiceClipService != null) {
								voiceClipService.updatePosition(playbackPositionMs);
							}
							if (fxSoundService != null) {
								fxSoundService.updatePosition(playbackPositionMs);
							}
							// Within 50 ms of the end, the label shows the full duration so it
							// matches the end label. For example, 10.0 - 9.97 leaves 30 ms, so the
							// label shows 10.0 s.
							if ((editorDuration - curPlayTime) * 1000.0F < 50.0F) {
								curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (editorDuration * 1000.0F)));
							} else {
								curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (curPlayTime * 1000.0F)));
							}
							progressBar.setMax(editorDuration);
							progressBar.setProgress(curPlayTime);
							int index = Integer.valueOf(clipManager.getClipIndexByTime(curPlayTime));
							clipManager.setClipChanged(false);
							if (curClipIndex != index) {
								LogUtil2.logInfo("ClearVideoPath",
										"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
												+ curClipIndex + "index:" + index + "fx_play_cur_time:"
												+ curPlayTime);
								ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipRenderInfos();
								// Both indexes are checked against the list before get(). The
								// catch handles any remaining IndexOutOfBoundsException.
								if (curClipIndex >= 0 && renderClipList != null
										&& renderClipList.size() - 1 >= curClipIndex && index >= 0
										&& renderClipList.size() - 1 >= index) {
									try {
										ClipRenderInfo clipCur = renderClipList.get(curClipIndex);
										ClipRenderInfo clipNext = renderClipList.get(index);
										// Only a change from a video clip to an image clip stops
										// the video and clears its path. All other changes leave
										// the video state as it is here.
										if (clipCur != null && clipNext != null && clipCur.type == MediaType.Video
												&& clipNext.type == MediaType.Image) {
											videoPlayer.stopVideo();
											videoPlayer.resetVideoFilePath();
										}
									} catch (IndexOutOfBoundsException e) {
										e.printStackTrace();
									}
								}
								// curClipIndex follows the new index even when the bounds check
								// above failed.
								curClipIndex = index;
							}
							LogUtil2.logInfo("handler", "index:" + index);
						}
						break;
					}
					case 4: {
						editorDuration = (Float) message.obj;
						curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
						endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (editorDuration * 1000.0F)));
						progressBar.setMax(editorDuration);
						break;
					}
					case 5: {
						Bundle data = message.getData();
						videoPlayer.setRenderMode(-1);
						curPlayTime = (Float) message.obj;
						int total = (int) (editorDuration * 1000.0F);
						int currentTime = (int) (curPlayTime * 1000.0F);
						// When the dragged position is less than 1/50 of the total, it snaps to 0.
						// For example, with a total of 10000 ms, 150 ms gives 66 and snaps, while
						// 250 ms gives 40 and is kept. The currentTime != 0 test avoids an integer
						// division by zero.
						if (currentTime != 0 && total / currentTime >= 50) {
							curPlayTime = 0.0F;
						}
						if (total - currentTime < 50) {
							curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (editorDuration * 1000.0F)));
						} else {
							curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (curPlayTime * 1000.0F)));
						}
						videoPlayer.getRenderTime();
						videoPlayer.setRenderTime(curPlayTime);
						updateServicesForState(-1);
						int index = Integer.valueOf(clipManager.getClipIndexByTime(curPlayTime));
						ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipRenderInfos();
						if (renderClipList != null) {
							// -1 means no clip has been resolved yet. It is recomputed from the
							// render time before it is used as a list index.
							if (curClipIndex < 0) {
								curClipIndex = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
							}
							int size = renderClipList.size();
							if (curClipIndex < size && index < size) {
								ClipRenderInfo clipCur = renderClipList.get(curClipIndex);
								ClipRenderInfo clipNext = renderClipList.get(index);
								LogUtil2.logInfo("EDITORACTIVITY",
										"cur_clip_index:" + curClipIndex + ",index:" + index
												+ "clipCur.type=" + clipCur.type.toString());
								// State 2 means the drag is still in progress. Otherwise the
								// dragging flag is cleared after 200 ms, and the player is checked
								// again because it may have been released by then.
								if (data.getInt("state") == 2) {
									videoPlayer.setSeeking(true);
								} else {
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (videoPlayer != null) {
												videoPlayer.setSeeking(false);
											}
										}
									}, 200L);
								}
								// While the video is not prepared and a drag (state 2) stays
								// inside one clip, handling stops here. The seek is left to
								// message 26, which honours isDraggingClip once the video is
								// ready. This early break also skips clearing isDirty at the end
								// of the case.
								if (!MediaPin.isVideoPrepared && curClipIndex == index && data.getInt("state") == 2) {
									isDraggingClip = true;
									break;
								}
								if (curClipIndex != index && clipCur.type == MediaType.Video
										&& clipNext.type == MediaType.Image) {
									videoPlayer.stopVideo();
									videoPlayer.resetVideoFilePath();
								} else if (curClipIndex == index && clipCur.type == MediaType.Video) {
									float trimStartTime = clipCur.trimStartTime;
									// This maps the timeline time to a time in the source file:
									// the timeline position, minus the clip's start on the
									// timeline, plus its trim start. For example, 12.0 - 10.0 +
									// 3.0 = 5.0 s, so the seek goes to 5000 ms.
									float seekTime = curPlayTime - clipCur.gVideoClipStartTime + trimStartTime;
									LogUtil2.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
									videoPlayer.seekVideo((int) (seekTime * 1000.0F));
								}
								if (curClipIndex != index) {
									LogUtil2.logInfo("ClearVideoPath",
											"FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
													+ curClipIndex + " index" + index);
									// On a clip change the static video is stopped. A video clip
									// sets isDraggingClip so that message 26 seeks to its local
									// offset once it is prepared.
									MediaPin.stopVideoStatic();
									if (clipNext.type == MediaType.Video) {
										isDraggingClip = true;
										LogUtil2.logInfo("ClearVideoPath",
												"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
										videoPlayer.resetVideoFilePath();
									} else {
										videoPlayer.renderImageFrame();
									}
									curClipIndex = index;
									selectClip(index, true);
								}
								// This resumes playback after a trim drag. The services are bound
								// again only if more than 0.1 s of the timeline remains.
								if (isTrimming) {
									isTrimming = false;
									videoPlayer.play();
									videoPlayer.resumeVideo();
									if (curPlayTime < editorDuration - 0.1F) {
										bindAllServices();
									}
								}
								// isDirty is cleared only when the clip list and both indexes were
								// valid.
								isDirty = false;
							}
						}
						break;
					}
					case 6: {
						// arg1 = 0 means a direct pick, which resets the render mode, the video
						// path and the timeline position. arg1 = 1 means a resync, which only
						// seeks the video and updates the selection.
						int autoScrollList = message.arg1;
						int index = (Integer) message.obj;
						ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipRenderInfos();
						if (renderClipList != null && renderClipList.size() > 0) {
							// An index past the end wraps to the first clip.
							if (index >= renderClipList.size()) {
								index = 0;
							}
							LogUtil2.logInfo("ClearVideoPath",
									"FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + curClipIndex
											+ " index:" + index + " auto:" + autoScrollList);
							// Picking the clip that is already current keeps its video path, so
							// the loaded video is not reopened.
							boolean sameClip = curClipIndex == index;
							curClipIndex = index;
							ClipRenderInfo clipCur = renderClipList.get(curClipIndex);
							if (autoScrollList == 0) {
								videoPlayer.setRenderMode(1);
							}
							if (clipCur.type == MediaType.Video) {
								if (autoScrollList == 0) {
									isDraggingClip = true;
									LogUtil2.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
									if (!sameClip) {
										videoPlayer.resetVideoFilePath();
									}
								}
								float trimStartTime = clipCur.trimStartTime;
								if (trimStartTime == 0.0F) {
									videoPlayer.seekVideo((int) clipCur.gVideoClipStartTime);
								} else {
									float seekTime = curPlayTime - clipCur.gVideoClipStartTime + trimStartTime;
									videoPlayer.seekVideo((int) (seekTime * 1000.0F));
								}
							} else {
								videoPlayer.stopVideo();
								if (autoScrollList == 0) {
									videoPlayer.resetVideoFilePath();
								}
								videoPlayer.renderImageFrame();
							}
							if (autoScrollList == 0) {
								videoPlayer.setRenderTime(clipManager.getClipStartTime(index));
							}
							// The play time is read back from the renderer after the seek, not
							// from the requested value.
							curPlayTime = videoPlayer.getRenderTime();
							selectClip(index, autoScrollList == 1);
							clipManager.setClipChanged(true);
							syncFilterSelection(curClipIndex);
						}
						break;
					}
					case 7: {
						Bundle data = message.getData();
						int position = data.getInt("position");
						data.getString("path");
						clipManager.updateClip(position, true);
						refreshGlViewSize();
						break;
					}
					case 8: {
						if (hasAudio && !isExporting) {
							// The watermark sticker is removed from the database before it is
							// handed to the clip manager and reloaded.
							mediaDatabase.deleteWaterMarkSticker("WaterMark");
							clipManager.setMediaDatabase(mediaDatabase);
							clipManager.resetTimeline(true, 0);
							LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
									String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
											Boolean.toString(!isDestroyed), Boolean.toString(autoPlayEnabled),
											Boolean.toString(!videoPlayer.isPlaying())) + "@"
											+ Boolean.toString(!isDestroyed && autoPlayEnabled
											&& !videoPlayer.isPlaying()));
							if (!isDestroyed && autoPlayEnabled && !videoPlayer.isPlaying()) {
								togglePlayback(videoPlayer.isPlaying(), true);
							}
							// Auto-play is suppressed for one reload only. Case 18 clears it, and
							// every reload sets it back to true.
							autoPlayEnabled = true;
							// The clip selection is resynced 200 ms after the reload through
							// message 6 with arg1 = 1. That path does not reset the video path or
							// seek the timeline.
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 6;
									msg.obj = Integer.valueOf(clipManager.getClipIndexByTime(curPlayTime)).intValue();
									msg.arg1 = 1;
									uiHandler.sendMessage(msg);
								}
							}, 200L);
						}
						break;
					}
					case 9: {
						if (hasAudio && !isExporting) {
							if (progressDialog == null) {
								progressDialog = ProgressWheelDialog.create(EditorActivity.this);
							}
							showProgressDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									videoPlayer.reset();
									mediaDatabase.deleteWaterMarkSticker("WaterMark");
									clipManager.setMediaDatabase(mediaDatabase);
									clipManager.resetTimeline(true, 0);
									// Clearing this flag after the background reload allows a
									// later 46 or 47 to run again.
									fullscreenMode = false;
								}
							}).start();
						}
						break;
					}
					case 10: {
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
						uiHandler.sendEmptyMessage(8);
						break;
					}
					case 11: {
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
						uiHandler.sendEmptyMessage(8);
						break;
					}
					case 18: {
						// This makes the reload triggered next skip auto-play. The flag is
						// restored to true after that reload.
						autoPlayEnabled = false;
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
						uiHandler.sendEmptyMessage(8);
						break;
					}
					case 19: {
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
						uiHandler.sendEmptyMessage(8);
						break;
					}
					case 20: {
						LogUtil2.logInfo("showExportDialog", "showExportDialog---22222");
						isExportEnded = false;
						// isDestroyed acts as the export-in-progress flag from here until message
						// 23 or 24. It gates the progress updates in 22 and the auto-play in 8 and
						// 54.
						isDestroyed = true;
						unbindAllServices();
						if (videoPlayer.isPlaying()) {
							togglePlayback(videoPlayer.isPlaying(), true);
						}
						// Export continues through a separate message, so it runs only after the
						// services are unbound and playback is paused.
						uiHandler.sendEmptyMessage(21);
						break;
					}
					case 21: {
						LogUtil2.logInfo("showExportDialog", "showExportDialog---11111");
						// Mode 4 shows no export dialog and hands the work to ShareActivity.
						if (ExportState.getExportType() != 4) {
							showExportDialog();
						}
						if (ExportState.getExportType() == 4) {
							if (videoPlayer != null) {
								videoPlayer.setRenderEnabled(false);
								videoPlayer.release();
								glContainer.removeView(videoPlayer.getView());
								// The render threads are released only for a background export,
								// and only while the surface still exists.
								if (FxConfig.backgroundExportEnable && videoPlayer.getView() != null) {
									HLRenderThread.clearRenderedSurface();
								}
								// After this, every later message is dropped by the null check at
								// the top.
								videoPlayer = null;
							}
							isExporting = true;
							Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
							intent.putExtra("serializableImgData", mediaDatabase);
							intent.putExtra("glViewWidth", glWidth);
							intent.putExtra("glViewHeight", glHeight);
							intent.putExtra("exportvideoquality", exportQuality);
							intent.putExtra("exporttype", "4");
							intent.putExtra("videoLength",
									SystemUtility.getTimeMinSecFormt((int) (editorDuration * 1000.0F)));
							intent.putExtra("exportVideoTotalTime", editorDuration);
							intent.putExtra("tag", 2);
							intent.putExtra("contest_id", contestId);
							intent.putExtra("isClip1080p", isClip1080p);
							intent.putExtra("name", entryName);
							intent.putExtra("ordinal", exportOrdinal);
							VideoEditorApplication.exportState = 0;
							startActivity(intent);
							EditorActivity.this.finish();
							break;
						}
						if (ExportState.getExportType() == 0) {
							if (videoPlayer != null) {
								videoPlayer.prepareExport();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									ExportCrashUtil.getInstance().setExportStep(videoPlayer.getEngineState(), 2);
									ExportState.exportVideo(VideoEditorApplication.getInstance(),
											FileManager.getOutputDirDefault(), FileManager.getTempDir(), 100, entryName);
								}
							}).start();
							break;
						}
						if (ExportState.getExportType() == 3) {
							if (videoPlayer != null) {
								videoPlayer.prepareExport();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									ExportCrashUtil.getInstance().setExportStep(videoPlayer.getEngineState(), 1);
									videoPlayer.beginOutput(exportQuality,
											videoPlayer.getView().getWidth(),
											videoPlayer.getView().getHeight());
								}
							}).start();
							break;
						}
						if (ExportState.getExportType() == 2) {
							MediaClip clip = mediaDatabase.getClipArray().get(0);
							if (clip != null) {
								final Handler copyHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case 0: {
												Bundle bundle = msg.getData();
												// This computes the copy percentage in long
												// arithmetic. For example, 3000000 of 12000000 bytes
												// gives 25. The total must be non-zero, because a
												// long division by zero throws ArithmeticException.
												int progress = (int) (bundle.getLong("progress") * 100L
														/ bundle.getLong("total"));
												exportProgressBar.setProgress(progress);
												exportProgressBar.setMax(100);
												break;
											}
											case 1: {
												Intent intent = new Intent();
												intent.setClass(appContext, ShareActivity.class);
												intent.putExtra("path", ExportState.outputPath);
												intent.putExtra("exporttype", "2");
												intent.putExtra("date", mediaDatabase);
												intent.putExtra("isDraft", true);
												intent.putExtra("enableads", true);
												intent.putExtra("export2share", false);
												intent.putExtra("tag", 1);
												intent.putExtra("contest_id", contestId);
												intent.putExtra("isClip1080p", isClip1080p);
												intent.putExtra("name", entryName);
												intent.putExtra("ordinal", exportOrdinal);
												VideoEditorApplication.exportState = 0;
												// This resets the same static export flags as cases
												// 23 and 24, because this path never reaches them.
												if (FxConfig.backgroundExportEnable) {
													videoPlayer.getView().setVisibility(View.INVISIBLE);
												}
												videoPlayer.release();
												appContext.startActivity(intent);
												PreviewPlayer.outPutMode = false;
												PreviewPlayer.isExporting = false;
												FxConfig.exporting = false;
												LogUtil2.logInfo("EditorActivity",
														"Set MyView.outPutMode----2 = " + PreviewPlayer.outPutMode);
												isDestroyed = false;
												ExportCrashUtil.getInstance().markExportIdle();
												if (exportDialog != null && exportDialog.isShowing()) {
													exportDialog.dismiss();
												}
												exportDialog = null;
												((Activity) appContext).finish();
												break;
											}
											case 2: {
												PreviewPlayer.outPutMode = false;
												PreviewPlayer.isExporting = false;
												FxConfig.exporting = false;
												isDestroyed = false;
												ExportCrashUtil.getInstance().markExportIdle();
												if (exportDialog != null && exportDialog.isShowing()) {
													exportDialog.dismiss();
												}
												exportDialog = null;
												break;
											}
											default:
												break;
										}
									}
								};
								final String srcPath = clip.path;
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The step number recorded before each export path is 1
										// for mode 3, 2 for mode 0 and 3 for mode 2.
										ExportCrashUtil.getInstance().setExportStep(videoPlayer.getEngineState(), 3);
										ExportState.outputPath = FileManager.getOutputDirDefault()
												+ FileManager.buildOutputFileName(EditorActivity.this, ".mp4", entryName);
										if (FileUtil.copyFile(srcPath, ExportState.outputPath, copyHandler)) {
											copyHandler.sendEmptyMessage(1);
										} else {
											copyHandler.sendEmptyMessage(2);
										}
									}
								}).start();
							}
						}
						break;
					}
					case 22: {
						if (isDestroyed) {
							Bundle data = message.getData();
							// A state of 1 replaces the numeric progress title with the muxer tip.
							exportState = data.getInt("state");
							int progress = data.getInt("progress");
							ExportCrashUtil.getInstance().saveExportingProgress("" + progress);
							if (exportProgressBar != null && exportTitleText != null) {
								exportProgressBar.setProgress(progress);
								exportTitleText.setText(getResources().getString(R.string.export_output_title)
										+ String.format("   %d/100", Integer.valueOf(progress)));
							}
							if (1 == exportState) {
								exportTitleText.setText(R.string.export_output_muxer_tip);
							}
							if (FxConfig.backgroundExportEnable) {
								ExportNotifyBean bean = new ExportNotifyBean();
								bean.title = getResources().getString(R.string.app_name);
								bean.progress = progress;
								bean.speedStr = "";
								bean.exportInfo = "";
								if (1 == exportState) {
									exportTitleText.setText(R.string.export_output_muxer_tip);
									bean.tip = getString(R.string.export_output_muxer_tip);
								} else if (exportState == 0) {
									bean.tip = getString(R.string.export_output_title);
								}
								// The notification controller is created once and then reused for
								// the following progress and completion updates.
								if (currentTheme == null) {
									currentTheme = new ExportNotifyController(EditorActivity.this);
								}
								currentTheme.updateExportNotify(bean, false);
							}
						}
						break;
					}
					case 23: {
						PreviewPlayer.outPutMode = false;
						PreviewPlayer.isExporting = false;
						FxConfig.exporting = false;
						LogUtil2.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + PreviewPlayer.outPutMode);
						isDestroyed = false;
						curPlayTime = 0.0F;
						if (exportDialog != null && exportDialog.isShowing()) {
							exportDialog.dismiss();
						}
						exportDialog = null;
						if (FxConfig.backgroundExportEnable && currentTheme != null) {
							currentTheme.updateExportNotify(null, true);
						}
						EffectConfig.setViewSize(currentClipIndex, currentClipPosition);
						isExportEnded = true;
						// Setting isExportEnded before 24 sends 24 down its discard path. That
						// path deletes the output file and reloads the preview instead of opening
						// the share screen.
						uiHandler.sendEmptyMessage(24);
						break;
					}
					case 24: {
						PreviewPlayer.outPutMode = false;
						PreviewPlayer.isExporting = false;
						FxConfig.exporting = false;
						LogUtil2.logInfo("EditorActivity", "Set MyView.outPutMode----5 = " + PreviewPlayer.outPutMode);
						isDestroyed = false;
						ExportCrashUtil.getInstance().markExportIdle();
						VideoEncoder.ReleaseEncodingBuffer();
						LogUtil2.logInfo("showExportDialog", "showExportDialog---00000");
						if (exportDialog != null && exportDialog.isShowing()) {
							LogUtil2.logInfo("showExportDialog", "showExportDialog---aaaaa");
							exportDialog.dismiss();
						}
						exportDialog = null;
						// This is set only by 23. In that case the output is deleted and the
						// preview is rebuilt through 8, and the share screen is not opened.
						if (isExportEnded) {
							curPlayTime = 0.0F;
							videoPlayer.stopVideo();
							FileUtil.deleteFile(ExportState.outputPath);
							isExportEnded = false;
							LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
							uiHandler.sendEmptyMessage(8);
							break;
						}
						if (FxConfig.backgroundExportEnable && currentTheme != null) {
							ExportNotifyBean bean = new ExportNotifyBean();
							bean.title = getResources().getString(R.string.app_name);
							bean.progress = 100;
							bean.speedStr = "";
							bean.exportInfo = "";
							bean.tip = getResources().getString(R.string.export_output_complete);
							bean.clsName = "activity.ShareActivity";
							currentTheme.updateExportNotify(bean, false);
						}
						// The speed report is sent as the map's toString() text, not as separate
						// event attributes.
						if (PreviewPlayer.exportRate > 5.0F && FxConfig.isFeatureAllowed(appContext)) {
							HashMap<String, String> map = new HashMap<>();
							map.put("appver", DeviceInfo.getVersionName(appContext));
							map.put("rate", "1-" + PreviewPlayer.exportRate);
							map.put("passtime", "" + PreviewPlayer.exportPassTime);
							map.put("outwh", PreviewPlayer.exportWidth + "*" + PreviewPlayer.exportHeight);
							map.put("phonewh", screenWidth + "*" + screenHeight);
							map.put("os:", "" + DeviceInfo.getOsVersionName());
							map.put("cpuname", DeviceInfo.getCpuName());
							map.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
							map.put("cpufreq", DeviceInfo.getCurCpuFreq());
							map.put("model", DeviceInfo.getPhoneModel());
							MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SPEED_INFO", map.toString());
						}
						VideoEditorApplication.getInstance()
								.recordExportedVideo(ExportState.outputPath, !TextUtils.isEmpty(entryName), exportOrdinal);
						Intent intent = new Intent();
						intent.setClass(appContext, ShareActivity.class);
						intent.putExtra("path", ExportState.outputPath);
						intent.putExtra("exporttype", "3");
						intent.putExtra("serializableImgData", mediaDatabase);
						intent.putExtra("tag", 1);
						intent.putExtra("isDraft", true);
						intent.putExtra("enableads", true);
						intent.putExtra("export2share", true);
						intent.putExtra("contest_id", contestId);
						intent.putExtra("isClip1080p", isClip1080p);
						intent.putExtra("name", entryName);
						intent.putExtra("ordinal", exportOrdinal);
						VideoEditorApplication.exportState = 0;
						appContext.startActivity(intent);
						((Activity) appContext).finish();
						if (FxConfig.backgroundExportEnable) {
							videoPlayer.getView().setVisibility(View.INVISIBLE);
						}
						videoPlayer.release();
						// outputPath is cleared only after the intent and onVideoExported have
						// used it.
						ExportState.outputPath = null;
						break;
					}
					case 25: {
						clipManager.setMediaDatabase(mediaDatabase);
						break;
					}
					case 26: {
						if (!isDirty) {
							boolean isPlaying = message.getData().getBoolean("state");
							// Nothing is done when no drag is pending, the play time has not moved
							// since the last call, and the player is not playing.
							if (!isDraggingClip && lastPlayTime == curPlayTime && !isPlaying) {
								LogUtil2.logInfo("Seek", "prepared: break; fx_play_cur_time:" + curPlayTime);
								break;
							}
							lastPlayTime = curPlayTime;
							int tmpCurClipIndex = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
							ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipRenderInfos();
							LogUtil2.logInfo("ClearVideoPath",
									"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
											+ tmpCurClipIndex);
							if (renderClipList != null && renderClipList.size() != 0) {
								ClipRenderInfo clipCur = renderClipList.get(tmpCurClipIndex);
								if (clipCur.type != MediaType.Image) {
									// This uses the same timeline-to-source mapping as the drag
									// case. It is needed only when the clip is trimmed or was
									// reached by a drag, because otherwise the video already
									// starts at its own zero.
									final float localTime = curPlayTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
									LogUtil2.logInfo("Seek",
											"prepared: fx_play_cur_time:" + curPlayTime
													+ " clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime
													+ " clipCur1.trimStartTime:" + clipCur.trimStartTime);
									LogUtil2.logInfo("Seek",
											"prepared: local_time:" + localTime + " needSeekVideo:" + isDraggingClip);
									// The seek is sent only if the local offset exceeds 0.1 s, or
									// if a drag asked for it. It adds 10 ms, so 5.0 s becomes
									// seekVideo(5010). isDraggingClip is cleared here, so a drag
									// causes one seek only.
									if (clipCur.trimStartTime > 0.0F || isDraggingClip) {
										if (localTime > 0.1 || isDraggingClip) {
											uiHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													LogUtil2.logInfo("Seek",
															"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
													if (videoPlayer != null) {
														videoPlayer.seekVideo((int) (localTime * 1000.0F) + 10);
													}
												}
											}, 0L);
										}
										isDraggingClip = false;
									}
									// Both runnables are posted with zero delay to the same
									// handler, so they run in posting order. The seek, when
									// queued, always runs before startVideo.
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (videoPlayer != null) {
												videoPlayer.resumeVideo();
											}
										}
									}, 0L);
								}
							}
						}
						break;
					}
					case 27: {
						if (!isDirty) {
							if (curClipIndex < 0) {
								curClipIndex = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
							}
							int seekComplete = message.getData().getInt("cur_time_seek_complete");
							ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipRenderInfos();
							if (renderClipList != null && renderClipList.size() != 0) {
								// The index is recomputed when it is past the end of a clip list
								// that has shrunk.
								if (curClipIndex >= renderClipList.size()) {
									curClipIndex = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
								}
								float trimStartTime = renderClipList.get(curClipIndex).trimStartTime;
								LogUtil2.logInfo("Seek",
										"seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seekComplete
												+ " trimStartTime=" + trimStartTime + " new_time_float="
												+ (clipManager.getClipStartTime(curClipIndex)
												+ (seekComplete / 1000.0F - trimStartTime)));
							}
						}
						break;
					}
					case 29: {
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
						String action = message.getData().getString("state");
						// The reload is queued first, so the runnables posted below run after it
						// has been handled.
						uiHandler.sendEmptyMessage(8);
						// The "state" extra must be present, because equals is called on it
						// directly.
						if (action.equals("play")) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									videoPlayer.setRenderMode(1);
									videoPlayer.setRenderTime(scaleFactor);
									videoPlayer.play();
									unbindAllServices();
								}
							});
							break;
						}
						if (action.equals("exit")) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									videoPlayer.resetVideoFilePath();
									videoPlayer.setRenderMode(-1);
									videoPlayer.setRenderTime(0.0F);
								}
							});
						}
						break;
					}
					case 30: {
						Bundle data = message.getData();
						int trimStartTime = data.getInt("trim_start_time");
						int trimEndTime = data.getInt("trim_end_time");
						int trimSelectThumb = data.getInt("trim_select_thumb");
						if (videoPlayer != null && videoPlayer.isPlaying()) {
							// Playback is paused and the video stopped first, so the trim seek
							// shows a still frame.
							videoPlayer.pause();
							videoPlayer.stopVideo();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							playButton.setVisibility(View.VISIBLE);
						}
						LogUtil2.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trimSelectThumb);
						// Thumb 0 seeks to the trim start and thumb 1 to the trim end, both in
						// milliseconds.
						if (trimSelectThumb == 0) {
							LogUtil2.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimStartTime);
							videoPlayer.seekVideo(trimStartTime);
							break;
						}
						if (trimSelectThumb == 1) {
							LogUtil2.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimEndTime);
							videoPlayer.seekVideo(trimEndTime);
						}
						break;
					}
					case 37: {
						clipManager.resetTimeline(true, 0);
						break;
					}
					case 38: {
						onPlaybackStateChanged(10);
						break;
					}
					case 40: {
						// This runs once per pending request, because the flag is cleared after
						// the seek.
						if (isExitPending) {
							int seekMs = message.arg1;
							// a negative time means: go back to the start of the current clip
							float seekTime = seekMs >= 0 ? seekMs / 1000.0F : clipManager.getClipStartTime(curClipIndex);
							videoPlayer.setRenderTime(seekTime);
							isExitPending = false;
						}
						break;
					}
					case 41: {
						onPlaybackStateChanged(12);
						break;
					}
					case 42: {
						LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
						uiHandler.sendEmptyMessage(8);
						break;
					}
					case 44: {
						if (!isActivityVisible && clipManager != null) {
							// isActivityVisible is true only for the duration of the mute call,
							// and this case runs only while it is false.
							isActivityVisible = true;
							clipManager.setMediaDatabase(mediaDatabase);
							isActivityVisible = false;
						}
						break;
					}
					case 45: {
						changeGlViewSizeDynamic(true);
						break;
					}
					case 46:
					case 47: {
						// fullscreenMode works as a refresh-in-progress flag here. A second 46 or
						// 47 is dropped until the flag is cleared, either by the background thread
						// or by case 54.
						if (!fullscreenMode && clipManager != null) {
							fullscreenMode = true;
							if (message.what == 47) {
								if (progressDialog == null) {
									progressDialog = ProgressWheelDialog.create(EditorActivity.this);
								}
								showProgressDialog();
								new Thread(new Runnable() {
									@Override
									public void run() {
										clipManager.refreshMaterialFully(mediaDatabase);
										fullscreenMode = false;
									}
								}).start();
								break;
							}
							// The light refresh runs on this thread and then posts 54 with state
							// 8, which clears the busy flag.
							clipManager.setMediaDatabase(mediaDatabase);
							Message msg = new Message();
							msg.what = 54;
							msg.obj = 8;
							uiHandler.sendMessage(msg);
						}
						break;
					}
					case 54: {
						int state = (Integer) message.obj;
						switch (state) {
							case 0:
							case 8:
							case 10: {
								// State 8 comes from case 46, which showed no progress dialog, so
								// only states 0 and 10 dismiss it.
								if (state != 8) {
									dismissProgressDialog();
								}
								hasFxThemeEffect();
								if (!isDestroyed && autoPlayEnabled && !videoPlayer.isPlaying()) {
									togglePlayback(videoPlayer.isPlaying(), true);
								}
								autoPlayEnabled = true;
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = 6;
										msg.obj = Integer.valueOf(clipManager.getClipIndexByTime(curPlayTime)).intValue();
										msg.arg1 = 1;
										uiHandler.sendMessage(msg);
									}
								}, 200L);
								fullscreenMode = false;
								break;
							}
							default:
								break;
						}
						break;
					}
					default:
						break;
				}
			}
		};
		isSeeking = false;
		isPause = false;
		isStopped = false;
		isMusicEnabled = false;
		currentMenu = 0;
		lastVolume = 0.0F;
		audioConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				audioClipService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Each connection passes the service the current lists and the render time in
				// milliseconds, then the player, and then starts it. The handler checks each
				// service for null, because a disconnect clears it.
				audioClipService = ((AudioClipService.AudioServiceBinder) service).getService();
				if (audioClipService != null) {
					audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
					audioClipService.setSoundList(mediaDatabase.getSoundList());
					if (videoPlayer != null) {
						audioClipService.updatePosition((int) (videoPlayer.getRenderTime() * 1000.0F));
					}
					audioClipService.setPlayer(videoPlayer);
					audioClipService.startPlay();
				}
			}
		};
		voiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				voiceClipService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				voiceClipService = ((VoiceClipService.VoiceServiceBinder) service).getService();
				if (voiceClipService != null) {
					voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
					voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
					if (videoPlayer != null) {
						voiceClipService.updatePosition((int) (videoPlayer.getRenderTime() * 1000.0F));
					}
					voiceClipService.setPlayer(videoPlayer);
					voiceClipService.startPlay();
				}
			}
		};
		fxConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				fxSoundService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				fxSoundService = ((FxSoundService.FxSoundServiceBinder) service).getService();
				if (fxSoundService != null) {
					fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
					if (videoPlayer != null) {
						fxSoundService.updatePosition((int) (videoPlayer.getRenderTime() * 1000.0F));
					}
					fxSoundService.setPlayer(videoPlayer);
					fxSoundService.startPlay();
				}
			}
		};
		playStateNone = -1;
		playStateStop = 0;
		playStatePlay = 1;
		watermarkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This is handled only for non-VIP users and only for the "ad_install_watermark"
				// action.
				if (!VideoEditorApplication.getInstance().isProVersion()) {
					LogUtil2.logDebug("test", "Shareactity has reached ");
					if (intent.getAction().equals("ad_install_watermark")) {
						AppSettings.setWatermarkRemoved(context);
						updateWatermarkState();
						if (!AppSettings.hasIncentiveDownload(context)) {
							MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EDITORACTIVITY");
						}
					}
				}
			}
		};
		offsetX = 0;
		offsetY = 0;
		offsetWidth = 0;
		offsetHeight = 0;
		startOffset = 0;
		lastPosition = -1;
		hasAudio = false;
		isExitPending = false;
		exportDialog = null;
		exportProgressBar = null;
		exportTitleText = null;
		isExportEnded = false;
		isDestroyed = false;
		downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
					case 3: {
						SiteInfoBean item = (SiteInfoBean) message.getData().getSerializable("item");
						if (item != null) {
							if (themeAdapter != null) {
								themeAdapter.notifyDataSetChanged();
							}
							// The download is refused when free storage is below the bytes still
							// to fetch. For example, a 20 MB file with 5 MB already downloaded
							// needs 15 MB.
							if (ServiceUtils.getExternalAvailableBytes() < item.fileSize - item.downloadLength) {
								TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
								break;
							}
							if (!NetworkUtil.isNetworkAvailable(appContext)) {
								TimedToast.showResourceAt(R.string.network_bad, -1, 0);
							}
						}
						break;
					}
					case 4: {
						int materialId = message.getData().getInt("materialID");
						if (themeAdapter != null) {
							themeAdapter.notifyDataSetChanged();
						}
						if (materialListView != null) {
							// The item views are found by tags built from a prefix and the
							// material id, so the adapter must set the same "pb", "iv_down" and
							// "tv_process" tags.
							VerticalProgressBar bar = (VerticalProgressBar) materialListView.findViewWithTag("pb" + materialId);
							if (bar != null && bar.getVisibility() != View.GONE) {
								bar.setVisibility(View.GONE);
							}
							ImageView downIcon = (ImageView) materialListView.findViewWithTag("iv_down" + materialId);
							if (downIcon != null && downIcon.getVisibility() != View.GONE) {
								downIcon.setVisibility(View.GONE);
							}
						}
						break;
					}
					case 5: {
						int materialId = message.getData().getInt("materialID");
						int process = message.getData().getInt("process");
						// A progress of 0 is ignored, so the bar and percentage appear only once
						// bytes have arrived.
						if (materialListView != null && process != 0) {
							VerticalProgressBar bar = (VerticalProgressBar) materialListView.findViewWithTag("pb" + materialId);
							if (bar != null) {
								if (bar.getVisibility() != View.VISIBLE) {
									bar.setVisibility(View.VISIBLE);
								}
								bar.setMax(100);
								bar.setProgress(process);
							}
							ImageView downIcon = (ImageView) materialListView.findViewWithTag("iv_down" + materialId);
							if (downIcon != null && downIcon.getVisibility() != View.GONE) {
								downIcon.setVisibility(View.GONE);
							}
							TextView processText = (TextView) materialListView.findViewWithTag("tv_process" + materialId);
							if (processText != null) {
								if (processText.getVisibility() != View.VISIBLE) {
									processText.setVisibility(View.VISIBLE);
								}
								processText.setText(process + "%");
							}
						}
						break;
					}
					default:
						break;
				}
			}
		};
		isKeyBack = false;
		isSaveDraft = false;
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
		touchDownTime = 0L;
		touchUpTime = 0L;
		longPressListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						touchDownTime = System.currentTimeMillis();
						break;
					}
					case MotionEvent.ACTION_UP: {
						touchUpTime = System.currentTimeMillis();
						// held longer than a second counts as a long press
						if (touchUpTime - touchDownTime > 1000L) {
							// The view tag must be an integer string, otherwise parseInt throws
							// NumberFormatException.
							int position = Integer.parseInt(view.getTag().toString());
							onToolboxItemSelected(null, view, position, 0L);
						}
						break;
					}
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so click handling on the view still
				// runs.
				return false;
			}
		};
		bgSelectAdapter = null;
		selectDialog = null;
		mToolGroup = null;
		toolIndex = 0;
		subToolIndex = 0;
	}

    private String mediaType;

    private Button adButton;
    private Handler delayHandler;

    private boolean initialized;
    /**
     * 是否来自编辑选择页
     */
    private boolean fromEditorChoose;
    SeekBar seekBar;

    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            // Only topics 6 to 9 refresh the theme adapter; every other topic is ignored.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the permission check, so it is reset even when the activity reroutes to
        // the splash screen.
        VideoEditorApplication.getInstance().thirdPartParams = null;
        //具有存储卡写入权限，编辑页才能进入
        if (PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            LogUtil2.logInfo("TimeTag", "EditorActivity.onCreate begin");
            instance = this;
            VideoEditorApplication.getInstance().initOnMainStart();
            VideoEditorApplication.getInstance().initFxConfig();
            VideoEditorApplication.getScreenWidth(this, true);
            PerfLog.log("EditorActivity onCreate before:");
            initialized = true;
            delayHandler = new Handler();
            FxTitleEntity.getFxTitleEntityInstance().resetState();
            VideoEditorApplication.getInstance().getDraftDao().resetCurrentDraft();
            boolean fromDraft = false;
            if (getIntent() != null) {
                // A draft passed as "draftboxentity" supplies mediaDatabase first, so
                // "serializableImgData" below is read only when no draft was given.
                Serializable draftboxentity = getIntent().getSerializableExtra("draftboxentity");
                if (draftboxentity != null) {
                    org.xvideo.videoeditor.draft.DraftEntity editingDraftEntity = (org.xvideo.videoeditor.draft.DraftEntity) draftboxentity;
                    if (editingDraftEntity != null) {
                        VideoEditorApplication.getInstance().getDraftDao().setCurrentDraft(editingDraftEntity);
                        mediaDatabase = editingDraftEntity.getMediaDatabase();
                        fromDraft = true;
                    }
                }
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // wakeLock stays null if no PowerManager is returned.
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.init();

            appContext = this;

            String one_clip = getIntent().getStringExtra("isone_clip");
            LogUtil2.logInfo("cxs", "one_clip=" + one_clip);
            // autoSaveFlag keeps its previous value when "isone_clip" is missing or empty.
            if (!TextUtils.isEmpty(one_clip)) {
                autoSaveFlag = one_clip;
            }

            contestId = getIntent().getIntExtra("contest_id", 0);
            applyNewThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
            entryName = getIntent().getStringExtra("name");
            exportOrdinal = getIntent().getIntExtra("ordinal", 0);

            if (mediaDatabase == null) {
                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            // The load type stored in the database wins over the "load_type" extra; the extra is
            // used only when the database is null or its type is empty.
            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                mediaType = mediaDatabase.load_type;
            } else {
                mediaType = getIntent().getStringExtra("load_type");
            }

            fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            //判断是否在剪辑中删除过素材
            clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

            if (mediaDatabase == null) {
                // With no database from either source, the Intent must be handled here; if
                // handleIntent returns false, onCreate stops before any layout is set.
                if (!handleIntent()) {
                    return;
                }

                // The static flag makes ad initialisation run at most once per process, however
                // many times the editor opens.
                if (!AdsInitUtil.is_ads_init) {
                    AdsInitUtil.is_ads_init = true;
                    AdsInitUtil.initAllAds(appContext, delayHandler);
                }

            }

            // This is the screen area in pixels, used to pick a layout, e.g. 800 × 480 = 384000
            // and 480 × 320 = 153600.
            int mark = VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight;
            if (mark == 384000) {
                setContentView(R.layout.editor_activity_new_800x480);
            } else if (mark == 153600) {
                setContentView(R.layout.editor_activity_new_480x320);
            } else {
                setContentView(R.layout.editor_activity_new);
            }

            // 初始化背景颜色
            if (mediaDatabase == null) {
                hl.productor.fxlib.b_2.N = 2;
                hl.productor.fxlib.b_2.W = Color.BLACK;
            } else {
                if (fromEditorChoose) {
                    // Coming from the editor choose page, the database takes the current global N
                    // instead of its own stored value.
                    mediaDatabase.background_color = hl.productor.fxlib.b_2.N;
                } else {
                    // A stored 0 is replaced by 2, and that value is written back to the database.
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        hl.productor.fxlib.b_2.N = 2;
                    } else {
                        hl.productor.fxlib.b_2.N = mediaDatabase.background_color;
                    }
                }

                if (hl.productor.fxlib.b_2.N == 1) {
                    hl.productor.fxlib.b_2.W = Color.WHITE;
                    hl.productor.fxlib.b_2.Y = false;
                } else if (hl.productor.fxlib.b_2.N == 2) {
                    hl.productor.fxlib.b_2.W = Color.BLACK;
                    hl.productor.fxlib.b_2.Y = false;
                } else if (hl.productor.fxlib.b_2.N == 3) {
                    hl.productor.fxlib.b_2.W = Color.BLACK;
                    hl.productor.fxlib.b_2.Y = true;
                } else {
                    // N values of 4 and above index the background colour list at N - 4, e.g. N =
                    // 5 reads entry 1. The entry's cropLeft is resolved as a colour resource.
                    hl.productor.fxlib.b_2.W = getResources().getColor(VideoEditorApplication
                            .getInstance().getClipTransforms().get(hl.productor.fxlib.b_2.N - 4).cropLeft);
                    hl.productor.fxlib.b_2.Y = false;
                }
            }

            // The theme is applied before init(), so the views are built from the themed database.
            if (applyNewThemeId > 0) {
                applyTheme(applyNewThemeId);
            }

            init();

            showSelectClipsPopup();

            String dirStr = FileManager.getOutputDir(3);
            File targetFile = new File(dirStr);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            // The first clip becomes current, matching the static index and position reset to 0
            // just below.
            if (mediaDatabase != null) {
                progressBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            currentClipIndex = 0;
            currentClipPosition = 0;
            PerfLog.log("EditorActivity onCreate after:");

            // Panels 2, 1 and 3 are hidden, and only panel 0 is left showing.
            showToolPanel(2, false);
            showToolPanel(1, false);
            showToolPanel(3, false);
            showToolPanel(0, true);

            // In this method the ad button stays visible only when ads are available and au is 0.
            // When ads are unavailable, both av and aw are cleared.
            if (AdAvailability.isAvailable(appContext)) {
                if (hl.productor.fxlib.b_2.au == 0) {
                    hl.productor.fxlib.b_2.aw = true;
                } else if (hl.productor.fxlib.b_2.au == 1) {
                    hl.productor.fxlib.b_2.av = true;
                    adButton.setVisibility(View.GONE);
                } else {
                    adButton.setVisibility(View.GONE);
                }
            } else {
                hl.productor.fxlib.b_2.av = false;
                hl.productor.fxlib.b_2.aw = false;
                adButton.setVisibility(View.GONE);
            }

            ExportState.reset();
            // A draft is not re-saved on open; only a database that came from the Intent is saved
            // here.
            if (!fromDraft) {
                if (mediaDatabase != null) {
                    saveMediaDatabase();
                }
            }
            LogUtil2.logInfo("TimeTag", "EditorActivity.onCreate end");

            menuView = findViewById(R.id.menuView);
        } else {
            launchIntent = getIntent();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    Dialog watermarkDialog = null;

    protected boolean handleIntent() {
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        mediaType = "image/video";
        int fileScanOpenType = intent.getIntExtra("fileScanOpenType", 0);
        if (fileScanOpenType == 1) {
            mediaDatabase =  (MediaDatabase)getIntent().getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }
        String action = intent.getAction();

        if (action == null) {
            return exitWithFailure();
        }
        if (action
                .equals("com.bellalio.videoeditor.videomaker.videoshow.param.action.THIRD_PART_EDIT")) {
            MobclickAgent.onEvent(EditorActivity.appContext,"THIRD_PART_EDIT_ACTION");
            try {
                Bundle inParams =
                        intent.getBundleExtra("com.bellalio.videoeditor.videomaker.videoshow.param.data");
                if (inParams == null) {
                    return exitWithFailure();
                }

                inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.back_result_action");
                String packageName =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.package_name");
                ArrayList<String> inputFilePathArray =
                        inParams.getStringArrayList("com.bellalio.videoeditor.videomaker.videoshow.param.input_files_path");
                String outputDirPath =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path");
                String outputFileName =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_file_name");
                String tempDirPath =
                        inParams.getString("com.bellalio.videoeditor.videomaker.videoshow.param.temp_dir_path");

                inParams.getBundle("com.bellalio.videoeditor.videomaker.videoshow.param.reback_extra_bundle");

                String projDir;
                String projName;
                if (packageName != null
                        && packageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(EditorActivity.appContext,"GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }

                if (inputFilePathArray == null || inputFilePathArray.size() == 0) {
                    return exitWithFailure();
                }

                if (outputDirPath == null) {
                    outputDirPath = FileManager.getOutputDir(3);
                } else {
                    String newOutputDirPath = FileUtil.resolveDirectory(outputDirPath);
                    if (newOutputDirPath != null
                            && !newOutputDirPath.equalsIgnoreCase(outputDirPath)) {
                        inParams.putString(
                                "com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path",
                                newOutputDirPath);
                    }
                    outputDirPath = newOutputDirPath;
                }
                FileUtil.makeDirs(outputDirPath);
                projDir = outputDirPath;

                if (tempDirPath == null) {
                    tempDirPath = FileManager.getTempDir();
                }
                FileUtil.makeDirs(tempDirPath);
                projName = tempDirPath;
                mediaDatabase = new MediaDatabase(projDir, projName);
                VideoEditorApplication.getInstance().thirdPartParams = inParams;
                mediaType = "image/video";
                int addClipRet = 0;
                // 1 = ok, -2 = video too big, -4 = unsupported format
                int resultCode = 1;
                String resultString="video export ok";
                for (String inputFilePath : inputFilePathArray) {
                    LogUtil2.logInfo("EditorActivity","inputPath:" + inputFilePath);
                    if (inputFilePath == null) {
                        continue;
                    }
                    if (!FileUtil.fileExists(inputFilePath)) {
                        continue;
                    }
                    if (Tools.isUnsupportedFormat(inputFilePath)) {
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        if (VideoCompressHelper
                                .isVideoCompressInstalled(EditorActivity.appContext)) {
                            if (inputFilePathArray.size() > 1) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                            }else{
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                            }
                            Intent compressIntent = getPackageManager().getLaunchIntentForPackage(
                                    "com.bellalio.videoeditor.videomaker.videocompress"
                            );
                            if (compressIntent != null) {
                                startActivity(compressIntent);
                            }
                            EditorActivity.this.finish();
                        } else {
                            if (inputFilePathArray.size() > 1) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                            }else{
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            VideoEditorApplication.getInstance().openMarketUrl(EditorActivity.appContext,"https://videocompress.example/download");
                        }

                        return false;
                    }
                    if (FxConfig.fxInitState == 0) {
                        VideoEditorApplication videoEditorApplication =(VideoEditorApplication) EditorActivity.this.getApplicationContext();
                        videoEditorApplication.initFxConfig();
                    }
                    if (FileUtil.isFileRejected(EditorActivity.appContext, inputFilePath, false)) {
                        return exitWithFailure();
                    }
                    addClipRet = mediaDatabase.addClip(inputFilePath, mediaType, true);
                    switch (addClipRet) {
                        case 0:

                            break;
                        case 1:
                            TimedToast.showResourceText(R.string.too_big_video);
                            resultCode = -2;
                            resultString="video export error, video is too big";
                            break;
                        case 2:
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 3:
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 4:
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                            resultCode = -4;
                            resultString="video export error,unsupported video format";
                            break;
                        case 6:
                            TimedToast.showResourceText(R.string.too_big_video);
                            resultCode = -2;
                            resultString="video export error, video is too big";
                            break;
                        default:

                            break;
                    }
                }
                if(resultCode != 1){
                    String outputFilePath=outputDirPath+
                            File.separator+outputFileName;
                    GalleryVaultHelper.returnThirdPartResult(this,
                            outputFilePath,
                            resultCode, resultString);
                    finish();
                    GalleryVaultHelper.resetThirdPartSession(EditorActivity.appContext);

                }
                if (mediaDatabase.getClipArray().size() > 0) {
                    return true;
                } else {
                    return exitWithFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (intent.getAction().equals(Intent.ACTION_SEND)
                || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
                || intent.getAction().equals(Intent.ACTION_EDIT)) {
            if (intent.getAction().equals(Intent.ACTION_SEND)){
                MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND_ALL");
            }else{
                MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            //判断是否包含文件
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                        MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }

                    if (uris == null || uris.size() == 0) {
                        return exitWithFailure();
                    }
                    String projDir = FileManager.getOutputDir(3);
                    String projName = FileManager.getAppWorkspaceDir();
                    File projDirFile = new File(projDir);
                    if (!projDirFile.exists()) {
                        projDirFile.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(projDir, projName);
                    int addClipRet = 0;

                    for (Uri uri : uris) {
                        String sendPath = FileUtil.getPathFromUri(EditorActivity.appContext, uri);
                        LogUtil2.logInfo("EditorActivity","sendPath-->" + sendPath);
                        if (sendPath == null) {
                            LogUtil2.logWarning("EditorActivity","intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                sendPath = uri.getPath();
                            }

                            if (sendPath == null) {
                                continue;
                            }
                        }
                        if (Tools.isUnsupportedFormat(sendPath)) {
                            TimedToast.showResourceText(R.string.unregnizeformat);
                            if (VideoCompressHelper.isVideoCompressInstalled(EditorActivity.appContext)) {
                                if (uris.size() > 1) {
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.bellalio.videoeditor.videomaker.videocompress");
                                if (compressIntent != null) {
                                    startActivity(compressIntent);
                                }

                                EditorActivity.this.finish();
                            }else{
                                if (uris.size() > 1) {
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openMarketUrl(EditorActivity.appContext,"https://videocompress.example/download");
                            }
                            return false;
                        }

                        if (FileUtil.isFileRejected(EditorActivity.appContext, sendPath, false)) {
                            return exitWithFailure();
                        }
                        if (FxConfig.fxInitState == 0)     {
                            VideoEditorApplication videoEditorApplication = (VideoEditorApplication) EditorActivity.this.getApplicationContext();
                            videoEditorApplication.initFxConfig();
                        }
                        addClipRet = mediaDatabase.addClip(sendPath, mediaType, true);
                        switch (addClipRet) {
                            case 0:

                                break;
                            case 1:
                                TimedToast.showResourceText(R.string.too_big_video);
                                break;
                            case 2:
                                TimedToast.showResourceText(R.string.unregnizeformat);
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.showResourceText(R.string.unregnizeformat);
                                MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(mediaType)) {
                                    TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                                } else if("video".equals(mediaType)) {
                                    TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                showPurchase4kDialog();
                                return false;
                        }
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return exitWithFailure();
                    }
                } catch (Exception e) {
                    LogUtil2.logWarning("EditorActivity",e.toString());
                }
            }else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData()!= null&&intent.getData().getPath()!= null) {
                String transportPath = FileUtil.getPathFromUri(EditorActivity.appContext, intent.getData());
                if(transportPath == null) {
                    return exitWithFailure();
                }
                String projDir = FileManager.getOutputDir(3);
                String projName = FileManager.getAppWorkspaceDir();
                File projDirFile = new File(projDir);
                if (!projDirFile.exists()) {
                    projDirFile.mkdirs();
                }
                mediaDatabase = new MediaDatabase(projDir, projName);
                int addClipRet = 0;

                if (FileUtil.isFileRejected(EditorActivity.appContext, transportPath, false)) {
                    return exitWithFailure();
                }
                if (FxConfig.fxInitState == 0)     {
                    VideoEditorApplication videoEditorApplication = (VideoEditorApplication)EditorActivity.this.getApplicationContext();
                    videoEditorApplication.initFxConfig();
                }
                addClipRet =mediaDatabase.addClip(transportPath,mediaType,true);

                switch (addClipRet) {
                    case 0:
                        return true;
                    case 1:
                        TimedToast.showResourceText(R.string.too_big_video);
                        return exitWithFailure();
                    case 2:
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitWithFailure();
                    case 3:
                        TimedToast.showResourceText(R.string.unregnizeformat);
                        MobclickAgent.onEvent(EditorActivity.appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitWithFailure();
                    case 4:
                        TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                        return exitWithFailure();
                    case 5:
                        if ("image".equals(mediaType)) {
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(mediaType)) {
                            TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                        }
                        return exitWithFailure();
                    case 6:
                        showPurchase4kDialog();
                        return false;
                    default:
                        break;

                }
            }
        }else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return exitWithFailure();
            }
            MobclickAgent.onEvent(EditorActivity.appContext,"EDITOR_ACTIVITY_ACTION_VIEW");
            String path = FileUtil.getPathFromUri(EditorActivity.appContext, uri);
            if (path == null) {
                LogUtil2.logWarning("EditorActivity","intent.getDataString is null!222");
                if (path == null && uri.toString().contains("file://")) {
                    path = uri.getPath();
                }

                if (path == null) {
                    return exitWithFailure();
                }

            }
            if (Tools.isUnsupportedFormat(path)) {

                TimedToast.showResourceText(R.string.unregnizeformat);
                if (VideoCompressHelper.isVideoCompressInstalled(EditorActivity.appContext)) {
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.bellalio.videoeditor.videomaker.videocompress");
                    if (compressIntent != null) {
                        startActivity(compressIntent);
                    }
                    EditorActivity.this.finish();
                }else{
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketUrl(EditorActivity.appContext,"https://videocompress.example/download");
                    EditorActivity.this.finish();
                }
                return false;
            }


            String projDir = FileManager.getOutputDir(3);
            String projName = FileManager.getAppWorkspaceDir();
            File projDirFile = new File(projDir);
            if (!projDirFile.exists()) {
                projDirFile.mkdirs();
            }
            mediaDatabase = new MediaDatabase(projDir, projName);
            int addClipRet = 0;

            if (FileUtil.isFileRejected(EditorActivity.appContext, path, false)) {
                return exitWithFailure();
            }
            if (FxConfig.fxInitState == 0)     {
                VideoEditorApplication videoEditorApplication = (VideoEditorApplication)EditorActivity.this.getApplicationContext();
                videoEditorApplication.initFxConfig();
            }

            addClipRet =mediaDatabase.addClip(path,mediaType,true);

            switch (addClipRet) {
                case 0:
                    return true;
                case 1:
                    TimedToast.showResourceText(R.string.too_big_video);
                    return exitWithFailure();
                case 2:
                    TimedToast.showResourceText(R.string.unregnizeformat);
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return exitWithFailure();
                case 3:
                    TimedToast.showResourceText(R.string.unregnizeformat);
                    MobclickAgent.onEvent(EditorActivity.appContext,"NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return exitWithFailure();
                case 4:
                    TimedToast.showResourceAt(R.string.exceed_cliplimit, -1, 1);
                    return exitWithFailure();
                case 5:
                    if ("image".equals(mediaType)) {
                        TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(mediaType)) {
                        TimedToast.showResourceAt(R.string.add_video_format, -1, 1);
                    }
                    return exitWithFailure();
                case 6:
                    showPurchase4kDialog();
                    return false;
                default:
                    break;

            }


        }

        TimedToast.showTextAt(getResources().getString(R.string.unvailable_video), -1, 1);
        return exitWithFailure();
    }

    private boolean exitWithFailure() {
        VideoEditorApplication.exitActivity(this);
        return false;
    }

	private int pendingRequest;
	private SlidingThemeFilterAdapter fxAdapter;
	private LinearLayout musicSeekBarAndText;
	private TextView videoVolumeText;
	private TextView musicVolumeText;
	int auxIndexA = 0;
	private String TAG;
	private int defaultMusicVolume;
	private boolean isAutoPlayEnabled;
	private int clickCount;
	float touchX;
	float touchY;
	int layoutX;
	int layoutY;
	int layoutHeight;

	private void initVolumeControls() {
		musicSeekBarAndText = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
		musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("百分百", lastFxIndex + "%");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.trackEvent("调节音乐下的音量百分比",
						jsonObject);
				MobclickAgent.onEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
				saveMediaDatabase();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar is the video share and the music gets the remainder: progress 30 shows
				// video 30% and music 70%, and sets the service volume to 0.70.
				int p = 100 - progress;
				// This holds the music percentage that onStopTrackingTouch logs when the user lets
				// go.
				lastFxIndex = p;
				// 100 is clamped to 99, so music never reaches 0%. setProgress re-enters this
				// listener with 99 and fromUser false, and that call sets lastFxIndex to 1 and
				// updates the rest.
				if (progress == 100) {
					volumeSeekBar.setProgress(progress - 1);
					return;
				}

				videoVolumeText.setText(progress + "%");
				musicVolumeText.setText(p + "%");

				// In per-sound mode only the first sound whose span covers the playhead is
				// changed. Otherwise every sound and voice entry takes the new value.
				if (FxConfig.perSoundVolume) {
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
					if (list != null) {
						if (videoPlayer != null) {
							int i, size = list.size();
							for (i = 0; i < size; i++) {
								SoundEntity entity = list.get(i);
								// Render time is in seconds and the spans are in ms: 2.5 s gives
								// 2500.
								int currentTimestamp = (int)(videoPlayer.getRenderTime() * 1e3f);
								if (entity != null && entity.gVideoStartTime <= currentTimestamp
										&& entity.gVideoEndTime >= currentTimestamp) {
									entity.musicset_video = progress;
									break;
								}
							}
						}
					}
				} else {
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
					if (list != null) {
						int i, size = list.size();
						for (i = 0; i < size; i++) {
							SoundEntity entity = list.get(i);
							if (entity != null) {
								entity.musicset_video = progress;
							}
						}
					}
					
					list = mediaDatabase.getVoiceList();
					if (list != null) {
						int i, size = list.size();
						for (i = 0; i < size; i++) {
							SoundEntity entity = list.get(i);
							if (entity != null) {
								entity.musicset_video = progress;
							}
						}
					}
				}

				// 修改音量
				mediaDatabase.f_music = p / 100f;
				if (audioClipService != null) {
					// The float division keeps the fraction; integer p / 100 would be 0 for every
					// value below 100.
					audioClipService.setVolume(p / 100f, p / 100f);
				}

				if (fromUser && progress == 0) {
					MobclickAgent.onEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
					TimedToast.showResourceText(R.string.video_mute_tip);
				}

				Message msg = new Message();
				msg.what = 44;
				uiHandler.sendMessage(msg);
			}
		});

	}

	private void updateVolumeUi(SoundEntity sound) {
		if (sound != null) {
			musicSeekBarAndText.setVisibility(View.VISIBLE);
			// setProgress fires this bar's listener when the value changes, which writes the value
			// back to the sound entries.
			volumeSeekBar.setProgress(sound.musicset_video);
			videoVolumeText.setText(sound.musicset_video + "%");
			musicVolumeText.setText( (100-sound.musicset_video )+ "%");
		} else {
			musicSeekBarAndText.setVisibility(View.GONE);
		}
	}

	private void onThemeItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (videoPlayer == null || clipManager == null) {
			return;
		}

		VideoEditorApplication.getInstance();
		if (VideoEditorApplication.isOperationLocked()) {

		} else {
			// While in fullscreen, taps only count and never apply a theme. Starting from 0, the
			// fourth tap clears the flag and the next tap proceeds.
			if (fullscreenMode) {
				if (clickCount > 2) {
					fullscreenMode = false;
				}
				clickCount ++;
				return;
			} else {
				clickCount = 0;
				hintPending = true;
			}

			if (isAutoPlayEnabled) {
				isAutoPlayEnabled = false;
			}

			SlidingThemeFilterAdapter.ViewHolder viewHolder = (SlidingThemeFilterAdapter.ViewHolder)view.getTag();
			TextView themeName = viewHolder.titleText;
			Object tag = themeName.getTag();
			if (tag == null) {
				return;

			} else {
				final MaterialItem themeMaterialItem = ((MaterialItem)tag);
				final int themeID = themeMaterialItem.id;
				// Items of type 1 are ignored here.
				if (themeMaterialItem.type != 1) {

					int key = EffectConfig.getThemeIntValue(themeID, 1);
					// A zero code means there is no mapped event id, so the event name is built
					// from the theme id.
					if (key != 0) {
						MobclickAgent.onEvent(this, EffectConfig.getThemeLabel(themeID, 3));
					} else {
						MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_"
								+ themeMaterialItem.id);
					}

					// 使用的次数
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("主题", themeMaterialItem.name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StatisticsUtil.trackEvent("使用主题", jsonObject);

					// 当前主题被点击时，表示只想让主题生效或播放视频
					// 否则，表示要应用主题
					if (!isAutoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeID) { // 当前主题正在应用
						if (effectsHintShown) {
							if (videoPlayer.isPlaying()) { // 视频正在播放
								// 停止视频播放
								togglePlayback(videoPlayer.isPlaying(), true);
							}
							showThemeTitleDialog();
						} else if (!videoPlayer.isPlaying()) { // 视频播放已停止
							// 启动视频播放
							togglePlayback(videoPlayer.isPlaying(), true);
						}

					} else {
						effectsHintShown = false;
						themeAdapter.setShowEditMark(effectsHintShown);

						// 设置选项
						themeAdapter.setSelectedId(themeID);

						// The dialog is created once and reused on later taps.
						if (progressDialog == null) {
							progressDialog = ProgressWheelDialog.create(this);
						}

						showProgressDialog();

						// Theme setup runs off the UI thread and changes mediaDatabase and
						// videoPlayer there. It reports back only through uiHandler (47 or 45).
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// 配置主题
								mediaDatabase.titleEntity = null;
								FxThemeU3DEntity previousU3D = EffectConfig.getThemeEntity(themeID, position);
								boolean      isImage = (mediaType != null && mediaType.equals("image"));
								mediaDatabase.initThemeU3D(previousU3D, true, isImage, true);
								// 显示主题背景
								applyThemeBackground(position == 1 ? null : previousU3D);

								mediaDatabase.setThemeU3dEntity(previousU3D);

								// 配置主题音乐
								ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
								// && binds tighter than ||, so the existing sounds are kept or
								// trimmed when the list holds anything other than a single theme
								// track, or when the new theme has no music. Theme music is loaded
								// only when the list is null, empty or one theme track, and the
								// new theme has a music config.
								if (soundList != null && soundList.size() != 0 && (soundList.size() != 1 || !soundList.get(0).isTheme)
										|| previousU3D == null || TextUtils.isEmpty(previousU3D.musicConfig)) {
									if (soundList != null && soundList.size() > 0) {
										// Reached only when the new theme has no music, so the
										// previous theme's track is dropped.
										if (soundList.size() == 1 && soundList.get(0).isTheme) {
											mediaDatabase.getSoundList().clear();
										} else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
											// A single imported track is stretched to the full
											// video length.
											mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
										} else {
											mediaDatabase.addCameraClipAudio();
										}
									}
								} else {
									try {
										// Theme music defaults to 50. It inherits an imported
										// track's volume, keeps 50 for a camera track, and becomes
										// 0 when videos are muted outside sound areas.
										int volume = 50;
										if (soundList != null) {
											if (soundList.size() >= 1) {
												if (soundList.get(0).isCamera) { // 拍录

												} else { // 导入音乐
													volume = soundList.get(0).musicset_video;
												}
											}
											soundList.clear();
											mediaDatabase.upCameraClipAudio();
										}

										if (mediaDatabase.isVideosMuteExceptSoundArea) {
											volume = 0;
										}
										int cameraDuration = mediaDatabase.getTotalDuration();
										String musicPath = null;
										String musicName = null;
										// A JSON config gives a path relative to the theme folder
										// and per-language names. The name is looked up by current
										// language, then base language, then "en", else empty.
										if (previousU3D.musicConfig.startsWith("{") && previousU3D.musicConfig.endsWith("}")) { // JSON格式
											try {
												JSONObject json = new JSONObject(previousU3D.musicConfig);
												musicPath = previousU3D.u3dThemePath + json.getString("path");
												File file = new File(musicPath);
												if (file.exists()) {
													String curLanguage = DeviceInfo.getSystemLanguage();
													String cur2Language = DeviceInfo.getLanguageKey();
													if (!json.isNull(curLanguage)) {
														musicName = json.getString(curLanguage);
													} else if (!json.isNull(cur2Language)) {
														musicName = json.getString(cur2Language);
													} else if (!json.isNull("en")) {
														musicName = json.getString("en");
													} else {
														musicName = "";
													}

													int musicTotalDuration = 0;
													try {
														// MediaPlayer.create returns null on failure, so
														// getDuration throws and the path is retried with
														// setDataSource/prepare. If both fail, the duration
														// stays 0 and no track is added.
														MediaPlayer player = MediaPlayer.create(appContext, Uri.parse(musicPath));
														musicTotalDuration = player.getDuration();
														player.release();
													} catch (Exception e) {
														e.printStackTrace();
														MediaPlayer player = new MediaPlayer();
														try {
															player.setDataSource(musicPath);
															player.prepare();
															musicTotalDuration = player.getDuration();
														} catch (Exception ex) {
															ex.printStackTrace();
														} finally {
															player.release();
														}
													}

													if (musicTotalDuration > 0) { // 有效
														// The list was cleared above, so the new track is
														// entry 0 and spans the whole video.
														mediaDatabase.addClipAudio(musicName, musicPath, 0, musicTotalDuration, musicTotalDuration, true, 0,
																cameraDuration, false, true);

														// 设置当前主题音乐音量
														mediaDatabase.getSoundList().get(0).musicset_video = volume;

														if (audioClipService != null) {
															audioClipService.setSoundList(mediaDatabase
																	.getSoundList());
														}
													}

												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// A non-JSON config is a key into the preloaded music
											// table, which gives fileName, musicName and duration.
											Map<String, String> info = VideoEditorApplication.getPreloadMusicMap().get(previousU3D.musicConfig);
											if (info != null) {
												musicPath = FileManager.getPreloadMusicDir() + info.get("fileName");
												File file = new File(musicPath);
												if (file.exists()) {
													musicName = info.get("musicName");
													// A missing or non-numeric duration throws here; the
													// outer catch swallows it and no music is added.
													int musicTotalDuration = Integer.valueOf(info.get("duration"));
													mediaDatabase.addClipAudio(musicName, musicPath, 0, musicTotalDuration, musicTotalDuration, true, 0,
															cameraDuration, false, true);
													// 设置当前主题音乐音量
													mediaDatabase.getSoundList().get(0).musicset_video = volume;

													if (audioClipService != null) {
														audioClipService.setSoundList(mediaDatabase.getSoundList());
													}
												}
											}
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								// Only indices 1 and 2 are used. If they still match the current
								// clip, playback is reset in place; otherwise a full reload is
								// flagged. The draft is saved either way.
								final int[] res = computeGlViewSize();
								int leftIndex = res[1];
								int rightIndex = res[2];
								if (currentClipIndex == leftIndex && currentClipPosition == rightIndex) {
									if (videoPlayer.isPlaying()) {
										videoPlayer.pause();
										videoPlayer.stopVideo();
										pauseServices();
									}
									editorReady = true;
									videoPlayer.setRenderTime(0.0F);
									if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
										videoPlayer.setTrimStart(mediaDatabase.getClip(0)
												.getTrimStartTime());
									}
									uiHandler.sendEmptyMessage(47);
									VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
								} else {
									forceReloadFlag = true;
									uiHandler.sendEmptyMessage(45);
									VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
								}
							}
						});
						thread.start();
					}
				}
			}
		}
	}

	private void onMusicItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (videoPlayer == null || clipManager == null) {
			return;
		}

		// musicEventIds and extraTexts are indexed by list position, so both must cover every item.
		MobclickAgent.onEvent(EditorActivity.this, musicEventIds[position]);
		if (position == 0) { // 打开音乐选择页面
			if (!SettingsUtil.isMusicEntryVisited(appContext)) {
				SettingsUtil.setMusicEntryVisited(appContext, true);
				fxAdapter.notifyDataSetChanged();
			}

			// The picker returns through onActivityResult with request code 12. Auto-play stays
			// off meanwhile.
			isExporting = true;
			autoPlayEnabled = false;

			updateVolumeUi(null);

			Intent intent = new Intent(appContext, MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 12);
			intent.putExtra("RESULT_CODE", 12);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 12);
		} else {
			fxAdapter.setSelectedIndex(position);

			String fileName = extraTexts[position];

			// 去除所有的音乐
			if (mediaDatabase.getSoundList() != null) {
				// Any chosen item replaces all existing music, including theme music, before the
				// new track is added.
				mediaDatabase.getSoundList().clear();
				mediaDatabase.upCameraClipAudio();
			}

			// 添加新的音乐
			if (!"".equals(fileName)) {
				// An empty file name adds no track, which leaves the project without music.
				String path = FileManager.preloadMusicDir + fileName;
				MediaPlayer tmpPlayer = MediaPlayer.create(this, Uri.parse(path));
				if (tmpPlayer != null) {
					// 0 is treated as unset and becomes 50.
					if (defaultMusicVolume == 0) {
						defaultMusicVolume = 50;
					}
					SoundEntity item = SoundEntity.createSoundEntity(fileName,path,
							0, 0, tmpPlayer.getDuration(), tmpPlayer.getDuration(), true, defaultMusicVolume);
					item.gVideoStartTime = 0;
					// Total duration is in seconds; the track covers 0 to e.g. 12.4 s → 12400 ms.
					item.gVideoEndTime = (int) (clipManager.getTimeline().getTotalDurationSeconds() * 1e3f);
					item.index = position;
					mediaDatabase.addSoundEntity(item);
				}
			}
			if (clipManager != null) {
				clipManager.setMediaDatabase(mediaDatabase);
			}

			if (audioClipService != null) {
				audioClipService.setSoundList(mediaDatabase.getSoundList());
			}

			// The volume bar follows the first sound, or hides when there is none.
			if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
				updateVolumeUi(mediaDatabase.getSoundList().get(0));
			} else {
				updateVolumeUi(null);
			}
			if (videoPlayer.isPlaying()) {
				videoPlayer.pause();
				videoPlayer.stopVideo();
				pauseServices();
			}

			// After a change, playback restarts from the first clip's trim start.
			videoPlayer.setRenderTime(0.0F);
			videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
			editorReady = true;

			togglePlayback(videoPlayer.isPlaying(), false);

			saveMediaDatabase();
		}
	}

    /**
     * Request codes for tool results. Clip editing, transitions and filters pass the literal 10
     * instead. Text, FX, GIF, music, sticker, voice and drawing all share code 2.
     */
    private static final int INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT = 2;
    private static final int INTENT_INT_EDITOR_RESULT_ADD_CLIPS_SELECT = 4;
    private static final int INTENT_INT_EDITOR_RESULT_ADD_CLIPS_CREATE = 5;
    private float activityRenderTime;

    private boolean activityVisible;
    private int requestCode;

    /**
     * Does nothing until both the player and the clip manager exist. In fullscreen mode a click
     * only counts and never opens a tool. Starting from a count of 0, the fourth click clears
     * fullscreenMode, and the fifth opens the tool.
     */
    private void onToolboxItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }

        // clickCount is reset only by a non-fullscreen click, so it keeps its value after
        // fullscreen ends until the next tool click.
        if (fullscreenMode) {
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
        } else {
            clickCount = 0;
            // position indexes advanceEventIds directly, so the array needs an entry for every
            // adapter item.
            MobclickAgent.onEvent(this, advanceEventIds[position]);
            materialAdapter.setSelectedPosition(position);
            try {
                JSONObject jsonObject = new JSONObject();
                // Positions 0 to 10 map to tools in adapter order. Any other position opens
                // nothing, but still sends the statistics event with an empty JSON object.
                switch (position) {
                    // Each launching case sets isExporting and clears autoPlayEnabled before
                    // starting the child. Position 10 sets neither, because it only shows a
                    // dialog.
                    case 0:
                        jsonObject.put("功能", "片段编辑");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent editor_clip = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle0 = new Bundle();
                        bundle0.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once, and the clip index is derived from that
                        // same value, so the child's time and clip index always agree.
                        float editor_clip_render_time = videoPlayer.getRenderTime();
                        editor_clip.putExtra("editorRenderTime", editor_clip_render_time);
                        editor_clip.putExtra("editorClipIndex", clipManager.getClipIndexByTime(editor_clip_render_time));

                        editor_clip.putExtra("glWidthEditor", glWidth);
                        editor_clip.putExtra("glHeightEditor", glHeight);
                        editor_clip.putExtra("load_type", mediaType);
                        // Only the clip editor gets a startType extra.
                        editor_clip.putExtra("startType", "tab_pro_edit");
                        editor_clip.putExtras(bundle0);
                        startActivityForResult(editor_clip, 10);
                        break;
                    case 1:
                        jsonObject.put("功能", "字幕");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                        LogUtil2.logInfo("cxs", "toolbox_text");
                        if (SettingsUtil.isTextToolNew(appContext)) {
                            SettingsUtil.setTextToolNew(appContext, false);
                        }

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent i = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float text_render_time = videoPlayer.getRenderTime();
                        i.putExtra("editorRenderTime", text_render_time);
                        i.putExtra("editorClipIndex", clipManager.getClipIndexByTime(text_render_time));

                        i.putExtra("glWidthEditor", glWidth);
                        i.putExtra("glHeightEditor", glHeight);
                        i.putExtra("editor_type", "editor_video_activity");
                        i.putExtras(bundle);
                        startActivityForResult(i,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 2:
                        jsonObject.put("功能", "特效");
                        MobclickAgent
                                .onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("EditorActivity", "entry FX activity");
                        Intent fx_intent = new Intent(appContext,
                                ConfigFxActivity.class);
                        Bundle fx_bundle = new Bundle();
                        fx_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        fx_intent.putExtra("musicset_video", 50);
                        fx_intent.putExtra("musicset_voice", 50);
                        float fx_render_time = videoPlayer.getRenderTime();
                        fx_intent.putExtra("editorRenderTime", fx_render_time);
                        fx_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(fx_render_time));

                        fx_intent.putExtra("glWidthEditor", glWidth);
                        fx_intent.putExtra("glHeightEditor", glHeight);
                        fx_intent.putExtras(fx_bundle);
                        startActivityForResult(fx_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        // Only the FX and voice entries change the play state, and they do it
                        // after the child activity has been requested.
                        if (videoPlayer != null) {
                            videoPlayer.setPlaybackState(1);
                        }
                        break;
                    case 3:
                        jsonObject.put("功能", "GIF");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_gif");
                        Intent gif_intent = new Intent(appContext,
                                ConfigGifActivity.class);
                        Bundle gif_bundle = new Bundle();
                        gif_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float gif_render_time = videoPlayer.getRenderTime();
                        gif_intent.putExtra("editorRenderTime", gif_render_time);
                        gif_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(gif_render_time));

                        gif_intent.putExtra("glWidthEditor", glWidth);
                        gif_intent.putExtra("glHeightEditor", glHeight);
                        gif_intent.putExtras(gif_bundle);
                        startActivityForResult(gif_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;

                    case 4:
                        jsonObject.put("功能", "配乐");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_music");
                        Intent music_intent = new Intent(appContext,
                                ConfigMusicActivity.class);
                        Bundle music_bundle = new Bundle();
                        music_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        music_intent.putExtra("load_type", mediaType);
                        music_intent.putExtra("musicset_video", 50);
                        music_intent.putExtra("musicset_voice", 50);

                        float music_render_time = videoPlayer.getRenderTime();
                        music_intent.putExtra("editorRenderTime", music_render_time);
                        music_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(music_render_time));

                        music_intent.putExtra("glWidthEditor", glWidth);
                        music_intent.putExtra("glHeightEditor", glHeight);
                        music_intent.putExtras(music_bundle);
                        startActivityForResult(music_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 5:
                        jsonObject.put("功能", "表情");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_sticker");
                        Intent sticker_intent = new Intent(appContext,
                                ConfigStickerActivity.class);
                        Bundle sticker_bundle = new Bundle();
                        sticker_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float sticker_render_time = videoPlayer.getRenderTime();
                        sticker_intent.putExtra("editorRenderTime",
                                sticker_render_time);
                        sticker_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(sticker_render_time));

                        sticker_intent.putExtra("glWidthEditor", glWidth);
                        sticker_intent.putExtra("glHeightEditor", glHeight);
                        sticker_intent.putExtras(sticker_bundle);
                        startActivityForResult(sticker_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 6:
                        jsonObject.put("功能", "转场");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent trans_intent = new Intent(appContext,
                                ConfigTransActivity.class);
                        Bundle trans_bundle = new Bundle();
                        trans_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float trans_render_time = videoPlayer.getRenderTime();
                        trans_intent.putExtra("editorRenderTime",
                                trans_render_time);
                        trans_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(trans_render_time));

                        trans_intent.putExtra("glWidthEditor", glWidth);
                        trans_intent.putExtra("glHeightEditor", glHeight);
                        trans_intent.putExtras(trans_bundle);
                        startActivityForResult(trans_intent, 10);
                        break;
                    case 7:
                        jsonObject.put("功能", "滤镜");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent filter_intent = new Intent(appContext,
                                ConfigFilterActivity.class);
                        Bundle filter_bundle = new Bundle();
                        filter_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float filter_render_time = videoPlayer.getRenderTime();
                        filter_intent.putExtra("editorRenderTime",
                                filter_render_time);
                        filter_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(filter_render_time));

                        filter_intent.putExtra("glWidthEditor", glWidth);
                        filter_intent.putExtra("glHeightEditor", glHeight);
                        filter_intent.putExtras(filter_bundle);
                        startActivityForResult(filter_intent, 10);
                        break;
                    case 8: //voice
                        jsonObject.put("功能", "配音");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("EditorActivity", "entry record activity");
                        Intent record_intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle record_bundle = new Bundle();
                        record_bundle.putSerializable("serializableImgData", mediaDatabase);
                        record_intent.putExtra("musicset_video", 50);
                        record_intent.putExtra("musicset_voice", 50);
                        float record_render_time = videoPlayer.getRenderTime();
                        record_intent.putExtra("editorRenderTime", record_render_time);
                        record_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(record_render_time));

                        record_intent.putExtra("glWidthEditor", glWidth);
                        record_intent.putExtra("glHeightEditor", glHeight);
                        record_intent.putExtras(record_bundle);
                        startActivityForResult(record_intent, INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        if (videoPlayer != null) {
                            videoPlayer.setPlaybackState(1);
                        }
                        break;
                    case 9:
                        jsonObject.put("功能", "涂鸦");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_draw");
                        Intent draw_intent = new Intent(appContext,
                                ConfigDrawActivity.class);
                        Bundle draw_bundle = new Bundle();
                        draw_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        // Here the bundle is merged before the other extras rather than after. Its
                        // only key is "serializableImgData", which no putExtra call here reuses,
                        // so the order does not change the result.
                        draw_intent.putExtras(draw_bundle);
                        float draw_render_time = videoPlayer.getRenderTime();
                        draw_intent.putExtra("editorRenderTime",
                                draw_render_time);
                        draw_intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(draw_render_time));
                        draw_intent.putExtra("glWidthEditor", glWidth);
                        draw_intent.putExtra("glHeightEditor", glHeight);
                        startActivityForResult(draw_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);

                        break;
                    case 10:
                        jsonObject.put("功能", "添加片段");
                        // Adds clips through a bottom sheet with two choices: pick existing media
                        // (request code 4) or create a blank clip (request code 5).
                        LayoutInflater inflaterB = LayoutInflater.from(this);
                        View viewB = inflaterB.inflate(R.layout.dialog_add_clip_select, null);
                        final Dialog dialog = new Dialog(appContext, R.style.fade_dialog_style);
                        dialog.setContentView(viewB);
                        Window windowB = dialog.getWindow();
                        // Full width, height of its content, anchored to the bottom edge.
                        WindowManager.LayoutParams paramsB = windowB.getAttributes();
                        paramsB.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        paramsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        paramsB.gravity = Gravity.BOTTOM;
                        windowB.setAttributes(paramsB);
                        LinearLayout rv_select_clips_editor = (LinearLayout) viewB.findViewById(R.id.rv_select_clips_editor);
                        LinearLayout rv_add_blank_clips_editor = (LinearLayout) viewB.findViewById(R.id.rv_add_blank_clips_editor);

                        rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Sets MainActivity.ready only when a pendingText exists and is
                                // anything other than "image/video". A null pendingText leaves
                                // ready unchanged.
                                if (MainActivity.pendingText != null && !MainActivity.pendingText.equals("image/video")) {
                                    MainActivity.ready = true;
                                }
                                Intent i = new Intent();
                                i.setClass(EditorActivity.this, EditorChooseActivityTab.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("serializableImgData", mediaDatabase);
                                i.putExtra("type", "output");

                                i.putExtra("load_type", "image/video");
                                i.putExtra("bottom_show", "true");
                                i.putExtra("isEditorAddClip", true);
                                // Treated as a moment project when square mode is on or videoMode
                                // equals 1.
                                i.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                                i.putExtra("editortype", "editor_video");
                                i.putExtras(bundle);
                                startActivityForResult(i, INTENT_INT_EDITOR_RESULT_ADD_CLIPS_SELECT);
                            }
                        });

                        rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                                Intent intent = new Intent();
                                intent.setClass(appContext, PaintNewClipActivity.class);
                                intent.putExtra("type", "isFromEditorActivity");
                                intent.putExtra("glWidthEditor", glWidth);
                                intent.putExtra("glHeightEditor", glHeight);
                                // The blank-clip screen receives the current clip count, taken at
                                // the moment of the click.
                                intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                                startActivityForResult(intent, INTENT_INT_EDITOR_RESULT_ADD_CLIPS_CREATE);

                            }
                        });

                        // If the activity is finishing or not visible, the dialog is built but
                        // never shown. The statistics event below is still sent.
                        if (!isFinishing() && activityVisible) {
                            dialog.show();
                        }
                        break;

                }

                // Sent for every non-fullscreen click, including the add-clip entry and unmapped
                // positions. The tool is named by the label stored under "功能".
                StatisticsUtil.trackEvent("点击高级编辑", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int pendingIndex;
    private HorizontalListView effectListView;
    private HorizontalListView effectListView2;
    private RelativeLayout durationContainer;
    private Toolbar actionToolbar;
    private ShareDialog facebookShareDialog;
    private RadioButton fillRadioButton;
    private RadioButton cropRadioButton;
    private int indicatorOffset;

    boolean initPending = false;
    int bottomBound;
    boolean pendingUpdate;
    boolean updateApplied;

    /**
     * Binds the editor views and listeners. delayHandler and uiHandler must be set and the layout
     * inflated before this runs.
     */
    public void init() {
        LogUtil2.logInfo("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These statics are overwritten on every init and shared by all instances. screenWidth
        // also sizes the square preview below.
        EditorActivity.screenWidth = metrics.widthPixels;
        EditorActivity.screenHeight = metrics.heightPixels;

        this.actionToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.actionToolbar.setTitle(this.getResources().getText(R.string.editor));
        this.setSupportActionBar(this.actionToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionToolbar.setNavigationIcon(R.drawable.ic_back_white);
        // Export stays off in the options menu for 2000 ms. invalidateOptionsMenu rebuilds the
        // menu in both places. The runnable is never removed, so it still runs if the activity
        // finishes within that time.
        this.exportReady = false;
        this.invalidateOptionsMenu();
        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.this.exportReady = true;
                EditorActivity.this.invalidateOptionsMenu();
            }
        }, 2000L);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.fm_float_container);
        this.bottomContainer = (LinearLayout) this.findViewById(R.id.editor_toolbox_container);
        this.effectListView = (HorizontalListView) this.findViewById(R.id.ln_editor_theme);
        this.effectList = (HorizontalListView) this.findViewById(R.id.ln_editor_fx);
        this.effectListView2 = (HorizontalListView) this.findViewById(R.id.ln_editor_music);
        this.advanceList = (HorizontalListView) this.findViewById(R.id.ln_editor_advance);
        this.durationContainer = (RelativeLayout) this.findViewById(R.id.ln_editor_duration);
        this.bindMusicViews();
        this.effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onThemeItemClick(parent, view, position, id);
            }
        });
        this.effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filter taps are ignored with no player or while fullscreenMode is set.
                if (EditorActivity.this.videoPlayer != null && !fullscreenMode) {
                    effectAdapter.setSelectedIndex(position);
                    MobclickAgent.onEvent(EditorActivity.this, EffectConfig.getFilterLabel(EffectConfig.getFilterId(position), 3));
                    applyFilter(position, EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES, false, true);
                }

            }
        });
        this.effectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onMusicItemClick(parent, view, position, id);
            }
        });
        this.advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onToolboxItemSelected(parent, view, position, id);
            }
        });
        this.navIndicator = (ImageView) this.findViewById(R.id.editor_nav_indicator);
        // Four tabs share the width, so the indicator is a quarter of the screen: 1080 px gives
        // 270 px.
        int indicatorWidth = this.getResources().getDisplayMetrics().widthPixels / 4;
        android.widget.LinearLayout.LayoutParams indicatorParams = (android.widget.LinearLayout.LayoutParams) this.navIndicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        this.navIndicator.setLayoutParams(indicatorParams);
        this.modeRadioGroup = (RadioGroup) this.findViewById(R.id.toolbox_group);
        this.firstTabButton = (RadioButton) this.findViewById(R.id.toolbox_theme);
        this.fillRadioButton = (RadioButton) this.findViewById(R.id.toolbox_preset_time);
        this.presetMusicRadio = (RadioButton) this.findViewById(R.id.toolbox_preset_music);
        this.cropRadioButton = (RadioButton) this.findViewById(R.id.toolbox_edit);
        // appContext must be set before init, or these lookups throw NullPointerException. The
        // theme tab starts highlighted to match the tab checked first.
        this.fillRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        this.cropRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        // This click listener fires on every tap, including a tap on an already checked button,
        // which gives no check change. The check-change listener below also runs on a change. Only
        // video projects open the clip editor from here.
        this.fillRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    }

                    // mediaDatabase has to be set whenever the player exists.
                    if (EditorActivity.this.mediaDatabase.hasPicture()) {
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                    } else {
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
                        EditorActivity.this.openClipEditor();
                    }

                }
            }
        });
        this.modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // tabIndex is both the child slot for the indicator and the value saved as
                // chooseMode. A value of -1 skips the indicator move.
                int tabIndex = 0;
                EditorActivity.this.isMusicEnabled = false;
                switch (checkedId) {
                    case R.id.toolbox_theme:
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.showToolPanel(0, true);
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case R.id.toolbox_preset_time:
                        // With no player this case returns before the shared tail, so chooseMode
                        // and the indicator stay unchanged. Only picture projects get a duration
                        // panel, at panel 5 with indicator slot 1.
                        tabIndex = -1;
                        if (EditorActivity.this.videoPlayer != null) {
                            if (EditorActivity.this.videoPlayer.isPlaying()) {
                                EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                            }

                            if (EditorActivity.this.mediaDatabase.hasPicture()) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                                EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                                EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.showToolPanel(5, true);
                                tabIndex = 1;
                            } else {
                                // Videos have no duration panel: go back to the previously chosen tab
                                switch (EditorActivity.this.chooseMode) {
                                    case -1:
                                    case 0:
                                        EditorActivity.this.firstTabButton.setChecked(true);
                                        break;
                                    case 2:
                                        EditorActivity.this.presetMusicRadio.setChecked(true);
                                        break;
                                    case 3:
                                        EditorActivity.this.cropRadioButton.setChecked(true);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION");
                            break;
                        }
                        return;
                    case R.id.toolbox_preset_music:
                        tabIndex = 2;
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.showToolPanel(2, true);
                        break;
                    case R.id.toolbox_edit:
                        tabIndex = 3;
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.showToolPanel(3, true);
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    default:
                        break;
                }

                EditorActivity.this.chooseMode = tabIndex;
                if (tabIndex != -1) {
                    // The animation moves the indicator from its last slot to the left edge of the
                    // chosen child. fillAfter keeps it there because the view's layout never
                    // moves. getChildAt(tabIndex) needs the group's children ordered 0 to 3 as the
                    // tabs.
                    TranslateAnimation animation = new TranslateAnimation(EditorActivity.this.indicatorOffset, EditorActivity.this.modeRadioGroup.getChildAt(tabIndex).getLeft(), 0.0F, 0.0F);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration((long) EditorActivity.this.getResources().getInteger(R.integer.slider_anim_duration));
                    animation.setFillAfter(true);
                    EditorActivity.this.navIndicator.startAnimation(animation);
                    // This becomes the start point of the next animation. For a tab left at 540
                    // px, the next move starts at 540.
                    EditorActivity.this.indicatorOffset = EditorActivity.this.modeRadioGroup.getChildAt(tabIndex).getLeft();
                }

            }
        });
        this.glContainer = (RelativeLayout) this.findViewById(R.id.rl_fx_openglview);
        this.initPending = true;
        this.controlsLayout = (RelativeLayout) this.findViewById(R.id.fm_editor);
        // -1 is MATCH_PARENT. The height equals the screen width, so the preview is square, 1080 x
        // 1080 on a 1080 px wide screen.
        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(-1, EditorActivity.screenWidth);
        this.controlsLayout.setLayoutParams(editorParams);
        this.controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap pauses only while playing. The play button shows but stays disabled for
                // delay_response_time so the same tap can't resume at once.
                if (EditorActivity.this.videoPlayer != null && EditorActivity.this.videoPlayer.isPlaying()) {
                    EditorActivity.this.playButton.setVisibility(0);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                }

            }
        });
        this.overlayLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        this.curTimeText = (TextView) this.findViewById(R.id.tx_bar_1);
        this.endTimeText = (TextView) this.findViewById(R.id.tx_bar_2);
        this.progressBar = (MSeekbarNew) this.findViewById(R.id.editor_seekbar);
        this.progressBar.setTouchable(true);
        this.progressBar.setProgress(0.0F);
        this.progressBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {
            @Override
            public void onProgressChanging(float value) {
                LogUtil2.logInfo("cxs", "OnSeekBarChange value=" + value);
                // Drag and release both send what 5 with the progress in obj. They differ only by
                // "state": 2 while dragging, 1 on release.
                Message message = new Message();
                message.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 2);
                message.setData(data);
                message.obj = Float.valueOf(value);
                EditorActivity.this.uiHandler.sendMessage(message);
            }

            @Override
            public void onStartTracking(float value) {
                // isDirty is set on any drag with a player. isTrimming is set only when playback
                // was running as the drag began.
                if (EditorActivity.this.videoPlayer != null) {
                    EditorActivity.this.isDirty = true;
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.isTrimming = true;
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseVideo();
                        EditorActivity.this.pauseServices();
                    }

                }
            }

            @Override
            public void onStopTracking(float value) {
                Message message = new Message();
                message.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 1);
                message.setData(data);
                message.obj = Float.valueOf(value);
                EditorActivity.this.uiHandler.sendMessage(message);
            }
        });
        this.muteButton = (Button) this.findViewById(R.id.bt_video_sound_mute);
        // The mute button starts hidden; this method never shows it.
        this.muteButton.setVisibility(View.INVISIBLE);
        this.editButton = (Button) this.findViewById(R.id.bt_video_fullscreen);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.fullscreenMode) {
                        // Fullscreen mode is cleared only after a few more clicks
                        if (EditorActivity.this.clickCount > 2) {
                            EditorActivity.this.fullscreenMode = false;
                        }

                        ++EditorActivity.this.clickCount;
                    } else {
                        EditorActivity.this.clickCount = 0;
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        // isExporting is set before the preview starts. Its result comes back with
                        // request code 15.
                        EditorActivity.this.isExporting = true;
                        Intent intent = new Intent(EditorActivity.this, EditorPreviewActivity.class);
                        float renderTime = EditorActivity.this.videoPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", renderTime);
                        // The clip index is taken from the same render time that is sent, so the
                        // two extras agree.
                        int clipIndex = EditorActivity.this.clipManager.getClipIndexByTime(renderTime);
                        intent.putExtra("editorClipIndex", clipIndex);
                        intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent.putExtra("glWidthEditor", EditorActivity.this.glWidth);
                        intent.putExtra("glHeightEditor", EditorActivity.this.glHeight);
                        if (EditorActivity.this.videoPlayer != null) {
                            intent.putExtra("isPlaying", EditorActivity.this.videoPlayer.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }

                        EditorActivity.this.startActivityForResult(intent, 15);
                    }
                }

            }
        });
        this.actionButton = (Button) this.findViewById(R.id.bt_time_batch_editor);
        if (this.mediaType != null && this.mediaType.equals("image")) {
            this.actionButton.setVisibility(0);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EditorActivity.this.videoPlayer != null) {
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (EditorActivity.this.videoPlayer.isPlaying()) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                        }

                        EditorActivity.this.showDurationBatchDialog();
                    }

                }
            });
        }

        this.actionButton.setVisibility(View.GONE);
        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // The button is off for 1000 ms so repeated taps can't toggle twice while the
                    // save below runs.
                    EditorActivity.this.muteButton.setEnabled(false);
                    EditorActivity.this.muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.muteButton.setEnabled(true);
                        }
                    }, 1000L);
                    // The tip is offered only when the click is about to mute. At run time it is
                    // shown only if the activity is still visible and not finishing.
                    if (!EditorActivity.this.muteButton.isSelected() && SettingsUtil.isMuteTipAllowed(EditorActivity.this)) {
                        EditorActivity.this.delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!EditorActivity.this.isFinishing() && EditorActivity.this.activityVisible) {
                                    TipPopup.show(EditorActivity.this, EditorActivity.this.muteButton, R.string.click_to_video_mute, 0, 10, 3);
                                }

                            }
                        }, (long) EditorActivity.this.getResources().getInteger(R.integer.popup_delay_time));
                    }

                    // Playback stops and rewinds to 0 so the next run uses the new volumes from
                    // the start.
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseVideo();
                        EditorActivity.this.pauseServices();
                    }

                    EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                    EditorActivity.this.videoPlayer.reset();
                    // isSelected() still holds the state from before this click. Not selected
                    // means mute every entry; selected means restore defaultMusicVolume. The first
                    // entry's volume is saved only when nonzero, because a zero there is the muted
                    // value.
                    ArrayList<SoundEntity> soundList = EditorActivity.this.mediaDatabase.getSoundList();
                    if (soundList != null && soundList.size() > 0) {
                        int soundVolume = soundList.get(0).musicset_video;
                        if (soundVolume != 0) {
                            EditorActivity.this.defaultMusicVolume = soundVolume;
                        }

                        for (int index = 0; index < soundList.size(); ++index) {
                            SoundEntity sound = soundList.get(index);
                            if (!EditorActivity.this.muteButton.isSelected()) {
                                sound.musicset_video = 0;
                            } else {
                                sound.musicset_video = EditorActivity.this.defaultMusicVolume;
                            }
                        }
                    }

                    // defaultMusicVolume is shared with the sound list and this list is read last.
                    // For example, sound at 50 and voice at 80 both come back as 80 after mute
                    // then unmute.
                    List voiceList = EditorActivity.this.mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int voiceVolume = ((SoundEntity) voiceList.get(0)).musicset_video;
                        if (voiceVolume != 0) {
                            EditorActivity.this.defaultMusicVolume = voiceVolume;
                        }

                        for (int index = 0; index < voiceList.size(); ++index) {
                            SoundEntity voice = (SoundEntity) voiceList.get(index);
                            if (!EditorActivity.this.muteButton.isSelected()) {
                                voice.musicset_video = 0;
                            } else {
                                voice.musicset_video = EditorActivity.this.defaultMusicVolume;
                            }
                        }
                    }

                    // The flip comes after both loops because they branch on the old selection.
                    EditorActivity.this.updateSelectedState(!EditorActivity.this.muteButton.isSelected(), true);
                    (new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), false);
                        }
                    }).execute(new Void[0]);
                }

            }
        });
        this.playButton = (Button) this.findViewById(R.id.bt_video_play);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    // The button hides at once and stays disabled for delay_response_time to drop
                    // double taps while playback toggles.
                    EditorActivity.this.editorReady = false;
                    EditorActivity.this.isMusicEnabled = false;
                    EditorActivity.this.playButton.setVisibility(View.GONE);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }

            }
        });
        this.adButton = (Button) this.findViewById(R.id.bt_watermark);
        if (VideoEditorApplication.isChinaVersion()) {
            this.adButton.setBackgroundResource(R.drawable.watermark_3d_btn_cn);
        } else {
            this.adButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        }

        this.adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users go straight to the watermark screen. Others get the dialog, and
                // only when a player exists.
                if (VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(appContext, "SUB_PAGE_WATERMARK_CLICK");
                    Intent intent = new Intent(appContext, WatermarkPlayOrAdActivity.class);
                    startActivity(intent);
                } else {
                    if (VideoEditorApplication.isChinaVersion()) {
                        MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                    } else {
                        MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY");
                    }

                    if (EditorActivity.this.videoPlayer != null) {
                        // Playback stops first and the play button comes back, so the dialog never
                        // covers a running preview.
                        if (EditorActivity.this.videoPlayer.isPlaying()) {
                            EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                            EditorActivity.this.videoPlayer.stopVideo();
                            EditorActivity.this.pauseServices();
                        }

                        View.OnClickListener shareClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                                Bitmap icon = BitmapFactory.decodeResource(EditorActivity.this.getResources(), R.drawable.ic_umeng_share_app_icon);
                                UMImage image = new UMImage(EditorActivity.this, icon);
                                (new ShareAction((Activity) EditorActivity.appContext)).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .setCallback(EditorActivity.this.shareListener).withMedia(image)
                                        .withTitle(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                        .withText(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                        .withTargetUrl("https://app.example/share")
                                        .share();
                            }
                        };
                        // The dialog is built once and reused, so it keeps the share listener from
                        // its first build.
                        if (EditorActivity.this.watermarkDialog == null) {
                            EditorActivity.this.watermarkDialog = DialogUtils.showWatermarkAdDialog(EditorActivity.appContext, shareClickListener, -1000002);
                        }

                        // adShown is a static flag read after the dialog is built or reused.
                        if (DialogUtils.adShown) {
                            MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                        }

                        EditorActivity.this.watermarkDialog.show();
                    }

                }
            }
        });
        // The share callback fires only when onActivityResult results are forwarded to this
        // CallbackManager.
        this.callbackManager = CallbackManager.Factory.create();
        this.facebookShareDialog = new ShareDialog(this);
        this.facebookShareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // This calls the method of this anonymous callback, not of the activity.
                this.onShareSuccess(result);
            }

            public void onShareSuccess(Sharer.Result result) {
                MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                ToastHelper.showImageToast(R.drawable.ic_theme_unlock, R.string.share_facebook_unlocked, 17, 1);
                // A successful share unlocks themes for good and refreshes the list. Cancel and
                // error show the same message and change nothing.
                AppSettings.setThemeUnlocked(EditorActivity.appContext, true);
                EditorActivity.this.refreshThemeAdapter();
            }

            @Override
            public void onCancel() {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }

            @Override
            public void onError(FacebookException error) {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }
        });
        // Volume controls are set up last, after every view above is bound.
        this.initVolumeControls();
        LogUtil2.logInfo("TimeTag", "EditorActivity.init() end");
    }

    private int editState;

    private PlaybackEventListener eventListener;
    Dialog loadingDialog;
    private int bottomPanelMode;
    public static int clipIndex = 0;
    boolean showEditMark;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export stays disabled until exportReady is set.
        if (exportReady) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        // Once the settings item has been clicked, it keeps the icon without the marker.
        boolean isSettingMarked = AppSettings.isSettingMarked(appContext);
        if (isSettingMarked) {
            MenuItem settings = menu.findItem(R.id.action_settings);
            settings.setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_settings) { // 点击编辑 页面右上角的的“设置”菜单
            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
            boolean isSettingMarked = AppSettings.isSettingMarked(appContext);
            // Marks the setting and swaps the icon on the first click only; later clicks just open
            // settings.
            if (!isSettingMarked) { // 第一次点击后小圆点就不再显示
                AppSettings.setSettingMarked(appContext, Boolean.valueOf(true));
                item.setIcon(R.drawable.ic_edit_setting);
            }
            Intent intent = new Intent();
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // The result returns to this activity under request code 18.
            startActivityForResult(intent, 18);
            return true;
        } else if (id == R.id.action_export) {
            if (videoPlayer == null) {
                return true;
            }

            // Export silently does nothing without a player or project data.
            if (mediaDatabase == null) {
                return true;
            }

            if (isRapidClick()) { // 快速重复点击
                return true;
            }

            if (videoPlayer.isPlaying()) {
                // togglePlayback with true only brings back the play button and the editor
                // controls before the export dialog opens.
                togglePlayback(videoPlayer.isPlaying(), true);
            }

            // Only the theme returned by EffectConfig.getThemeId(2) is locked, and only for users
            // who have not unlocked it and are not paid. Export stops here and the Facebook share
            // dialog is offered instead.
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId == EffectConfig
                    .getThemeId(2)
                    && !AppSettings.isThemeUnlocked(appContext)
                    && !VideoEditorApplication.isProVersion()) {// 主题未解锁时需要先分享到facebook
                MobclickAgent.onEvent(this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                View dialogView = LayoutInflater.from(appContext).inflate(
                        R.layout.dialog_facebook_share, null);
                final Dialog dialog = new WidthFitDialog(appContext, R.style.fade_dialog_style);
                dialog.setContentView(dialogView);
                LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        shareToFacebook();
                    }
                });
                dialog.show();
                return true;
            }

            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_EXPORT");

            boolean hasAudio = mediaDatabase.hasAudio();// 判断视频是否存在音频
            if (hasAudio) {
                MobclickAgent.onEvent(this,
                        "EXPORT_HAD_AUDIO");
            }

            // The quality is read before saving and before the dialog opens, so the dialog sees
            // the current setting.
            exportQuality = SettingsUtil.getExportQuality(appContext, 0);
            saveMediaDatabase();

            LogUtil2.logInfo("showExportDialog", "showExportDialog---77777");
            showExportDialog2();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 分享获取主题
     */
    private void shareToFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) { // 没有登录过facebook 或者登录已经超时
            LoginManager loginManager = LoginManager.getInstance();
            // The cast needs appContext to hold this activity instance; any other Context makes it
            // throw ClassCastException before login starts.
            loginManager.logInWithPublishPermissions((EditorActivity) appContext,
                    Arrays.asList("publish_actions")); // 登录facebook账号
            // The login result comes back through callbackManager, so this callback decides
            // whether the share dialog opens after a fresh login. Cancel, error or an unavailable
            // share dialog all end in the same unlock-failed toast.
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(getResources().getString(R.string.app_name))
                                        .setContentDescription(
                                                getResources().getString(
                                                        R.string.share_facebook_content))
                                        .setImageUrl(
                                                Uri.parse("http://www.app-site.example/img/share_big.png"))
                                        .setContentUrl(
                                                Uri.parse("http://www.app-site.example/get")).build();
                                facebookShareDialog.show(content);
                            } else {
                                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                            }
                        }

                        @Override
                        public void onCancel() {// 用户取消facebook登录，不能获取主题
                            TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                        }

                        @Override
                        public void onError(FacebookException e) {// facebook登录出错，不能获取主题
                            TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                        }
                    });
        } else {
            // Already logged in with a token that has not expired, so the share dialog opens at
            // once with the same content as after login.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(
                                getResources().getString(R.string.share_facebook_content))
                        .setImageUrl(Uri.parse("http://www.app-site.example/img/share_big.png"))
                        .setContentUrl(Uri.parse("http://www.app-site.example/get")).build();
                facebookShareDialog.show(content);
            } else {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }
        }
    }

    private void syncFilterSelection(int index) {
        // currentClip is loaded lazily from the database; with no current clip nothing changes.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        // The adapter is updated only while the filter list is shown. currentClip.fxFilterEntity
        // must not be null here.
        if (effectList.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            effectAdapter.setSelectedIndex(currentClip.fxFilterEntity.index);
        }
    }

    public static Bitmap getTransparencyBitmap() {
        // The bitmap is decoded only while FxConfig.flagY is set and then kept for the whole
        // process; with the flag off and nothing cached, null is returned.
        if (FxConfig.flagY) {
            if (cachedBitmap == null) {
                cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.video_transparency);
            }
        }
        return cachedBitmap;
    }

    public void togglePlayback(boolean bPlaying, boolean isComplete) {
        LogUtil2.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (videoPlayer == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        // Play and pause are ignored while the seek bar is being dragged.
        if (isSeeking) {
            return;
        }
        // bPlaying is the state before the click: true takes the UI to paused, false restarts
        // playback.
        if (bPlaying) {
            playButton.setVisibility(View.VISIBLE);
            showEditorControls();
        } else {
            playButton.setVisibility(View.GONE);
            videoPlayer.reset();
            // On the first start after the editor becomes ready, the player is only reset and
            // music is enabled, without calling play(); every later start calls play().
            if (editorReady) {
                editorReady = false;
                isMusicEnabled = true;
            } else {
                videoPlayer.play();
            }

            if (videoPlayer.getSelectedIndex() != -1) {
                videoPlayer.setSelectedIndex(-1);
            }
            // Duration is read from the timeline only while it is still zero or negative, and is
            // then kept for later calls.
            if (editorDuration <= 0) {
                editorDuration = clipManager.getTimeline().getTotalDurationSeconds();
            }
            // The 0.1 s margin treats nearly finished as finished: with editorDuration 10.0,
            // services are rebound only while render time is below 9.9.
            if (videoPlayer.getRenderTime() < editorDuration - 0.1f) {// 当播放到片尾时，再点击播放不能重播
                bindAllServices();// 重新绑定服务
            }
        }
    }

    /**
     * 根据类型切换下方播放界面
     */
    private void showToolPanel(int type, boolean isChecked) {
        this.bottomPanelMode = type;
        // Every panel is hidden first, so at most one panel is visible after this call.
        effectListView.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        effectListView2.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        durationContainer.setVisibility(View.GONE);
        musicEditorLayout.setVisibility(View.GONE);

        if (type == 2 && isChecked) {
            StatisticsUtil.trackEvent("点击配乐", new JSONObject());
            musicEditorLayout.setVisibility(View.VISIBLE);
            // Only the first entry of the sound list is shown and edited; an empty or missing list
            // shows the add-music layout instead.
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout.setVisibility(View.GONE);
                fxToolsLayout.setVisibility(View.VISIBLE);
                musicDurationView.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
                SoundEntity pipSoundEntity = mediaDatabase.getSoundList().get(0);
                musicNameView.setText(pipSoundEntity.name);
                musicDurationView.setText(SystemUtility.getTimeMinSecFormt(pipSoundEntity.duration));
                updateVolumeUi(pipSoundEntity);
            } else {
                addMusicLayout.setVisibility(View.VISIBLE);
                fxToolsLayout.setVisibility(View.GONE);
                musicDurationView.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateVolumeUi(null);
            }
        } else {
            updateVolumeUi(null);
        }

        // Type 2 has no case below; its layout is handled above. Cases 0 and 1 need mediaDatabase
        // to be non-null.
        switch (type) {
            case 0: {
                // Adapters are built once, on first use, and reused on later switches.
                if (themeAdapter == null) {
                    hasFxThemeEffect();
                    themeAdapter = new SlidingThemeFilterAdapter(appContext, buildEditorItems(0), true, type);
                    themeAdapter.setShowEditMark(showEditMark);
                    effectListView.setAdapter(themeAdapter);
                }

                if (isChecked) {
                    effectListView.setVisibility(View.VISIBLE);
                }

                // A positive theme id is selected by id; an entity with id 0 or less falls back to
                // list position 1.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeIndex = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeIndex > 0) {
                        themeAdapter.setSelectedId(themeIndex);
                    } else {
                        themeAdapter.setSelectedIndex(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null
                        && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedIndex(1);
                }
            }
            break;
            case 1: {
                if (effectAdapter == null) {
                    effectAdapter = new SlidingThemeFilterAdapter(appContext, buildEditorItems(1), false, type);
                    effectList.setAdapter(effectAdapter);
                }

                if (isChecked) {
                    // Stays -1 when clip 0 or its filter is missing. The selection always comes
                    // from clip 0, not from the current clip.
                    int filterIndex = -1;// 初始滤镜选择
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        // A positive filterId is mapped to a list position through EffectConfig;
                        // otherwise the stored index is used directly.
                        if (clip.fxFilterEntity.filterId > 0) {
                            filterIndex = EffectConfig.getFilterIntValue(clip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    effectAdapter.setSelectedIndex(filterIndex);// effectAdapter(滤镜的适配器)
                    effectList.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 3: {
                if (materialAdapter == null) {
                    materialAdapter = new EditAdvanceAdapter(
                            appContext, buildEditorItems(3), clickListener, longPressListener);
                    materialAdapter.setSelectionVisible(false);
                    advanceList.setAdapter(materialAdapter);
                }
                if (isChecked) {
                    advanceList.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 5: {
                if (isChecked) {
                    durationContainer.setVisibility(View.VISIBLE);
                }
                // The duration panel is refreshed even when it is not being shown.
                updateDurationControls();
            }
            break;
            default:
                break;
        }
    }

    /**
     * These topics must match the ones in registerEventListeners and in PlaybackEventListener.
     */
    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
    }

    /**
     * The listener is created once and reused, so unregisterEventListeners can remove the same
     * object from the same topics 6 to 9.
     */
    private void registerEventListeners() {
        if (eventListener == null) {
            eventListener = new PlaybackEventListener();
        }
        MessageBus.getInstance().addListener(6, eventListener);
        MessageBus.getInstance().addListener(7, eventListener);
        MessageBus.getInstance().addListener(8, eventListener);
        MessageBus.getInstance().addListener(9, eventListener);
    }

    private void refreshThemeAdapter() {
        LogUtil2.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        // Does nothing until the theme panel has been opened once and its adapter exists.
        if (themeAdapter != null) {
            themeAdapter.setItems(buildEditorItems(0));
            // Same selection rules as theme type 0 in showToolPanel, except that an entity with an
            // id of 0 or less falls through to the title check here.
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null
                    && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.setSelectedId(1);
            } else {
                themeAdapter.setSelectedIndex(1);
            }
        }
    }

    /**
     * Builds the item list for one editor panel. Type 0 returns early with the theme list, and
     * types 1 to 3 share the loop at the end. Any other value reaches that loop with iconIds null
     * and throws.
     */
    private List<MaterialItem> buildEditorItems(int editorType) {
        List<MaterialItem> ret = new ArrayList<>(), MaterialDBList;
        Map<Integer, Integer> leasedIcons;
        Map<Integer, MaterialItem> materialsForDB;
        JSONArray downloadedIconsArr;
        MaterialItem inf;
        int iconIds[] = null, labelIds[] = null;
        switch (editorType) {
            case 0:
                inf = new MaterialItem();
                inf.iconResId = R.drawable.ic_theme_download;
                inf.name = getResources().getString(R.string.editor_theme_more);
                inf.id = -2;

                // The first list entry takes its icon and label from effect config slot 0.
                inf = new MaterialItem();
                inf.iconResId = EffectConfig.getThemeIntValue(0, 1);
                inf.name = getResources().getString(EffectConfig.getThemeIntValue(0, 2));
                ret.add(inf);

                MaterialDBList = new ArrayList<>();
                // Materials of type 5 are indexed by id, so an entry in the downloaded JSON reuses
                // the database item instead of building a new one.
                List<Material> materialsDB = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(5);
                int iDBSize = materialsDB.size();
                materialsForDB = new HashMap<>();
                ArrayList<Material> materialDB = new ArrayList<>();

                if (iDBSize > 0) {
                    Material curMaterial;
                    for (int i = 0; i < iDBSize; i++) {
                        curMaterial = materialsDB.get(i);
                        inf = new MaterialItem();
                        inf.id = curMaterial.getId();
                        inf.musicId = curMaterial.getMusic_id();
                        inf.iconResId = 0;

                        inf.path = curMaterial.getSave_path();
                        // A trailing separator lets file names be appended to the path directly.
                        if (!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = curMaterial.getMaterial_name();
                        inf.verCode = curMaterial.getVer_code();
                        MaterialDBList.add(inf);
                        materialsForDB.put(inf.id, inf);
                        LogUtil2.logDebug("DownMaterial", "material: " + curMaterial.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                leasedIcons = new HashMap<>();

                downloadedIconsArr = null;
                // Each JSON object must carry "id". Ids not found in the database also need
                // music_id, material_icon, material_name and ver_code. A missing key throws, which
                // is caught below and ends the loop, so items already added stay in the list.
                String sDownloadIcons = SettingsUtil.getDownloadedMaterials(EditorActivity.appContext);
                if (!TextUtils.isEmpty(sDownloadIcons))
                    try {
                        downloadedIconsArr = new JSONArray(sDownloadIcons);
                        JSONObject dlIconObj;
                        for (int i = 0, iNum = downloadedIconsArr.length(); i < iNum; i++) {
                            dlIconObj = downloadedIconsArr.getJSONObject(i);
                            int iconId = dlIconObj.getInt("id");
                            if (materialsForDB.containsKey(iconId))
                                inf = materialsForDB.get(iconId);
                            else {
                                inf = new MaterialItem();
                                inf.id = iconId;
                                inf.musicId = dlIconObj.getInt("music_id");
                                inf.iconResId = 0;
                                inf.path = dlIconObj.getString("material_icon");
                                inf.name = dlIconObj.getString("material_name");
                                inf.verCode = dlIconObj.getInt("ver_code");
                                // Only entries found solely in the JSON are marked state 1 here,
                                // which gives them a Material record below.
                                inf.downloadState = 1;
                            }

                            if (inf.downloadState == 1) {
                                Material mTemp = new Material();
                                mTemp.setId(inf.id);
                                mTemp.setMaterial_name(inf.name);
                                mTemp.setMaterial_icon(inf.path);
                                mTemp.setMaterial_type(5);
                                mTemp.setMusic_id(inf.musicId);
                                materialDB.add(mTemp);

                                inf.setMaterial(mTemp);
                            }

                            ret.add(inf);
                            // The recorded ids keep the database pass below from adding the same
                            // material a second time.
                            leasedIcons.put(Integer.valueOf(inf.id), Integer.valueOf(inf.id));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                // The fixed entry with id 1 goes between the downloaded items and the
                // database-only items.
                inf = new MaterialItem();
                inf.id = 1;
                inf.iconResId = EffectConfig.getThemeIntValue(1, 1);
                inf.name = getResources().getString(EffectConfig.getThemeIntValue(1, 2));
                inf.downloadState = 0;
                ret.add(inf);

                // Database materials that were not in the downloaded list go after the fixed id 1
                // entry, so downloaded entries always come first.
                if (iDBSize > 0) {
                    for (MaterialItem leasedIcon : MaterialDBList) {
                        if (!leasedIcons.containsKey(Integer.valueOf(leasedIcon.id)))
                            ret.add(leasedIcon);
                    }
                    MaterialDBList.clear();
                }
                //--add effect resource
                int nEffectId;
                String sTmp;
                // The loop runs exactly once, with i = 1, so only the effect at config index 2 is
                // added.
                for (int i = 1; i < 1 + 1; i++) {
                    inf = new MaterialItem();
                    nEffectId = EffectConfig.getThemeId(i + 1);

                    inf.id = nEffectId;
                    inf.musicId = EffectConfig.getThemeIntValue(nEffectId, 7);
                    inf.iconResId = EffectConfig.getThemeIntValue(nEffectId, 1);
                    inf.name = getResources().getString(EffectConfig.getThemeIntValue(nEffectId, 2));

                    sTmp = EffectConfig.getThemeLabel(nEffectId, 6); //u3d特效资源目录

                    // sTmp is joined to "config.json" with no separator, so the path from
                    // getThemeLabel must already end in one.
                    int iStatus = EffectConfig.getThemeIntValue(nEffectId, 5);
                    // 根据 config.json 判断特效状态，而不只是看目录
                    if (iStatus == 1 && FileUtil.fileExists(sTmp + "config.json")) {
                        // A config status of 1 is turned into 0 once config.json is present, and
                        // only status 1 gets a Material record.
                        iStatus = 0;
                    }
                    if (iStatus == 1) {
                        Material mTemp = new Material();
                        mTemp.setId(inf.id);
                        mTemp.setMaterial_name(inf.name);
                        mTemp.setMaterial_type(6);
                        mTemp.setMusic_id(inf.musicId);
                        materialDB.add(mTemp);

                        inf.setMaterial(mTemp);
                    }
                    inf.downloadProgress = 0;
                    inf.downloadState = iStatus;
                    inf.path = sTmp;
                    ret.add(inf);
                }

                //--update materials
                ServiceUtils.updateMaterialStates(appContext, materialDB);

                return ret;
            case 1:
                // This yields 32 filter entries, one per filter config index from 0 to 31.
                int iEndIndex = 32;
                iconIds = new int[iEndIndex];
                labelIds = new int[iEndIndex];
                int iTmp;
                for (int i = 0; i < iconIds.length; i++) {
                    iTmp = EffectConfig.getFilterId(i);
                    iconIds[i] = EffectConfig.getFilterIntValue(iTmp, 1);
                    labelIds[i] = EffectConfig.getFilterIntValue(iTmp, 2);
                }
                break;
            case 2:
                iconIds = tabIcons;
                labelIds = themeNameRes;
                break;
            case 3:
                iconIds = EditorActivity.toolbarIconIds;
                labelIds = EditorActivity.toolbarLabelIds;
                break;
        }
        // Types 1 to 3 end up here. labelIds must be at least as long as iconIds.
        for (int i = 0; i < iconIds.length; i++) {
            inf = new MaterialItem();
            inf.iconResId = iconIds[i];
            inf.name = getResources().getString(labelIds[i]);
            ret.add(inf);
        }
        return ret;
    }

    /**
     * Preview is paused before it is stopped. Services are then paused and the play button shown.
     */
    private void showEditorControls() {
        videoPlayer.pause();
        videoPlayer.stopVideo();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens until the application is initialised. active additionally saves the media
     * database.
     */
    private void updateSelectedState(boolean selected, boolean active) {
        if (VideoEditorApplication.isInited) {
            mediaDatabase.getCurrentClip();

            if (selected) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }

            if (active) {
                saveMediaDatabase();
            }
        }
    }

    /**
     * Export happens only when a convert type is set or the first clip has a speed change or
     * reversal. Otherwise only the export_info toast is shown. The quick path handles a single
     * video clip with no post edits. Everything else falls through to the normal export with type
     * 4.
     */
    private void showExportDialog2() {
        LogUtil2.logInfo("showExportDialog", "showExportDialog---44444");
        Tools.resetExportState();
        if (mediaDatabase.isVideosMute) {
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // The clip array must not be empty, because get(0) is read unconditionally.
        if (mediaDatabase.getConvertType() != -1
                || mediaDatabase.getClipArray().get(0).ffVideoRate != 0 || mediaDatabase.getClipArray().get(0).isVideoReverse) {

            // Any share screen still open is closed before a new export starts.
            if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                ShareActivity.instance.finish();
            }

            // A camera clip qualifies only when it also has voice or sound items. Any other single
            // video clip qualifies by itself.
            if (mediaDatabase.getClipArray().size() == 1
                    && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                    && (!mediaDatabase.getCurrentClip().isCameraClip
                    || (mediaDatabase.getCurrentClip().isCameraClip && ((mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0))))) {
                ArrayList<TextEntity> textList = mediaDatabase.getTextList();
                ArrayList<FxStickerEntity> stickerList = mediaDatabase.getStickerList();
                ArrayList<FxStickerEntity> drawStickerList = mediaDatabase.getDrawStickerList();
                ArrayList<FxStickerEntity> waterMarkStickerList = mediaDatabase.getWaterMarkStickerList();
                FxTitleEntity titleEntity = mediaDatabase.getTitleEntity();
                FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                ArrayList<FxU3DEntity> fxU3DEntityList = mediaDatabase.getFxU3DEntityList();

                MediaClip mediaClip = mediaDatabase.getClipArray().get(0);

                // Video mode 1 is allowed only for a square clip, where width equals height. Every
                // listed edit must be absent or empty, and output quality must be 1.
                if (!mediaDatabase.squareModeEnabled && (mediaDatabase.videoMode != 1 || mediaClip.getWidthReal() == mediaClip.getHeightReal())
                        && !mediaDatabase.isEditorClip //无后期编辑
                        && (fxThemeU3DEntity == null || (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))
                        && (titleEntity == null || (titleEntity != null && titleEntity.fxThemeId == 0))
                        && (fxU3DEntityList == null || (fxU3DEntityList != null && fxU3DEntityList.size() == 0))
                        && (textList == null || (textList != null && textList.size() == 0))
                        && (stickerList == null || (stickerList != null && stickerList.size() == 0))
                        && (mediaDatabase.getGifStickerList() == null || (mediaDatabase.getGifStickerList() != null && mediaDatabase.getGifStickerList().size() == 0))
                        && (drawStickerList == null || (drawStickerList != null && drawStickerList.size() == 0))
                        && (!PlayerHelper.getInstance().hasActiveEffects())
                        && (waterMarkStickerList == null || (waterMarkStickerList != null && waterMarkStickerList.size() == 0))
                        && (mediaClip.fxFilterEntity == null || (mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.filterId == -1))
                        && mediaDatabase.getOutputQuality() == 1
                        ) {

                    //判断SD卡空间
                    long sdFreeSize;
                    long needSize = 0;
                    String DirPack = mediaClip.path;
                    long durOriginalimpeg = FileUtil.getFileSize(DirPack);

                    //判断配音配乐以及是否静音
                    boolean bConditionMute = false;
                    boolean bConditionReverse = false;

                    // The speed path requires a speed change, no sound or voice, the whole clip,
                    // and audio not muted. An endTime of 0 means the clip end. For example, with
                    // duration 10000, startTime 0 and endTime 0, 10000 − 0 equals 10000, so the
                    // whole clip is used.
                    if (mediaClip.ffVideoRate != 0 && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                        int endTime = mediaClip.endTime;
                        if (endTime == 0) {
                            endTime = mediaClip.duration;
                        }
                        if ((endTime - mediaClip.startTime) == (mediaClip.duration)) {
                            if (mediaDatabase.isVideosMute) {
                                bConditionMute = false;
                            } else {
                                bConditionMute = true;
                            }
                        } else {
                            bConditionMute = false;
                        }
                    } else {
                        bConditionMute = false;
                    }

                    //反转
                    if (!bConditionMute) {
                        if (mediaDatabase.getClipArray().get(0).isVideoReverse && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                            int endTime = mediaClip.endTime;
                            if (endTime == 0) {
                                endTime = mediaClip.duration;
                            }
                            if ((endTime - mediaClip.startTime) == (mediaClip.duration)) {
                                bConditionReverse = true;
                            } else {
                                bConditionReverse = false;
                            }
                        } else {
                            bConditionReverse = false;
                        }
                    }

                    if (!bConditionMute && !bConditionReverse) {
                        //确定所需SD卡空间
                        needSize = ((long) ((float) (mediaClip.endTime - mediaClip.startTime) * (durOriginalimpeg * 2) / mediaClip.duration));
                        // A zero result, as when startTime and endTime are both 0, falls back to
                        // twice the whole file size.
                        if (needSize == 0) {
                            needSize = durOriginalimpeg * 2;
                        }
                    } else {
                        // The speed and reverse exports are budgeted at the file size alone.
                        needSize = durOriginalimpeg;
                    }
                    //长度单位：KB
                    needSize /= 1024;

                    int curPathType = 1;
                    if (VideoEditorApplication.isUsingSecondSd()) {
                        curPathType = 2;
                    } else {
                        curPathType = 1;
                    }

                    sdFreeSize = Tools.getFreeSizeKb(curPathType);
                    Tools.logSpaceInfo(sdFreeSize, needSize, 0, 0, durOriginalimpeg / 1024);
                    // With one storage device, a shortfall aborts the export. With two, the other
                    // device is checked, and if it has room the export switches to it and goes on.
                    if (needSize > sdFreeSize) {
                        if (!VideoEditorApplication.hasTwoSdCards) {
                            String strNoticeEx = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize + " KB ";
                            MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strNoticeEx);
                            TimedToast.showTextAt(strNoticeEx, -1, 5000);
                            return;
                        } else {
                            boolean isSD = true;
                            int tipStrId;
                            if (curPathType == 1) {
                                //如果当前为SD卡，则检测扩展存储是否有空间
                                sdFreeSize = Tools.getFreeSizeKb(2);
                                tipStrId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            } else {
                                isSD = false;
                                //如果当前为扩展存储，则检测SD卡是否有空间
                                sdFreeSize = Tools.getFreeSizeKb(1);
                                tipStrId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            }

                            //存储空间不足
                            if (needSize >= sdFreeSize) {
                                String strNoticeEx = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize + " KB ";
                                MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strNoticeEx);
                                TimedToast.showTextAt(strNoticeEx, -1, 5000);
                                return;
                            } else {
                                // When the current storage was the SD card, 1 switches to the
                                // U-disk. Otherwise 0 switches back to the SD card.
                                showExportNotice(this, tipStrId, isSD ? 1 : 0);
                            }
                        }
                    }


                    //快速导出
                    if (bConditionMute || bConditionReverse) { //快进或者反转
                        // Export type 2 marks the speed or reverse path, 0 marks the quick copy,
                        // and 4 marks the normal export.
                        ExportState.setExportType(2);

                        int ffVideoRate = mediaClip.ffVideoRate;
                        // Rate codes 1 to 4 each log their own event, and any other code logs
                        // none.
                        switch (ffVideoRate) {
                            case 4:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
                                break;
                            case 3:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
                                break;
                            case 1:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
                                break;
                            case 2:
                                MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
                                break;
                            default:
                                break;
                        }
                    } else {
                        int soundSize = 0;
                        if (mediaDatabase.getSoundList() != null) {
                            soundSize = mediaDatabase.getSoundList().size();
                        }

                        int voiceSize = 0;
                        if (mediaDatabase.getVoiceList() != null) {
                            voiceSize = mediaDatabase.getVoiceList().size();
                        }

                        if (soundSize > 0 && voiceSize == 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                        } else if (soundSize == 0 && voiceSize > 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                        } else if (soundSize > 0 && voiceSize > 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                        } else if (soundSize == 0 && voiceSize == 0) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                        }

                        // The quick copy keeps the source clip's real width and height.
                        mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
                        TimedToast.showTextAt(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                        ExportState.setExportType(0);
                    }
                    // These flags are set before message 20 is posted, so they are in place by the
                    // time the handler runs it.
                    PreviewPlayer.outPutMode = true;
                    PreviewPlayer.isExporting = true;
                    FxConfig.exporting = true;
                    LogUtil2.logInfo("EditorActivity", "Set MyView.outPutMode----1 = " + PreviewPlayer.outPutMode);
                    Message msg = new Message();
                    msg.what = 20;
                    uiHandler.sendMessage(msg);
                    return;
                }
            }

            // This is also reached when a single clip fails the quick-export checks above.
            ExportState.setExportType(4);
            //普通导出的情况
            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            int size = mediaClips.size();
            boolean isTooBigVideo = false;
            for (int i = 0; i < size; i++) {
                MediaClip mediaClip = mediaClips.get(i);
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    // The check compares pixel area, not each side. For example, 3840*2160 =
                    // 8,294,400 is greater than 1920*1080 = 2,073,600, so that clip is too big.
                    // Only the first oversized clip is logged.
                    if (mediaClip.getHeightReal() * mediaClip.getWidthReal() > FxConfig.maxOutputHeight * FxConfig.maxOutputWidth) {
                        isTooBigVideo = true;
                        HashMap<String, String> tooBigVideoInfos = new HashMap<>();
                        tooBigVideoInfos.put("videowh", mediaClip.getWidthReal() + "*" + mediaClip.getHeightReal());
                        tooBigVideoInfos.put("rotation", "" + mediaClip.getVideoRotation());
                        tooBigVideoInfos.put("maxwh", FxConfig.maxOutputWidth + "*" + FxConfig.maxOutputHeight);
                        tooBigVideoInfos.put("appver", DeviceInfo.getVersionName(appContext));
                        tooBigVideoInfos.put("os:", DeviceInfo.getOsVersionName());
                        tooBigVideoInfos.put("cpuname", DeviceInfo.getCpuName());
                        tooBigVideoInfos.put("model", DeviceInfo.getPhoneModel());
                        tooBigVideoInfos.put("androidid", DeviceInfo.getAndroidId(appContext));
                        MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", tooBigVideoInfos);
                        break;
                    }
                }
            }

            if (isTooBigVideo) {
                TimedToast.showTextAt(getResources().getString(R.string.too_big_video), -1, 1);
                return;
            }

            PreviewPlayer.setExportQuality(exportQuality);
            LogUtil2.logInfo("EditorActivity", "showExportDialog---33333");
            Message msg = new Message();
            msg.what = 20;
            uiHandler.sendMessage(msg);
            return;
        }
        TimedToast.showTextAt(getResources().getString(R.string.export_info), -1, 1);
    }

    /**
     * 1 selects the U-disk and any other value selects the SD card. Paths are updated before the
     * toast is shown.
     */
    public static void showExportNotice(Context context, int tip, int sdOrUdisk) {
        VideoEditorApplication.setUsingSecondSd(sdOrUdisk == 1 ? true : false);
        VideoEditorApplication.getInstance().updateStoragePaths();
        TimedToast.showResourceAt(tip, -1, 6000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    /**
     * A third-party session returns a cancel result and resets the session after finishing. A
     * normal session saves a draft on a background thread and opens the chooser with request code
     * 4.
     */
    @Override
    public void onBackPressed() {
        if (VideoEditorApplication.getInstance().thirdPartParams != null) { //跳出返回
            GalleryVaultHelper.returnThirdPartResult(this, null, 0, "video export cancel");
            finish();
            GalleryVaultHelper.resetThirdPartSession(appContext);
        } else if (!isFinishing() && mediaDatabase != null) {
            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
                }
            }.start();

            // ready is set only when pendingText is non-null and differs from "image/video".
            if (MainActivity.pendingText != null && !MainActivity.pendingText.equals("image/video")) {
                MainActivity.ready = true;
            }
            Intent intent = new Intent();
            intent.setClass(this, EditorChooseActivityTab.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);

            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            // momentType is true for square mode or video mode 1.
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");

            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
        } else if (mediaDatabase == null && !isFinishing()) {
            VideoEditorApplication.exitToMainPage(this);
        }
    }

    public static int clipPosition = 0;
    int editMode;
    float currentTime;
    private boolean pipPlaying;
    int viewWidth;
    int viewHeight;

    /**
     * 根据播放状态的变化，同步播放器状态，并在需要时从头重新预览
     *
     * @param playbackStatus 播放状态
     */
    private void onPlaybackStateChanged(int playbackStatus) {
        if (clipManager != null) {
            clipManager.setPlaybackState(playbackStatus);
        }
        if (videoPlayer != null) {
            videoPlayer.setPlaybackState(playbackStatus);
        }
        // The state is pushed to the clip manager and player even when the restart below cannot
        // run.
        if (currentClip == null || videoPlayer == null || clipManager == null) {
            return;
        }
        switch (playbackStatus) {
            case 4:
                overlayLayout.setVisibility(View.VISIBLE);
                // 回到第一个片段的开头
                if (autoPlayEnabled && !pipPlaying && hasAudio && !videoPlayer.isPlaying()) {
                    videoPlayer.reset();
                    videoPlayer.setRenderTime(0.0f);
                    selectClip(0, false);
                    togglePlayback(videoPlayer.isPlaying(), false);
                }
                // The flag is always reset here, so the false set by applyFilter suppresses only
                // one automatic restart, at the next state 4.
                autoPlayEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * 应用过滤器
     *
     * @param filterIndex 过滤器的索引
     * @param flag        应用过滤器的模式，可以是全选值、自动值、空等
     * @param isTheme     是否为主题过滤器
     * @param isRandom    为主题过滤器时，是否覆盖片段上已有的滤镜
     */
    public void applyFilter(int filterIndex, EffectConfig.ApplyMode flag, boolean isTheme, boolean isRandom) {
        if (flag == EffectConfig.ApplyMode.SET_ONE_SELECT_VALUES) {
            //点击单个滤镜
            FilterEntity fxFilterEntity = new FilterEntity();
            fxFilterEntity.index = filterIndex;
            fxFilterEntity.startTime = 0;
            // An end time of 1E10 seconds makes the filter span the whole clip.
            fxFilterEntity.endTime = 1E10F;
            fxFilterEntity.filterId = EffectConfig.getFilterId(filterIndex);
            fxFilterEntity.isTheme = isTheme;
            //如果currentClip为空，就重新获取
            if (currentClip == null) {
                // This falls back to the database's current clip. If that is also null, nothing is
                // applied.
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(fxFilterEntity);
            // This blocks the automatic restart from the first clip the next time playback reaches
            // state 4.
            autoPlayEnabled = false;
            mediaDatabase.setFX_CURRENT_VALUES(fxFilterEntity.filterId);
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_AUTO_VALUES) {
            //默认应用的滤镜主题
            int[] values = EffectConfig.buildAutoValues(
                    mediaDatabase.getClipArray().size(), EffectConfig.AutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                if (isTheme) {
                    // In theme mode without isRandom, clips that already carry a filter (index
                    // above -1) keep it.
                    if (!isRandom && mediaClip.fxFilterEntity != null
                            && mediaClip.fxFilterEntity.index > -1) {
                        continue;
                    }
                }
                LogUtil2.logDebug("autoValues by FX", "" + values[i]);
                FilterEntity entity = new FilterEntity();
                entity.index = values[i];

                // getClipOffset returns milliseconds, and integer division truncates to whole
                // seconds. For example, clips of 2500 ms and 3000 ms before clip 2 give an offset
                // of 5500, so startTime is 5.
                entity.startTime = getClipOffset(i) / 1000;
                entity.endTime = entity.startTime + mediaClip.duration / 1000;
                entity.filterId = EffectConfig.getFilterId(values[i]);
                entity.isTheme = isTheme;
                mediaClip.setFxFilter(entity);
            }
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES) {
            //应用单个滤镜到所有
            FilterEntity entity = new FilterEntity();
            entity.index = filterIndex;
            entity.startTime = 0;
            entity.endTime = 1E10F;
            entity.isTheme = isTheme;
            if (isTheme) {
                // Theme filters use the given index directly as the filter id. Other filters map
                // it through EffectConfig.
                entity.filterId = filterIndex;
            } else {
                entity.filterId = EffectConfig.getFilterId(filterIndex);
            }
            ArrayList<MediaClip> mMediaClipList = mediaDatabase.getClipArray();
            if (mMediaClipList != null) {
                for (int i = 0; i < mMediaClipList.size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    if (isTheme) {
                        if (!isRandom && mediaClip.fxFilterEntity != null
                                && mediaClip.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    mediaClip.setFxFilter(entity);
                }
            }
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_NULL) {
            //filterId先分配0，作为占位符号，代表当前没有滤镜
            FilterEntity filterEntity = new FilterEntity();
            filterEntity.index = 0;
            filterEntity.filterId = EffectConfig.getFilterId(0);
            filterEntity.startTime = 0;
            filterEntity.endTime = 1E10F;
            filterEntity.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(filterEntity);
            }
            // -1 marks that no filter is selected. The per-clip placeholder keeps index 0.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The filter mode is stored for every apply mode, including a cleared one.
        mediaDatabase.setmFilterMode(filterIndex);
        // Theme filters skip the restart here, because switchTheme restarts the preview itself.
        if (!isTheme) {
            // The player is paused, stopped and its services paused before seeking, so the restart
            // begins from a halted state.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stopVideo();
                pauseServices();
            }
            videoPlayer.setRenderTime(0.0f);
            // Clip 0 must exist here, since its trim start is read without a check.
            videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
            editorReady = true;
            Message msg = uiHandler.obtainMessage(10);
            uiHandler.sendMessage(msg);
            saveMediaDatabase();
        }
    }

    /**
     * 计算并返回指定 clip 在整个媒体序列中的偏移量。
     * 偏移量是从序列起始到目标 clip 之前所有 clip 的总时长（毫秒）。
     *
     * @param position 目标 clip 的位置索引，从 0 开始。
     * @return 从序列起始到目标 clip 之前所有 clip 的总时长（毫秒）。
     * 如果 position 为 0，则返回 0。
     */
    private int getClipOffset(int position) {
        int soFar = 0;
        // Position 0 returns 0 at once. A negative position also returns 0, because the loop never
        // runs.
        if (position == 0) {
            return soFar;
        }
        int i = 0;
        while (i < position) {
            // Durations are summed as int milliseconds over clips 0 to position - 1.
            soFar += mediaDatabase.getClip(i).duration;
            i++;
        }
        return soFar;
    }

    /**
     * 应用主题背景
     *
     * @param theme 主题实体对象，包含主题的背景颜色信息
     */
    private void applyThemeBackground(FxThemeU3DEntity theme) {
        if (theme == null) {
            // A null theme means code 2 with black, unless flagY is set.
            if (!FxConfig.flagY) {
                mediaDatabase.background_color = 2;
                FxConfig.maxTracks = 2;
                FxConfig.noIndex = Color.BLACK;
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.maxTracks);
            }
        } else {
            if (!FxConfig.flagY) {
                mediaDatabase.background_color = theme.backgroundColor;
                FxConfig.maxTracks = theme.backgroundColor;
                // flagY is cleared first and set again only for code 3. The value saved below is
                // the final one, after any fallback to 2.
                FxConfig.flagY = false;
                if (FxConfig.maxTracks == 1) {
                    FxConfig.noIndex = Color.WHITE;
                } else if (FxConfig.maxTracks == 2) {
                    FxConfig.noIndex = Color.BLACK;
                } else if (FxConfig.maxTracks == 3) {
                    FxConfig.noIndex = Color.BLACK;
                    FxConfig.flagY = true;
                    // Code 3 is kept only while flagAb is set. Otherwise it falls back to code 2
                    // with black.
                    if (!FxConfig.flagAb) {
                        FxConfig.maxTracks = 2;
                        FxConfig.noIndex = Color.BLACK;
                        FxConfig.flagY = false;
                    }
                } else {
                    // Codes from 4 up read entry maxTracks - 4 of the clip transforms; for
                    // example, code 5 reads entry 1.
                    FxConfig.flagY = false;
                    FxConfig.noIndex = getResources().getColor(
                            VideoEditorApplication.getInstance().getClipTransforms()
                                    .get(FxConfig.maxTracks - 4).cropLeft);
                }
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.maxTracks);
            } else {
                if (!FxConfig.flagAb) {
                    FxConfig.maxTracks = 2;
                    FxConfig.noIndex = Color.BLACK;
                    FxConfig.flagY = false;
                }
            }
        }
    }

    private void applyTheme(int fxThemeId) {
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            FxThemeU3DEntity fxThemeEntity = EffectConfig.getThemeEntity(fxThemeId, 0);
            boolean isimage = mediaType != null && mediaType.equals("image");
            mediaDatabase.initThemeU3D(fxThemeEntity, true, isimage, false);
            applyThemeBackground(fxThemeEntity);
            mediaDatabase.setThemeU3dEntity(fxThemeEntity);
            ArrayList<SoundEntity> list_sound = mediaDatabase.getSoundList();
            // Theme music is added only when there is no sound, or the only sound came from a
            // theme, so user-picked music is never replaced.
            if ((list_sound == null || list_sound.size() == 0 || (list_sound.size() == 1 && list_sound.get(0).isTheme))
                    && fxThemeEntity != null && !TextUtils.isEmpty(fxThemeEntity.musicConfig)) {
                try {
                    // A single non-camera sound passes its video volume on to the new theme music.
                    // A camera sound, or no sound, uses 50.
                    int volume = 50;
                    if (list_sound != null) {
                        if (list_sound.size() >= 1) {
                            if (list_sound.get(0).isCamera) {
                                volume = 50;
                            } else {
                                volume = list_sound.get(0).musicset_video;
                            }
                        }
                        list_sound.clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The mute setting overrides any carried-over volume.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int totalDuration = mediaDatabase.getTotalDuration();
                    // A musicConfig wrapped in braces is JSON whose "path" is relative to the
                    // theme folder. Any other value is a key into the preloaded music map.
                    if (fxThemeEntity.musicConfig.startsWith("{") && fxThemeEntity.musicConfig.endsWith("}")) {
                        try {
                            JSONObject json = new JSONObject(fxThemeEntity.musicConfig);
                            String path = fxThemeEntity.u3dThemePath + json.getString("path");
                            File file = new File(path);
                            if (file.exists()) {
                                int duration = 0;
                                String sampleName = "";
                                String language = DeviceInfo.getLanguageKey();
                                String country = DeviceInfo.getCountryKey();
                                // The display name is looked up by language key, then country key,
                                // then "en". If none exists it stays empty.
                                if (json.isNull(language)) {
                                    if (json.isNull(country)) {
                                        if (!json.isNull("en")) {
                                            sampleName = json.getString("en");
                                        }
                                    } else {
                                        sampleName = json.getString(country);
                                    }
                                } else {
                                    sampleName = json.getString(language);
                                }
                                try {
                                    // MediaPlayer.create returns null when it cannot open the
                                    // file. The resulting exception falls through to the
                                    // setDataSource/prepare attempt below.
                                    MediaPlayer mediaPlayer = MediaPlayer.create(
                                            appContext, Uri.parse(path));
                                    duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    try {
                                        mediaPlayer.setDataSource(path);
                                        mediaPlayer.prepare();
                                        duration = mediaPlayer.getDuration();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    } finally {
                                        mediaPlayer.release();
                                    }
                                }
                                // No sound is added if both probes fail and duration stays 0.
                                if (duration > 0) {
                                    mediaDatabase.addClipAudio(sampleName, path, 0, duration,
                                            duration, true, 0, totalDuration, false, true);
                                    // Index 0 is the entry just added, because the list was
                                    // cleared above when it existed.
                                    mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Map musicMap = (Map) VideoEditorApplication.getPreloadMusicMap().get(fxThemeEntity.musicConfig);
                        if (musicMap != null) {
                            String path = FileManager.getPreloadMusicDir() + (String) musicMap.get("fileName");
                            File file = new File(path);
                            if (file.exists()) {
                                // A non-numeric duration throws here, and the outer catch skips
                                // adding the music.
                                int duration = Integer.valueOf((String) musicMap.get("duration"));
                                mediaDatabase.addClipAudio((String) musicMap.get("musicName"), path, 0, duration,
                                        duration, true, 0, totalDuration, false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When the theme has no music or user sound exists, a lone theme sound is dropped.
                // A lone non-camera sound is stretched to the new total duration, and any other
                // case calls addCameraClipAudio.
                if (list_sound != null && list_sound.size() > 0) {
                    if (list_sound.size() == 1 && list_sound.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else if (list_sound.size() == 1 && !list_sound.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase
                                .getTotalDuration();
                    } else {
                        mediaDatabase.addCameraClipAudio();
                    }
                }
            }
        }
    }

    /**
     * 应用指定的主题
     *
     * @param fxThemeId 主题的ID，用于标识要应用的特定主题
     */
    private void switchTheme(final int fxThemeId) {
        //当前主题与传入的ID相同时，只恢复播放
        if (!isAutoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxThemeId) {
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
        } else {
            themeAdapter.setSelectedId(fxThemeId);
            // The dialog is created once and reused for later theme switches.
            if (progressDialog == null) {
                progressDialog = ProgressWheelDialog.create(this);
            }
            progressDialog.show();
            // applyTheme and the player restart run on this worker thread. Screen updates are
            // posted through uiHandler messages rather than made here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyTheme(fxThemeId);
                    if (videoPlayer != null) {
                        int oldclipIndex = clipIndex;
                        int oldPosition = clipPosition;
                        int[] vlist = computeGlViewSize();
                        int newWidth = vlist[1];
                        int newHeight = vlist[2];
                        // The static clipIndex and clipPosition are compared with entries 1 and 2
                        // of the computed GL view size. When both match, the preview restarts in
                        // place and message 47 is posted. Otherwise forceReloadFlag is set and
                        // message 45 is posted. The database is saved in both cases.
                        if (clipIndex == newWidth && clipPosition == newHeight) {
                            // If dimensions didn't change, update immediately
                            if (videoPlayer.isPlaying()) {
                                videoPlayer.pause();
                                videoPlayer.stopVideo();
                                pauseServices();
                            }
                            editorReady = true;
                            videoPlayer.setRenderTime(0.0f);
                            videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
                        } else {
                            forceReloadFlag = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
                        }
                    }
                }
            }).start();
        }

    }

    int savedIndex;
    int auxIndexB;
    int auxIndexD;
    private boolean hasUnsavedChanges;
    private int activeAspectIndex;
    private boolean isFinishingFlag;
    private boolean isEditorToChooseToEditorMusic;

    /** Asks for the preview to be built again from the first clip, playing, on a project that came back changed. */
    private void requestPreviewRebuild() {
        autoPlayEnabled = true;
        activeVideoMode = -1;
        initPending = true;
        isExporting = false;
        currentClipIndex = 0;
        currentClipPosition = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("EditorActivity", "onActivityResult===========");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        MediaClip mediaClip;
        exportReady = false;
        invalidateOptionsMenu();
        // Export stays off for two seconds after any child screen returns. The menu is rebuilt
        // when the flag drops and again when it comes back, so the visible menu always matches
        // exportReady.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportReady = true;
                invalidateOptionsMenu();
            }
        }, 2000L);

        switch (requestCode) {
            case 18:
                if (data != null) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    hl.productor.fxlib.b_2.N = mediaDatabase.background_color;
                    if (hl.productor.fxlib.b_2.N >= 4) {
                        hl.productor.fxlib.b_2.W = getResources().getColor(((ClipTransform) VideoEditorApplication
                                .getInstance().getClipTransforms().get(hl.productor.fxlib.b_2.N - 4)).cropLeft);
                    } else {
                        hl.productor.fxlib.b_2.W = hl.productor.fxlib.b_2.N == 1 ? Color.WHITE : Color.BLACK;
                    }
                    hl.productor.fxlib.b_2.Y = hl.productor.fxlib.b_2.N == 3;
                    initPending = true;
                    isExporting = false;
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    forceReloadFlag = true;
                    mediaDatabase.setCurrentClip(0);
                    FxConfig.refreshRequested = true;
                    saveMediaDatabase();
                }
                break;

            case 5:
                if (data != null) {
                    LogUtil2.logInfo("cxs", "手绘图片返回");
                    // Take the old length before the database changes, so a theme sound can be
                    // compared with it below. editorDuration is in seconds: 12.5 becomes 12500 ms.
                    // If it is 0, the saved total is used.
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    MediaDatabase tmpDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil2.logInfo("cxs", "list size = " + tmpDatabase.getClipArray().size());

                    // A trailing clip marked isAppendClip is held out while the new clips are
                    // added, then put back so it stays last. Example: [A, B, End] plus [C, D]
                    // gives [A, B, C, D, End]. The clip array must not be empty here.
                    MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    if (lastClip.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        lastClip = null;
                    }
                    for (int i = 0; i < tmpDatabase.getClipArray().size(); i++) {
                        mediaDatabase.addClip(tmpDatabase.getClip(i).path, tmpDatabase.getClip(i).clipType);
                    }
                    if (lastClip != null) {
                        mediaDatabase.getClipArray().add(lastClip);
                    }

                    // The "true" flag only holds for a one-clip project and is dropped once a
                    // second clip exists.
                    if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        autoSaveFlag = "false";
                    }

                    // The theme is rebuilt only when the user came from the editor and a real
                    // theme (id > 0) is set. The second flag is true only for the "image" media
                    // type.
                    if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean flag911 = false;
                        if ("image".equals(mediaType)) {
                            flag911 = true;
                        }
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),
                                false, flag911, false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        requestPreviewRebuild();
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        int sumDu = mediaDatabase.getTotalDuration();
                        duration = duration == 0 ? sumDu : duration;
                        progressBar.setList(mediaDatabase);
                        // The progress bar works in seconds while durations are in ms: 15000 ms
                        // gives a max of 15.0.
                        progressBar.setMax(sumDu / 1000f);

                        // A single theme sound (not camera audio) that ended within 150 ms of the
                        // old length is treated as covering the whole video and is stretched to
                        // the new total. Example: old 10000, end 9900 ≥ 9850, so end becomes
                        // sumDu. An end of 5000 is left alone.
                        if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                            int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                            if (st >= duration - 150) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                            }
                        }
                        saveMediaDatabase();
                    }
                }
                break;
            case 13:
                // On success the chosen track count is copied into background_color and the GL
                // side is asked to refresh. On cancel, FxConfig.maxTracks is put back from the
                // saved database, which undoes any change made in the settings screen.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    initPending = true;
                    forceReloadFlag = true;
                    mediaDatabase.background_color = FxConfig.maxTracks;
                    mediaDatabase.setCurrentClip(0);
                    if (FxConfig.maxTracks == 1) {
                        FxConfig.noIndex = -1;
                    } else if (FxConfig.maxTracks == 2) {
                        FxConfig.noIndex = 0xFF000000;
                    } else if (FxConfig.maxTracks == 3) {
                        FxConfig.noIndex = 0xFF000000;
                    }
                    FxConfig.refreshRequested = true;
                    saveMediaDatabase();
                } else {
                    forceReloadFlag = false;
                    FxConfig.maxTracks = mediaDatabase.background_color;
                }
                break;
            case 4:
                if (data != null) {
                    LogUtil2.logInfo("cxs", "选取图片返回");
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    // Unlike the hand-drawn result above, this replaces the whole database instead
                    // of appending to it.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    isEditorToChooseToEditorMusic = data.getBooleanExtra("isEditorToChooseToEditor", false);
                    LogUtil2.logInfo("cxs", "list size = "
                            + mediaDatabase.getClipArray().size());
                    // Goes back to the first tab only when the choose-then-edit round trip left no
                    // picture and chooseMode is 1.
                    if (isEditorToChooseToEditorMusic && !mediaDatabase.hasPicture() && chooseMode == 1) {
                        selectFirstTab();
                    }
                    if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        autoSaveFlag = "false";
                    }
                    if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean flag911 = false;
                        if ("image".equals(mediaType)) {
                            flag911 = true;
                        }
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, flag911, false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        requestPreviewRebuild();
                        int sumDu = mediaDatabase.getTotalDuration();
                        duration = duration == 0 ? sumDu : duration;
                        // Coming back from the editor always marks the project "image/video" and
                        // hides the action button.
                        if (EditorChooseActivityTab.fromEditor) {
                            mediaType = "image/video";
                            mediaDatabase.load_type = mediaType;
                            actionButton.setVisibility(View.GONE);
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                                int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (st >= duration - 150) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                                }
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;

                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(sumDu / 1000f);
                        saveMediaDatabase();
                    }
                }
                break;
            case 2:
                // only these result codes carry an edited media database back
                if (resultCode != 2 && resultCode != 6 && resultCode != 7 && resultCode != 8 && resultCode != 9) {
                    break;
                }
                autoPlayEnabled = true;
                FxConfig.sAllowFlag = false;
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");

                if (mediaDatabase.getClipArray().size() > 0) {
                    activeVideoMode = -1;
                    initPending = true;
                    isExporting = false;
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    mediaDatabase.setCurrentClip(0);

                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressBar.setList(mediaDatabase);
                    progressBar.setMax(mediaDatabase.getTotalDuration()
                            / 1000f);

                    saveMediaDatabase();
                }
                break;
            case 10:
                if (data != null) {
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    // The only case where the returned database is null-checked before use.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (mediaDatabase != null) {
                        LogUtil2.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                        if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                            autoSaveFlag = "false";
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            requestPreviewRebuild();
                            mediaDatabase.setCurrentClip(0);

                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;

                            progressBar.setList(mediaDatabase);
                            int sumDu = mediaDatabase.getTotalDuration();
                            duration = duration == 0 ? sumDu : duration;
                            progressBar.setMax(sumDu / 1000f);

                            if (isEditorToChooseToEditorMusic && !mediaDatabase.hasPicture() && chooseMode == 1) {
                                selectFirstTab();
                            }
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                                int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (st >= duration - 150) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                                }
                            }

                            saveMediaDatabase();
                        }
                    }
                }
                break;
            case 11:
                if (resultCode == 11) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");

                    saveMediaDatabase();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        activeVideoMode = -1;
                        initPending = true;
                        isExporting = false;
                        currentClipIndex = 0;
                        currentClipPosition = 0;
                        mediaDatabase.setCurrentClip(0);

                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                        saveMediaDatabase();
                    }
                }
                break;

            case 12:
                // The music screen returns one of two shapes. A mute toggle carries the database
                // plus isVideosMute. Otherwise an "item" SoundEntity comes with the database.
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                }
                SoundEntity se = null;
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        se = (SoundEntity) data.getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == 0 && data == null && MusicActivityNew.pendingSound != null) {
                    se = MusicActivityNew.pendingSound;
                    MusicActivityNew.pendingSound = null;
                }
                if (mediaDatabase != null && se != null) {
                    // Existing sounds are cleared first, so at most one background track is kept
                    // after this case.
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The new track spans the whole video, from 0 to the total in ms. If the total
                    // is 0, the timeline length and then editorDuration are used instead: 8.2 s
                    // gives 8200.
                    se.gVideoStartTime = 0;
                    se.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (se.gVideoEndTime == 0) {
                        if (clipManager != null && clipManager.getTimeline() != null) {
                            se.gVideoEndTime = (int) (clipManager.getTimeline().getTotalDurationSeconds() * 1000);
                        } else if (editorDuration > 0) {
                            se.gVideoEndTime = ((int) (editorDuration * 1000));
                        }
                    }
                    mediaDatabase.addSoundEntity(se);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    requestPreviewRebuild();
                    mediaDatabase.setCurrentClip(0);

                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressBar.setList(mediaDatabase);
                    progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    saveMediaDatabase();
                }

                // The volume controls follow the first sound, or reset when there is none.
                if (mediaDatabase != null &&
                        mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                    updateVolumeUi(mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeUi(null);
                }
                // The add-music entry and the music tools are shown one or the other, never both.
                if (mediaDatabase != null &&
                        mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                    addMusicLayout.setVisibility(View.GONE);
                    fxToolsLayout.setVisibility(View.VISIBLE);
                    musicDurationView.setVisibility(View.VISIBLE);
                    deleteMusicLayout.setVisibility(View.VISIBLE);
                    SoundEntity entity = mediaDatabase.getSoundList().get(0);
                    musicNameView.setText(entity.name);
                    musicDurationView.setText(SystemUtility.getTimeMinSecFormt(entity.duration));
                } else {
                    addMusicLayout.setVisibility(View.VISIBLE);
                    fxToolsLayout.setVisibility(View.GONE);
                    musicDurationView.setVisibility(View.GONE);
                    deleteMusicLayout.setVisibility(View.GONE);
                }
                // Sent after the database and views are updated, so the handler sees the new
                // state.
                Message msg = new Message();
                msg.what = 44;
                uiHandler.sendMessage(msg);
                break;
            case 3:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The filter is stored on the database and applied only to clips whose
                        // mediaType is 0. Other clips keep their own filter.
                        int filter_mode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filter_mode);
                        if (mediaDatabase != null) {
                            List<MediaClip> mediaClips = mediaDatabase.getClipArray();
                            for (int i = 0; i < mediaClips.size(); i++) {
                                mediaClip = mediaClips.get(i);
                                if (mediaClip.mediaType == 0) {
                                    mediaClip.setFilterMode(filter_mode);
                                }
                            }
                        }
                        TimedToast.showResourceAt(R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 16:
                // With no data this stays false and the view is just resized. With data but no
                // "exportend" extra, it defaults to true and the screen closes.
                boolean isExport = false;
                if (data != null) {
                    isExport = data.getBooleanExtra("exportend", true);
                }
                if (isExport) {
                    finish();
                } else {
                    refreshGlViewSize();
                }
                break;
            case 14:
                if (data != null) {
                    // A missing theme id is passed as 0. isExporting is cleared whether or not
                    // data came back.
                    switchTheme(data.getIntExtra("apply_new_theme_id", 0));
                }
                isExporting = false;
                break;
            case 15:
                // The database is swapped in here but saveMediaDatabase is not called.
                if (resultCode == 15) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        activeVideoMode = -1;
                        initPending = true;
                        isExporting = false;
                        currentClipIndex = 0;
                        currentClipPosition = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定音频剪辑服务
     */
    private synchronized void bindAudioClipService() {
        // If already connected, playback is restarted and the player re-attached. Otherwise this
        // only requests the bind, and nothing plays from this call.
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 绑定解说剪辑服务
     */
    private synchronized void bindVoiceClipService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as the music and voice-over services, for sound effects.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 销毁音频剪辑服务
     */
    private synchronized void unbindAudioClipService() {
        // The field is nulled before unbinding, so a later bind call takes the bind path.
        // unbindService throws if the connection is not registered; that is caught and logged.
        if (audioClipService != null) {
            try {
                audioClipService.stopPlayback();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁解说剪辑服务
     */
    private synchronized void unbindVoiceClipService() {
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
     * Same teardown order as the music and voice-over services.
     */
    private synchronized void unbindFxSoundService() {
        if (fxSoundService != null) {

            try {

                fxSoundService.stopPlayback();
                fxSoundService = null;
                unbindService(fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All service methods lock on the activity, so the null checks and field changes here cannot
     * interleave.
     */
    private synchronized void bindAllServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioClipService();
        unbindVoiceClipService();
        unbindFxSoundService();
    }

    private synchronized void pauseServices() {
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
     * Every held service is first synced to the player position in ms (3.25 s gives 3250) and to
     * its playing state. State 0 then binds or starts all services, 1 pauses them, and any other
     * value only syncs. videoPlayer must be non-null while any service is held.
     */
    private synchronized void updateServicesForState(int state) {
        if (audioClipService != null) {
            audioClipService.syncPosition((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.syncPosition((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.syncPosition((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
        }
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseServices();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil2.logInfo("VIDEOEDIT", "EditorActivity onPause");
        // These are set before the isDestroyed return, so they apply even to a destroyed screen.
        activityVisible = false;
        isMuted = true;
        PerfLog.log("EditorActivity onPause before:");
        MobclickAgent.onPause(this);
        if (isDestroyed) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        // While exporting, the preview view is removed and the player released and nulled, leaving
        // the export the only user of the player.
        if (isExporting) {
            if (videoPlayer != null) {
                showEditorControls();
                glContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }
            playButton.setVisibility(View.GONE);
        } else if (videoPlayer != null && videoPlayer.isPlaying()) {
            // Set true only when playback was running at pause time, and false otherwise.
            hasUnsavedChanges = true;
            videoPlayer.pause();
            videoPlayer.pauseVideo();
            pauseServices();
        } else {
            hasUnsavedChanges = false;
        }
        try {
            // WakeLock.release throws when the lock is not held, hence the isHeld check and the
            // catch.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player is marked inactive on every pause but released only when the activity is
        // finishing.
        if (videoPlayer != null) {
            videoPlayer.setActive(false);
            if (isFinishing() || isFinishingFlag == true) {
                videoPlayer.release();
            }
        }
        PerfLog.log("EditorActivity onPause after:");
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter watermarkFilter = new IntentFilter();
        watermarkFilter.addAction("ad_install_watermark");
        // Registered on the first start to listen for "ad_install_watermark", also while stopped.
        if (!watermarkReceiverRegistered) {
            registerReceiver(watermarkReceiver, watermarkFilter);
            watermarkReceiverRegistered = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        FxConfig.backgroundExportEnable = false;
        fullscreenMode = false;
        VideoEditorApplication.getInstance().currentActivity = this;
        LogUtil2.logInfo("TimeTag", "EditorActivity.onResume begin");
        LogUtil2.logInfo("EditorActivity", "onResume=====");
        PerfLog.log("EditorActivity onResume before:");
        MobclickAgent.onResume(this);
        if (isDestroyed) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            return;
        }

        if (wakeLock != null) {
            // Acquired on every resume. The matching release is in onPause.
            wakeLock.acquire();
        }

        // Auto-play on resume needs a saved position, no export in progress, no pending pause, no
        // return from the chooser and no visible export dialog.
        if (currentClipIndex != 0 && currentClipPosition != 0 && !isExporting) {
            if (!isPaused && !EditorChooseActivityTab.fromEditor &&
                    (exportDialog == null || !exportDialog.isShowing())
                    ) {

                // The clip manager is created lazily, with the player range covering every clip: 5
                // clips give 0..4.
                if (clipManager == null && videoPlayer != null) {
                    videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
                    clipManager = new ClipManager(this, videoPlayer, uiHandler);
                }

                // A visible watermark dialog stops auto-play so playback does not start behind it.
                if (watermarkDialog != null && watermarkDialog.isShowing()) {
                    autoPlayEnabled = false;
                } else {
                    autoPlayEnabled = true;
                }
                if (!isDestroyed) {
                    if (autoPlayEnabled && !videoPlayer.isPlaying()) {
                        togglePlayback(videoPlayer.isPlaying(), true);
                    }
                }
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setActive(true);
        }

        // A pause request is honoured once on resume, then cleared.
        if (isPaused) {
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            isPaused = false;
        }
        PerfLog.log("EditorActivity onResume after:");
        LogUtil2.logInfo("TimeTag", "EditorActivity.onResume end");

        // Pro or ad-free users have the ad button hidden. Nothing here shows it again.
        if (AppSettings.isProPurchased(appContext)
                || AppSettings.isAdFree(appContext)) {
            adButton.setVisibility(View.GONE);
        }
    }

    /**
     * Last computed preview size; computeGlViewSize returns it unchanged when there is no database
     * or clip list.
     */
    public static int myViewWidth2 = 0;
    public static int myViewHeight2 = 0;

    private int pendingValue;

    float touchPosition;

    int lastProgress;
    int glOriginHeight;
    int glOriginWidth;
    int lastViewHeight;
    int lastViewWidth;

    Dialog tipDialog;

    /**
     * 更新水印状态
     */
    private void updateWatermarkState() {
        // Switching to VIP hides the ad button and drops any watermark dialog. The success toast
        // is shown only once, tracked in settings.
        if(AppSettings.isProPurchased(appContext)) {
            adButton.setVisibility(View.GONE);
            if(watermarkDialog != null) {
                if(watermarkDialog.isShowing()) {
                    watermarkDialog.dismiss();
                }
                watermarkDialog = null;
            }
            if(!AppSettings.isVipTipShown(appContext)) {
                TimedToast.showText(getString(R.string.remove_watermark_success));
                AppSettings.setVipTipShown(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtil2.logInfo("TimeTag","EditorActivity.onStop begin");
        super.onStop();

        // Once the activity is marked destroyed, stopping does nothing.
        if (isDestroyed == false) {
            if (videoPlayer != null) {
                videoPlayer.setActive(false);

                // The rendered surface is cleared only when the render thread is in use and the
                // player has a view.
                if (true == FxConfig.renderThreadEnabled) {
                    if (videoPlayer.getView() != null) {
                        HLRenderThread.clearRenderedSurface();
                    }
                }
            }

            String tag = "EditorActivity onStop before:";
            PerfLog.log(tag);
            LogUtil2.logInfo("VIDEOEDIT", "EditorActivity onStop");
            unbindAllServices();

            LogUtil2.logInfo("ClearVideoPath", "EditorActivity.onStop");

            tag = "EditorActivity onStop after:";
            PerfLog.log(tag);
            LogUtil2.logInfo("TimeTag","EditorActivity.onStop end");
        }
    }

    /**
     * 快速点击
     *
     * @return
     */
    public boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps within 1000 ms count as rapid. lastClickTime moves only on accepted taps, so the
        // window is measured from the last accepted tap. Taps at 0, 500 and 1200 ms give accepted,
        // rapid, accepted. A non-positive gap, such as a clock moved back, counts as not rapid.
        boolean rapid = 0L < timeD && timeD < 1000L;
        if (!rapid) {
            lastClickTime = time;
        }
        return rapid;
    }

    // returns clip type, view width and view height
    private int[] computeGlViewSize() {

        int[] result;

        if (mediaDatabase == null) {
            result = new int[] {
                    0, myViewWidth2, myViewHeight2
            };
            return result;
        }

        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();

        if (clips == null) {
            result = new int[] {
                    0, myViewWidth2, myViewHeight2
            };
            return result;
        }

        int width = myViewWidth2;
        int height = myViewHeight2;
        Object[] types = mediaDatabase.getClipType();

        // getClipType() must return {Integer mode, ArrayList<MediaClipBean>, Boolean}. A different
        // shape throws ClassCastException in these casts.
        int videoMode = (Integer)types[0];

        ArrayList<MediaClipBean> pathList = (ArrayList)types[1];

        isClip1080p = (Boolean)types[2];

        int dbVideoMode = mediaDatabase.videoMode;

        // 主题只支持16:9或者方块的，视频方向要修改mediaDatabase.videoMode
        if (dbVideoMode == -1 || (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3) == false) ) {
            switch (videoMode) {
                case 0:
                    dbVideoMode = 0;
                    break;
                case 1:
                    dbVideoMode = 0;
                    break;
                case 2:
                    dbVideoMode = 2;
                    break;
                case 3:
                    dbVideoMode = 1;
                    break;
            }
        }

        // The mapped mode is written back only when there is no theme (null or id <= 0). With a
        // theme, the stored mode stays as it was, but the local dbVideoMode still drives the
        // sizing below.
        if ((mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)) { //无主题的时候
            mediaDatabase.videoMode = dbVideoMode;
        }

        System.out.println("videoMode:" + mediaDatabase.videoMode);
        clips.size();
        switch (dbVideoMode) {
            case 0:
                // Clip type 2 gets a full-width 16:9 view, e.g. 1080 wide gives 1080 * 9 / 16 =
                // 607.
                if (videoMode == 2) {
                    width = screenWidth;
                    height = screenWidth * 9 / 16;
                } else {
                    FxConfig.nonSquareMode = true;
                    width = glOriginWidth;
                    int num = pathList.size();

                    if (num == 0) {
                        break;
                    }

                    float ratio = 0;
                    int target = 0;

                    // Picks the widest landscape clip (orientationType 0) and skips clips with
                    // zero width. If none qualifies, target stays 0 and the first clip is used.
                    for (int i = 0; i < num; ++i) {

                        MediaClipBean clip = pathList.get(i);
                        if (clip.width == 0) {
                            continue;
                        }

                        if (clip.orientationType == 0 ) {
                            float r = 1f * clip.width / clip.height;

                            if (r > ratio) {
                                ratio = r;
                                target = i;
                            }
                        }

                    }

                    MediaClipBean clip = pathList.get(target);

                    if (ratio == 0) {
                        ratio = 1F * clip.width / clip.height;
                        // Setting activeVideoMode to -1 makes the caller see a mode mismatch and
                        // rebuild the player, unless the clip type is also -1.
                        activeVideoMode = -1;

                    } else if (ratio != 0) {
                        ratio = 1F * clip.width / clip.height;
                        activeVideoMode = -1;
                    }

                    if (clip.width != 0) {
                        height = clip.height * width / clip.width;
                    }
                    // A view flatter than 16:9 is raised to 16:9. Width 1080 with a 1920x800 clip
                    // gives height 450; 450/1080 ≈ 0.42 < 0.5625, so height becomes 607.
                    if ((float) height / width < 9f / 16f) {
                        height = screenWidth * 9 / 16;
                    }
                }
                break;
            case 1:
                height = screenWidth;

                FxConfig.nonSquareMode = false;

                FxConfig.fixedRatioMode = true;

                width = height;
                break;

            case 2:
                FxConfig.nonSquareMode = true;
                // Height stays at the container height measured at first focus, and width follows
                // the widest clip. For example, height 800 with a 1280x720 clip gives width 1422,
                // which is then capped below.
                height = glOriginHeight;

                int num = pathList.size();

                if (num == 0) {
                    break;
                }

                float ratio = 0;
                int target = 0;
                for (int i = 0; i < num; ++i) {
                    MediaClipBean clip = pathList.get(i);

                    if (clip.height == 0) {
                        continue;
                    }

                    float r = 1f * clip.width / clip.height;
                    if (r > ratio) {
                        ratio = r;
                        target = i;
                    }
                }

                MediaClipBean clip = pathList.get(target);

                if (ratio == 0) {
                    ratio = 1F * clip.width / clip.height;
                    activeVideoMode = -1;

                } else if (ratio != 0) {
                    ratio = 1F * clip.width / clip.height;
                    activeVideoMode = -1;
                }
                if (clip.width != 0) {
                    width = clip.width * height / clip.height;
                }

                break;

            default:
                break;
        }

        // Caps both sides at the screen. Only the side that overflows is cut, so the aspect ratio
        // can change.
        if (width > screenWidth) {
            width = screenWidth;
        }

        if (height > screenHeight) {
            height = screenHeight;
        }

        // Themes with id above 1 use screen width and snap the height by aspect ratio. Up to 10/9
        // (≈1.11) gives square, or 4:3 if size 3 is unsupported. Up to 14/9 (≈1.56) gives 4:3;
        // anything wider gives 16:9. For example, 1080 at ratio 1.78 gives (int) 607.5 = 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {

            float ru = 1.0f * width / height;
            width = screenWidth;

            if (ru <= 10d / 9d) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    height = width;
                    FxConfig.fixedRatioMode = true;
                } else {
                    height = (int) (width * 3d / 4);
                    FxConfig.fixedRatioMode = true;
                }
            } else if (ru <= 14d / 9d) {
                height = (int) (width * 3d / 4);
                FxConfig.fixedRatioMode = true;
            } else {
                height = (int) (width * 9d / 16);
                FxConfig.fixedRatioMode = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float ru = 1.0f * width / height;
            width = screenWidth;

            // foldSize 1 forces a square view. The 4:3 and 16:9 shapes are kept only when the
            // directory themeFilePath + "4" or + "16" exists; otherwise the view falls back to
            // square.
            if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
                height = width;
                FxConfig.fixedRatioMode = true;
            } else if (ru <= 10d / 9d) {
                height = width;
                FxConfig.fixedRatioMode = true;
            } else if (ru <= 14d / 9d) {
                height = (int) (width * 3d / 4);
                FxConfig.fixedRatioMode = true;

                File f = new File(mediaDatabase.titleEntity.themeFilePath + "4");

                if (!f.isDirectory()) {
                    height = width;
                }

            } else {
                height = (int) (width * 9d / 16);
                FxConfig.fixedRatioMode = true;

                File f = new File(mediaDatabase.titleEntity.themeFilePath + "16");

                if (!f.isDirectory()) {
                    height = width;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float ru = 1.0f * width / height;
            // Starts from screenWidth as height and then copies it to width, so the result matches
            // the theme branch: square, 4:3 or 16:9 at screen width.
            height = screenWidth;

            if (ru <= 10d / 9d) {

                width = height;

                FxConfig.fixedRatioMode = true;
            } else if (ru <= 14d / 9d) {

                width = height;
                height = (int) (height * 3d / 4);

                FxConfig.fixedRatioMode = true;
            } else {

                width = height;

                height = (int) (height * 9d / 16);
                FxConfig.fixedRatioMode = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // result[0] is the clip type from getClipType(), not dbVideoMode. The caller compares it
        // with activeVideoMode to decide whether to rebuild.
        result = new int[] {
                videoMode, width, height
        };

        return result;
    }

    private void refreshGlViewSize() {
        changeGlViewSizeDynamic(false);
    }

    private void changeGlViewSizeDynamic(boolean isReset) {

        int[] size = computeGlViewSize();

        int videoMode = size[0];
        myViewWidth2 = size[1];
        myViewHeight2 = size[2];
        // Same mode means the existing player is reused, so MediaPin state is cleared first.
        if (activeVideoMode == videoMode) {
            MediaPin.clear();
        }

        // The old player's view is removed and the player released before a new one is made.
        // EffectConfig is reset before the new player and view size are set.
        if (forceReloadFlag || (activeVideoMode != videoMode || videoPlayer == null))
        {

            forceReloadFlag = false;
            //移除原有视频播放器
            if (videoPlayer != null) {

                showEditorControls();
                glContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }

            LogUtil2.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");

            EffectConfig.resetState();

            videoPlayer = new PreviewPlayer(this, uiHandler);

            // Both branches null clipManager, so the block at the end always builds a fresh
            // ClipManager and posts message 8 or 9.
            clipManager = null;

            LogUtil2.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + myViewWidth2 + " myViewHeight2:" + myViewHeight2);
            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(myViewWidth2, myViewHeight2);
            videoPlayer.getView().setLayoutParams(glParams);
            EffectConfig.setViewSize(myViewWidth2, myViewHeight2);
            videoPlayer.getView().setVisibility(View.VISIBLE);

            // Full-size edit button layout applies only at 640 * 480 * 1.25 = 384000 pixels or
            // more.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 640 * 480 * 1.25) {
                RelativeLayout.LayoutParams editButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 28.0F), DimensionUtils.dpToPx(appContext, 28.0F));
                editButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                editButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // (screenWidth - view width) / 2 is the side gap of the centred preview. The dp
                // values inset the button from the preview corner.
                editButtonLayout.setMargins((screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), 0, 0, (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F));
                editButton.setLayoutParams(editButtonLayout);
            }
            if (AdAvailability.isAvailable(appContext)) {
                RelativeLayout.LayoutParams adButtonLayout = null;
                if (VideoEditorApplication.isLiteVersion()) {
                    adButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 51.0F), DimensionUtils.dpToPx(appContext, 28.0F));
                } else {
                    adButtonLayout = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(appContext, 92.0F), DimensionUtils.dpToPx(appContext, 38.0F));
                }
                // Exactly 480 * 320 = 153600 pixels puts the ad button top-right; every other size
                // puts it bottom-right.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 480 * 320) {
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    adButtonLayout.setMargins(0, (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F), (screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), 0);
                } else {
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    adButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    adButtonLayout.setMargins(0, 0, (screenWidth - myViewWidth2) / 2 + DimensionUtils.dpToPx(appContext, 7.0F), (screenWidth - myViewHeight2) / 2 + DimensionUtils.dpToPx(appContext, 6.0F));
                }
                adButton.setLayoutParams(adButtonLayout);
                adButton.setVisibility(View.VISIBLE);
            }

            // the stored clip zoom no longer fits when the view size changed noticeably
            if (lastViewWidth != 0) {

                if (mediaDatabase != null) {
                    if (lastViewWidth != myViewWidth2 || lastViewHeight != myViewHeight2) {
                        // Resets the stored clip zoom only for a real layout change. Widths are
                        // compared after rounding down to a multiple of 16, so 720 against 712
                        // (704) resets, while 720 against 725 (720) does not. Heights must differ
                        // by 125 or more. A square view before or after always resets.
                        if (lastViewWidth - lastViewWidth % 16 != myViewWidth2 - myViewWidth2 % 16
                                || lastViewHeight != myViewHeight2 && Math.abs(lastViewHeight - myViewHeight2) >= 125
                                || myViewWidth2 == myViewHeight2 || lastViewWidth == lastViewHeight) {
                            mediaDatabase.clearClipZoomValue();
                        }
                    }
                }
            }

            // Clears the container before adding the new view so only one GL view is present. The
            // bottom bars are then raised so they draw above it.
            glContainer.removeAllViews();
            glContainer.addView(videoPlayer.getView());

            bottomBar.bringToFront();
            bottomContainer.bringToFront();

            // Recorded only after a rebuild; the reuse path keeps the previous mode.
            activeVideoMode = videoMode;
        } else {
            clipManager = null;
        }

        LogUtil2.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + myViewWidth2 + " height:" + myViewHeight2);
        lastViewWidth = myViewWidth2;
        lastViewHeight = myViewHeight2;

        // getWidth()/getHeight() are 0 before the view is laid out, so the computed size is used
        // instead.
        glWidth = videoPlayer.getView().getWidth() == 0 ? myViewWidth2 : videoPlayer.getView().getWidth();
        glHeight = videoPlayer.getView().getHeight() == 0 ? myViewHeight2 : videoPlayer.getView().getHeight();

        if (clipManager == null) {
            // mediaDatabase must be non-null here. With no clips, the range end is -1.
            videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, videoPlayer, uiHandler);

            LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();

            msg.what = (isReset ? 9 : 8);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil2.logInfo("TimeTag","onWindowFocusChanged begin");
        LogUtil2.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        activityVisible = true;
        if (hasFocus == true) {
            // Runs only on the first focus gain. By then the container has been laid out, so its
            // size is real. That size becomes glOriginWidth/glOriginHeight, which clip types 0 and
            // 2 in computeGlViewSize use.
            if (initPending == true) {
                initPending = false;

                myViewWidth2 = glContainer.getWidth();
                myViewHeight2 = glContainer.getHeight();
                glOriginHeight = myViewHeight2;
                glOriginWidth = myViewWidth2;

                if (videoPlayer != null) {

                    myViewWidth2 = videoPlayer.getView().getWidth();
                    myViewHeight2 = videoPlayer.getView().getHeight();
                }

                hasAudio = true;

                LogUtil2.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);

                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    changeGlViewSizeDynamic(true);
                } else {
                    changeGlViewSizeDynamic(false);
                }

                if (VideoEditorApplication.autoTestMode == true) {
                    lastProgress = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressBar.setMax((float)mediaDatabase.getTotalDuration() / 1000f);
                    }
                    // Test path: starts playback after 3 s, stops it after total duration + 5 s,
                    // then exports at quality 1. A 60000 ms project exports 65000 ms after
                    // playback starts.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer.isPlaying() == false) {
                                togglePlayback(videoPlayer.isPlaying(), true);
                            }
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoPlayer.isPlaying() == true) {
                                        togglePlayback(videoPlayer.isPlaying(), true);
                                    }
                                    exportQuality = 1;
                                    LogUtil2.logInfo("showExportDialog", "showExportDialog---99999");
                                    showExportDialog2();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000L);

                }


                // Registers listeners once per activity, on the first focus gain.
                if (eventListener == null) {

                    eventListener = new PlaybackEventListener();
                    registerEventListeners();
                }

                if (clipDeleted == true) {
                    clipDeleted = false;
                    DialogUtils.showKeyTipDialog(
                            appContext,
                            getString(R.string.draftbox_is_null_tip_revert),
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                                     int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }

                            });
                }

            } else if (EditorChooseActivityTab.cameraClipAdded) {

                EditorChooseActivityTab.cameraClipAdded = false;
                mediaDatabase.addCameraClipAudio();

                refreshGlViewSize();
            }

            EditorChooseActivityTab.cameraClipAdded = false;

            LogUtil2.logInfo("TimeTag","onWindowFocusChanged end");

            if (effectListView != null && effectListView.getVisibility() == View.VISIBLE) {
                themeAdapter.setShowEditMark(effectsHintShown);
                if (effectsHintShown && hintPending) {
                    // Shown 300 ms after focus. isSettingsOpen makes this happen at most once.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (isSettingsOpen == false) {
                                isSettingsOpen = true;
                                showExportPopup();
                            }
                        }
                    }, 300L);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo("TimeTag","EditorActivity.onDestroy begin");
        unbindAllServices();
        MediaPin.releaseMediaPlayer();
        // cachedBitmap is static, so it outlives this instance. It is recycled and nulled only if
        // not yet recycled.
        if(cachedBitmap != null) {
            if(!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        }
        dismissProgressDialog();
        super.onDestroy();
        LogUtil2.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        // MediaPin.clear() is skipped while the export state is 4.
        if (ExportState.getState() != 4) {
            MediaPin.clear();
        }

        LogUtil2.logInfo("TimeTag","EditorActivity.onDestroy end");

        unregisterEventListeners();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets destroy continue.
        try {
            unregisterReceiver(watermarkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are preloaded only for non-VIP users who are not on ad type 1 and not on the lite
        // version, and only when an ad has already loaded.
        if(FxConfig.incentiveAdEnabled){
            if(BaiDuNativeAdShareDialog.getInstance().isLoaded() && !AppSettings.isProPurchased(appContext) && SettingsUtil.getAdType(appContext) != 1){
                if(!VideoEditorApplication.isLiteVersion()) {
                    MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
                    BaiDuNativeAdShareDialog.getInstance().initAds(appContext, null);
                }
            }
        }
    }

	public static int editorState;
	public static int[] defaultMaterialIcons = { R.drawable.icon_music_local,
			R.drawable.icon_effect_none };
	public static int resumeCount = 0;
	private int currentTabIndex;
	private PopupWindow mSelectClipsPopup;
	private int dragStartY;
	private float lastRenderTime;

	private static final int REQUEST_CODE_ADD_IMAGE = 4;
	private static final int REQUEST_CODE_PREVIEW = 10;

	private void showSelectClipsPopup() {
		final LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);
		RelativeLayout rlSelectClips = (RelativeLayout) 
				popupLayout.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout rlSelectClipsAndPhotos= (RelativeLayout) 
				popupLayout.findViewById(R.id.rl_select_clips_editor);
		

		int width = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int height = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
		mSelectClipsPopup = new PopupWindow(popupLayout, width, height, true);
		mSelectClipsPopup.setAnimationStyle(R.style.select_clips_menu_animation);

		mSelectClipsPopup.setFocusable(true);
		mSelectClipsPopup.setTouchable(true); 
		mSelectClipsPopup.setOutsideTouchable(true); 
		// A background drawable together with outside touch lets a tap outside the popup close it.
		mSelectClipsPopup.setBackgroundDrawable(new ColorDrawable(0));
		
		
		View.OnClickListener clickOKListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_select_clips_editor:
				{
					if(MainActivity.pendingText != null &&!MainActivity.pendingText.equals("image/video")){
						MainActivity.ready=true;
					}
					Intent intent = new Intent();
					intent.setClass(EditorActivity.this,
							EditorChooseActivityTab.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializableImgData",
							mediaDatabase);
					intent.putExtra("type", "output");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					// True when square mode is on or the video mode is 1.
					boolean momentType = !mediaDatabase.squareModeEnabled
							&& mediaDatabase.videoMode != 1 ? false
							: true;
					intent.putExtra("momentType", momentType);
					intent.putExtra("editortype", "editor_video");
					intent.putExtras(bundle); 
					startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
				}
					break;
				case R.id.rl_paint_clips_editor:
					MobclickAgent.onEvent(appContext,"CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					
					Intent intent = new Intent();
					intent.setClass(appContext,
							PaintNewClipActivity.class);
					intent.putExtra("type", "isFromEditorActivity");
					intent.putExtra("glWidthEditor", glWidth);
					intent.putExtra("glHeightEditor",
							glHeight);
					intent.putExtra("clips_number",
							mediaDatabase.getClipArray().size());
					
					startActivityForResult(intent, INTENT_INT_EDITOR_RESULT_ADD_CLIPS_CREATE);
					break;
				default:
					break;
				}
				// The popup closes after any tap on it, including unmatched ids.
				mSelectClipsPopup.dismiss();

			}

		};
		rlSelectClips.setOnClickListener(clickOKListener);
		rlSelectClipsAndPhotos.setOnClickListener(clickOKListener);
	   }



	/**
	 * Indexes at or beyond the clip count are ignored. If no current clip results, the first clip
	 * is selected instead. Non-manual selection also refreshes the services with state -1.
	 */
	public void selectClip(int index, boolean manual) {
		if (mediaDatabase == null) {
			return;
		}
		if (index >= mediaDatabase.getClipArray().size()) {
			return;
		}
		mediaDatabase.setCurrentClip(index);

		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}

		if (!manual) {
			updateServicesForState(-1);
		}
		mediaDatabase.isExecution = true;
	}

	private void stopExport() {

		// A second tap within two seconds of the first one actually aborts the export.
		if (isFinishingFlag) {
			if (1 == exportState) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();

			} else if (0 == exportState) {
				if (!FxConfig.hardwareEncode) {
					LogUtil2.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					LogUtil2.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
					PreviewPlayer.encodeFrameIsNotEnded = false;
					LogUtil2.logInfo("EditorActivity",
							"Set encodeFrameIsNotEnded----1 = "
									+ PreviewPlayer.encodeFrameIsNotEnded);
					if (FxConfig.hwMuxEnabled) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
				}
			}
			// Marked as ended before the render surface and the crash marker are reset, so
			// progress handling can see that the export was stopped.
			isExportEnded = true;
			MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");
			if (true == FxConfig.renderThreadEnabled) {
				HLRenderThread.clearRenderedSurface();
				HLRenderThread.requestSurfaceChange();
			}

			ExportCrashUtil.getInstance().markExportIdle();
			// Only export type 2 clears the output flags and closes the progress dialog here.
			if (ExportState.getExportType() == 2) {
				PreviewPlayer.outPutMode = false;
				PreviewPlayer.isExporting = false;
				FxConfig.exporting = false;
				LogUtil2.logInfo("EditorActivity",
						"Set MyView.outPutMode----2 = "
								+ PreviewPlayer.outPutMode);
				isDestroyed = false;
				if (exportDialog != null) {
					if (exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
				}
				exportDialog = null;


			}

		} else {
			TimedToast.showTextAt(appContext.getResources().getString(R.string.stop_exporting_video_tip),
					-1,1);
			// A first tap only shows the tip and arms the flag for 2000 ms. If the sleep is
			// interrupted, the flag stays armed.
			new Thread() {
				@Override
				public void run() {
					isFinishingFlag = true;
					try {
						Thread.sleep(2000);
						isFinishingFlag = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

		}

	}

	private void showExportDialog() {
		// Does nothing while a progress dialog is already showing, so repeated calls keep one
		// dialog.
		if (exportDialog != null && exportDialog.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export, null);

		exportDialog = null;
		exportDialog = new WidthFitDialog(this, R.style.fade_dialog_style);
		exportDialog.setContentView(view);

		exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
		exportProgressBar.setClickable(false);
		// The bar only shows progress from 0 to 100 and cannot be dragged.
		exportProgressBar.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		exportProgressBar.setFocusableInTouchMode(false);
		exportTitleText = (TextView) view.findViewById(R.id.textView1);
		exportProgressBar.setMax(100);
		exportProgressBar.setProgress(0);
		Button okBtn = (Button) view.findViewById(R.id.bt_dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopExport();

			}
		});
		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first key-up of Back counts, so one press is not counted as two taps.
				// Returning false leaves the event to the dialog, which is not cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					stopExport();
				}

				return false;
			}
		});
		// Export can only be left through stopExport, never by cancelling the dialog.
		exportDialog.setCancelable(false);
		exportDialog.show();

	}

	public void saveMediaDatabase() {
		// Each call saves on a new thread, with the project as it is when that thread runs.
		new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance().getDraftDao().saveDraft(mediaDatabase);
			};
		}.start();

	}



	private void showDurationBatchDialog() {
		if (videoPlayer == null)
			return;
		if (clipManager == null)
			return;
		if (mediaDatabase == null)
			return;

		View view;
		Dialog durationBatchDialog;
		Dialog d;

		LayoutInflater inflater = LayoutInflater.from(appContext);
		view = inflater.inflate(R.layout.dialog_duration_batch_editor, null);
		d = durationBatchDialog = new WidthFitDialog(appContext,
				R.style.fade_dialog_style);

		durationBatchDialog.setContentView(view);

		durationBatchType = mediaDatabase.durationBatchType;

		dragStartY = mediaDatabase.getTotalTransDuration();

		// Leading and trailing append clips keep their own durations.
		int clipExportCount = mediaDatabase.getClipArray().size();
		int start_duration = 0;
		int end_duration = 0;
		// Assumes at least one clip. With a single clip, that clip is both the start and the end.
		MediaClip start_clip = mediaDatabase.getClipArray().get(0);
		if (start_clip.isAppendClip) {
			start_duration += start_clip.duration;
			clipExportCount--;
		}
		MediaClip end_clip = mediaDatabase.getClipArray().get(
				mediaDatabase.getClipArray().size() - 1);
		if (end_clip.isAppendClip) {
			end_duration = end_clip.duration;
			clipExportCount--;
		}
		final int appendClipDuration = start_duration + end_duration;

		final String durationBatchString = appContext
				.getString(R.string.duration_batch_video_char) + ": ";

		final String durationBatchChar = "s " + appContext.getString(R.string.duration_batch_clip_char);

		int timeDuration = mediaDatabase.getTotalDuration();
		// Per-clip time in ms is the total minus transitions (dragStartY) and leading/trailing
		// append clips, split over the remaining clips. For example, a total of 20000, transitions
		// of 2000, appends of 3000 and 5 clips gives round(15000 / 5.0) = 3000.
		batchClipDuration = Math
				.round(((timeDuration - dragStartY - appendClipDuration))
						/ (float) (clipExportCount));
		final TextView tv = (TextView) d
				.findViewById(R.id.tv_dialog_duration_title);
		tv.setText(durationBatchString
				+ SystemUtility.getTimeMinSecFormt(timeDuration)
				+ " / "
				+ MathUtil.formatOneDecimal(batchClipDuration / 1000.0f)
				+ durationBatchChar);

		final SeekBar seekBar = (SeekBar) d.findViewById(R.id.seekbar_duration_batch);
		final RadioGroup group = (RadioGroup) d.findViewById(R.id.rg_group);
		// The listener is attached only after this preset, so restoring the saved mode does not
		// recompute the duration.
		switch(mediaDatabase.durationBatchType) {
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		default:
			break;
		}
		
		int clipCount = clipExportCount;
		
		RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch(checkedId) {
				case R.id.rb_0:
					durationBatchType = 0;
					int totalTime = clipCount * batchClipDuration + dragStartY+appendClipDuration;
					tv.setText(durationBatchString
							+ SystemUtility.getTimeMinSecFormt(totalTime)
							+ " / "
							+ MathUtil.formatOneDecimal(batchClipDuration / 1000.0f)
							+ durationBatchChar);
					
					// The seek bar works in tenths of a second: 3000 ms gives progress 30, and the
					// maximum of 100 means 10 s per clip.
					seekBar.setProgress((int) (batchClipDuration / 1000.f * 10));
					break;
				case R.id.rb_1:
					// Fit the whole video into 15 seconds.
					durationBatchType = 1;
					// If transitions leave less than 1 s per clip, transitions are ignored and 15
					// s is split evenly. For example, transitions of 10000 over 6 clips give 833
					// ms, so each clip gets 15000 / 6 = 2500 ms.
					batchClipDuration = (15 * 1000 -dragStartY-appendClipDuration) / clipCount;
					if(dragStartY > 0 && batchClipDuration < 1 * 1000) {
						batchClipDuration = 15*1000 / clipCount;
					}
					totalTime = 15 * 1000;
					tv.setText(durationBatchString
							+ SystemUtility.getTimeMinSecFormt(totalTime)
							+ " / "
							+ MathUtil.formatOneDecimal(batchClipDuration / 1000.0f)
							+ durationBatchChar);
					seekBar.setProgress((int) (batchClipDuration / 1000.f * 10));
					break;
				default:
					break;
				}
			}
			
		};
		
		seekBar.setMax(100);
		seekBar.setProgress((int) (batchClipDuration / 1000.f * 10));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar switches to the custom mode. If the mode changes, the check
				// listener first resets the bar to the current per-clip value.
				group.check(R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				durationProgress = progress;
				// Zero is raised to 1, so the shortest clip is 100 ms. For example, progress 25
				// gives 2500 ms.
				if (durationProgress == 0) {
					durationProgress = 1;
				}
				batchClipDuration = durationProgress * 1000 / 10;
				int totalTime = batchClipDuration*clipCount + dragStartY+appendClipDuration;

				
				tv.setText(durationBatchString
						+ SystemUtility.getTimeMinSecFormt(totalTime)
						+ " / "
						+  MathUtil.formatOneDecimal(batchClipDuration / 1000.0f)
						+ durationBatchChar);

			}
		});
		group.setOnCheckedChangeListener(checkListener);

		Button confirmButton = (Button) d
				.findViewById(R.id.bt_dialog_ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int time = 0;
				boolean forced = false;
				if(durationBatchType == 0) {
					time = clipCount * batchClipDuration + dragStartY+appendClipDuration;
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				}else {
					time = 15*1000;
					// Recomputed on confirm so the 15 s mode uses the current transitions. When
					// the even split was needed, forced makes the clips share one transition.
					batchClipDuration = (15 * 1000 -dragStartY-appendClipDuration) / clipCount;
					if(dragStartY > 0 && batchClipDuration < 1 * 1000) {
						batchClipDuration = 15*1000 / clipCount;
						forced = true;
					}
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, time, durationBatchType, forced);
				mediaDatabase.durationBatchType = durationBatchType;
				d.dismiss();
			}
		});

		Button cancelButton = (Button) d
				.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		d.show();
	}

	private void openClipEditor() {
		if (videoPlayer == null)
			return;
		if (clipManager == null)
			return;
		isExporting = true;
		autoPlayEnabled = false;
		
		Intent intent = new Intent(appContext, EditorClipActivity.class);
		Bundle bundle = new Bundle();

		bundle.putSerializable("serializableImgData", mediaDatabase);
		// The clip editor opens at the preview's current time and the clip that time falls in.
		float position = videoPlayer.getRenderTime();

		intent.putExtra("editorRenderTime", position);
		intent.putExtra("editorClipIndex",
				clipManager.getClipIndexByTime(position));

		intent.putExtra("glWidthEditor", glWidth);
		intent.putExtra("glHeightEditor", glHeight);
		intent.putExtra("load_type", mediaType);
		intent.putExtra("startType", "tab_duration");
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_PREVIEW);
	}

	/**
	 * Applies the per-clip duration in ms to image clips only; video and append clips keep their
	 * length. Afterwards it rewinds the preview, notifies the UI handler and saves the draft.
	 */
	private void applyBatchDuration(int value, int time, int buttonId, boolean forced) {
		if (clipManager == null)
			return;
		if (videoPlayer == null)
			return;

		// The timeline length comes in seconds. When it is still zero, the stored project total is
		// used as the old length.
		int curTime = (int) (clipManager.getTimeline().getTotalDurationSeconds() * 1000);
		if (curTime == 0) {
			curTime = mediaDatabase.getTotalDuration();
		}
		FxTransEntityNew fxTrans = null;
		ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
		if (clipArray != null) {
			// When the clips were forced into 15 seconds, all image clips share the first transition.
			if(forced){
				fxTrans = new FxTransEntityNew();
				int transId = EffectConfig.getTransId(0);
				fxTrans.index = 0;
				fxTrans.transId = transId;
				mediaDatabase.setTR_CURRENT_VALUES(transId);
			}
			
			for (MediaClip tmpClip : clipArray) {
				if(!tmpClip.isAppendClip && tmpClip.mediaType == VideoEditData.IMAGE_TYPE){
					tmpClip.duration = value;
					tmpClip.durationTmp = 0;
					mediaDatabase.isUpDurtion = true;
					if(forced){
						tmpClip.fxTransEntityNew = fxTrans;
					}
				}
			}
		}
		
		// A single theme sound that ran to the old end follows the new end.
		if(mediaDatabase.getFxThemeU3DEntity() !=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0)
		{
			if(mediaDatabase.getSoundList() != null){
				if(mediaDatabase.getSoundList().size() == 1){
					// A tolerance of 150 ms counts a sound ending just before the old end as
					// running to the end.
					if(!mediaDatabase.getSoundList().get(0).isCamera && mediaDatabase.getSoundList().get(0).isTheme && mediaDatabase.getSoundList().get(0).gVideoEndTime >= curTime - 150){
						mediaDatabase.getSoundList().get(0).gVideoEndTime = time;
					}
				}
			}
		}

		autoPlayEnabled = false;
		// Playback restarts from the beginning at the first clip's trim start, with auto play off.
		videoPlayer.setRenderTime(0.0F);


		videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime()
				);

		LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message msg = new Message();
		msg.what = 8;
		// Message 8 tells the UI handler to reload the changed project.
		uiHandler.sendMessage(msg);
		saveMediaDatabase();
	}
	
	public void showPurchase4kDialog() {
		MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String btnOkText = getString(R.string.setting_purchase);
		Dialog noticeDialog = DialogUtils.showTipDialogWithKeyListener(this,getString(R.string.choose_4k_buypro_title),
				getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openProPurchase(appContext,
								"utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoEditorApplication.exitActivity(EditorActivity.this);
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						VideoEditorApplication.exitActivity(EditorActivity.this);
						return false;
					}
				}, false);
		((Button) noticeDialog
				.findViewById(R.id.bt_dialog_ok)).setText(btnOkText);
		((Button) noticeDialog
				.findViewById(R.id.bt_dialog_cancel))
				.setTextColor(getResources().getColor(
						R.color.bt_dialog_cancel_color));

	}

	@Override
	public void onStart2(Object userData) {
		SiteInfoBean bean = (SiteInfoBean) userData;
		if (bean != null) {
			// The reported progress is divided by 10 before it reaches the download handler as
			// message 5.
			int process = bean.getProgress() / 10;
			Message msg = downloadHandler.obtainMessage();
			// materialID must be a decimal integer string, or parsing throws.
			msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			msg.getData().putInt("process", process);
			msg.what = 5;
			downloadHandler.sendMessage(msg);
		}
	}

	@Override
	public synchronized void onError2(Exception error, String url, Object userData) {
		SiteInfoBean bean = (SiteInfoBean) userData;
		if (bean != null) {
			// State 6 marks the failed item. The URL and item go to the handler as message 3.
			bean.state = 6;
			Bundle b = new Bundle();
			b.putString("msg", url);
			b.putSerializable("item", bean);
			Message msg = Message.obtain();
			msg.setData(b);
			msg.what = 3;
			downloadHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFinish(Object userData) {
		SiteInfoBean bean = (SiteInfoBean) userData;
		String filePath = bean.sFileName;
		String tempfilePath = bean.sFilePath + File.separator + filePath;
		String filePathLen = tempfilePath + ".size";
		
		// The download length is reset before message 4 reports the finished material id.
		bean.downloadLength = 0;
		
		Bundle b = new Bundle();
		b.putInt("materialID", Integer.parseInt(bean.materialID));
		Message msg = Message.obtain();
		msg.setData(b);
		msg.what = 4;
		downloadHandler.sendMessage(msg);

	}

    int mGLHeight;
    private int selectedIndex;
    private boolean tabSelected;
    private OverlayView overlayView;

    private void dismissProgressDialog() {
        try {
            // isFinishing guards against showing or dismissing a dialog on a window that is going
            // away, which Android rejects. Any other failure is only logged.
            if (this != null && !isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        try {
            if (this != null && !isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasFxThemeEffect() {
        effectsHintShown = false;
        // Only themes with an id above 1 are checked. The method returns true as soon as a start
        // (3) or end (4) title effect is found, and the field is reset on every call.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (U3DThemeEffect u3dThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (u3dThemeEffect.type == 3) {
                    effectsHintShown = true;
                } else if (u3dThemeEffect.type == 4) {
                    effectsHintShown = true;
                }
                if (effectsHintShown) {
                    return effectsHintShown;
                }
            }
        }
        return effectsHintShown;
    }

    private void bindMusicViews() {
        musicEditorLayout = findViewById(R.id.ln_editor_music_new);
        addMusicLayout = findViewById(R.id.ln_click_add_music);
        fxToolsLayout = findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = findViewById(R.id.rl_delete_music);
        musicNameView = findViewById(R.id.tv_music_name);
        musicDurationView = findViewById(R.id.tv_music_duration);
        musicOptionsLayout = findViewById(R.id.conf_ln_seek_volume);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.ln_click_replace_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.rl_delete_music: {

                        StatisticsUtil.trackEvent("点击删除已添加配乐", new JSONObject());
                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }
                        // Playback is paused before the sound list is changed.
                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }
                        // This assumes the added track is the first entry of a non-empty sound
                        // list. The clips' audio is refreshed and the clip manager is handed the
                        // changed database before saving.
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.setMediaDatabase(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        fxToolsLayout.setVisibility(View.GONE);
                        musicDurationView.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);
                        if (musicOptionsLayout.getVisibility() == View.VISIBLE) {
                            musicOptionsLayout.setVisibility(View.GONE);
                        }
                        saveMediaDatabase();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        addMusicLayout.setOnClickListener(listener);
        fxToolsLayout.setOnClickListener(listener);
        deleteMusicLayout.setOnClickListener(listener);
    }

    private void openMusicPicker() {
        StatisticsUtil.trackEvent("点击添加配乐", new JSONObject());
        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");
        isExporting = true;
        autoPlayEnabled = false;
        updateVolumeUi(null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        // Request code 12 is also sent as extras, so the picker can reply with the same code.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void showThemeTitleDialog() {
        if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null) {
            return;
        }
        // Both coordinates negative means no touch position is recorded, so no dialog opens.
        if (lastTouchX < 0 && lastTouchY < 0) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            showEditorControls();
        }

        final U3DThemeEffect startTitleEffect;
        final U3DThemeEffect endTitleEffect;

        U3DThemeEffect startEffect = null;
        U3DThemeEffect endEffect = null;
        // If several start or end effects exist, the last of each type wins.
        for (U3DThemeEffect u3DThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (u3DThemeEffect.type == 3)//START
            {
                startEffect = u3DThemeEffect;
            } else if (u3DThemeEffect.type == 4)//END
            {
                endEffect = u3DThemeEffect;
            }
        }

        final boolean clipStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean clipEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        startTitleEffect = startEffect;
        endTitleEffect = endEffect;

        View.OnClickListener btnOkCall = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog tag is expected to hold the start title, end title, start flag and
                // end flag at indexes 0 to 3.
                Object[] params = (Object[]) v.getTag();
                boolean isChanged = false;
                boolean isTitleChanged = false;
                if (startTitleEffect != null) {
                    boolean flag = (Boolean) params[2];
                    // Flags are compared with the values captured when the dialog opened, not with
                    // the current entity.
                    if (clipStartFlag != flag) {
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = flag;
                        isChanged = true;
                    }
                    String title = params[0].toString();
                    if (!title.equals(startTitleEffect.textTitle)) {
                        startTitleEffect.textTitle = title;
                        SubtitleWriter.writeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, startTitleEffect);
                        isTitleChanged = true;
                        mediaDatabase.themeTitle = title;
                    }
                }

                if (endTitleEffect != null) {
                    boolean flag = (Boolean) params[3];
                    if (clipEndFlag != flag) {
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = flag;
                        isChanged = true;
                    }

                    String title = params[1].toString();
                    if (!title.equals(endTitleEffect.textTitle)) {
                        endTitleEffect.textTitle = title;
                        SubtitleWriter.writeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, endTitleEffect);
                        isTitleChanged = true;
                        mediaDatabase.themeTail = title;
                    }
                }
                if (isTitleChanged || isChanged) {
                    // Clip titles are rebuilt only when a start or end flag changed. A title-only
                    // change has already been written to the theme path above.
                    if (isChanged) {
                        mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), isTitleChanged);
                    }
                    //刷新
                    editorReady = true;

                    // Preview rewinds to time 0 and the first clip's trim start so the edited
                    // titles are rendered again.
                    videoPlayer.setRenderTime(0.0F);
                    videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
                    uiHandler.sendEmptyMessage(47);
                    MobclickAgent.onEvent(appContext, "THEME_TITLE_CHANGED");
                }
            }
        };

        String sTitle = null;
        // A title stays null when there is no such effect or its text ratio is not positive.
        if (startEffect != null) {
            if (startEffect.textWhRatio > 0) {
                sTitle = startEffect.textTitle == null ? "" : startEffect.textTitle;
            }
        }
        String eTitle = null;
        if (endEffect != null) {
            if (endEffect.textWhRatio > 0) {
                eTitle = endEffect.textTitle == null ? "" : endEffect.textTitle;
            }
        }

        MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");

        DialogUtils.createThemeTitleDialog(appContext, btnOkCall, null, sTitle, eTitle, clipStartFlag, clipEndFlag);
    }

    public void showExportPopup() {
        if (SettingsUtil.isShowTitleGuide(appContext)) {
            // Playback is paused before the guide popup covers the screen.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            TitleGuidePopup titleGuidePopup = new TitleGuidePopup(appContext);
            titleGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

    }

    public void remove(View v) {
        if (overlayView != null) {
            overlayView.removeSelected();
        }
    }

    /**
     * Computes the per-clip batch duration and sets up the duration seek bar.
     */
    private void updateDurationControls() {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }
        durationBatchType = mediaDatabase.durationBatchType;
        dragStartY = mediaDatabase.getTotalTransDuration();
        int staIndex = 0;
        int startClipDuration = 0;
        int endClipDuration = 0;
        int effectCount = 0;
        int clipCount = mediaDatabase.getClipArray().size();
        // The first and last clips are read directly, so the clip array must not be empty.
        // Appended clips at either end keep their own duration and are left out of the batch.
        MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
        if (mediaClip.isAppendClip) {
            staIndex = 1;
            startClipDuration = mediaClip.duration;
            clipCount -= 1;
        }
        MediaClip endClip = (mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1));
        if (endClip.isAppendClip) {
            endClipDuration = endClip.duration;
            clipCount -= 1;
        }
        int clipTotalFull = 0;
        // Clips with mediaType 0 keep their trimmed length, or the full duration when the trim is
        // zero, negative or not shorter. They count towards the fixed time, and every other clip
        // in range counts as a batch clip.
        for (int i = staIndex; i < clipCount + staIndex; i++) {
            mediaClip = mediaDatabase.getClipArray().get(i);
            if (mediaClip.mediaType == 0) {
                int clipTime = mediaClip.getTrimEndTime() - mediaClip.getTrimStartTime();
                if (clipTime > 0 && clipTime < mediaClip.duration) {
                    clipTotalFull += clipTime;
                } else {
                    clipTotalFull += mediaClip.duration;
                }
                effectCount++;
            }
        }

        fxCount = clipCount - effectCount;

        clipAdjustmentTotal = startClipDuration + endClipDuration + clipTotalFull;

        int totalTime = mediaDatabase.getTotalDuration();

        int startTime = (int) (clipManager.getTimeline().getStartTime() * 1000);

        int clipDuration = totalTime - dragStartY - clipAdjustmentTotal;
        // The division is in float, so when fxCount is 0 the result is infinity or NaN, and
        // Math.round then gives Integer.MAX_VALUE or 0 rather than throwing. For example, 11000 ms
        // total minus 1000 ms of transitions minus 4000 ms of fixed clips, over 3 clips, gives
        // 2000 ms per clip.
        batchClipDuration = Math.round(clipDuration / (float) fxCount);

        TextView seekText = (TextView) findViewById(R.id.seek_text_2);

        // These sizes are scaled from a 1080 px wide layout. For example, at 720 px the marker is
        // 720*119/1080 = 79 px wide and the track is 524 px.
        int seekLayWidth = screenWidth * 119 / 1080;
        int seekLayHeight = screenWidth * 76 / 1080;
        int seekLayTop = screenWidth * 30 / 1080;
        int seekLayStart = screenWidth * 96 / 1080;

        int seekBgWidth = screenWidth * 786 / 1080;


        moveLayoutParams = new RelativeLayout.LayoutParams(seekLayWidth, seekLayHeight);
        moveLayoutParams.topMargin = seekLayTop;
        moveLayout = findViewById(R.id.move_layout);
        selectDurationView = findViewById(R.id.select_duration_textview);
        String selectDurationValue = MathUtil.formatOneDecimal(batchClipDuration / 1000f);
        selectDurationView.setText(selectDurationValue + "s");
        // This is pixels per seek step, kept in lastVolume so the listener can place the marker.
        // At 720 px it is 5.24.
        float scaleValue = seekBgWidth / 100f;
        lastVolume = scaleValue;

        float apr = batchClipDuration / (float) 1000;
        // The seek value is seconds times ten, capped at 100 (10 s). For example, 2500 ms gives
        // 25.
        int progress = (int) (apr * 10);
        if (progress >= 100) {
            progress = 100;
        }
        int scaleSeek = (int) (progress * scaleValue);
        moveLayoutParams.leftMargin = scaleSeek + seekLayStart;
        moveLayout.setLayoutParams(moveLayoutParams);


        durationSeekBar = findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);

        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Playback progress goes back to the start whenever the batch duration changes.
                progressBar.setProgress(0.0F);

                if (progress <= 99) {

                    // Seek positions 0..99 map to 0.1 s..10.0 s in tenths. For example, progress
                    // 24 gives durationProgress 25, which gives 2500 ms. Each unit of
                    // durationProgress is 100 ms.
                    durationProgress = progress + 1;
                    int val = durationProgress * 1000;
                    int seconds = val / 10;
                    batchClipDuration = seconds;

                    // This is the projected video length. For example, 3 clips at 2000 ms plus
                    // 1000 ms of transitions plus 4000 ms of fixed clips gives 11000 ms.
                    int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));

                    moveLayoutParams.leftMargin = (int) (progress * EditorActivity.this.lastVolume) + seekLayStart;
                    moveLayout.setLayoutParams(moveLayoutParams);
                    selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");

                } else {

                    // The last position (100) sets the marker value 101 with 10 s per clip.
                    // onStopTrackingTouch reads 101 as a request for a custom duration and opens
                    // the dialog.
                    durationProgress = 101;
                    batchClipDuration = 10000;
                    int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                    selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject object = new JSONObject();
                try {
                    object.put("时长", MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StatisticsUtil.trackEvent("确认时长", object);
                boolean isDurationChanged = false;
                int total;
                if (durationBatchType == 0) {
                    // The 101 marker is reset to 100, so the total passed here is the 10
                    // s-per-clip length. The dialog then picks the final value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int val = durationProgress * 1000;
                        int seconds = val / 10;

                        int maxTotal = seconds * fxCount + dragStartY + clipAdjustmentTotal;
                        applyBatchDuration(batchClipDuration, maxTotal, durationBatchType, false);
                        mediaDatabase.durationBatchType = durationBatchType;
                        showDurationDialog();
                        return;
                    }
                    total = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    // Any type other than 0 fixes the video at 15 s and divides what remains after
                    // transitions and fixed clips among the batch clips.
                    total = 15 * 1000;
                    batchClipDuration = (total - dragStartY - clipAdjustmentTotal) / fxCount;

                    // When transitions leave under 1 s per clip, the 15 s is spread while ignoring
                    // what transitions and fixed clips take, and the change is flagged. For
                    // example, 3000 ms of transitions, 4000 ms fixed and 10 clips give 800 ms,
                    // which becomes 1500 ms.
                    if (dragStartY > 0 && batchClipDuration < 1000) {
                        isDurationChanged = true;
                        batchClipDuration = total / fxCount;
                    }
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
                applyBatchDuration(batchClipDuration, total, durationBatchType, isDurationChanged);

                mediaDatabase.durationBatchType = durationBatchType;
            }
        });
    }

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.createDurationDialog(this, null, null);
        final EditText dialogEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView subDurationView = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView addLayoutView = (ImageView) dialog.findViewById(R.id.iv_plus);

        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        durationProgress = 100;
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float durationSelect = 10;
                // An empty field or a lone "." falls back to 10 s, since "." would not parse.
                if (!TextUtils.isEmpty(dialogEdit.getText().toString()) && !dialogEdit.getText().toString().trim().equals(".")) {
                    durationSelect = Float.parseFloat(dialogEdit.getText().toString());
                }
                LogUtil2.logError("EditorActivity", "onClick duration为" + durationSelect);
                // Durations are accepted only from 0.1 s to 3600 s. Anything else shows a tip and
                // keeps the dialog open.
                if (durationSelect > 3600 || durationSelect < 0.1F) {
                    TimedToast.showResourceText(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The entered seconds are truncated to tenths. For example, 2.55 becomes 25, which
                // gives 2500 ms.
                durationProgress = (int) (durationSelect * 10);
                int val = durationProgress * 1000;
                int seconds = val / 10;
                batchClipDuration = seconds;
                int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                applyBatchDuration(batchClipDuration, duration, durationBatchType, false);
                mediaDatabase.durationBatchType = durationBatchType;
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
                // The seek bar only follows values it can show, up to 10.1 s. Larger values leave
                // it where it is.
                if (durationProgress <= 101) {
                    durationSeekBar.setProgress(durationProgress - 1);
                }
                dialog.dismiss();
            }
        });
        subDurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float durationValue = 10F;
                if (!TextUtils.isEmpty(dialogEdit.getText().toString()) && !dialogEdit.getText().toString().trim().equals(".")) {
                    durationValue = Float.parseFloat(dialogEdit.getText().toString());
                }
                // A step down happens only from 1.2 or more, so this button never goes below 0.2.
                if (durationValue >= 1.2F) {
                    durationValue -= 1;
                    dialogEdit.setText(String.valueOf(durationValue));
                }
            }
        });
        addLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float durationValue = 10F;
                if (!TextUtils.isEmpty(dialogEdit.getText().toString()) && !dialogEdit.getText().toString().trim().equals(".")) {
                    durationValue = Float.parseFloat(dialogEdit.getText().toString());
                }
                // There is no upper limit here. The OK handler enforces 3600.
                durationValue += 1;
                dialogEdit.setText(String.valueOf(durationValue));
            }
        });
    }

    private void selectFirstTab() {
        tabSelected = true;
        chooseMode = 0;
        firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        fillRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        cropRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        showToolPanel(View.VISIBLE, true);
        firstTabButton.setChecked(true);
        // The indicator slides from its last stored offset. Storing the new offset after the
        // animation starts makes the next slide begin here, and setFillAfter keeps it in place
        // meanwhile.
        TranslateAnimation animation = new TranslateAnimation(indicatorOffset, modeRadioGroup.getChildAt(0).getLeft(), 0, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        navIndicator.startAnimation(animation);
        indicatorOffset = modeRadioGroup.getChildAt(0).getLeft();
    }
}
