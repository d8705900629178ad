package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Editor screen for a clip project. It previews the project, starts export and the per-clip
 * editors, changes image clip durations in a batch and receives material download callbacks.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int editorMode;
	public static int editorState;
	public static Context appContext;
	public static int[] defaultMaterialIcons = { R.drawable.icon_music_local,
			R.drawable.icon_effect_none };
	public static Intent launchIntent = null;
	public static int resumeCount = 0;
	public static boolean autoPlayEnabled = true;
	private int currentTabIndex;
	private String mediaType;
	private boolean isFinishingFlag;
	private boolean isExporting;
	private PopupWindow mSelectClipsPopup;
	private int durationProgress;
	private int durationBatchType;
	private int batchClipDuration;
	private int dragStartY;
	int glWidth;
	int glHeight;
	private PreviewPlayer videoPlayer;
	private float lastRenderTime;
	private ClipManager clipManager;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	float seekPosition;
	int exportState;
	final Handler uiHandler;
	int auxIndexA;
	int auxIndexB;
	int bottomBound;
	Dialog exportDialog;
	SeekBar exportProgressBar;
	TextView exportTitleText;
	boolean isExportEnded;
	boolean isDestroyed;
	private Handler downloadHandler;
	boolean effectsHintShown;

	private static final int REQUEST_CODE_ADD_IMAGE = 4;
	private static final int REQUEST_CODE_PREVIEW = 10;

	private class PlaybackEventListener implements MessageListener {

		@Override
		public void onMessage(final PublishedMessage message) {
			// Topics 6 to 9 refresh the theme list. All other topics are ignored.
			switch (message.getTopic()) {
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
					
					startActivityForResult(intent, 5);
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
				if (!FxConfig.hwEncodeEnabled) {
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
				PreviewPlayer.outPutStarted = false;
				FxConfig.exportRunning = false;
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
				VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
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
					batchClipDuration = (int) ((15 * 1000 -dragStartY-appendClipDuration) / clipCount);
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
					time = (int)( clipCount * batchClipDuration + dragStartY+appendClipDuration);
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				}else {
					time = 15*1000;
					// Recomputed on confirm so the 15 s mode uses the current transitions. When
					// the even split was needed, forced makes the clips share one transition.
					batchClipDuration = (int) ((15 * 1000 -dragStartY-appendClipDuration) / clipCount);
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


		videoPlayer.seekToTime(mediaDatabase.getClip(0).getTrimStartTime()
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
						VideoEditorApplication.onProDialogClosed(EditorActivity.this);
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						VideoEditorApplication.onProDialogClosed(EditorActivity.this);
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

}
