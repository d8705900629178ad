package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.BgSelectAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ExportNotifyBean;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ExportNotifyController;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialStorage;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ToastHelper;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.VerticalProgressBar;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * This is the editor screen. Player, export and download events arrive as Handler messages, and
 * several static fields are shared by every instance.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int screenWidth;
	public static int screenHeight;
	public static Context appContext;
	public static int[] musicIcons = {R.drawable.icon_music_local,
			R.drawable.icon_effect_none};
	public static Intent launchIntent = null;
	public static int currentClipIndex = 0;
	public static int currentClipPosition = 0;
	public static boolean autoPlayEnabled = true;
	private int playbackPositionMs;
	private RelativeLayout editorLayout;
	private RelativeLayout mPlayerLayout;
	private RelativeLayout bottomLayout;
	private MSeekbarNew progressBar;
	private TextView curTimeText;
	private TextView endTimeText;
	private Button playButton;
	private boolean isExporting;
	private HorizontalListView materialListView;
	private SlidingThemeFilterAdapter themeAdapter;
	private boolean isTrimming;
	private boolean isDirty;
	private SlidingThemeFilterAdapter filterAdapter;
	private RelativeLayout.LayoutParams glLayoutParams;
	private ProgressWheelDialog progressDialog;
	private int contestId;
	private boolean isClip1080p;
	int glWidth;
	int glHeight;
	private final String logTag;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private int menuIndex;
	private PreviewPlayer videoPlayer;
	private int themeIndex;
	public boolean isActivityVisible;
	private boolean isFirstStart;
	private float seekPosition;
	private int lastMusicIndex;
	private String[] musicEventIds;
	private String[] advanceEventIds;
	private ClipManager clipManager;
	private boolean isClipManagerReady;
	private MediaDatabase mediaDatabase;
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
	private int clipCount;
	Dialog tipsDialog;
	private boolean isShowingTips;
	private int lastSelectIndex;
	private boolean isLoadingMusic;
	private boolean isApplyTheme;
	private boolean isCancelApplyTheme;
	private boolean isFirstLoad;
	private int editStartTime;
	private int editEndTime;
	private UMShareListener shareListener;
	private float touchDownX;
	private float touchDownY;
	float lastTouchX;
	float lastTouchY;
	int exportState;
	float scaleFactor;
	private boolean isTouching;
	private int touchCount;
	final Handler uiHandler;
	boolean isSeeking;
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
	int offsetX;
	int offsetY;
	int offsetWidth;
	int offsetHeight;
	int startOffset;
	int lastPosition;
	private boolean hasAudio;
	private boolean isExitPending;
	Dialog exportDialog;
	SeekBar exportProgressBar;
	TextView exportTitleText;
	boolean isExportEnded;
	boolean isDestroyed;
	private Handler downloadHandler;
	boolean isKeyBack;
	boolean isSaveDraft;
	private View.OnClickListener clickListener;
	private long touchDownTime;
	private long touchUpTime;
	private View.OnTouchListener longPressListener;
	private BgSelectAdapter bgSelectAdapter;
	private Dialog selectDialog;
	private RadioGroup mToolGroup;
	private int toolIndex;
	private int subToolIndex;

	private class PlaybackEventListener implements MessageListener {
		@Override
		public void onMessage(PublishedMessage msg) {
			// Topics 6 to 9 refresh the theme adapter, and all other topics are ignored.
			switch (msg.getTopic()) {
				case 6:
				case 7:
				case 8:
				case 9:
					refreshThemeAdapter();
					break;
				default:
					break;
			}
		}
	}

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
				FxConfig.showWatermarkSticker = false;
				onWatermarkRemoved();
			}

			@Override
			public void onError(SHARE_MEDIA media, Throwable error) {
				MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_EDITORACTIVITY");
				ToastHelper.showText("\u5206\u4eab\u5931\u8d25", 0);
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
								audioClipService.setPosition(0, false);
							}
							if (voiceClipService != null) {
								voiceClipService.setPosition(0, false);
							}
							if (fxSoundService != null) {
								fxSoundService.setPosition(0, false);
							}
							if (isMusicEnabled) {
								isMusicEnabled = false;
								videoPlayer.seekToTime(0.0F);
								videoPlayer.seekVideo(currentClip.getTrimStartTime());
								break;
							}
							videoPlayer.stopPlay();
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
							int index = Integer.valueOf(clipManager.getClipIndex(curPlayTime));
							clipManager.setClipChanged(false);
							if (curClipIndex != index) {
								LogUtil2.logInfo("ClearVideoPath",
										"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
												+ curClipIndex + "index:" + index + "fx_play_cur_time:"
												+ curPlayTime);
								ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipList();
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
						videoPlayer.seekToTime(curPlayTime);
						updateServicesForState(-1);
						int index = Integer.valueOf(clipManager.getClipIndex(curPlayTime));
						ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipList();
						if (renderClipList != null) {
							// -1 means no clip has been resolved yet. It is recomputed from the
							// render time before it is used as a list index.
							if (curClipIndex < 0) {
								curClipIndex = clipManager.getClipIndex(videoPlayer.getRenderTime());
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
									videoPlayer.setDragging(true);
								} else {
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (videoPlayer != null) {
												videoPlayer.setDragging(false);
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
									videoPlayer.startVideo();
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
						ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipList();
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
								videoPlayer.seekToTime(clipManager.getClipSeekTime(index));
							}
							// The play time is read back from the renderer after the seek, not
							// from the requested value.
							curPlayTime = videoPlayer.getRenderTime();
							selectClip(index, autoScrollList == 1);
							clipManager.setIndexChanged(true);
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
							clipManager.reload(true, 0);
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
									msg.obj = Integer.valueOf(clipManager.getClipIndex(curPlayTime)).intValue();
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
								progressDialog = ProgressWheelDialog.createAndShow(EditorActivity.this);
							}
							showProgressDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									resetPlayerState();
									mediaDatabase.deleteWaterMarkSticker("WaterMark");
									clipManager.setMediaDatabase(mediaDatabase);
									clipManager.reloadInBackground(true, 0, true);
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
						if (ExportState.getExportMode() != 4) {
							showExportDialog();
						}
						if (ExportState.getExportMode() == 4) {
							if (videoPlayer != null) {
								videoPlayer.setPlaybackEnabled(false);
								videoPlayer.release();
								mPlayerLayout.removeView(videoPlayer.getSurfaceView());
								// The render threads are released only for a background export,
								// and only while the surface still exists.
								if (FxConfig.exportInBackground && videoPlayer.getSurfaceView() != null) {
									HLRenderThread.releaseAll();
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
							VideoEditorApplication.editorState = 0;
							startActivity(intent);
							EditorActivity.this.finish();
							break;
						}
						if (ExportState.getExportMode() == 0) {
							if (videoPlayer != null) {
								videoPlayer.prepareExport();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									ExportCrashUtil.getInstance().setExportStep(videoPlayer.getEngineState(), 2);
									ExportState.exportVideo(VideoEditorApplication.getInstance(),
											FileManager.getOutputDir(), FileManager.getTempDir(), 100, entryName);
								}
							}).start();
							break;
						}
						if (ExportState.getExportMode() == 3) {
							if (videoPlayer != null) {
								videoPlayer.prepareExport();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									ExportCrashUtil.getInstance().setExportStep(videoPlayer.getEngineState(), 1);
									videoPlayer.startExport(exportQuality,
											videoPlayer.getSurfaceView().getWidth(),
											videoPlayer.getSurfaceView().getHeight());
								}
							}).start();
							break;
						}
						if (ExportState.getExportMode() == 2) {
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
												VideoEditorApplication.editorState = 0;
												// This resets the same static export flags as cases
												// 23 and 24, because this path never reaches them.
												if (FxConfig.exportInBackground) {
													videoPlayer.getSurfaceView().setVisibility(View.INVISIBLE);
												}
												videoPlayer.release();
												appContext.startActivity(intent);
												PreviewPlayer.outPutMode = false;
												PreviewPlayer.encodingFlag = false;
												FxConfig.exportMode = false;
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
										ExportState.outputPath = FileManager.getOutputDir()
												+ FileManager.createFileName(EditorActivity.this, ".mp4", entryName);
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
							if (FxConfig.exportInBackground) {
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
						PreviewPlayer.encodingFlag = false;
						FxConfig.exportMode = false;
						LogUtil2.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + PreviewPlayer.outPutMode);
						isDestroyed = false;
						curPlayTime = 0.0F;
						if (exportDialog != null && exportDialog.isShowing()) {
							exportDialog.dismiss();
						}
						exportDialog = null;
						if (FxConfig.exportInBackground && currentTheme != null) {
							currentTheme.updateExportNotify(null, true);
						}
						EffectConfig.setClipPosition(currentClipIndex, currentClipPosition);
						isExportEnded = true;
						// Setting isExportEnded before 24 sends 24 down its discard path. That
						// path deletes the output file and reloads the preview instead of opening
						// the share screen.
						uiHandler.sendEmptyMessage(24);
						break;
					}
					case 24: {
						PreviewPlayer.outPutMode = false;
						PreviewPlayer.encodingFlag = false;
						FxConfig.exportMode = false;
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
							videoPlayer.stopPlay();
							FileUtil.deleteFile(ExportState.outputPath);
							isExportEnded = false;
							LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
							uiHandler.sendEmptyMessage(8);
							break;
						}
						if (FxConfig.exportInBackground && currentTheme != null) {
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
						if (PreviewPlayer.exportRate > 5.0F && FxConfig.canReportExportSpeed(appContext)) {
							HashMap<String, String> map = new HashMap<>();
							map.put("appver", DeviceInfo.getAppVersion(appContext));
							map.put("rate", "1-" + PreviewPlayer.exportRate);
							map.put("passtime", "" + PreviewPlayer.exportPassTime);
							map.put("outwh", PreviewPlayer.exportWidth + "*" + PreviewPlayer.exportHeight);
							map.put("phonewh", screenWidth + "*" + screenHeight);
							map.put("os:", "" + DeviceInfo.getOsVersion());
							map.put("cpuname", DeviceInfo.getCpuName());
							map.put("cpunum", "" + DeviceInfo.getCpuCount());
							map.put("cpufreq", DeviceInfo.getCpuFreq());
							map.put("model", DeviceInfo.getModel());
							MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SPEED_INFO", map.toString());
						}
						VideoEditorApplication.getInstance()
								.onVideoExported(ExportState.outputPath, !TextUtils.isEmpty(entryName), exportOrdinal);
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
						VideoEditorApplication.editorState = 0;
						appContext.startActivity(intent);
						((Activity) appContext).finish();
						if (FxConfig.exportInBackground) {
							videoPlayer.getSurfaceView().setVisibility(View.INVISIBLE);
						}
						videoPlayer.release();
						// outputPath is cleared only after the intent and onVideoExported have
						// used it.
						ExportState.outputPath = null;
						break;
					}
					case 25: {
						clipManager.updateMediaDatabase(mediaDatabase);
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
							int tmpCurClipIndex = clipManager.getClipIndex(videoPlayer.getRenderTime());
							ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipList();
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
												videoPlayer.startVideo();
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
								curClipIndex = clipManager.getClipIndex(videoPlayer.getRenderTime());
							}
							int seekComplete = message.getData().getInt("cur_time_seek_complete");
							ArrayList<ClipRenderInfo> renderClipList = clipManager.getTimeline().getClipList();
							if (renderClipList != null && renderClipList.size() != 0) {
								// The index is recomputed when it is past the end of a clip list
								// that has shrunk.
								if (curClipIndex >= renderClipList.size()) {
									curClipIndex = clipManager.getClipIndex(videoPlayer.getRenderTime());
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
									videoPlayer.seekToTime(scaleFactor);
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
									videoPlayer.seekToTime(0.0F);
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
						refreshTimeline();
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
							videoPlayer.seekToTime(seekTime);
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
							mediaDatabase.isVideosMute = false;
							clipManager.applyVideoMute(mediaDatabase);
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
									progressDialog = ProgressWheelDialog.createAndShow(EditorActivity.this);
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
							clipManager.refreshMaterial(mediaDatabase);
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
										msg.obj = Integer.valueOf(clipManager.getClipIndex(curPlayTime)).intValue();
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
					audioClipService.setSoundList(mediaDatabase.getSoundList());
					if (videoPlayer != null) {
						audioClipService.updatePosition((int) (videoPlayer.getRenderTime() * 1000.0F));
					}
					audioClipService.setPlayer(videoPlayer);
					audioClipService.start();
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
					voiceClipService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
					voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
					if (videoPlayer != null) {
						voiceClipService.updatePosition((int) (videoPlayer.getRenderTime() * 1000.0F));
					}
					voiceClipService.setPlayer(videoPlayer);
					voiceClipService.start();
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
					fxSoundService.start();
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
				if (!VideoEditorApplication.getInstance().isVip()) {
					LogUtil2.logDebug("test", "Shareactity has reached ");
					if (intent.getAction().equals("ad_install_watermark")) {
						AppSettings.setWatermarkRemoved(context);
						onWatermarkRemoved();
						if (!AppSettings.getWatermarkFlag(context)) {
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
							if (MaterialStorage.getAvailableSize() < item.fileSize - item.downloadLength) {
								ToastHelper.showResource(R.string.download_sd_full_fail, -1, 0);
								break;
							}
							if (!NetworkUtil.isNetworkAvailable(appContext)) {
								ToastHelper.showResource(R.string.network_bad, -1, 0);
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
							onMaterialItemLongClick(null, view, position, 0L);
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
}
