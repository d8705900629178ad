package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ThemeU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
	public static int screenWidth;
	public static int screenHeight;
	public static Context appContext;
	public static String[] extraTexts = {"",""};
	public static Intent launchIntent = null;
	public static int currentClipIndex = 0;
	public static int currentClipPosition = 0;
	public static boolean autoPlayEnabled = true;
	private int pendingRequest;
	private String mediaType;
	private boolean isExporting;
	private SlidingThemeFilterAdapter themeAdapter;
	private Button actionButton;
	private SlidingThemeFilterAdapter fxAdapter;
	private LinearLayout musicSeekBarAndText;
	private TextView videoVolumeText;
	private TextView musicVolumeText;
	private SeekBar volumeSeekBar;
	private ProgressWheelDialog progressDialog;
	int auxIndexA;
	private final String TAG;
	private AudioClipService audioClipService;
	private FxSoundService fxSoundService;
	private PreviewPlayer videoPlayer;
	private int defaultMusicVolume;
	private boolean isAutoPlayEnabled;
	private String[] clipLabels; // 音乐列表各项的统计事件名
	private ClipManager clipManager;
	private MediaDatabase mediaDatabase;
	private boolean fullscreenMode;
	private int lastFxIndex;
	private int clickCount;
	float touchX;
	float touchY;
	private boolean forceReloadFlag;
	final Handler uiHandler;
	private boolean editorReady;
	int layoutX;
	int layoutY;
	int layoutHeight;
	boolean effectsHintShown;
	boolean hintPending;

	private class PlaybackEventListener implements MessageListener {

		@Override
		public void onMessage(PublishedMessage paramPublishedMessage) {
			// Topics 6 to 9 refresh the theme list; all others are ignored.
			int action = paramPublishedMessage.getTopic();
			switch (action) {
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
				StatisticsUtil.logEvent("调节音乐下的音量百分比",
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
				if (audioClipService != null) {
					// The float division keeps the fraction; integer p / 100 would be 0 for every
					// value below 100.
					audioClipService.setVolume(p / 100f, p / 100f);
				}

				if (fromUser && progress == 0) {
					MobclickAgent.onEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
					TimedToast.show(R.string.video_mute_tip);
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

					int key = EffectConfig.getThemeCode(themeID, 1);
					// A zero code means there is no mapped event id, so the event name is built
					// from the theme id.
					if (key != 0) {
						MobclickAgent.onEvent(this, EffectConfig.getThemeEventId(themeID, 3));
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
					StatisticsUtil.logEvent("使用主题", jsonObject);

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
							progressDialog = ProgressWheelDialog.createAndShow(this);
						}

						showProgressDialog();

						// Theme setup runs off the UI thread and changes mediaDatabase and
						// videoPlayer there. It reports back only through uiHandler (47 or 45).
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// 配置主题
								mediaDatabase.titleEntity = null;
								ThemeU3DEntity previousU3D = EffectConfig.getThemeEntity(themeID, position);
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
													String curLanguage = DeviceInfo.getCurrentLanguage();
													String cur2Language = DeviceInfo.getBaseLanguage();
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
														try {
															MediaPlayer player = new MediaPlayer();
															player.setDataSource(musicPath);
															player.prepare();
															musicTotalDuration = player.getDuration();
															player.release();
														} catch (Exception ex) {
															ex.printStackTrace();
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
											Map<String, String> info = (Map<String, String>)VideoEditorApplication.getPreloadMusicConfigs().get(previousU3D.musicConfig);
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
										videoPlayer.stop();
										pauseServices();
									}
									editorReady = true;
									videoPlayer.setRenderTime(0.0F);
									if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
										videoPlayer.setStartTime(mediaDatabase.getClip(0)
												.getTrimStartTime());
									}
									uiHandler.sendEmptyMessage(47);
									VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
								} else {
									forceReloadFlag = true;
									uiHandler.sendEmptyMessage(45);
									VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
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

		// clipLabels and extraTexts are indexed by list position, so both must cover every item.
		MobclickAgent.onEvent(EditorActivity.this, clipLabels[position]);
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
					item.gVideoEndTime = (int) (clipManager.getRenderer().getTotalDuration() * 1e3f);
					item.index = position;
					mediaDatabase.addSoundEntity(item);
				}
			}
			if (clipManager != null) {
				clipManager.updateMediaDatabase(mediaDatabase);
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
				videoPlayer.stop();
				pauseServices();
			}

			// After a change, playback restarts from the first clip's trim start.
			videoPlayer.setRenderTime(0.0F);
			videoPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
			editorReady = true;

			togglePlayback(videoPlayer.isPlaying(), false);

			saveMediaDatabase();
		}
	}

}
