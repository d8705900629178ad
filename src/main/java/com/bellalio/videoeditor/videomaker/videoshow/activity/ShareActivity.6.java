package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.ColorThemeNames;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FxSoundResolver;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

// exportMode 1 Fast 2 HD 3 1080P

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    public static boolean facebookPending = false;
    private Context context11;
    String shareText;
    int shareCount = 0;
    String facebookMarketUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String shortShareUrl = "http://u.meitu.com/eu2e6rh";
    /**
     * A value of 0 or any value outside 1 to 3 adds no export-mode key to the JSON.
     */
    private int exportMode = 0;
    Messenger messenger = null;

	/**
	 * Reports analytics events describing the exported project.
	 */
	private void reportExportStats() {
		MediaDatabase mMediaDatabase = (MediaDatabase) getIntent()
				.getSerializableExtra("date");
		// Without the serialized project extra under "date", nothing is reported.
		if (mMediaDatabase == null)
			return;

		JSONObject json = new JSONObject();

		try {
			// This reports projects made of one single video clip.
			if (mMediaDatabase.getClipArray().size() == 1
					&& mMediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)

				MobclickAgent.onEvent(context11, "OUTPUT_ONE_VIDEO_EDIT");
			if (mMediaDatabase.getFxThemeU3DEntity() != null) {
				json.put("\u662f\u5426\u4f7f\u7528\u4e3b\u9898", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_3DTHEME_USED");

				int pos = mMediaDatabase.getFxThemeU3DEntity().fxThemeId;
				// A nonzero getThemeIntValue(pos, 1) sends the configured label and string
				// resource. Otherwise the theme is reported by id, and its name is read from the
				// material database.
				if (EffectConfig.getThemeIntValue(pos, 1).intValue() != 0) {
					MobclickAgent.onEvent(context11, EffectConfig.getThemeLabel(pos, 4));
					json.put("\u4e3b\u9898", getString(EffectConfig.getThemeIntValue(pos, 2).intValue()));
				} else {
					MobclickAgent.onEvent(context11, "OUTPUT_3DTHEME_" + (pos));
					json.put("\u4e3b\u9898", VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterial(pos).materialName);
				}

				// Prologue and epilogue removal is checked only for theme ids above 1. The loop
				// stops once it has seen both a type 3 and a type 4 effect.
				if (mMediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					U3DThemeEffect prologueEffect = null;
					U3DThemeEffect epilogueEffect = null;
					for (U3DThemeEffect themeEffect : mMediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr) {
						if (themeEffect.type == 3)
							prologueEffect = themeEffect;
						else if (themeEffect.type == 4)
							epilogueEffect = themeEffect;

						if (prologueEffect != null && epilogueEffect != null)
							break;
					}

					// This fires only when the theme has the effect but its start or end flag is
					// cleared.
					if (!mMediaDatabase.getFxThemeU3DEntity().clipStartFlag
							&& prologueEffect != null)
						MobclickAgent.onEvent(context11,
								"THEME_TITLE_REMOVE_PROLOGUE");
					if (!mMediaDatabase.getFxThemeU3DEntity().clipEndFlag
							&& epilogueEffect != null)
						MobclickAgent.onEvent(context11,
								"THEME_TITLE_REMOVE_EPILOGUE");
				}
			} else {
				json.put("\u662f\u5426\u4f7f\u7528\u4e3b\u9898", "\u5426");
			}
			// filter and transition
			int videoDuration = 0;
			boolean isSameImageDuration = true;
			if (mMediaDatabase.getClipArray() != null
					&& mMediaDatabase.getClipArray().size() > 0) {
				boolean isFilterUsed = false;
				boolean isTransitionUsed = false;
				boolean isVideoReverseUsed = false;
				boolean isThemeUsed = false;
				for (int i = 0; i < mMediaDatabase.getClipArray().size(); i++) {
					MediaClip mediaClip = mMediaDatabase.getClipArray().get(i);
					int filterPos = EffectConfig.getFilterIntValue (mediaClip.fxFilterEntity.filterId,0);

					// Only filter indexes 1 to 31 count as used. Index 0 is reported below, at the
					// not-used branch, through getFilterIdByIndex(0).
					if (filterPos < 32 &&filterPos>0) {
						MobclickAgent.onEvent(context11, EffectConfig.getFilterLabel(mediaClip.fxFilterEntity.filterId,4));
						isFilterUsed = true;
						if (!isThemeUsed && !mediaClip.fxFilterEntity.isTheme)
							isThemeUsed = true;
					}

					int transPs = EffectConfig.getTransitionIndex(mediaClip.fxTransEntityNew.transId);
					// Index 0 of transitionNames is the label sent when no clip has a transition,
					// so only indexes from 1 up to length - 1 mark one as used.
					if (transPs < EditorActivity.transitionNames.length && transPs > 0) {
						MobclickAgent.onEvent(context11, EditorActivity.transitionNames[transPs]);
						isTransitionUsed = true;
					}

					// is same duration
					if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
						// Image durations are compared with clip 0's duration. If clip 0 is not an
						// image, the reference stays 0 and any image with a nonzero duration
						// clears the flag.
						if (i == 0) {
							videoDuration = mediaClip.duration;
						} else {
							if (videoDuration != mediaClip.duration)
								isSameImageDuration = false;
						}
					} else {
						if (mediaClip.isVideoReverse) {
							if (!isVideoReverseUsed)
								isVideoReverseUsed = true;

							// Durations are in milliseconds. A reversed clip of 45000 ms falls in
							// the 31S_60S bucket, and a duration of 0 or less sends nothing.
							if (mediaClip.duration > 0 && mediaClip.duration <= 30000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_1S_30S");
							} else if (mediaClip.duration > 30000 && mediaClip.duration <= 60000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_31S_60S");
							} else if (mediaClip.duration > 60000 && mediaClip.duration <= 90000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_61S_90S");
							} else if (mediaClip.duration > 90000 && mediaClip.duration <= 120000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_91S_120S");
							} else if (mediaClip.duration > 120000 && mediaClip.duration <= 180000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_121S_180S");
							} else if (mediaClip.duration > 180000) {
								MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
							}
						}
					}
				}
				if (isFilterUsed) {
					if (isThemeUsed)
						MobclickAgent.onEvent(context11,
								"EXPORT_FILTER_THEME_EXCLUDED");
				}
				if (isVideoReverseUsed)
					MobclickAgent.onEvent(context11,
							"OUTPUT_VIDEO_WITH_REVERSE");

				if (isSameImageDuration)
					json.put("\u65f6\u957f", videoDuration);

				if (!isFilterUsed) {
					json.put("\u662f\u5426\u4f7f\u7528\u6ee4\u955c", "\u5426");
					MobclickAgent.onEvent(context11, EffectConfig.getFilterLabel(
							EffectConfig.getFilterIdByIndex(0), 4));
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6ee4\u955c", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_FILTER");
				}

				if (!isTransitionUsed) {
					json.put("\u662f\u5426\u4f7f\u7528\u8f6c\u573a", "\u5426");
					MobclickAgent.onEvent(context11,
							EditorActivity.transitionNames[0]);
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u8f6c\u573a", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_WITH_TRANS");
				}

			}

			ArrayList<SoundEntity> soundList = mMediaDatabase.getSoundList();
			if (soundList != null && soundList.size() > 0) {
				MobclickAgent.onEvent(context11, "OUTPUT_MUSIC_USED");
				reportLengthEvent(soundList.get(0).local_path, "Music");
				// This flag is static, so it is shared by every instance. It is set to true when
				// the project has music and reset to false otherwise.
				facebookPending = true;
				for (int i = 0; i < soundList.size(); i++) {
					// Every track sends its own event, so a project with several tracks can send
					// the same event more than once. Paths outside FileManager.hiddenAppDir count
					// as outside music.
					if (!soundList.get(i).getLocal_path()
							.contains(FileManager.hiddenAppDir))
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
					else
						//from inside
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
				}
			} else {
				facebookPending = false;
			}

			boolean isImage = true;
			// isImage stays true only when every clip is an image. An empty clip list also leaves
			// it true.
			for (MediaClip mediaClip : mMediaDatabase.getClipArray()) {
				if (isImage && mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
				} else
					isImage = false;
				if (!isImage)
					break;
			}

			boolean hasVoice = false;
			int voiceSize = 0;
			if (mMediaDatabase.getVoiceList() != null
					&& mMediaDatabase.getVoiceList().size() > 0) {
				hasVoice = true;
				voiceSize = mMediaDatabase.getVoiceList().size();
			}

			boolean hasSubtitle = false;
			String fontType = "0";
			if (fontType.equals("0") && mMediaDatabase.getTextList() != null
					&& mMediaDatabase.getTextList().size() > 0) {
				hasSubtitle = true;
				fontType = String
						.valueOf(Integer.valueOf(mMediaDatabase.getTextList()
								.get(0).font_type) + 1);
			}

			boolean isBold = false;
			boolean hasShadow = false;
			boolean isSkew = false;
			boolean notOpacity100 = false;
			boolean isAlignLeft = false;
			boolean isAlignCentral = false;
			boolean isAlignRight = false;
			boolean hasSubTitleEffect = false;
			if (mMediaDatabase.getTextList() != null
					&& mMediaDatabase.getTextList().size() > 0) {
				for (TextEntity textEntity : mMediaDatabase.getTextList()) {
					// Each flag latches on the first matching entity, so each font event fires at
					// most once per export, whatever the number of text entities.
					if (!hasSubTitleEffect
							&& !TextUtils.isEmpty(textEntity.subtitleU3dPath)) {
						hasSubTitleEffect = true;
						LogUtil2.logInfo("111111", "hasSubTitleEffect");
					}
					if (!isBold && textEntity.isBold) {
						isBold = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_BOLD");
					}
					if (!hasShadow && textEntity.isShadow) {
						hasShadow = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_SHADOW");
					}
					if (!isSkew && textEntity.isSkew) {
						isSkew = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_ITALIC");
					}
					if (!notOpacity100 && textEntity.textAlpha != 255) {
						notOpacity100 = true;
						MobclickAgent
								.onEvent(
										context11,
										"OUTPUT_FONT_SETTING_OPACITY_NOT_100");
					}
					// Alignment counts only when it differs from the entity's initial value.
					// Values 1, 2 and 3 send the left, middle and right events.
					if (!isAlignLeft
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 1) {
						isAlignLeft = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_LEFT");
					}
					if (!isAlignCentral
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 2) {
						isAlignCentral = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_MIDDLE");
					}
					if (!isAlignRight
							&& textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
							&& textEntity.subtitleTextAlign == 3) {
						isAlignRight = true;
						MobclickAgent.onEvent(context11,
								"OUTPUT_FONT_SETTING_RIGHT");
					}
				}
			}

			boolean hasUsed3DEffect = false;
			if (mMediaDatabase.getFxU3DEntityList() != null
					&& mMediaDatabase.getFxU3DEntityList().size() > 0) {
				hasUsed3DEffect = true;

				for (int i = 0; i < mMediaDatabase.getFxU3DEntityList().size(); i++) {
					// This mirrors the theme branch. A nonzero value at index 1 sends the
					// configured label; otherwise the event name is built from the fx id.
					if (FxSoundResolver.getFxSoundIntValue(
							mMediaDatabase.getFxU3DEntityList().get(i).fxId, 1).intValue() != 0) {
						MobclickAgent
								.onEvent(
										context11,
										FxSoundResolver
												.getFxSoundLabel(
														mMediaDatabase
																.getFxU3DEntityList()
																.get(i).fxId, 4));
					} else {
						MobclickAgent
								.onEvent(
										context11,
										"OUTPUT_3DFXSOUND_"
												+ (mMediaDatabase
														.getFxU3DEntityList()
														.get(i).fxId));
						VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterial(mMediaDatabase
								.getFxU3DEntityList().get(i).fxId);
					}
				}
				// More than 10 fx entries sends an extra event with the count as its value.
				if (mMediaDatabase.getFxU3DEntityList().size() > 10)
					MobclickAgent.onEvent(context11, "OUTPUT_3DFXSOUND_GT_10",
							mMediaDatabase.getFxU3DEntityList().size() + "");
			}

			if (mMediaDatabase.getDrawStickerList() != null && mMediaDatabase.getDrawStickerList().size() > 0) {
				json.put("\u662f\u5426\u4f7f\u7528\u6d82\u9e26", "\u662f");
				json.put("\u4f7f\u7528\u6d82\u9e26\u6570", mMediaDatabase.getDrawStickerList().size());
			} else {
				json.put("\u662f\u5426\u4f7f\u7528\u6d82\u9e26", "\u5426");
			}

			if (mMediaDatabase.getGifStickerList() != null && mMediaDatabase.getGifStickerList().size() > 0) {
				boolean useOnlineGif = false;
				boolean mUseLocalGif = false;
				int onlineGifN = 0;
				// Entries with a null resName are ignored. Online GIF counts of 1 to 5, 6 to 10,
				// and above 10 fall into separate buckets.
				for (FxStickerEntity item : mMediaDatabase.getGifStickerList()) {
					if (item.resName == null) {
						continue;
					}
					if (item.resName.equals("UserAddOnlineGif")) {
						useOnlineGif = true;
						onlineGifN++;
					} else if (item.resName.equals("UserAddLocalGif")) {
						mUseLocalGif = true;
					}
				}
				if (useOnlineGif) {
					MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED");
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81eaGIPHY\u7684GIF", "\u662f");
					if (onlineGifN > 10) {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_GT_10");
					} else if (onlineGifN > 5 && onlineGifN <= 10) {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
					} else {
						MobclickAgent.onEvent(context11, "OUTPUT_GIF_GIPHY_USED_LE_5");
					}
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81eaGIPHY\u7684GIF", "\u5426");
				}
				if (mUseLocalGif) {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81ea\u672c\u5730\u7684GIF", "\u662f");
					MobclickAgent.onEvent(context11, "OUTPUT_GIF_LOCAL_USED");
				} else {
					json.put("\u662f\u5426\u4f7f\u7528\u6765\u81ea\u672c\u5730\u7684GIF", "\u5426");
				}
			}

			if (hasUsed3DEffect) {
				json.put("\u662f\u5426\u4f7f\u7528\u7279\u6548", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_3DFXSOUND_USED",
						mMediaDatabase.getFxU3DEntityList().size() + "");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u7279\u6548", "\u5426");

			if (hasSubTitleEffect) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_SUBTITLE_EFFECT_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55\u7279\u6548", "\u662f");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55\u7279\u6548", "\u5426");

			if (hasVoice) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_VOICE_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5f55\u97f3", "\u662f");
				json.put("\u4f7f\u7528\u5f55\u97f3\u4e2a\u6570", voiceSize);
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5f55\u97f3", "\u5426");

			if (hasSubtitle) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_SUBTITLE_USED");
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55", "\u662f");
			} else
				json.put("\u662f\u5426\u4f7f\u7528\u5b57\u5e55", "\u5426");

			if (isImage) {
				json.put("Slideshow\u5bfc\u51fa(\u53ea\u6709\u56fe\u7247\u7247\u6bb5)", "\u662f");
				MobclickAgent.onEvent(context11, "OUTPUT_PHOTO_MOVIE_ONLY");
			} else
				json.put("Slideshow\u5bfc\u51fa(\u53ea\u6709\u56fe\u7247\u7247\u6bb5)", "\u5426");

			MobclickAgent.onEvent(context11, "OUTPUT_FONT_TYPE_" + fontType);

			// total duration buckets
			int duration = mMediaDatabase.getTotalDuration();
			// Durations of 10000 ms or less, including zero or negative ones, fall in the first
			// bucket. For example, 200000 ms gives 3MIN_5MIN, and anything above 300000 falls to
			// the last branch.
			if (duration <= 10000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_UNDER_10S");
			} else if (duration > 10000 && duration <= 30000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_10S_30S");
			} else if (duration > 30000 && duration <= 60000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_30S_60S");
			} else if (duration > 60000 && duration <= 120000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_60S_2MIN");
			} else if (duration > 120000 && duration <= 180000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_2MIN_3MIN");
			} else if (duration > 180000 && duration <= 300000) {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_3MIN_5MIN");
			} else {
				MobclickAgent.onEvent(context11,
						"OUTPUT_DURATION_5MIN_BEYOND");
			}

			// music usage
			if (soundList != null && soundList.size() > 0) {
				// This inner catch keeps a failure in the music buckets from skipping the
				// per-clip, square-size and export-mode reports that follow.
				try {
					if (soundList.size() == 1) {
						SoundEntity soundEntity = soundList.get(0);
						// A single track counts as covering the whole video when it starts within
						// 150 ms of the start and ends within 150 ms of the total duration. For
						// example, with a 60000 ms project, a track from 100 to 59900 gives
						// OUTPUT_MUSIC_SINGLE.
						if (soundEntity.gVideoStartTime <= 150
								&& soundEntity.gVideoEndTime >= duration - 150)
							MobclickAgent
									.onEvent(context11,
											"OUTPUT_MUSIC_SINGLE");
						else
							MobclickAgent
									.onEvent(context11,
											"OUTPUT_MUSIC_MULTI_1");
					} else if (soundList.size() == 2) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_2");
					} else if (soundList.size() == 3) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_3");
					} else if (soundList.size() >= 4) {
						MobclickAgent.onEvent(context11,
								"OUTPUT_MUSIC_MULTI_4_MORE");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (MediaClip mediaClip : mMediaDatabase.getClipArray()) {
				if (mediaClip.mediaType == 0)
					reportLengthEvent(mediaClip.path, "Video");
				else
					reportLengthEvent(mediaClip.path, "Image");
			}

			// Square output sizes are reported separately.
			if (EffectConfig.outputWidth == EffectConfig.outputHeight)
				MobclickAgent.onEvent(context11, "OUTPUT_VIDEO_MODE_SIZE_1_1");

			// export mode
			if (exportMode == 1)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "\u5feb\u901f\u5bfc\u51fa");
			else if (exportMode == 2)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "\u9ad8\u6e05\u5bfc\u51fa");
			else if (exportMode == 3)
				json.put("\u5bfc\u51fa\u65b9\u5f0f", "1080P\u5bfc\u51fa");

			StatisticsUtil.trackJsonEvent("\u5bfc\u51fa\u89c6\u9891\u6210\u529f",json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		JSONObject jsonObject = new JSONObject();
		try {
			int duration = mMediaDatabase.getTotalDuration();
			// Every duration lands in exactly one bucket, so this object always carries one key.
			// The buckets split at 4 minutes, unlike the event buckets above.
			if (duration <= 10000) {
				jsonObject.put("\u5c0f\u4e8e\u7b49\u4e8e10s", "\u662f");
			} else if (duration > 10000 && duration <= 30000) {
				jsonObject.put("11s-30s", "\u662f");
			} else if (duration > 30000 && duration <= 60000) {
				jsonObject.put("31s-60s", "\u662f");
			} else if (duration > 60000 && duration <= 120000) {
				jsonObject.put("61s-2min", "\u662f");
			} else if (duration > 120000 && duration <= 180000) {
				jsonObject.put("2min-3min", "\u662f");
			} else if (duration > 180000 && duration <= 240000) {
				jsonObject.put("3min-4min", "\u662f");
			} else if (duration > 240000 && duration <= 300000) {
				jsonObject.put("4min-5min", "\u662f");
			} else if (duration > 300000) {
				jsonObject.put("\u5927\u4e8e5min", "\u662f");
			}
		
		}catch (JSONException e) {
			e.printStackTrace();
		}
		StatisticsUtil.trackJsonEvent("\u5bfc\u51fa\u6210\u529f\u7684\u89c6\u9891\u65f6\u957f", jsonObject);
		
		// A positive background_color n is reported with eventIds[n - 1], so color 1 maps to index
		// 0; zero or negative values send nothing.
		if (mMediaDatabase.background_color>0)
			MobclickAgent.onEvent(context11,
					ColorThemeNames.eventIds[mMediaDatabase.background_color-1]
					
					);
	}

}
