package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialHorizontalAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import text.layout.measure.TextMeasurer;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

	/**
	 * Set to true when loading finds a current text and to false while a text is being inserted.
	 */
	public static boolean isTextEditing = false;
	private FreePuzzleView puzzleView;
	private MediaDatabase mediaDatabase;
	private RelativeLayout containerLayout;
	private TextEntity currentText;
	private PreviewPlayer mediaPlayer;
	private LinearLayout fontPanel;
	private TextTimelineView timelineView;

	private Handler handler;

	List<String> fontKeys;
	List<String> fontFileNames;

	private Button optionsButton;
	private ImageButton deleteTextButton;
	private final String cacheKey;
	private String selectedFontName;
	private MaterialHorizontalAdapter fontAdapter2;

	ArrayList<String> materialPaths;
	int selectedIndex2;
	List<String> subtitlePaths;
	boolean isDownloading;
	private int selectedIndex;

	private String defaultStyle;

	private float textSize;

	private boolean boldStyle;
	private boolean isItalicOn;
	private boolean isSkew;
	private int alphaValue;
	private float maxWidth;
	private int colorValue;
	private int gravityY;

	private float dragStartX;
	private float dragStartY;
	private float anchorX; // Current edit start time
	private float anchorY; // Current edit end time
	private float renderTime; // Current render time
	float totalDuration;
	float lastRenderTime;

	/**
	 * Current GL view size. Saved text positions and sizes are rescaled against it.
	 */
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;

	int cellIndex;

	private int pendingMode;
	private boolean centerPending;
	private boolean cellInitialized;

	private Boolean cellReady;

	/**
	 * Rebuilds one token for every stored text that has a matrix, then makes the text under the
	 * play head current. Texts without a matrix get no token.
	 */
	private void loadTextEntities() {
		if(puzzleView.centerX == 0 && puzzleView.centerY == 0) {
			LogUtil2.logDebug("xxw2", "initTextFreePuzzleView centerX:" + puzzleView.centerX+ "  | centerY:" + puzzleView.centerY);
			LogUtil2.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
			puzzleView.setCellCenter(FreePuzzleView.centerTmpX,FreePuzzleView.centerTmpY);
			centerPending = true;
		}
		if (mediaDatabase.getTextList().size() > 0) {
			FxConfig.sAllowFlag = true;

			puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
			for (final TextEntity entity : mediaDatabase.getTextList()) {
				if (entity.matrix_value != null) {
					// A border whose origin is not 0,0 is replaced by one at the origin, with its
					// size re-measured at maxWidth.
					if(entity.border[0] != 0 || entity.border[1] != 0) {
						int[] border = TextMeasurer.measure(entity.title, maxWidth, entity.font_type);
						entity.setBorder(new int[] { 0, 0, border[0], border[1] });
					}

					final PuzzleToken token = puzzleView.addToken(entity.title, entity.border, 0, entity.effectMode, entity.offset_x, entity.offset_y);
					puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
						@Override
						public void onTokenDelete(PuzzleToken token) {
							confirmDeleteText(token);
						}
					});
					token.setTokenId(entity.TextId);

					token.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
					token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {

						@Override
						public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
						}
					});

					puzzleView.setResetLayout(false);
					puzzleView.setBorder(entity.border);

					token.setActive(false);
					token.setTextSize(entity.freeTextSize);
					token.setTextColor(entity.color);
					token.setFont(null, entity.font_type);

					token.setTimeRange((int) (entity.startTime * 1000),(int) (entity.endTime * 1000));

					// A nonzero initial rotation turns off automatic rotation for the token.
					if(entity.rotate_init != 0) {
						token.initRotation = entity.rotate_init;
						token.autoRotate = false;
					}
					Matrix matrix = new Matrix();
					matrix.setValues(entity.matrix_value);
					token.setMatrix(matrix);
					// Only texts with a sort of -1 or more are rendered here.
					if(entity.sort>-1) {
						updateTextRender(entity);
					}
				}
			}

			final float playTime = mediaPlayer.getRenderTime();
			currentText = findTextForRenderTime(playTime);
			if (currentText != null) {
				currentText.subtitleIsFadeShow = 1;
				isTextEditing = true;
                // A current text without a matrix gets a new token. Otherwise its token is
                // restored after a 250 ms delay.
                if(currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initPuzzleToken();
                } else {
                    puzzleView.getTokenList().setCurrent(0,currentText.TextId);
                    handler.postDelayed(new Thread() {
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);

                            boolean isRotation = false;
                            // A view size that differs from the one saved with the text is treated
                            // as a rotation. For effectMode 1 it triggers message 13 and a seek
                            // back to the captured play time 500 ms later.
                            if ((currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight)) {
                                isRotation = true;
                            }
                            if (isRotation && currentText.effectMode == 1) {
                                Message message = new Message();
                                message.obj = currentText.effectMode;
                                message.what = 13;
                                handler.sendMessage(message);
                            }
                            if(currentText.textModifyViewWidth != glViewWidth
                                    || currentText.textModifyViewHeight != glViewHeight) {
                                applyCellMatrix(false);
                            }
                            applyCellMatrix(false);
                            if (isRotation && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    public void run() {
                                        onSeek(false, playTime);
                                    }
                                }, 500);
                            }
                        }
                    }, 250);
                }

				updateTextRender(currentText);
			}
		}
		// Runs even when no text is current, including when the list is empty.
		showTextControls(currentText);

	}
	/**
	 * Rescales positions saved at the view size they were edited at to the current GL view size,
	 * using the smaller axis ratio so text keeps its aspect. Example: edited at 720x1280, now
	 * 1080x1920, so scale is 1.5 and an offset of 360 becomes 540. A stored size of 0 falls back
	 * to the current size, giving a scale of 1.
	 */
	private void applyCellMatrix(boolean seek) {
		PuzzleToken token = puzzleView.getTokenList().getCurrent();
		if (token == null || currentText == null) {
			return;
		}

		float modifyWidth = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
		float modifyHeight = currentText.textModifyViewHeight == 0 ? glViewHeight : currentText.textModifyViewHeight;

		float scaleTmp = Math.min(glViewWidth / modifyWidth, glViewHeight / modifyHeight);

		float playTime = mediaPlayer.getRenderTime();
		// Every text loses its fade flag here. Only other texts with keyframes that are visible at
		// the play time are repositioned.
		for (TextEntity entity : mediaDatabase.getTextList()) {
			entity.subtitleIsFadeShow = 0;
			if (entity.id == currentText.id || entity.moveDragList.size() == 0) {
				continue;
			}
			if (playTime >= entity.startTime && playTime < entity.endTime) {
				puzzleView.getTokenList().setCurrent(0, entity.TextId);
				float offsetX = entity.offset_x;
				float offsetY = entity.offset_y;
				if(entity.moveDragList.size()>0) {
					FxMoveDragEntity moveDragEntity = getMoveDragAt(entity, playTime);
					if (moveDragEntity != null) {
						offsetX = moveDragEntity.posX;
						offsetY = moveDragEntity.posY;
					}
				}

				offsetX = offsetX * glViewWidth / modifyWidth;
				offsetY = offsetY * glViewHeight / modifyHeight;

				PointF dst = token.getCenter();
				// Centres are compared as truncated ints so sub-pixel differences do not trigger
				// another move.
				if ((int) dst.x != (int) offsetX || (int) dst.y != (int) offsetY) {
					puzzleView.setCellCenter(offsetX, offsetY);
				}
			}
		}

		// The loop above switched the current token for each text, so the current text is selected
		// again before its own centre and scale are applied.
		currentText.subtitleIsFadeShow = 1;
		puzzleView.getTokenList().setCurrent(0, currentText.TextId);
		float txtOffsetX = currentText.offset_x;
		float txtOffsetY = currentText.offset_y;
		boolean needReset = false;

		FxMoveDragEntity moveDragEntity = null;
		if(currentText.moveDragList.size()>0) {
			moveDragEntity = getMoveDragAt(currentText, playTime);
			if (moveDragEntity != null) {
				txtOffsetX = moveDragEntity.posX;
				txtOffsetY = moveDragEntity.posY;
			}
		}

		txtOffsetX = txtOffsetX * glViewWidth / modifyWidth;
		txtOffsetY = txtOffsetY * glViewHeight / modifyHeight;

		PointF p = token.getCenter();
		if ((int) p.x != (int) txtOffsetX || (int) p.y != (int) txtOffsetY) {
			puzzleView.setCellCenter(txtOffsetX, txtOffsetY);
			needReset = true;
		}

		if (scaleTmp != 1.0f) {
			puzzleView.scaleCell(scaleTmp,scaleTmp, 0.0f);
			needReset = true;
		}

		if(needReset) {
			// Writing the current view size back makes the next call compute a scale of 1, so the
			// size is never multiplied twice.
			if(currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
				currentText.size = currentText.size * scaleTmp;
				if(currentText.effectMode == 1) {
					currentText.subtitleScale = currentText.subtitleScale * scaleTmp;
				}
				currentText.textModifyViewWidth = glViewWidth;
				currentText.textModifyViewHeight = glViewHeight;
			}
			// The matrix is copied back only when no keyframe supplied the position, because
			// keyframe positions depend on the play time.
			if(moveDragEntity==null) {
				Matrix m = token.getMatrix();
				m.getValues(currentText.matrix_value);
			}

		}
		if (seek) {
			LogUtil2.logInfo("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);
			Message message = new Message();
			message.obj = currentText.effectMode;
			message.what = 13;
			handler.sendMessage(message);
		}
	}
	/**
	 * Returns the keyframe in effect at the given time. A time at or before the first start gives
	 * the first keyframe, and a time at or after the last end gives the last one. Otherwise each
	 * keyframe covers the range from the previous end up to its own end. Example: first start 0.5
	 * and ends 1.0, 2.0, 3.0, so time 1.5 gives the second. Returns null for a null entity or an
	 * empty list.
	 */
	private FxMoveDragEntity getMoveDragAt(TextEntity entity, float time) {
		if (entity != null) {
			int size = entity.moveDragList.size();
			if (size > 0) {
				FxMoveDragEntity firstData = entity.moveDragList.get(0);
				FxMoveDragEntity lastData = entity.moveDragList.get(size - 1);

				if (time <= firstData.startTime) {
					return firstData;
				}

				float lastEndTime = firstData.startTime;
				if (time >= lastData.endTime) {
					return lastData;
				} else {
					for (int index = 0; index < size; ++index) {
						FxMoveDragEntity data = entity.moveDragList.get(index);
						if (time >= lastEndTime && time < data.endTime) {
							return data;
						}
						lastEndTime = data.endTime;
					}
				}
			}
		}
		return null;
	}
	private boolean insertText(final boolean mode, int u3dId, String u3dPath, String title) {
		updateTextRender(currentText);
		// A start point of 0,0 means the view centre. Integer division applies, so a width of 1081
		// gives 540. Any other point is clamped into the view.
		if (dragStartX == 0 && dragStartY == 0) {
			dragStartX = glViewWidth / 2;
			dragStartY = glViewHeight / 2;
		}else{
			if(dragStartX < 0) {
				dragStartX = 0;
			}
			if(dragStartY < 0) {
				dragStartY = 0;
			}
			if(dragStartX > glViewWidth) {
				dragStartX = glViewWidth;
			}
			if(dragStartY > glViewHeight) {
				dragStartY = glViewHeight;
			}
		}
		currentText = null;
		puzzleView.setVisibility(View.VISIBLE);
		puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
		isTextEditing = false;
		puzzleView.setIsDrawShow(true);
		// Only on screens whose shorter side is at least 1080, and only for titles of up to 10
		// bytes in the platform charset.
		if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
			if (textSize == maxWidth  && title != null && title.getBytes().length <= 10) {
				textSize = 100;
			}
		}

		// The assignment inside the condition leaves currentText null when no template is found,
		// which sends the call to the else branch. The template is deep-copied so the stored
		// original is not changed.
		if (mode && !TextUtils.isEmpty(selectedFontName)
				&& (currentText = timelineView.findTextById(selectedIndex)) != null) {
				currentText = (TextEntity) SerializeUtil.deepCopy(currentText);
				// The new text takes the current counters as id and sort. Both are incremented
				// only after they have been read.
				currentText.TextId = mediaDatabase.textCount;
				currentText.sort = mediaDatabase.textSort;
				currentText.id = String.valueOf(mediaDatabase.textCount);
				currentText.title = title;
				currentText.startTime = anchorX;
				currentText.endTime = anchorY;
				// The end time is refitted to the style's own duration and clamped to the video.
				// Example: start 4, duration 3, total 10 gives end 7. With start 8, the end is
				// clamped to 10.
				if(currentText.subtitleDuration != currentText.endTime-currentText.startTime) {
					if(totalDuration<=currentText.subtitleDuration){
						anchorY = totalDuration;
					} else {
						anchorY = anchorX + currentText.subtitleDuration;
						if( anchorY> totalDuration){
							anchorY = totalDuration;
						}
					}
					currentText.endTime = anchorY;
				}
				SubtitleWriter.write(currentText, glViewWidth);

				subtitlePaths.add(currentText.subtitleTextPath);
				currentText.subtitleIsFadeShow = 1;

				mediaDatabase.textCount++;
				mediaDatabase.textSort++;

				mediaDatabase.getTextList().add(currentText);
				mediaDatabase.updateText(currentText);

				final PuzzleToken token = puzzleView.addToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x,currentText.offset_y);
				puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
					@Override
					public void onTokenDelete(PuzzleToken token) {
						confirmDeleteText(token);
					}
				});

				token.setTokenId(currentText.TextId);
				token.setTimeRange((int) (currentText.startTime * 1000),(int) (currentText.endTime * 1000));
				puzzleView.setBorder(currentText.border);

				token.setActive(false);
				token.setTextSize(currentText.freeTextSize);
				token.setTextColor(currentText.color);
				token.setFont(null, currentText.font_type);

				token.setTimeRange((int) (currentText.startTime * 1000),(int) (currentText.endTime * 1000));

				if(currentText.rotate_init != 0) {
					token.initRotation = currentText.rotate_init;
					token.autoRotate = false;
				}
				Matrix matrix = new Matrix();
				matrix.setValues(currentText.matrix_value);
				token.setMatrix(matrix);

				token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
					@Override
					public void onMatrixChanged(float[] matrixValues, Matrix matrix) {

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						LogUtil2.logInfo("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
						updateTextRender(currentText);

					}
				});

				if(fontAdapter2 != null && materialPaths != null && materialPaths.size() > 0) {
					fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
				}
		} else {
			boolean isAddStyle = false;
			String path = "";
			// An explicit style path takes precedence over the selected font name.
			if(!TextUtils.isEmpty(u3dPath)) {
				isAddStyle = true;
				path = u3dPath;
			} else if (mode && !TextUtils.isEmpty(selectedFontName)) {
				isAddStyle = true;
				path = selectedFontName;

				if(fontAdapter2 != null && materialPaths != null && materialPaths.size() > 0) {
					fontAdapter2.setSelectedPosition(materialPaths.indexOf(selectedFontName));
				}
			}

			currentText = this.mediaDatabase.addText(isAddStyle ? 1 : 0, title, (float) textSize, this.colorValue, dragStartX, dragStartY, 0.0f,anchorX, anchorY, defaultStyle, mediaPlayer.getRenderView().getX(), mediaPlayer.getRenderView().getY(), glViewWidth, glViewHeight, boldStyle, isSkew, isItalicOn, alphaValue, gravityY);

			// This is the only path that returns false.
			if (currentText == null) {
				TimedToast.showResourceAt(com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_text_info2, -1, 0);
				return false;
			}

			if (isAddStyle) {
				currentText.subtitleU3dPath = path;
				currentText.subtitleU3dId = u3dId;
				EffectConfig.apply(currentText, glViewWidth, glViewHeight);

				subtitlePaths.add(currentText.subtitleTextPath);

				if(currentText.subtitleDuration != anchorY - anchorX) {
					if(totalDuration<=currentText.subtitleDuration){
						anchorY = totalDuration;
					} else {
						anchorY = anchorX + currentText.subtitleDuration;
						if( anchorY> totalDuration){
							anchorY = totalDuration;
						}
					}
					currentText.endTime = anchorY;
				}

				currentText.subtitleIsFadeShow = 0;

				// Gravity codes 1 to 9 form a 3x3 grid. Edge positions are inset by half the cell
				// so the cell stays inside the view. Example: code 9 with a 1080x1920 view and a
				// 200x100 cell gives 980, 1870.
				if(mode || currentText.subtitleInitIsGravity == 1) {
					switch (currentText.subtitleInitGravity) {
						// Left top
						case 1:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Top
						case 2:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Right top
						case 3:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Left
						case 4:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Center
						case 5:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Right
						case 6:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Left bottom
						case 7:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						// Bottom
						case 8:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						// Right bottom
						case 9:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						default:
							break;
					}
				}
			}

			int[] border = new int[] { 0, 0, currentText.text_width, currentText.text_height };
			LogUtil2.logInfo("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime
					+ " | findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
			LogUtil2.logInfo("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
			final PuzzleToken token = puzzleView.addToken(title, border, 0, isAddStyle ? 1 : 0, currentText.offset_x,currentText.offset_y);
			puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
				@Override
				public void onTokenDelete(final PuzzleToken token) {
					confirmDeleteText(token);
				}
			});
			currentText.hightLines = token.highlightLines;
			currentText.setBorder(border);

			currentText.freeTextSize = currentText.size;
			token.setTextSize(currentText.size);
			token.setTextColor(currentText.color);
			token.setFont(null, currentText.font_type);
			puzzleView.refreshTokens();
			timelineView.isSeeking = false;

			// Seconds are truncated to milliseconds, so 1.2345 becomes 1234.
			currentText.gVideoStartTime = (int) (anchorX * 1000);
			currentText.gVideoEndTime = (int) (anchorY * 1000);
			token.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
			token.setTokenId(currentText.TextId);
			token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
				@Override
				public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
					if(currentText != null) {
						cellReady = true;
						// The centre taken from the static fallback is corrected only once, on the
						// first matrix change after centerPending was set.
						if(centerPending && (int) token.getCenter().y != currentText.offset_y){
							centerPending = false;
							LogUtil2.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y+ "  | textPosY:" + currentText.offset_y);
							puzzleView.setCellCenter((int)currentText.offset_x,(int) currentText.offset_y);
						}
						Matrix m = token.getMatrix();
						m.getValues(currentText.matrix_value);
						PointF p = token.getCenter();
						currentText.offset_x = p.x;
						currentText.offset_y = p.y;

						// The seek back to the text's start happens only for the first text, when
						// mode is false and effectMode is not 1. It is delayed by 250 ms.
						if (mediaDatabase.getTextList().size() <= 1) {
							FxConfig.sAllowFlag = true;

							if (!mode && currentText.effectMode != 1) {

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(mediaPlayer != null) {
											if (!(mediaPlayer.getRenderTime() >= currentText.startTime && mediaPlayer.getRenderTime() < currentText.endTime)) {
												seekToTime(currentText.startTime);
											}
										}

									}
								}, 250);
							}
						}
						cellInitialized = true;

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						LogUtil2.logInfo("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
						updateTextRender(currentText);

					}
				}
			});
		}

		// Moves the play head to the new text's start when the timeline is outside its range,
		// which runs from the start up to but not including the end.
		if(!mode && currentText.effectMode != 1) {
			if (timelineView.getMsecForTimeline() < currentText.gVideoStartTime || timelineView.getMsecForTimeline() >= currentText.gVideoEndTime) {
				seekToTime(anchorX);
				timelineView.setTimelineByMsec((int) (anchorX * 1000));
			}
		}

		// When the timeline cannot select the text, a no-space message is shown, but the method
		// still returns true.
		if (timelineView.selectText(currentText)) {// Select the timeline
			showTextControls(currentText);
			if(currentText!=null && this.optionsButton!=null){
				showOptionsPopup(optionsButton);
			}

		} else {
			TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.timeline_not_space);
			MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + anchorX + "textEndTime" + anchorY);
		}

		return true;
	}

	/**
	 * Gives the new text a 2-second span from the play position, clamped to the video end.
	 * Example: play at 9.2 of 10 gives 0.8 s, which is accepted. Play at 9.7 gives 0.3 s, which is
	 * under 0.5 and rejected.
	 */
	private void addTextAtPlayPosition(String title) {
		if (mediaPlayer == null || mediaDatabase == null) {
			return;
		}
		anchorX = mediaPlayer.getRenderTime();
		// The total duration is read from the database only while it is still 0.
		if(totalDuration==0) {
			totalDuration = mediaDatabase.getTotalDuration();
		}
		if(totalDuration<=2){
			anchorY = totalDuration;
		}
		else{
			anchorY = anchorX + 2.0f;
			if( anchorY> totalDuration){
				anchorY = totalDuration;
			}
		}
		LogUtil2.logInfo("FreeCell", " textStartTime=" + anchorX + " | textEndTime=" + anchorY);
		if (anchorY - anchorX < 0.5) {
			MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + anchorX + " textEndTime:" + anchorY + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getTextList().size() + " editorRenderTime:" + renderTime);
			TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.timeline_not_space);
			return;
		}

		if (mediaDatabase.getTextList().size() == 0) {
			puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
		}
		// An unset view centre is replaced by the static fallback. centerPending then lets the
		// first matrix change re-centre the cell.
		if(puzzleView.centerX == 0 && puzzleView.centerY == 0) {
			LogUtil2.logDebug("xxw2", "addTextMethod centerX:" + puzzleView.centerX+ "  | centerY:" + puzzleView.centerY);
			LogUtil2.logDebug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
			puzzleView.setCellCenter(FreePuzzleView.centerTmpX,FreePuzzleView.centerTmpY);
			centerPending = true;
		}

		// An empty style path means a style is applied only if a font name is selected.
		insertText(true,0,"",title);
	}


}
