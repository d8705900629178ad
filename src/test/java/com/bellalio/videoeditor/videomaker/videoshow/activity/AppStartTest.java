/*
 * Robolectric tests of the home screen opened the way the launcher opens it: its main buttons are
 * visible, its navigation bar is hidden yet its buttons still respond to clicks the code makes
 * itself, and the power dialog shown on first start explains its switch.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeScreenWithItsButtons() {
        MainActivity main = AppFlow.startHome();
        assertFalse(main.isFinishing());
        // Each of the five views is looked up by its resource name and must be VISIBLE.
        for (String button : new String[] {"btn_preview_conf_sticker", "btn_preview_conf_text", "btn_web_clear",
                "btn_video_play", "re_home_transcode"}) {
            assertEquals(View.VISIBLE, AppFlow.view(main, button).getVisibility());
        }
    }

    @Test
    public void theOnePageHomeHidesItsNavBarWhoseButtonsStillTap() {
        MainActivity main = AppFlow.startHome();
        for (String button : new String[] {"main_nav_home", "main_nav_appstore"}) {
            // isShown is false when the view or any of its ancestors is not visible, so the hidden
            // bar hides both buttons.
            assertFalse(AppFlow.view(main, button).isShown());
            // No user can tap a hidden button: the code's own click.
            AppFlow.view(main, button).performClick();
            // The idle runs whatever the click posted; the test passes as long as nothing throws.
            AppFlow.idle(500);
        }
    }

    @Test
    public void theFirstStartPowerDialogSaysWhatItsSwitchDoes() {
        MainActivity main = AppFlow.startHome();
        // MainActivityTest.shownDialog finds the shown dialog that holds this view and this text.
        Dialog power = MainActivityTest.shownDialog(R.id.iv_power_off, main.getString(R.string.power_dialog_fast_charge));
        assertNotNull(power);
        // The first-start power dialog has no login-rewards checkbox.
        assertNull(power.findViewById(R.id.cb_login_rewards_close_push));
    }
}
