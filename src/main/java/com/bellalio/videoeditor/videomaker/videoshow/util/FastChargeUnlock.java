/*
 * Unlocks a material once the stored fast-charge count equals the stored limit, then resets both
 * values and records the unlock and its time in AppSettings.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;

public class FastChargeUnlock {
    /***解锁**/
    public static boolean unlockMaterial(Context context, String materialName) {
        int remainFastCharge = AppSettings.getFastChargeCount(context);
        int lostFastCharge = AppSettings.getFastChargeLimit(context);
        // Only exact equality unlocks. Any other count returns false and changes nothing. On
        // success the count goes back to 0, the limit to 5, and an analytics event names the
        // material.
        if (remainFastCharge == lostFastCharge) {
            MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_MATERIAL_SUCCESS", materialName);
            AppSettings.setFastChargeCount(context, 0);
            AppSettings.setFastChargeLimit(context, 5);
            AppSettings.setFastChargeUnlocked(context, true);
            //更新解锁时间
            AppSettings.setFastChargeUnlockTime(context, System.currentTimeMillis());
            return true;
        }
        return false;
    }

}
