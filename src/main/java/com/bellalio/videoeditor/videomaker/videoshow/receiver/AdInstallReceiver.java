/*
 * Grants incentive-ad rewards when an install broadcast arrives, choosing the reward path from the
 * shared incentive ad type: watermark removal, a reward charge, 1080p export unlock, or material
 * unlock for any other type. Each path acts only if the matching ad singleton recorded a click,
 * and for most paths also only if that ad is loaded. It then clears the click flag, updates
 * settings or the watermark flag, logs analytics events and sends a local broadcast for the UI.
 * reportInstallSuccess is shared with AppInstallReceiver and logs where the install was credited,
 * clearing the pending watermark flag it reports on.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdExport;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuPowerNativeAd;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;

import hl.productor.fxlib.FxConfig;

public class AdInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is what gets passed as the package name to reportInstallSuccess, which only
        // acts when this value equals the install action string it compares against.
        String packageName = intent.getAction();

        // incentiveADType is shared static state; any value other than the three compared strings
        // falls through to the material-unlock branch at the end.
        if (AdConfig.incentiveADType.equals("download_remove_water")) {

            // Both loaded and clicked are required, so an install broadcast with no prior click in
            // this dialog grants nothing.
            if (BaiDuNativeAdShareDialog.getInstance().isLoaded() && BaiDuNativeAdShareDialog.getInstance().isOnClicked) {
                // The editor watermark flag is tested first, so if both pending flags are set only
                // the editor events are sent; if neither is set no success event is sent, but the
                // reward below is still granted.
                if (VideoEditorApplication.isWatermarkAdPending) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS_BAIDU");
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS", "BD");
                } else if (VideoEditorApplication.isExportWatermarkAdPending) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS_BAIDU");
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS", "BD");
                }
                LogUtil2.logDebug("AdInstallReceiver", "REMOVE_WATER_BAIDU");
                // Clearing the click flag first means a repeated broadcast for the same click
                // finds it false and is ignored.
                BaiDuNativeAdShareDialog.getInstance().isOnClicked = false;
                AppSettings.clearPendingReward(context);
                FxConfig.showWatermark = false;
                FxConfig.showWatermark = false;
                // reportInstallSuccess clears the pending flag tested above, so it has to run
                // after those success events are logged.
                reportInstallSuccess(context, packageName);
                // Listeners registered for this action refresh the UI once the watermark is off.
                context.sendBroadcast(new Intent("ad_install_watermark"));
            }
        } else if (AdConfig.incentiveADType.equals("download_power_ad")){
            // This path checks availability instead of whether the ad is loaded, and it also
            // persists that the reward was granted.
            if (BaiDuPowerNativeAd.getInstance().isOnClicked && AdAvailability.isAvailable(context)) {
                BaiDuPowerNativeAd.getInstance().isOnClicked = false;
                FxConfig.showWatermark = false;
                FxConfig.showWatermark = false;
                AppSettings.clearPendingReward(context);
                AppSettings.setRewardGranted(context, true);
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BAIDU");
            }
        }else if (AdConfig.incentiveADType.equals("download_export_1080p")) {
            if (BaiDuNativeAdExport.getInstance().isLoaded() &&
                    BaiDuNativeAdExport.getInstance().isOnClicked) {
                BaiDuNativeAdExport.getInstance().isOnClicked = false;
                // Persisted so the unlock outlasts this broadcast; the notification reuses the ad
                // type string as its action.
                AppSettings.setExport1080pUnlocked(context, true);
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_BAIDU");
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "BD");
                context.sendBroadcast(new Intent("download_export_1080p"));
            }
        }else {
            // Default path for every other ad type: unlocks materials.
            if (BaiDuAdMaterialDialog.getInstance().isLoaded() && BaiDuAdMaterialDialog.getInstance().isOnClicked) {
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_BAIDU");
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "BD");
                BaiDuAdMaterialDialog.getInstance().isOnClicked = false;
                AppSettings.setMaterialUnlocked(context, true);
                reportInstallSuccess(context, packageName);
                context.sendBroadcast(new Intent("ad_install_material"));
            }
        }
    }

    /**
     * Does nothing unless packageName equals the install action; AppInstallReceiver passes that
     * constant explicitly. For the watermark type it clears at most one pending flag, editor
     * before export, and logs that placement, while the count event is logged even when neither
     * flag was set. Every other ad type counts as a material install, split by whether the
     * material window is open.
     */
    public static void reportInstallSuccess(Context context, String packageName) {
        if (packageName.equals("com.duapps.ad.ACTION_INSTALL")) {
            if (AdConfig.incentiveADType.equals("download_remove_water")) {
                if (VideoEditorApplication.isWatermarkAdPending) {
                    VideoEditorApplication.isWatermarkAdPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EDITORACTIVITY");
                    LogUtil2.logDebug("AdInstallReceiver", "REMOVE_WATER_ZONG");
                } else if (VideoEditorApplication.isExportWatermarkAdPending) {
                    VideoEditorApplication.isExportWatermarkAdPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EXPORT_QUALITY_DIALOG");
                    LogUtil2.logDebug("AdInstallReceiver", "SHARE_APP_ZONG");
                }
                MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_WATERMARK_NUMBER");
            } else {
                if (VideoEditorApplication.materialWindowOpen) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_WINDOW");
                } else {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_ACTIVITY");
                }
                MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_NUMBER");
            }
        }
    }
}
