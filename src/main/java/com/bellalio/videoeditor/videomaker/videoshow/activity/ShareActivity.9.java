package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.GalleryVaultHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.RobotoBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.DraftEntity;

import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    //region Fields
    private Context context11;
    private FrameLayout adContainer;
    private FrameLayout contentContainer;
    String outputPath;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private LayoutInflater layoutInflater;
    private View contentView;

    int shareType = 0;
    boolean isFinished = false;

    private int exportType = -1;
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";

    private boolean hasChosenExport = false;
    private int lastMode = 0;
    private int exportMode = 0;//0:not choose, 1 fast mode, 2 hd mode, 3 for 1080p pro
    boolean isExporting = false;

    Dialog dialog = null;

    int currentPage = 0;

    /**
     * With GalleryVault data present, this shows the export mode chooser in place of the scroll
     * view. Otherwise it shows the hide-in-GalleryVault row only when shareType is 1 or 4,
     * GalleryVault is enabled and exportType is not 1. In every other case it hides that row and
     * returns before wiring any listener.
     */
    private void setupExportModeView() {
        if(VideoEditorApplication.getInstance().galleryVaultData != null){
            //Gallery Vault save view
            toolbar.setTitle(getResources().getText(com.bellalio.videoeditor.videomaker.videoshow.R.string.export_video_mode_chooser_title_tips).toString());
            RelativeLayout rl = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_export_mode_galleryvault);
            rl.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil2.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + PreviewPlayer.beginOutPut);
                    // A repeated tap or a tap while an output is already running is dropped before
                    // any state changes, so a second export cannot start on top of the first.
                    if (isRapidClick())
                        return;
                    if (PreviewPlayer.beginOutPut)
                        return;

                    // When lastMode is 15, hasChosenExport keeps its current value.
                    if(lastMode!= 15) {
                        hasChosenExport = true;
                    }

                    JSONObject sharedProperty = new JSONObject();
                    try {
                        switch(v.getId()){
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_fast_mode_galleryvault:
                                sharedProperty.put("方式", "快速导出");
                                LogUtil2.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_COMPRESS_QUALITY");
                                // The stored quality index is one less than exportMode: quality 0
                                // gives mode 1, 1 gives 2 and 2 gives 3.
                                SettingsUtil.setExportQuality(context11, 0);
                                exportMode = 1;
                                // The dialog reference is cleared after dismissing, so later
                                // checks see no open dialog.
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                break;
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_HD_mode_galleryvault:
                                sharedProperty.put("方式", "高清导出");
                                LogUtil2.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_KEEP_QUALITY");
                                SettingsUtil.setExportQuality(context11, 1);
                                exportMode = 2;
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                break;
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_1080HD_mode_galleryvault:
                            // The GalleryVault and pro 1080 buttons share this path and set the
                            // same quality and mode.
                            case com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_1080HD_mode_pro:
                                sharedProperty.put("方式", "1080高清导出");
                                LogUtil2.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");

                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY");
                                SettingsUtil.setExportQuality(context11, 2);
                                exportMode = 3;
                                MobclickAgent.onEvent(context11, "OUTPUT_CLICK_1080P_QUALITY_PRO");

                                break;
                        }
                        // If the view id matches no case, the event is sent with an empty property
                        // object and exportMode keeps its previous value.
                        StatisticsUtil.trackEvent("点击选择导出", sharedProperty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Check in pro version
                    if(exportMode == 3){
                        if(!VideoEditorApplication.isProVersion()){
                            showProPurchaseDialog();
                            hasChosenExport = false;
                            return;
                        }else{
                            FxConfig.outputWidth = 1080;
                            FxConfig.outputHeight = 1920;//1080 * 16 /9
                        }
                    }else if(FxConfig.savedOutputWidth != 0 && FxConfig.savedOutputHeight != 0){
                        FxConfig.outputWidth = FxConfig.savedOutputWidth;
                        FxConfig.outputHeight = FxConfig.savedOutputHeight;
                    }

                    // Every accepted choice ends here, after the output size has been settled.
                    startExport(1, null);
                }
            };

            LinearLayout btn_export_mode_fast = (LinearLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_fast_mode_galleryvault);
            btn_export_mode_fast.setOnClickListener(ocl);
            LinearLayout btn_export_mode_HD = (LinearLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.ll_HD_mode_galleryvault);
            btn_export_mode_HD.setOnClickListener(ocl);
        }
        else{
            RelativeLayout rl_galleryvault_hide_video = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_galleryvault_hide_video);
            RelativeLayout rl_extesions_line = (RelativeLayout)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rl_extesions_line);

            if((shareType == 1||shareType==4)
                    && VideoEditorApplication.getInstance().isGalleryVaultEnabled() && exportType != 1){
                // The draft entity is cleared whenever the hide row is shown.
                VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftEntity((DraftEntity) null);
                rl_galleryvault_hide_video.setVisibility(View.VISIBLE);
                rl_extesions_line.setVisibility(View.VISIBLE);

            }else{
                rl_galleryvault_hide_video.setVisibility(View.GONE);
                rl_extesions_line.setVisibility(View.GONE);
                return;
            }
            final RobotoBoldTextView rtv_galleryvault_hide_video = (RobotoBoldTextView)findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.rtv_galleryvault_hide_video);
            rtv_galleryvault_hide_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There are three outcomes: not installed gives the install dialog, installed
                    // but outdated gives the update dialog, and otherwise the video is saved.
                    if(GalleryVaultHelper.isGalleryVaultInstalled(context11)){
                        if(GalleryVaultHelper.isGalleryVaultUpdateNeeded(context11)){
                            MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
                            DialogUtils.showGalleryVaultInstallDialog(context11,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_hide_encrypt_title,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_update_gv_tip,
                                    com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_update_uppercase, "https://goo.gl/DX6kI1",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_UPDATE");
                                        }
                                    });
                        }else{
                            // The exported file may no longer exist at outputPath. It is handed to
                            // GalleryVault only if present; otherwise a tip is shown.
                            if(FileUtil.fileExists(outputPath)) {
                                MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE");
                                GalleryVaultHelper.saveToGalleryVault(ShareActivity.this, outputPath);
                            }else{
                                TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_video_not_exist_tip);
                            }
                        }
                    }
                    else{
                        MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");

                        DialogUtils.showGalleryVaultInstallDialog(context11,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_hide_encrypt_title,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_install_gv_tip,
                                com.bellalio.videoeditor.videomaker.videoshow.R.string.galleryvault_install_uppercase, "https://goo.gl/xibIPp",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(context11, "GALLERYVAULT_SHARE_CLICK_INSTALL");
                                    }
                                });
                    }

                }
            });

        }


    }
}
