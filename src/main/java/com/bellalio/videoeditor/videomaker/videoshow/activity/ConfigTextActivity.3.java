package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxBgExportService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * 文字配置Activity
 *
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener  { 
	private static int screenWidth;
	private static int screenHeight;
	public static boolean isTextEditing = false;
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;
	public static boolean isActive2 = true;
	private TextTimelineView mTimelineView;
	private RelativeLayout containerLayout;
	private PreviewPlayer movieProducer;
	private ClipManager clipManager;
	private Handler handler;
	private ConfigTextActivity activityContext;
	private Button exportVideoButton;
	private String editorType;
	private int pendingIndex;
	private boolean isPlaying;
	List<String> fontKeys;
	List<String> fontFileNames;
	private MediaDatabase mediaDatabase;
	private FrameLayout editorLayout;
	private Button addFontButton;
	private TextView currentTimeView;
	private final String cacheKey;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	int selectedIndex;
	private float lastRenderTime;
	private boolean hasWindowFocus;
	List<String> subtitlePaths;
	private boolean fontChanged;
	private boolean isPopupDismissing;
	private boolean isPreviewStatus;
	private String lastTextContent;
	private int lastFontStyle;
	int materialDownloadId;
	private String selectedFontPath;
	private ServiceConnection serviceConnection;
	boolean isDownloading;
	int playIndex;
	float dragStartX;

	// Service Connection
	private synchronized void resumeAllServices() {
		if(audioClipService!=null) {
			audioClipService.resumePlay();
		}else{
			bindAudioService();
			// 开启服务
		}
		if(voiceClipService!=null) {
			voiceClipService.resumePlay();
		}else{
			bindVoiceService();
			// 开启服务
		}
		if(fxSoundService!=null) {
			fxSoundService.resumePlay();
		}else{
			bindFxService();
			// 开启服务
		}
	}

	private void showGifQualityDialog(final boolean keepUsedSubtitles) {
		// 删除缓存的字幕图片，keepUsedSubtitles 为 true 时保留仍被文字使用的图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This deletion runs on its own thread, alongside the dialog below. Any
					// exception stops the remaining deletions, because the catch is outside the
					// loop.
					for (int i = 0, n = subtitlePaths.size(); i < n; i++) {
						boolean isCanDelete = true;
						if(keepUsedSubtitles) {
							List<TextEntity> textList = mediaDatabase.getTextList();
							for (TextEntity textEntity : textList) {
								// When keepUsedSubtitles is true, a picture is kept if a text with
								// effectMode 1 still points to it.
								if (textEntity.effectMode == 1 &&
										textEntity.subtitleTextPath.equals(subtitlePaths.get(i))) {
									isCanDelete = false;
								}
							}
						}
						if (isCanDelete) {
							FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + subtitlePaths.get(i));
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		RadioGroup.OnCheckedChangeListener radioPortraitLandscapeOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preview player is stopped and released, and its views are removed, before an
				// export starts. pendingIndex 1 to 3 is the quality passed on to the export.
				if (movieProducer != null) {
					movieProducer.stopPreview();
					movieProducer.release();
					containerLayout.removeAllViews();
				}
				switch (checkedId) {
				case R.id.rb_0:
					pendingIndex = 1;
					startExportGif(1, null);
					break;
				case R.id.rb_1:
					pendingIndex = 2;
					startExportGif(1, null);
					break;
				case R.id.rb_2:
					pendingIndex = 3;
					startExportGif(1, null);
					break;
				default:
					break;
				}
			}
		};

		String[] gif_quality = activityContext.getResources().getStringArray(
				R.array.gif_quality);
		DialogUtils.showRadioDialog(this, getResources().getString(R.string.select_gif_resolution), gif_quality, -1, radioPortraitLandscapeOnCheckedChangeListener);
	}

	/**
	 * Saves the configured widths once, the first time both saved values are still zero. Every
	 * later export restores previewWidth and exportWidth from that snapshot, so width changes made
	 * in between do not carry into the next export.
	 */
	private void startExportGif(int shareType, ResolveInfo resolveInfo) {
		MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK", "" + pendingIndex);
		if(FxConfig.savedPreviewWidth == 0 && FxConfig.savedExportWidth == 0){
			FxConfig.savedPreviewWidth = FxConfig.previewWidth;
			FxConfig.savedExportWidth = FxConfig.exportWidth;
		}
		FxConfig.previewWidth = FxConfig.savedPreviewWidth;
		FxConfig.exportWidth = FxConfig.savedExportWidth;
		checkExportPermission(shareType, resolveInfo);
	}

	/**
	 * 
	 * @param showToast
	 * @return 媒体库是否存在有效图片或者视频
	 */
	private boolean isExportDataValid(boolean showToast) {
		LogUtil2.logInfo("ConfigTextActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
		// Export needs at least one image or video clip. A null database also fails this check.
		if (mediaDatabase == null || mediaDatabase.getClipsSize("image/video") <= 0) {
			if (showToast) {
				TimedToast.showResourceText(R.string.toast_unexpected_error);
			}
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 检查剩余空间是否够用
	 * 
	 * 所需空间和可用空间单位为kb
	 */
	private boolean hasEnoughSpace() {
		LogUtil2.logInfo("ConfigTextActivity", "isEnoughSpace() is called~");
		int normalExportOutputVideoWidth = Math.max(screenWidth, screenHeight);
		int normalExportOutputVideoHeight = Math.min(screenWidth, screenHeight);
		// Fits the GL view's aspect ratio inside a box of the screen's long side by short side.
		// For example, a 1080x1920 screen gives a 1920x1080 box, and a 1080x1080 view gives
		// 1080x1080. glViewWidth and glViewHeight must be nonzero here, because the integer
		// divisions below throw on zero.
		if((glViewWidth*1.0f/glViewHeight) <= (normalExportOutputVideoWidth*1.0f/normalExportOutputVideoHeight)) {
			normalExportOutputVideoWidth = (glViewWidth*normalExportOutputVideoHeight)/glViewHeight;
		}else {
			normalExportOutputVideoHeight = (glViewHeight*normalExportOutputVideoWidth)/glViewWidth;
		}
		ClipManager clipManager1 = new ClipManager(activityContext, null, null);
		clipManager1.setMediaDatabase(mediaDatabase);
		float videoDuration = clipManager1.getRenderData().getTotalDuration();
		if(videoDuration == 0.0f) {
			videoDuration = clipManager1.getRenderData().getTotalDuration();
		}
		// Sets the global export quality before getExportSize reads it, so the size used for the
		// space estimate matches the chosen quality.
		PreviewPlayer.setExportQuality(pendingIndex);
		int[] outPutVideoSize = PreviewPlayer.getExportSize(clipManager1.getRenderData(), normalExportOutputVideoWidth, normalExportOutputVideoHeight);
		int outPutVideoWidth = outPutVideoSize[0];
		int outPutVideoHeight = outPutVideoSize[1];
		int clipCount=mediaDatabase.getClipArray().size();
		// The estimate is about 3.2 bytes per pixel per unit of videoDuration, plus 40 KB per
		// unit, converted to KB. For example, 1280x720 with videoDuration 10 gives (29491200 +
		// 409600) / 1024 = 29200 KB.
		long needSzKB = ((long)(outPutVideoWidth * outPutVideoHeight * videoDuration * 3.2) + 
				(long)(videoDuration * 40 * 1024)) / 1024;
		int sdCard;
		if (VideoEditorApplication.isSecondStorageUsed()) {
			sdCard = 2;
		}else {
			sdCard = 1;
		}
		long availableSize = Tools.getAvailableSpace(sdCard);
		Tools.checkExportSpace(availableSize, needSzKB, outPutVideoWidth, outPutVideoHeight, 0L);
		if (needSzKB > availableSize) {
			if(!VideoEditorApplication.hasSecondStorage){
				String siezInfo = 
						getResources().getString(R.string.share_no_enough_space) +
						getResources().getString(R.string.noenough_space_ex_need) 
						+ " "+ FileUtil.formatSize(needSzKB << 10, 1024 * 1024 * 1024) + ". "+
						getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtil.formatSize(availableSize << 10, 1024 * 1024 * 1024) + ". "
						+ getResources().getString(R.string.share_please_free_your); 
				MobclickAgent.onEvent(activityContext,"NOT_ENOUGHSPACE_EX","clipCount:"+clipCount+" model:"+Build.MODEL + ":" + siezInfo);
				View.OnClickListener ok = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent im = new Intent();
						im.setClass(activityContext, EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"serializableImgData", 
								mediaDatabase);
						im.putExtra("editorRenderTime", 0d);
						im.putExtra("editorClipIndex", 0);
						im.putExtra("glWidthEditor", ConfigTextActivity.glViewWidth);
						im.putExtra("glHeightEditor", ConfigTextActivity.glViewHeight);
						im.putExtra("load_type", "image/video");
						im.putExtra("isShareActivityto", true);
						im.putExtras(bundle);
						startActivity(im);
						finish();
					}
				};
				DialogUtils.showOkDialog(activityContext, siezInfo, ok);
				LogUtil2.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
				return false;
			}else { 		// show remind use another sd card
				int resIdStringWilCur = 0;
				int useSecondStorage;
				if(sdCard == 1) {
					availableSize = Tools.getAvailableSpace(2);
					resIdStringWilCur = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					useSecondStorage = 1;
				}else {
					availableSize = Tools.getAvailableSpace(1);
					resIdStringWilCur = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					useSecondStorage = 0;
				}
				// When the need equals the other volume's free space, that volume still counts as
				// too small.
				if (needSzKB >= availableSize) {
					String siezInfo = "Have two sd card~" + 
							getResources().getString(R.string.noenough_space_ex) + ", " 
							+ getResources().getString(R.string.noenough_space_ex_need) 
							+ " "+ FileUtil.formatSize(needSzKB << 10, 1024 * 1024 * 1024) + ", "
							+ getResources().getString(R.string.noenough_space_ex_cur) 
							+ " " + FileUtil.formatSize(availableSize << 10, 1024 * 1024 * 1024);
					MobclickAgent.onEvent(activityContext,"NOT_ENOUGHSPACE_EX","clipCount:"+clipCount+" model:"+Build.MODEL + ":" + siezInfo);
					TimedToast.showTextAt(siezInfo, -1, 6000);
					LogUtil2.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
					return false;
				}else {
					showSpaceNotice(activityContext, resIdStringWilCur, useSecondStorage);
				}
			}
		}
		LogUtil2.logInfo("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	public static void showSpaceNotice(Context context,int resIDString,int useSecondStorage)
	{
		// The storage flag must be set before refreshStoragePath so the new path follows the
		// chosen volume. A value of 1 selects the second storage, and any other value selects the
		// first.
		VideoEditorApplication.setSecondStorageUsed(useSecondStorage == 1);
		VideoEditorApplication.getInstance().refreshStoragePath();
		TimedToast.showResourceAt(resIDString, -1, 6000);		
	}

	private void checkExportPermission(int shareType, ResolveInfo resolveInfo) {
		LogUtil2.logInfo("ConfigTextActivity", "checkFloatPermission is called~");
		if (!isExportDataValid(true)) {
			finish();
		} else {
			// Keeps the current hardware encode and decode flags before the steps below may turn
			// them off.
			FxConfig.videoHwEncodeEnableBackup = FxConfig.videoHwEncodeEnable;
			LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
			FxConfig.videoHwDecodeEnableBackup = FxConfig.videoHwDecodeEnable;
			LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);

			if (!hasEnoughSpace()) {
				LogUtil2.logInfo("ConfigTextActivity", "Export Video Space Is Not Enough~");
			}else {
				LogUtil2.logInfo("ConfigTextActivity", "Export Video Space Is Enough~");
				// This escalates over repeated exports of the same draft. At -1 the state becomes
				// 0. At 0, the first retry switches rate control to mode 2. Once mode 2 is already
				// set, software decode and encode are forced for the draft.
				if(mediaDatabase.isDraftExportSuccessful == -1) {
					mediaDatabase.isDraftExportSuccessful = 0;
				}else if(mediaDatabase.isDraftExportSuccessful == 0) {
					if(FxConfig.getVideoRateControlId() != 2){
						LogUtil2.logInfo("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
						FxConfig.setVideoRateControlId(2);
					}else {
						mediaDatabase.isSWDecodeMode = true;
						mediaDatabase.isSWEncodeMode = true;
					}
				}
				if(mediaDatabase.isSWDecodeMode) {
					FxConfig.videoHwDecodeEnable = false;
				}
				if(mediaDatabase.isSWEncodeMode) {
					FxConfig.videoHwEncodeEnable = false;
				}else {
					ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
					boolean minHWSupport = false;
					if(mediaClipList!=null){
						int clipCount = mediaClipList.size();
						MediaClip mediaClip;
						for(int i=0;i<clipCount;i++){
							mediaClip = mediaClipList.get(i);
							LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + mediaClip.cacheImagePath);
							int mediaWidth;
							int mediaHeight;
							if(mediaClip.cacheImagePath != null) {
								// Width and height are sorted into the long side and the short
								// side, so portrait and landscape clips compare the same way
								// against the limit.
								mediaWidth = Math.max(mediaClip.getCachePictrueRealWidth(), mediaClip.getCachePictrueRealHeight());
								mediaHeight = Math.min(mediaClip.getCachePictrueRealWidth(), mediaClip.getCachePictrueRealHeight());
							}else{
								mediaWidth = Math.max(mediaClip.getWidthReal(), mediaClip.getHeightReal());
								mediaHeight = Math.min(mediaClip.getWidthReal(), mediaClip.getHeightReal());
							}
							int SupportedWidth = Math.max(176, 144);
							int SupportedHeight = Math.min(176, 144);
							LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + SupportedWidth + "," + SupportedHeight + "]");
							// At least one clip must reach 176x144 on its long and short sides for
							// hardware coding to stay on. If every clip is smaller, for example
							// all 160x120, both hardware encode and hardware decode are turned
							// off.
							if (mediaWidth >= SupportedWidth 
									&& mediaHeight >= SupportedHeight) {
								minHWSupport = true;
								break;
							}
						}
					}
					LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
					if(!minHWSupport) {
						FxConfig.videoHwEncodeEnable = false;
						FxConfig.videoHwDecodeEnable = false;
					}
				}
				// On API 23 and above, background export is always turned off, so the full-screen
				// export activity is used.
				if(DeviceInfo.getSdkVersion()>=23)	//Android Version >= 6.0
				{
					FxConfig.backgroundExportEnable = false;
				}
				if(!FxConfig.backgroundExportEnable){
					startExportActivity(shareType, resolveInfo);
				}else {
					FxConfig.floatWindowExport  = true;
					int export_background = SettingsUtil.getExportBackground(activityContext, 0);
					LogUtil2.logInfo("ConfigTextActivity", "checkFloatPermission video_export_background:" + export_background + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
					if(export_background != 1 && !FxConfig.videoHwEncodeEnable){
						boolean canDraw = PermissionUtil.canDrawOverlays(this);
						if(canDraw) {
							startExportActivity(shareType, resolveInfo);
						}else {
							if(DeviceInfo.getSdkVersion() >= 23){	//Android 6.0
								startExportActivity(shareType, resolveInfo);
							}
						}
					}else {
						startExportActivity(shareType, resolveInfo);
					}
				}
			}
		}
	}

	private void startExportActivity(int shareType, ResolveInfo resolveInfo) {
		LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.limitExportDuration) {
			float currentDuration = mediaDatabase.getTotalDuration() /1000f;
		}
		if (!FxConfig.backgroundExportEnable){
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", pendingIndex);

			intent.putExtra("name", lastTextContent);
			intent.putExtra("ordinal", lastFontStyle);

			intent.putExtra("gif_video_activity", editorType);
			intent.putExtra("gif_photo_activity", editorType);

			intent.putExtra("shareChannel", shareType);
			intent.putExtra("tag", materialDownloadId);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			this.startActivity(intent);
			this.finish();
		}else{
			int export_background = SettingsUtil.getExportBackground(activityContext,0);
			if(export_background == 0 && !FxConfig.videoHwEncodeEnable){
				Intent intent = new Intent(this,FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", pendingIndex);

				intent.putExtra("shareChannel",shareType);
				intent.putExtra("editorType", selectedFontPath);

				intent.putExtra("name", lastTextContent);
				intent.putExtra("ordinal", lastFontStyle);

				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");

				intent.putExtra("tag", materialDownloadId);
				if(resolveInfo!=null){
					intent.putExtra("paramResolveInfo", resolveInfo);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ownerActivity is set before binding, so the service can reach this activity when
				// it connects.
				FxBgExportService.ownerActivity = this;
				this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}else{
				// After the first fallback from 0, the setting is saved as 1, so later exports
				// skip the background-service path.
				if(export_background == 0){
					SettingsUtil.setExportBackground(this, 1);
				}
				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", pendingIndex);
				intent.putExtra("shareChannel",shareType);

				intent.putExtra("name", lastTextContent);

				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");

				intent.putExtra("ordinal", lastFontStyle);
				intent.putExtra("editorType", selectedFontPath);
				intent.putExtra("tag", materialDownloadId);
				if(resolveInfo!=null){
					intent.putExtra("paramResolveInfo", resolveInfo);
				}
				this.startActivity(intent);
				// Share type 5 keeps this activity open under the export screen, and every other
				// type closes it.
				if(shareType!=5){
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The tick action is shown only while isPopupDismissing is true.
		if(isPopupDismissing) {
			menu.findItem(R.id.action_next_tick).setVisible(true);
		}else {
			menu.findItem(R.id.action_next_tick).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hasWindowFocus = false;
		MobclickAgent.onPause(this);
		if(movieProducer!=null&&movieProducer.isPlaying()){
			// isDownloading records that playback was running when the activity paused. onResume
			// uses it to restart playback and the audio services.
			isDownloading=true;
			movieProducer.pause();
			movieProducer.pauseRender();
			pauseAllServices();
		}else{
			isDownloading = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isPlaying = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		VideoEditorApplication.getInstance().currentActivity = this;
		if(movieProducer!=null){
			movieProducer.setActive(true);
		}
		if(isDownloading){
			isDownloading=false;
			// Playback restarts 800 ms after resume rather than immediately.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					movieProducer.play();
					resumeAllServices();
					addFontButton.setVisibility(View.GONE);
				}
			}, 800);
		}
		// A font change skips one list refresh, and the flag is cleared right after, so the next
		// resume refreshes again.
		if(!fontChanged) {
			refreshFontList();
		}
		fontChanged = false;
	}

	private void seekToPreparedClip(final float jumpTime){
		if(movieProducer == null || clipManager == null) {
			return;
		}
		int tempCurClipIndex = clipManager.getClipIndex(jumpTime);
		ArrayList<ClipRenderInfo> tempClipList = clipManager.getRenderData().getClipList();
		if(tempClipList != null) {
			LogUtil2.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tempCurClipIndex);
			ClipRenderInfo currentRenderClip = tempClipList.get(tempCurClipIndex);
			if(currentRenderClip.type != MediaType.Image) {
				// Converts the timeline time into a position inside the clip's source file. For
				// example, render time 12.5, clip start 10 and trim start 2 give 4.5, so the seek
				// goes to 4510 ms.
				final float passed_time = movieProducer.getRenderTime() - currentRenderClip.gVideoClipStartTime + currentRenderClip.trimStartTime;
				LogUtil2.logInfo("ConfigTextActivity", "prepared==="+  movieProducer.getRenderTime()+ "==="
						+ currentRenderClip.gVideoClipStartTime+ "==="
						+ currentRenderClip.trimStartTime + " previewStatus " + isPreviewStatus);
				// A seek is skipped when the clip is within 0.1 of its start, or while the preview
				// status is set. Image clips never reach this code.
				if(passed_time > 0.1) {
					if(!isPreviewStatus) {
						handler.postDelayed(new Runnable() {
							public void run() {
								LogUtil2.logInfo("Seek","seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								movieProducer.seekTo((int)(passed_time*1000)+10);
							}
						}, 0);
					}
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(movieProducer != null) {
							movieProducer.startRender();
						}
					}
				}, 0);
			}
		}
	}

	/**
	 * 重新渲染显示
	 * 
	 * @param time
	 *            从指定时间开始显示
	 */
	@Override
	public void onScroll(float time) {
		isTextEditing = false;
		// The scroll value is a timeline coordinate, converted to a time here. Seeking mode is set
		// before the seek so the player treats it as a scrub.
		time = mTimelineView.getTimeAt(time);
		LogUtil2.logInfo("ConfigTextActivity", "================>"+time+" | "+(int)(time)+" | "+movieProducer.getRenderTime()+" previewStatus:"+isPreviewStatus);
		currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int)time));
		movieProducer.setSeeking(true);
		seekToPosition((int)time);
		LogUtil2.logInfo("ConfigTextActivity", "================>"+movieProducer.getRenderTime());
	}

	@Override
	public void onEntitySelected(TextEntity textEntity) {
	}

	
}
