package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialHorizontalAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for adding, editing, timing and deleting text overlays on the video preview. The timeline
 * picks the text under the playhead, and the puzzle view holds the movable cell drawn for it.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2,
        TextTimelineView.OnTimelineListener {
    public static boolean isTextEditing = false;
    /**
     * Passed to SubtitleWriter as the width used to render subtitle-mode text (effectMode 1).
     */
    public static int glWidth = 0;
    public static boolean isFirstEnter = true;

	private RecyclerView fontRecyclerView2;
    private Button confirmButton;
    private Button confirmButton2;

	private Handler handler;
	
	private RelativeLayout containerLayout;
    private FreePuzzleView puzzleView;
	private ConfigTextActivity activityContext;
	
	private PreviewPlayer mediaPlayer;
	private TextTimelineView timelineView;
	
	private float minTextSize;
	private Boolean cellReady;
	private boolean isActive;
	private boolean isPopupDismissing;
    private MediaDatabase mediaDatabase;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private ClipManager clipManager;
    List<String> subtitlePaths;
    private boolean isFontChanged;
    ArrayList<String> materialPaths;
    int selectedIndex2;
    List<String> fontKeys;
    List<String> fontFileNames;
    int songStartTime;
    int gNextClipStartTime;
    float seekTime;

    /**
	 * Show Add Text Dialog
	 */
    public void showAddTextDialog() {
		Dialog dialog=DialogUtils.showCancelableInputDialog(activityContext, null, null);


        final Dialog tempdialog = dialog;
        final EditText editText = ((EditText) dialog.findViewById(R.id.dialog_edit));
        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so a double tap cannot add the same text twice. It is
                // re-enabled only when the input is empty and the dialog stays open.
                okBtn.setEnabled(false);

                String inputString = editText.getText().toString();
                if (inputString == null || inputString.equals("")) {
                    TimedToast.showResourceAt(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    okBtn.setEnabled(true);
                } else {
                    isFontChanged=true;
                    tempdialog.dismiss();
                    addTextAtPlayhead(inputString);

                    LogUtil2.logInfo("VideoEditorApplication.isFirstShowDargFunction", "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
                    // The flag is set before posting, so the drag hint popup appears only once.
                    // The 300 ms delay lets the dismissed dialog go away first.
                    if(!VideoEditorApplication.isFirstShowDargFunction){
                        VideoEditorApplication.isFirstShowDargFunction=true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTextPopup();
                            }
                        },300);
                    }

                }
            }
        });
		 Button cancelBtn =(Button) dialog.findViewById(R.id.bt_dialog_cancel);
		 cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }



	private TextEntity currentText;
	private ArrayList<TextEntity> textEntities;
	/**
	 * Show Edit Text Dialog
	 */
    public void showEditTextDialog() {
        // With no selected text, falls back to the text under the playhead. If there is none, no
        // dialog is shown.
        if(currentText==null){
            currentText = timelineView.findTextAtTime(mediaPlayer.getCurrentTime());
            if(currentText==null){
                return;
            }
        }
		Dialog dialog=DialogUtils.showCancelableInputDialog(activityContext, null, null);

        final Dialog tempdialog = dialog;
		final EditText editText = ((EditText) dialog.findViewById(R.id.dialog_edit));
        // A null title becomes "" so that setSelection(length) below cannot fail.
        if(currentText.title==null)
            currentText.title="";
		editText.setText(currentText.title);
		editText.setSelection(currentText.title.length());

        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the add dialog, this one closes before validation. Empty input only shows
                // a toast, and the old title is kept.
                tempdialog.dismiss();
                if (mediaPlayer != null) {
                    String inputString = editText.getText().toString();
                    if (inputString == null || inputString.equals("")) {
                        TimedToast.showResourceAt(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    } else {
                        if (currentText == null) {
                            currentText = timelineView.findTextAtTime(mediaPlayer.getCurrentTime());
                            if (currentText == null) {
                                return;
                            }
                        }
                        // An unchanged title skips the rebuild of the cell.
                        if(!inputString.equals(currentText.title)) {
                            updateTextTitle(inputString);
                        }
                    }
                }
            }

        });
		Button cancelBtn =(Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	public void updateTextTitle(final String inputString) {
		if (currentText != null && mediaPlayer != null) {
			currentText.title = inputString;
			// Size is captured before the rebuild. The matrix listener writes it back into
			// currentText.size and the new token is given the same size.
			final float size = currentText.size;
            mediaDatabase.updateText(currentText);
            // Subtitle mode re-renders the text and sizes the cell from the scaled bitmap plus 1
            // px. For example, width 200 at scale 0.5 gives round(100) + 1 = 101.
            if(currentText.effectMode==1){
                SubtitleWriter.writeSubtitle(currentText,glWidth);
                // A path is appended on every title change, so the list grows with each edit.
                subtitlePaths.add(currentText.subtitleTextPath);
                minTextSize = currentText.subtitleScale;
                currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
                currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
                currentText.subtitleIsFadeShow=1;
            }
            final int[] border = new int[]{0,0,currentText.text_width, currentText.text_height};
            currentText.setBorder(border);

                    if (puzzleView != null) {
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken oldToken = puzzleView.getTokenList().getCurrentToken();
                        float temp_rotate = 0;
                        // The old rotation is kept only when rotate_rest is non-zero and an old
                        // token exists. Otherwise the new cell starts at 0 degrees.
                        if (currentText.rotate_rest != 0) {
                            if (oldToken != null)
                                temp_rotate = puzzleView.getTokenRotation(oldToken);
                        }
                        // The old token is removed before the replacement is added, so only one
                        // cell shows this text.
                        if (oldToken != null) {
                            puzzleView.getTokenList().removeToken(oldToken);
                        }
                        final PuzzleToken token = puzzleView.addTextToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);

                        puzzleView.setOnDeleteListener(new FreePuzzleView.OnDeleteListener() {

                            @Override
                            public void onDelete(PuzzleToken mToken) {
                                confirmDeleteText(mToken);
                            }
                        });

                        // Entity times are in seconds and token ranges are in milliseconds. For
                        // example, 1.5 s becomes 1500.
                        token.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

                        puzzleView.setResetLayout(false);

                        puzzleView.setBorder(currentText.border);
                        // Stays true until the first matrix change, where the listener places the
                        // cell and then clears it.
                        token.setInitializing(true);
                        token.setTextSize(size);
                        token.setTextColor(currentText.color);
                        token.setFont(null, currentText.font_type);
                        token.setTextId(currentText.TextId);
                        final float rotate = temp_rotate;
                        token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
                            @Override
                            public void onMatrixChanged(float[] mValues, Matrix t) {
                                if (currentText != null) {
                                    float f = puzzleView.getTokenInitRotation(token);
                                    currentText.rotate_init = (float) f;

                                    float offsetX = currentText.offset_x;
                                    float offsetY = currentText.offset_y;
                                    float time = mediaPlayer.getCurrentTime();
                                    // When drag keyframes exist, the position at the current play
                                    // time replaces the static offset.
                                    if (currentText.moveDragList.size() > 0) {
                                        FxMoveDragEntity moveDragEntity = getMoveDragAt(currentText, time);
                                        if (moveDragEntity != null) {
                                            offsetX = moveDragEntity.posX;
                                            offsetY = moveDragEntity.posY;
                                        }
                                    }
                                    puzzleView.moveCellTo(offsetX, offsetY);
                                    // Scale is reset to 1 and the kept rotation is reapplied. The
                                    // entity's scale is set to match.
                                    puzzleView.setCellTransform(1, 1, rotate);
                                    currentText.scale_sx = 1;
                                    currentText.scale_sy = 1;
                                    token.getMatrix().getValues(currentText.matrix_value);
                                    PointF pointF = token.getCellSize();
                                    LogUtil2.logInfo("FreeCell", "cellW:" + pointF.x + "| cellH:" + pointF.y);
                                    currentText.cellWidth = pointF.x;
                                    currentText.cellHeight = pointF.y;
                                    currentText.size = size;
                                    token.setInitializing(false);
                                    Message message = new Message();
                                    message.obj = currentText.effectMode;
                                    // The same message 13, with the effect mode as obj, is sent
                                    // after delete and after a time change.
                                    message.what = 13;
                                    handler.sendMessage(message);
                                    updateTextCell(currentText);
                                }
                            }
                        });
                    }
                }
        }
    }

	public void confirmDeleteText(final PuzzleToken mToken) {
		DialogUtils.showTwoButtonDialog(activityContext, getString(R.string.delete_subtitle_tips), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					public void run() {
						// Only tokens of type 0 are deleted. Confirming on any other type does
						// nothing.
						switch(mToken.type){
						case 0:
							if (puzzleView != null) {
								// false removes the cell from the puzzle view; true posts the
								// refresh message.
								deleteCurrentText(false, true);
							}
							break;
						}
					}
				});
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Delete Current Text Effect
	 * @param keepPuzzleToken false to remove the cell; true to keep it
	 * @param show whether to post the refresh message
	 */
	private void deleteCurrentText(boolean keepPuzzleToken,boolean show){
        if (currentText != null && mediaPlayer != null) {
            // The effect mode is saved before currentText is cleared, because the refresh message
            // below still needs it.
            int temp = currentText.effectMode;
            mediaDatabase.deleteText(currentText);
            currentText = null;
            cellReady = true;
            if (!keepPuzzleToken && puzzleView != null) {
                puzzleView.rotateAngle = 0;
                if (puzzleView != null) {
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            puzzleView.getTokenList().removeToken(token);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            // After deletion, the text under the playhead, if any, becomes the selection and gets
            // its cell back.
            currentText = timelineView.findTextAtTime(mediaPlayer.getCurrentTime());
            timelineView.setCurTextEntity(currentText);
            showTextControls(currentText);
            if (currentText != null) {
                if (puzzleView.getTokenList() != null) {
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    isTextEditing = true;
                    puzzleView.setIsDrawShow(true);
                    applyCellMatrix(false);
                    updateTextCell(currentText);
                }
            }
            FxConfig.sAllowFlag = true;
            if (show) {
                Message message = new Message();
                message.obj = temp;
                message.what = 13;
                handler.sendMessage(message);
            }
        }
    }





	private PopupWindow fontPopup;
	/**
	 * Returns the first exact match, or -1 when the key or list is null or nothing matches.
	 */
	public int indexOfFont(String key) {
		if (key != null && fontFileNames != null) {
			for (int i = 0; i < fontFileNames.size(); i++) {
				if (fontFileNames.get(i).equals(key)) {
					return i;
				}
			}
		}

		return -1;
	}

	public void refreshFontList() {

		// Fonts are reloaded only when the list exists and holds fewer than 100 entries.
		if (fontFileNames != null && fontFileNames.size() < 100) {
			loadFonts();
		}

		// The adapter is refreshed on the handler's thread, and only while the activity is active.
		if (isActive){
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (fontAdapter2 != null && fontRecyclerView2 != null) {

						List fontlist2 = buildFontAndEffectList();
						fontAdapter2.setItems(fontlist2);
						if(currentText!=null&&currentText.subtitleU3dPath!=null) {
							// indexOf gives -1 when the text's path is not among materialPaths,
							// and that is passed on as the selection.
							fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
						}else{
							fontAdapter2.setSelectedPosition(0);
						}
					}
				}
			});
		}
	}
	private MaterialHorizontalAdapter fontAdapter2;





    public void showAddFontDialog() {
		String text = getString(R.string.add);
		Dialog dialog=DialogUtils.showTitledDialog(this, getString(R.string.add_font_tip_title), getString(R.string.add_font_tip_content), true,false,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the fonts folder through a chooser. Any exception is printed and
					// ignored, so the dialog still closes normally.
					intent.setDataAndType(Uri.fromFile(new File(FileManager.getFontsDir())), "*/*");
					startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBtn.setText(text);

		Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}



	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil2.logInfo("ConfigTextActivity", "ConfigTextActivity stopped");
        if (mediaPlayer != null) {
            mediaPlayer.setRunning(false);
            // The rendered surface is cleared only when the render thread is enabled and a render
            // view exists.
            if (true == FxConfig.renderThreadEnabled && mediaPlayer.getRenderView() != null) {
                HLRenderThread.clearRenderedSurface();
            }
        }
	}

    private void showTimeSettingDialog() {
        // Needs a player, a clip manager and a selected text. It is refused while playing, because
        // the dialog works on a fixed playhead.
        if (mediaPlayer == null || clipManager == null||currentText == null
                ) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            TimedToast.showResourceText(R.string.voice_info1);
            return;
        }
        // Seconds are converted to the milliseconds the dialog uses. For example, 2.25 s becomes
        // 2250.
        currentText.gVideoStartTime = (int) (currentText.startTime*1000);
        currentText.gVideoEndTime = (int) (currentText.endTime*1000);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOk = false;
                int[] seekTime = (int[]) v.getTag();
                // If both ends changed, both are taken. Otherwise only the end that differs is
                // updated.
                if (seekTime[0] != currentText.gVideoStartTime
                        && seekTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = seekTime[0];
                    currentText.startTime = (float)currentText.gVideoStartTime/1000;
                    currentText.gVideoEndTime = seekTime[1];
                    currentText.endTime = (float)currentText.gVideoEndTime/1000;
                    // The seek lands 1 ms inside the new start, so the text under the playhead is
                    // this one.
                    timelineView.seekTo(currentText.gVideoStartTime+1,true);
                    isOk = true;

                } else if (seekTime[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = seekTime[0];
                    currentText.startTime = (float)currentText.gVideoStartTime/1000;
                    timelineView.seekTo(currentText.gVideoStartTime+1,true);
                    isOk = true;
                } else if (seekTime[1] != currentText.gVideoEndTime) {
                    // Only this branch stores end + 1 and seeks to end - 1. For example, a picked
                    // end of 5000 is stored as 5001, and the seek goes to 5000.
                    currentText.gVideoEndTime = seekTime[1]+1;
                    currentText.endTime = (float)currentText.gVideoEndTime/1000;
                    isOk = true;
                    timelineView.seekTo(currentText.gVideoEndTime-1, true);
                }
                if(isOk) {
                    StatisticsUtil.logEvent("使用FastSetting",new JSONObject());
                    cellReady = true;
                    // The token's range is kept in step with the entity so the cell shows over the
                    // new span.
                    PuzzleToken token =  puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
                    }
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13;
                    handler.sendMessage(message);
                }
            }
        };
        // The dialog bounds run from the playhead to the total duration, both in milliseconds. The
        // current end is clamped to that total.
        int startTRange = (int) (mediaPlayer.getCurrentTime() * 1000);
        int endTRange = (int) (clipManager.getMediaSource().getTotalDuration() * 1000);

        DialogUtils.showDurationInputDialog(activityContext, okListener, null, endTRange,startTRange, currentText.gVideoStartTime,currentText.gVideoEndTime > endTRange ? endTRange : currentText.gVideoEndTime,8);
    }


	private ImageView navIndicator;
	private int playbackPosition;
    private void showOptionsPopup(View anchor) {
        if (mediaPlayer == null || clipManager == null || currentText == null||mediaPlayer.isPlaying()) {
            return;
        }
		// The popup is built once and reused while shown. The dismiss listener nulls it, so the
		// next call builds a fresh one.
		if (fontPopup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout popLayout = (LinearLayout) layoutInflater.inflate(R.layout.popwindow_config_text, null);

			final RadioGroup radioGroup = (RadioGroup) popLayout.findViewById(R.id.toolbox_group_config_text);

			confirmButton = (Button) popLayout.findViewById(R.id.btn_config_text_ok);
			
			navIndicator = (ImageView)popLayout.findViewById(R.id.editor_nav_indicator);
			// One quarter of the screen width, matching the four tabs below.
			int buttonWidth = getResources().getDisplayMetrics().widthPixels / 4;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, getResources().getDimensionPixelSize(R.dimen.slider_height));
			navIndicator.setLayoutParams(layoutParams);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.toolbox_font:
						moveIndicator(2);
						showPopupTab(2, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
						break;
					case R.id.toolbox_color:
						moveIndicator(1);
						showPopupTab(1, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
						break;
					case R.id.toolbox_effect:
						moveIndicator(0);
						showPopupTab(0, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
						break;
                        case R.id.toolbox_setting:
                            moveIndicator(3);
                            showPopupTab(3, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING");
                            break;
					}
				}
				// slides the indicator under the tab at the given index
				private void moveIndicator(int index){
					// playbackPosition holds the indicator's last x. The slide runs from there to
					// the chosen tab's left edge, and fillAfter keeps it in place.
					TranslateAnimation animation = new TranslateAnimation(playbackPosition, radioGroup.getChildAt(index).getLeft(), 0, 0);
					animation.setInterpolator(new AccelerateDecelerateInterpolator());
					animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
					animation.setFillAfter(true);
					navIndicator.startAnimation(animation);
					playbackPosition = radioGroup.getChildAt(index).getLeft();
				}
			});
            int buttonPopHeight = getResources().getDimensionPixelSize(R.dimen.pop_config_text_height);
			fontPopup = new PopupWindow(popLayout, LinearLayout.LayoutParams.MATCH_PARENT, buttonPopHeight);
			fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					fontPopup=null;
					onPopupDismissed();
					// Set on dismiss and cleared 400 ms after the next show. Each change rebuilds
					// the options menu.
					isPopupDismissing =true;
					invalidateOptionsMenu();
				}
			});
			initEffectTab(popLayout);
			initColorTab(popLayout);
			initFontTab(popLayout);
			initSettingTab(popLayout);

            fontPopup.setAnimationStyle(R.style.sticker_popup_animation);
			fontPopup.setFocusable(true);
			fontPopup.setOutsideTouchable(true);
			// A transparent background drawable is set so that the outside-touch setting can
			// dismiss the popup.
			ColorDrawable dw = new ColorDrawable(0);
			fontPopup.setBackgroundDrawable(dw);
			fontPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
		}

		fontPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Every show opens on tab 0.
        showPopupTab(0, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPopupDismissing = false;
				invalidateOptionsMenu();
            }
        },400);

	}


}
