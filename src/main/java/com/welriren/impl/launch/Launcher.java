/*
 * Starts the SDK and passes ad requests on to loading. initSdk checks the channel and app key, may
 * wipe cached offers, stores the configuration in the settings preferences, then schedules a
 * repeating wake-up broadcast and starts tasks. loadAd runs a placement load whose callback builds
 * the ad, and cancelAlarm undoes the broadcast scheduling. The alarm state lives in the
 * AlarmManagerUtils singleton: initSdk writes its pendingIntent and cancelAlarm reads it. Each
 * method catches Throwable and only prints it, so failures never reach the caller.
 */
package com.welriren.impl.launch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welriren.AdUtil;
import com.welriren.LogUtil;
import com.welriren.MntAdConfig;
import com.welriren.MntBuild;
import com.welriren.impl.SdkHelper;
import com.welriren.impl.core.AlarmManagerUtils;
import com.welriren.impl.core.DefaultKeys;
import com.welriren.impl.core.SdkUtils;
import com.welriren.impl.core.SettingsCache;
import com.welriren.impl.offer.OfferCache;
import com.welriren.impl.offer.PlacementLoader;
import com.welriren.impl.task.TaskStarter;

import java.util.regex.Pattern;

public final class Launcher {
    /**
     * Matches any run of characters other than letters, digits, underscore and hyphen; find() on a
     * channel such as "my channel" hits the space and rejects it.
     */
    private static final Pattern CHANNEL_PATTERN = Pattern.compile("[^0-9a-zA-Z_-]+");

    /**
     * Synchronized on the class, so two init calls run one after the other instead of interleaving
     * preference writes and alarm setup.
     */
    public static synchronized void initSdk(Context paramContext, String paramString, MntAdConfig paramMntAdConfig) {
        try {
            SdkHelper.trace("sdk init");
            if ((paramMntAdConfig != null)
                    && (!TextUtils.isEmpty(paramMntAdConfig.getChannel()))
                    && (CHANNEL_PATTERN.matcher(paramMntAdConfig.getChannel()).find())) {
                Toast.makeText(paramContext, "Only letters(a-z,A-Z),characters(-,_) and numbers to setChannel.",
                        Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(paramString)) {
                Toast.makeText(paramContext, "AppKey is required", 1).show();
            } else {
                // The saved key is read before the new one is written below, so this compares the
                // key from the previous init with the decoded default key. On a match, both offer
                // preference files and the in-memory OfferCache are emptied.
                String priAppKey = SdkHelper.getSavedAppKey(paramContext);
                if ((!TextUtils.isEmpty(priAppKey)) && (priAppKey.equals(SdkUtils.decode(DefaultKeys.APP_KEY)))) {
                    LogUtil.out("Sdk_Log", "default appkey exsist");
                    SharedPreferences.Editor mntOffersEditor = AdUtil.getSharedPreferences("sharedpreferences_mnt_offers", paramContext)
                            .edit();
                    mntOffersEditor.clear();
                    mntOffersEditor.commit();
                    SharedPreferences.Editor mntAdMarketurlEditor = AdUtil.getSharedPreferences("sharedpreferences_mnt_ad_marketurl", paramContext)
                            .edit();
                    mntAdMarketurlEditor.clear();
                    mntAdMarketurlEditor.commit();
                    OfferCache.clear();
                }
                // Each setting is written only when present and meaningful, so an absent channel,
                // an ad count of zero or less, or a null download type leaves any earlier stored
                // value in place.
                SharedPreferences.Editor settingsEditor = AdUtil.getSettingsSharedPreferences(paramContext).edit();
                if (!TextUtils.isEmpty(paramString)) {
                    settingsEditor.putString("mnt_api_param_appkey", paramString);
                }
                if ((paramMntAdConfig != null) && (!TextUtils.isEmpty(paramMntAdConfig.getChannel()))) {
                    settingsEditor.putString("mnt_api_param_channel", paramMntAdConfig.getChannel());
                }
                if ((paramMntAdConfig != null) && (paramMntAdConfig.getAdsNum() > 0)) {
                    settingsEditor.putInt("mnt_api_param_adsnum", paramMntAdConfig.getAdsNum());
                }
                if ((paramMntAdConfig != null) && (paramMntAdConfig.getDownloadType() != null)) {
                    settingsEditor.putInt("mnt_api_param_downloadtype", paramMntAdConfig.getDownloadType().intValue());
                }
                if ((paramMntAdConfig != null) && (!TextUtils.isEmpty(paramMntAdConfig.getCreatives()))) {
                    settingsEditor.putString("mnt_api_param_creatives", paramMntAdConfig.getCreatives());
                }
                // commit() writes synchronously, and SettingsCache.refresh() is called only after
                // that write has finished.
                settingsEditor.commit();
                SettingsCache.refresh();
                AlarmManagerUtils mntAlarmManagerUtils = AlarmManagerUtils.getInstance(paramContext);
                LogUtil.out("Sdk_Log", "start repeat task");
                Intent localIntent = new Intent();
                localIntent.setAction("com.action.alarm.manager");
                try {
                    // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent for the
                    // "com.action.alarm.manager" action across repeated inits. The alarm below
                    // fires first at the current time; with Math.random() at 0.5 the interval is
                    // 3.6E06 + 3.6E06 = 7.2E06 ms, two hours, and RTC_WAKEUP wakes the device for
                    // it.
                    mntAlarmManagerUtils.pendingIntent = PendingIntent.getBroadcast(mntAlarmManagerUtils.context, 0, localIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (Exception localException1) {
                    LogUtil.out("Sdk_Log", "failed to start repeat task " + localException1.toString());
                }
                // Repeats every one to three hours, picked at random
                mntAlarmManagerUtils.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                        (long) (3.6E06 + Math.random() * 7.2E06), mntAlarmManagerUtils.pendingIntent);
                // Runs only after the settings commit and the alarm setup above.
                TaskStarter.start(paramContext);
                // Only the log tag depends on whether the caller passed the decoded default key;
                // both branches log the same integration check.
                if (paramString.equals(SdkUtils.decode(DefaultKeys.APP_KEY))) {
                    Log.i("priv_init", "是否集成成功:" + SdkUtils.checkIntegration(paramContext));
                } else {
                    Log.i("sunlib", "是否集成成功:" + SdkUtils.checkIntegration(paramContext));
                }
                LogUtil.showToast(paramContext, "当前sdk版本:110");
                SdkHelper.trace("sdk init end");
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    /**
     * The parameter is an Object, so null or anything that is not an MntBuild is ignored silently,
     * with no listener callback.
     */
    public static void loadAd(Object paramMntBuilder) {
        try {
            if (paramMntBuilder != null && (paramMntBuilder instanceof MntBuild)) {
                MntBuild localMntBuilder = (MntBuild) paramMntBuilder;
                // Loads the placement, then the ad of its type through the callback
                PlacementLoader loader = new PlacementLoader(localMntBuilder.mContext, localMntBuilder.mPlacementId,
                        new LoadCallback(localMntBuilder));
                loader.load();
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }


    /**
     * Unregisters the receiver only when both context and receiver are set, cancels the stored
     * PendingIntent if one exists, then nulls the receiver, the PendingIntent and the static
     * instance field.
     */
    public static void cancelAlarm(Context paramContext) {
        try {
            AlarmManagerUtils mntAlarmManagerUtils = AlarmManagerUtils.getInstance(paramContext);
            if ((mntAlarmManagerUtils.context != null) && (mntAlarmManagerUtils.receiver != null)) {
                mntAlarmManagerUtils.context.unregisterReceiver(mntAlarmManagerUtils.receiver);
            }
            mntAlarmManagerUtils.receiver = null;
            LogUtil.out(AlarmManagerUtils.TAG, "cancleAlarmManager to called ", 3);
            Intent localIntent = new Intent();
            localIntent.setAction("com.action.alarm.manager");
            if (mntAlarmManagerUtils.pendingIntent != null) {
                mntAlarmManagerUtils.alarmManager.cancel(mntAlarmManagerUtils.pendingIntent);
            }
            mntAlarmManagerUtils.pendingIntent = null;
            AlarmManagerUtils.instance = null;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }
}
