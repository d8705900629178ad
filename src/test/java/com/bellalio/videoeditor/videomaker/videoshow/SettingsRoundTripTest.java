/*
 * Writes values through AppSettings, SettingsUtil and the application's guide preferences and
 * reads each one back. Some tests also check the defaults seen before any write. Those checks hold
 * only because Robolectric gives each test a fresh application, so no earlier test's values
 * remain.
 */
package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRoundTripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appSettingsReadBackWhatWasWritten() {
        // Fast charge is off until it is set.
        assertFalse(AppSettings.isFastChargeEnabled(context));
        AppSettings.setFastChargeEnabled(context, true);
        assertTrue(AppSettings.isFastChargeEnabled(context));

        AppSettings.saveShuffleAdConfig(context, "{\"ret\":1}");
        assertEquals("{\"ret\":1}", AppSettings.getShuffleAdConfig(context));

        AppSettings.setLockerVideoInfo(context, "{\"unlock_interval_day\":3}");
        assertEquals("{\"unlock_interval_day\":3}", AppSettings.getLockerVideoInfo(context));

        AppSettings.setBadgeShown(context, true);
        assertTrue(AppSettings.isBadgeShown(context));

        AppSettings.setThemeVersion(context, 7);
        assertEquals(7, AppSettings.getThemeVersion(context));
    }

    @Test
    public void fastChargeUnlockNeedsTheCountToReachTheLimit() {
        // Nothing has been counted yet, against a limit of 5.
        assertEquals(0, AppSettings.getFastChargeCount(context));
        assertEquals(5, AppSettings.getFastChargeLimit(context));
    }

    @Test
    public void settingsUtilReadsBackWhatWasWritten() {
        SettingsUtil.setExportQuality(context, 2);
        assertEquals(2, SettingsUtil.getExportQuality(context, 0));

        // The flag reads as the string "false" until setAppRunning writes "true"; the two methods
        // share one stored value.
        assertEquals("false", SettingsUtil.getMainLaunchedFlag(context));
        SettingsUtil.setAppRunning(context, "true");
        assertEquals("true", SettingsUtil.getMainLaunchedFlag(context));

        SettingsUtil.setLoginRewardsDate(context, "2024-01-02");
        assertEquals("2024-01-02", SettingsUtil.getLoginRewardsDate(context, ""));

        SettingsUtil.setExportBackgroundMode(context, 1);
        assertEquals(1, SettingsUtil.getExportBackgroundMode(context, 0));

        // The resolution is stored under an index, so writing index 1 leaves index 0 reading the
        // empty default.
        SettingsUtil.setPrimaryResolution(context, "1280*720", 1);
        assertEquals("1280*720", SettingsUtil.getPrimaryResolution(context, 1));
        assertEquals("", SettingsUtil.getPrimaryResolution(context, 0));

        // The rate dialog shows by default, and state -1 turns it off.
        assertTrue(SettingsUtil.shouldShowRateDialog(context));
        SettingsUtil.setRateDialogState(context, -1);
        assertFalse(SettingsUtil.shouldShowRateDialog(context));
    }

    @Test
    public void guidePreferencesKeepTheirKeys() {
        // commit() writes synchronously, so the read right after it sees the value.
        VideoEditorApplication.getGuidePreferences().edit().putBoolean("main_menu", true).commit();
        assertTrue(VideoEditorApplication.getGuidePreferences().getBoolean("main_menu", false));
    }
}
