package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRender;
import hl.productor.player.PreviewPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements
		VSApiInterFace {

	private Context context11;
	private FrameLayout frameLayout;
	private MediaDatabase mediaDatabase;

	private long lastClickTime;
	private boolean hasMixedClips;
	private boolean isNativeAdEnabled = false;

	private View contentView;
	private View itemView;
	private TextView textView;
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private LinearLayout grid4Layout;
	int shareType = 0;

	boolean flagD = false;
	String facebookUrl = VideoEditorApplication.marketUrl + "apps/details?id=com.facebook.katana";
	String weixinUrl = "http://weixin.qq.com/";
	String youkuUrl = "http://mobile.youku.com/index/wireless";

    private int glViewWidth;
    private int glViewHeight;
    private LayoutInflater layoutInflater;


	private boolean hasChosenExport = false;


	boolean isExporting = false;

	Dialog dialog = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// messenger stays null until the service connects and again after it disconnects.
			// sendMessageToService2 checks it before non-2 messages.
			messenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
		}
	};

    /**
     * Buckets the key length for analytics. A null key counts as length 0, but eventId must not be
     * null. Example: a 120-character key with "Music" logs MUSIC_BETWEEN_100_200. Ids other than
     * Video, Image and Music get no prefix.
     */
    private void reportLengthEvent(String key, String eventId) {
        int length;

        if (key == null) {
            length = 0;
        } else {
            length = key.length();
        }

        String prefix;

        if (length < 50) {
            prefix = "Below_50";
        } else if (length >= 50 && length < 100) {
            prefix = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            prefix = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            prefix = "Between_200_256";
        } else {
            prefix = "Beyond_256";
        }

        if (eventId.equalsIgnoreCase("Video") || eventId.equalsIgnoreCase("Image")) {
            prefix = "VideoImage_" + prefix;
        } else if (eventId.equalsIgnoreCase("Music")) {
            prefix = "Music_" + prefix;
        }

        String eventName = prefix.toUpperCase();
        MobclickAgent.onEvent(context11, eventName);
    }



    @Override
	public void VideoShowActionApiCallBake(String result, int errorCode,
			String pkgName) {

	}

	Messenger messenger = null;
	private int exportMode = 0;

	int currentPage = 0;
	ResolveInfo resolveInfo = null;


	private void startExport2(final int page, final ResolveInfo info) {
		showExportDialog2(page, info);
	}

	private void showExportDialog2(final int page, final ResolveInfo info) {

		// Also kept in fields, besides the copies the listener captures.
		resolveInfo = info;
		currentPage = page;

		// Warns when the display area is at least 640*600 but below 1280*720 and a video clip has
		// at least as many pixels. Example: 960x540 gives 518400, so a 1280x720 clip (921600)
		// triggers it. The break keeps it to one toast.
		if(VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight >= 640 * 600 &&
                VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight < 1280 * 720) {

			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if (clip.mediaType == 0) {
					if (clip.video_h_real * clip.video_w_real >=
                            VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight) {
                        MobclickAgent.onEvent(context11, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						TimedToast.showResourceText(R.string.export_video_resolution_limit);
						break;
					}
				}
			}
		} else if(VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if (clip.mediaType == 0) {
					if (clip.video_h_real * clip.video_w_real > 1280 * 720) {
                        MobclickAgent.onEvent(context11, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						TimedToast.showResourceText(R.string.export_video_resolution_limit);
						break;
					}
				}
			}
		}


		OnClickListener exportTypeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil2.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + PreviewPlayer.beginOutput);
				// Ignores taps while output is already under way or inside the rapid-click window.
				if (isRapidClick() || PreviewPlayer.beginOutput) {
					return;
				}

				JSONObject jsonObject = new JSONObject();
				// Page 15 never marks an export as chosen.
				if (page != 15) {
					hasChosenExport = true;
				}

				try {
					switch (v.getId()) {
						case R.id.ll_fast_mode:
							jsonObject.put("方式", "快速导出");
							LogUtil2.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_COMPRESS_QUALITY");
							SettingsUtil.saveExportQuality(context11, 0);
							exportMode = 1;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case R.id.ll_HD_mode:
							jsonObject.put("方式", "高清导出");
							LogUtil2.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_KEEP_QUALITY");
							SettingsUtil.saveExportQuality(context11, 1);
							exportMode = 2;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case R.id.ll_1080HD_mode_pro:
						case R.id.ll_1080HD_mode:
							// Locked 1080p returns before startExport and clears hasChosenExport,
							// sending the user to ExportPlayOrAdActivity instead. The mode dialog
							// is not dismissed on this path.
							if (!AppSettings.isProUnlocked(context11) && !VideoEditorApplication.isPurchased()
									&& !AppSettings.is1080pUnlocked(context11)) {
								hasChosenExport = false;
								MobclickAgent.onEvent(context11, "SUB_PAGE_1080P_CLICK");

								Intent intent = new Intent(context11, ExportPlayOrAdActivity.class);
								startActivity(intent);
								return;
							}
							jsonObject.put("方式", "1080高清导出");
							LogUtil2.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY");
							SettingsUtil.saveExportQuality(context11, 2);
							exportMode = 3;
							MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY_PRO");
							break;
						default:
							break;
					}
					StatisticsUtil.trackEvent("点击选择导出", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// exportMode is a field, so a click on any other view keeps the previous mode
				// here. Custom sizes apply only when both are non-zero.
				if (exportMode == 3) {
					FxConfig.previewWidth = 1080;
					FxConfig.exportWidth = 1920;
				} else {
					if (FxConfig.customWidth != 0 &&
                            FxConfig.customHeight != 0) {
						FxConfig.previewWidth = FxConfig.customWidth;
						FxConfig.exportWidth = FxConfig.customHeight;
					}
				}

				startExport(page, info);
			}
		};

		String modePro;
		String modeOptions[];
		// The first option is the 1080p entry only with 1080p support, mixed clips, a shorter
		// screen side of at least 1080 and a non-Chinese build. The array keeps three entries
		// either way.
		if (FxConfig.support1080p && hasMixedClips &&
				Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 &&
                !VideoEditorApplication.isChineseVersion()) {
			modePro = "1080_pro";
			modeOptions = new String[]{modePro, "fast", "hd"};
		} else {
			modePro = "";
			modeOptions = new String[]{modePro, "fast", "hd"};
		}

		if (!AdAvailability.isAvailable(context11)) {
			FxConfig.secondaryAdEnabled = false;
			FxConfig.primaryAdEnabled = false;
		} else {


			// These flags are only set here, never cleared, so one enabled earlier stays enabled
			// while ads are available.
			if (FxConfig.adSource == 0) {
                FxConfig.primaryAdEnabled = true;
			} else if(FxConfig.adSource == 1) {
                FxConfig.secondaryAdEnabled = true;
			}

		}


		if (!isNativeAdEnabled || !AdAvailability.isAvailable(context11)) {
			dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener);
		} else if (BaiDuNativeAdShareDialog.getInstance().isLoaded()
				|| FaceBookNativeAdShareDialog.getInstace().isLoaded()
				|| BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
            // On the native-ad path an existing dialog is reused and shown again. The other paths
            // always build a new one.
            if (dialog == null) {
                dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener, null);

            }
            dialog.show();
		} else {
			dialog = DialogUtils.showExportModeDialog(this, modeOptions, exportTypeListener);
		}
	}


	/**
	 * Try to prevent rapid clicking from starting multiple activity instances.
	 * @return True if it is rapid click.
	 */
	public boolean isRapidClick() {
		long currentTimeStamp = System.currentTimeMillis();
		// Only gaps strictly between 0 and 1000 ms count as rapid, so a zero or negative gap is
		// accepted. The timestamp moves only on accepted clicks: with one accepted at 5000 ms, a
		// click at 5600 is rejected and one at 6100 is accepted.
		boolean flagRapidClick = 0 < currentTimeStamp - lastClickTime && currentTimeStamp - lastClickTime < 1000;
		if (!flagRapidClick) {
			lastClickTime = currentTimeStamp;
		}

		return flagRapidClick;
	}


	/**
	 * Show dialog for purchasing pro version.
	 */
	public void showProPurchaseDialog() {
        MobclickAgent.onEvent(context11, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
		String okButton = getString(R.string.setting_purchase);

		Dialog dialog = DialogUtils.showTipDialog(this, getString(R.string.app_pro_version),
				getString(R.string.buy_pro_tip_content_new),
				true, false,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
                        MobclickAgent.onEvent(context11, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
						VideoEditorApplication.openProPurchase(context11, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
					}
				},
				null);

		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okButton);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(
                getResources().getColor(R.color.bt_dialog_cancel_color));
	}


	void sendMessageToService2(int msgWhat) {
		LogUtil2.logInfo("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + msgWhat);
		if (msgWhat == 0) {
			FxRender.bkExporting = true;
		}
		LogUtil2.logInfo("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRender.bkExporting);
		// Message 2 is sent whatever the export flag says. Other messages go out only while
		// exporting and with a messenger bound. Message 0 sets the flag first, so it is sent
		// itself.
		if (2 == msgWhat || (FxRender.bkExporting && messenger != null)) {

			Message msg = Message.obtain(null, msgWhat, 0, 0);
			try {
				messenger.send(msg);
			} catch (RemoteException localRemoteException) {
				localRemoteException.printStackTrace();
			}
		}
	}

	public void unbindExportService() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		// Clearing the flag after unbinding stops sendMessageToService2 from sending anything but
		// message 2.
		FxRender.bkExporting = false;
	}

    /**
     * show dialog to confirm deleting draft
     * @param context context the dialog is shown in
     */
    public void showDeleteDraftDialog(Context context) {
        DialogUtils.showMessageDialog(context, null, context.getString(R.string.galleryvault_delete_draft_tip),
                context.getString(R.string.delete), "",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the confirm button deletes the draft, and the screen closes after
                        // the deletion.
                        VideoEditorApplication.getInstance().getDraftManager().deleteDraft();

                        finish();
                    }
                }, null, null, true);
    }

	String outputPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				// Process the return data from Hiding Activity of GalleryVault.
				LogUtil2.logInfo("ShareActivity", "Hide resultCode:" + resultCode);
				// The pending hide task is cleared whatever the result code.
				VideoEditorApplication.getInstance().hideTask = null;
				if (RESULT_OK == resultCode) {
					LogUtil2.logInfo("ShareActivity", "Hide successfully");
					// Hiding is succeeded.
					GalleryVaultHelper.addHiddenFile((Context) this, outputPath);

                    // After a successful hide, a remaining draft is offered for deletion.
                    // Otherwise the screen closes at once.
                    if (VideoEditorApplication.getInstance().getDraftManager().getDraft() != null) {
                        showDeleteDraftDialog(this);
                    } else {
                        finish();
                    }


                } else if (RESULT_CANCELED == resultCode) {
					// Hiding is cancelled.
					LogUtil2.logInfo("ShareActivity", "Hiding is Cancelled.");
				} else if (2 == resultCode) {
					// Hiding is failed.
					LogUtil2.logInfo("ShareActivity", "Hiding is failed.");
					if (null != data) {
						// -1 when the extra is absent.
						int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
						LogUtil2.logInfo("ShareActivity", "Error Code:" + errorCode);
					}
				}
				break;
			default:
				break;
		}
	}

	private void addWatermark(float end, int w, int h) {

		if (VideoEditorApplication.isChineseVersion()) {
			int watermarkSize[] = new int[] { 0, 0, DimensionUtils.dpToPx(context11, 51.0F), DimensionUtils.dpToPx(context11, 28.0F)};
			// (w - w) / 2 is 0, so the sticker centre sits 7 dp plus half its width in from the
			// right edge.
			int x = w - ((w - w) / 2 + DimensionUtils.dpToPx(context11, 7.0F) + watermarkSize[2] / 2);
			// 153600 is 480 * 320. On that display y is the offset from zero; otherwise the same
			// offset is taken back from h.
			if (VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight == 153600) { // 480 * 320
				int y = (h - h) / 2 + DimensionUtils.dpToPx(context11, 6.0F);
				y = y + watermarkSize[3] / 2;
				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark",
						0.0F, end, x, y, watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  w ,h);
			} else {
				int y = (h - h) / 2 + DimensionUtils.dpToPx(context11, 6.0F);
				y = h - (y
						+ watermarkSize[3] / 2);
				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark",
						0.0F, end, x, y, watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  w ,h);
			}
		} else {

			int watermarkSize[] = new int[4];
			watermarkSize[0] = 0;
			watermarkSize[1] = 0;


			// height-to-width ratio of the watermark image
			float dpSize = 52 * 1.0f / 176;

			// watermark width for a 720 px wide output
			int value = 150;
			// The nested tests reduce to the integer quotient w / h. Below 1 (narrower than tall,
			// for positive sizes) gives 150, and 1 or more gives 100. Example: 720x1280 gives 0,
			// so 150.
			if (w / h < 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 <= 1 - w / h)) {
				if (w / h != 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 >= 1 - w / h)
						&& (w / h >= 1 || w / h <= 1 || w / h - 1 <= 1 - w / h)) {
					if (w / h != 1 && (w / h >= 1 || w / h <= 1 || w / h - 1 >= 1 - w / h)
							&& (w / h >= 1 || w / h <= 0 || w / h + 0 <= 1 - w / h)) {
						if (w / h != 0 && (w / h <= 0 || w / h >= 1 || w / h + 0 >= 1 - w / h)
								&& (w / h >= 0 || w / h <= 0 || w / h + 0 <= 0 - w / h)) {
							if (w / h <= 0 || w / h > 0 && w / h < 0 && w / h + 0 < 0 - w / h) {
								value = 150;
							}
						} else {
							value = 150;
						}
					} else {
						value = 120;
					}
				} else {
					value = 100;
				}
			} else {
				value = 100;
			}

			// Scaled from the 720 px reference width and truncated. Example: w=720 with 150 gives
			// 150 wide and (int)(150 * 52 / 176) = 44 high. w=1280 with 100 gives 177 by 52.
			watermarkSize[2] = value * w / 720;
			watermarkSize[3] = (int) (dpSize * watermarkSize[2]);

			if (VideoEditorApplication.getDisplayWidth(context11, true) * VideoEditorApplication.screenHeight == 153600) {
                // 480 * 320

				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark",
						0.0F, end,
						w - watermarkSize[2]/2 - DimensionUtils.dpToPx(context11, 3.0F), watermarkSize[3]/2 + DimensionUtils.dpToPx(context11, 10.0F),
						watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  glViewWidth ,glViewHeight);
			} else {

				mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark",
						0.0F, end,
						w - watermarkSize[2]/2 - DimensionUtils.dpToPx(context11, 3.0F), h - watermarkSize[3]/2 - DimensionUtils.dpToPx(context11, 3.0F),
						watermarkSize[2], watermarkSize[3], 0, watermarkSize, 0.0F, 0.0F,  glViewWidth ,glViewHeight);
			}
		}
	}
}
