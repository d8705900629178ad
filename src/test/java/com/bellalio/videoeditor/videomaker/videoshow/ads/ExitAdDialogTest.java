package com.bellalio.videoeditor.videomaker.videoshow.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.duapps.ad.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * The exit dialog around an exit ad. The DU network serves no ad here, so the test plays the network
 * through the placement's listener; home shows the dialog when the server picks the exit ad
 * (MainActivity.handleExit), here shown as home shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdDialogTest {

    @Test
    public void aServedExitAdIsShownInTheExitDialogWhoseButtonLeavesTheApp() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduAdExitHome exitAd = BaiduAdExitHome.getInstance();
        exitAd.initAds(home, "");
        AppFlow.idle(100);
        exitAd.mListener.onAdLoaded(new e(home, 1, 1));
        assertTrue(exitAd.isLoaded());

        exitAd.show(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.exit_confirmation).performClick();
            fail("confirming should leave the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("false", SettingsUtil.getMainLaunchedFlag(home));
    }
}
