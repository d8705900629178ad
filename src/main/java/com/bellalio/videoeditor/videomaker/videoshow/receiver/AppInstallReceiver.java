/*
 * Reacts to package-install broadcasts by matching the installed package against three sources in
 * order: the package stored for a reward-charge ad, the packages last clicked in the app's own
 * home or share promotions, and otherwise the incentive ad dialogs. A match on the stored package
 * grants the charge reward and clears the stored install info. A match on a promoted package
 * removes it from the promotion lists and rebroadcasts the install. The dialog path runs only
 * after an incentive ad click and grants watermark removal, 1080p export or material unlock for
 * whichever dialog singleton is loaded and clicked, reusing AdInstallReceiver.reportInstallSuccess
 * for placement analytics.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdMySelfControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiNativeAdExport;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdExport;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdShareDialog;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;

import hl.productor.fxlib.FxConfig;

import java.net.URI;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent mintent) {
        // Package broadcasts carry data of the form "package:name", and the scheme-specific part
        // is the bare name, e.g. "package:com.example.app" gives "com.example.app".
        String mPackageName = URI.create(mintent.getDataString()).getSchemeSpecificPart();
        // The stored ad package is compared first, so a package matching it never reaches the
        // promotion or dialog branches.
        if (AppSettings.getAdPackageName(context).equals(mPackageName)) {
            // If the availability check fails, the install is ignored and the stored install info
            // is kept.
            if (AdAvailability.isAvailable(context)) {
                FxConfig.showWatermark = false;
                FxConfig.showWatermark = false;
                AppSettings.clearPendingReward(context);
                AppSettings.setRewardGranted(context, true);
                // The stored ad type only selects the analytics event; any type other than
                // "appsnt" is counted under the second event.
                if(AppSettings.getAdType(context).equals("appsnt")){
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_APPSNT");
                }else{
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BATMOBI");
                }
                // Clearing the stored name and type means a later install of the same package no
                // longer matches this branch.
                AppSettings.saveInstallInfo(context, "", "");
            }
        } else if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(mPackageName)
                || AdMySelfControl.getInstace().getShareClickPackageName().equals(mPackageName)) {

            // The lists are pruned before broadcasting so listeners that rebuild their views read
            // the updated lists.
            removeDownloadedPackage(context, mPackageName);
            Intent mAdIntent = new Intent("com.myself.ad.ACTION_INSTALL");
            mAdIntent.putExtra("packageName", mPackageName);
            context.sendBroadcast(mAdIntent);
            LogUtil2.logInfo("video_show_ad_log", "自己广告下载完成，发送广播通知更新UI和数据存储");

        } else {

            // The flag is reset at once, so only the first unmatched install after an incentive ad
            // click is examined; later installs are ignored until another click sets it again.
            if (VideoEditorApplication.isIncentiveAdClicked) {
                VideoEditorApplication.isIncentiveAdClicked = false;

                com.duapps.ad.base.a_2.a(context, mintent);
                // The stored install name is compared case-insensitively with the installed
                // package; a match, or a loaded dialog ad, lets each branch below go on to its
                // click checks.
                String installName = AppSettings.getInstallName(context);
                LogUtil2.logDebug("AppInstall", "AppInstall:" + installName);
                if (AdConfig.incentiveADType.equals("download_remove_water")) {
                    if (installName.equalsIgnoreCase(mPackageName) ||
                            FaceBookNativeAdShareDialog.getInstace().isLoaded()) {
                        // The first dialog singleton is tried before the second, so if both
                        // recorded a click only the first is rewarded and has its click flag
                        // cleared.
                        if (FaceBookNativeAdShareDialog.getInstace().isLoaded() &&
                                FaceBookNativeAdShareDialog.getInstace().isOnClicked) {
                            LogUtil2.logDebug("AppInstall", "REMOVE_WATER_FACEBOOK");
                            if (VideoEditorApplication.isWatermarkAdPending) {
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS_FB");
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS", "FB");
                            } else if (VideoEditorApplication.isExportWatermarkAdPending) {
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS_FB");
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS", "FB");
                            }
                            FaceBookNativeAdShareDialog.getInstace().isOnClicked = false;
                            AppSettings.clearPendingReward(context);
                            FxConfig.showWatermark = false;
                            FxConfig.showWatermark = false;
                            // The intent exists only to supply the action string
                            // reportInstallSuccess requires, so placement analytics run although
                            // this broadcast came from a package install.
                            Intent ttt = new Intent("com.duapps.ad.ACTION_INSTALL");
                            AdInstallReceiver.reportInstallSuccess(context, ttt.getAction());
                            // Unlike AdInstallReceiver, this broadcast carries the installed
                            // package name as an extra.
                            context.sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName", mPackageName));
                        } else if (BatMobiNativeAdShareDialog.getInstance().isLoaded() &&
                                BatMobiNativeAdShareDialog.getInstance().isOnClicked) {
                            if (VideoEditorApplication.isWatermarkAdPending) {
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS_BM");
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_WATERMARK_SUCCESS", "BM");
                            } else if (VideoEditorApplication.isExportWatermarkAdPending) {
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS_BM");
                                MobclickAgent.onEvent(context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS", "BM");
                            }
                            BatMobiNativeAdShareDialog.getInstance().isOnClicked = false;
                            AppSettings.clearPendingReward(context);
                            FxConfig.showWatermark = false;
                            FxConfig.showWatermark = false;
                            Intent ttt = new Intent("com.duapps.ad.ACTION_INSTALL");
                            AdInstallReceiver.reportInstallSuccess(context, ttt.getAction());
                            context.sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName", mPackageName));
                        }
                    }
                }
                if (AdConfig.incentiveADType.equals("download_export_1080p")) {
                    if (installName.equalsIgnoreCase(mPackageName) ||
                            FaceBookNativeAdExport.getInstace().isLoaded()) {
                        // As with the watermark dialogs, the first export singleton wins when both
                        // were clicked, and the unlock is persisted in settings.
                        if (FaceBookNativeAdExport.getInstace().isLoaded() &&
                                FaceBookNativeAdExport.getInstace().isOnClicked) {
                            FaceBookNativeAdExport.getInstace().isOnClicked = false;
                            AppSettings.setExport1080pUnlocked(context, true);
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_FB");
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "FB");
                            context.sendBroadcast(new Intent("download_export_1080p").putExtra("packageName", mPackageName));
                        } else if (BatMobiNativeAdExport.getInstance().isLoaded() &&
                                BatMobiNativeAdExport.getInstance().isOnClicked) {
                            BatMobiNativeAdExport.getInstance().isOnClicked = false;
                            AppSettings.setExport1080pUnlocked(context, true);
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_BM");
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "BM");
                            context.sendBroadcast(new Intent("download_export_1080p").putExtra("packageName", mPackageName));
                        }
                    }
                } else {
                    // Material path, taken for every ad type other than the 1080p export type.
                    if (installName.equalsIgnoreCase(mPackageName) ||
                            FaceBookAdMaterialDialog.getInstace().isLoaded()) {
                        if (FaceBookAdMaterialDialog.getInstace().isLoaded() &&
                                FaceBookAdMaterialDialog.getInstace().isOnClicked) {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FB");
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "FB");
                            LogUtil2.logDebug("AppInstall", "buy_pro_facebook_window");
                            FaceBookAdMaterialDialog.getInstace().isOnClicked = false;
                            AppSettings.setMaterialUnlocked(context, true);
                            Intent ttt = new Intent("com.duapps.ad.ACTION_INSTALL");
                            AdInstallReceiver.reportInstallSuccess(context, ttt.getAction());
                            context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", mPackageName));
                        } else if (BatMobiAdMaterialDialog.getInstance().isLoaded() &&
                                BatMobiAdMaterialDialog.getInstance().isOnClicked) {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_BM");
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "BM");
                            LogUtil2.logDebug("AppInstall", "buy_pro_batmobi_window");
                            BatMobiAdMaterialDialog.getInstance().isOnClicked = false;
                            AppSettings.setMaterialUnlocked(context, true);
                            Intent ttt = new Intent("com.duapps.ad.ACTION_INSTALL");
                            AdInstallReceiver.reportInstallSuccess(context, ttt.getAction());
                            context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", mPackageName));
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans both promoted app lists on the shared application instance and removes entries whose
     * package name equals the installed one, logging a download-success event for each removed
     * entry when it also matches the last clicked home or share package.
     */
    private void removeDownloadedPackage(Context context, String installedPackageName){

        int i;
        // The lists belong to the application instance and are changed in place, so every screen
        // that reads them sees the removal.
        for(i = 0; i < VideoEditorApplication.getInstance().homeAppList.size(); i ++ ){
            if(VideoEditorApplication.getInstance().homeAppList.get(i).getPackage_name().equals(installedPackageName)){
                VideoEditorApplication.getInstance().homeAppList.remove(i);
                if(AdMySelfControl.getInstace().getHoemClickPackageName().equals(installedPackageName)){
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_HOME_DOWNLOAD_SUCCESS",installedPackageName);
                }
            }
        }
        for(i = 0; i < VideoEditorApplication.getInstance().shareAppList.size(); i ++ ){
            if(VideoEditorApplication.getInstance().shareAppList.get(i).getPackage_name().equals(installedPackageName)){
                VideoEditorApplication.getInstance().shareAppList.remove(i);
                if(AdMySelfControl.getInstace().getShareClickPackageName().equals(installedPackageName)){
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_DOWNLOAD_SUCCESS",installedPackageName);
                }
            }
        }
    }
}
