package com.bellalio.videoeditor.videomaker.videoshow.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.duapps.ad.e;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import server.LocalServer;

/**
 * The exit dialog around an exit ad. The DU network serves no ad here, so the test plays the network
 * through the placement's listener; the server switches the exit ad on (exitappChooseStatus), and
 * Back on home shows the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdDialogTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = StoreFlow.startServer();
        AdsInitUtil.is_ads_init = false;
    }

    /** The served ad lives as long as the process; the next test starts a new one. */
    @After
    public void newProcess() {
        BaiduAdExitHome.getInstance().setIsLoaded(false);
        StoreFlow.stopServer(server);
    }

    @Test
    public void aServedExitAdIsShownInTheExitDialogWhoseButtonLeavesTheApp() {
        MainActivity home = AppFlow.startHome();
        StoreFlow.waitFor(() -> !AppSettings.getShuffleAdConfig(home).isEmpty());
        AppFlow.idle(2000);
        BaiduAdExitHome exitAd = BaiduAdExitHome.getInstance();
        exitAd.mListener.onAdLoaded(new e(home, 1, 1));
        assertTrue(exitAd.isLoaded());

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.exit_confirmation);
        assertNotNull("the exit ad dialog is up", confirm);
        AppFlow.idle(100); // its first layout pass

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
            AppFlow.tap(confirm);
            fail("confirming should leave the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("false", SettingsUtil.getMainLaunchedFlag(home));
    }
}
