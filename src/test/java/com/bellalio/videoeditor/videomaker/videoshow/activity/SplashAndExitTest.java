/*
 * Follows the app from the launcher through the splash ad to home, and then out of the app with
 * Back, while a local server answers its requests. FreshStart starts a server and resets process
 * state before each test, and stops the server after it. Leaving the app ends in System.exit. A
 * temporary SecurityManager turns that call into an ExitCalled exception, so the test JVM keeps
 * running and the exit status can be checked.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FacebookAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsSplash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import server.LocalServer;

/** The splash ad between the launcher and home, and leaving the app from home with Back. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndExitTest {
    /**
     * Started anew for each test and stopped after it.
     */
    private LocalServer server;
    private Application app;

    /** Thrown instead of ending the test JVM when the app calls System.exit. */
    static class ExitCalled extends SecurityException {
        /**
         * Holds the status the app passed to System.exit. ExitCalled is a SecurityException
         * because that is the kind checkExit throws to stop an exit.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = FreshStart.startServer();
        app = RuntimeEnvironment.getApplication();
        FreshStart.newProcess(app);
    }

    @After
    public void stopServer() {
        FreshStart.stopServer(server);
    }

    @Test
    public void splashAdLeadsHomeAndBackTwiceLeavesTheAppWhenNoExitAdIsServed() throws Exception {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashAdActivity splash = AppFlow.next(launcher, SplashAdActivity.class);
        // The splash screen puts its ad view as the first child of rl_top_big.
        assertTrue(((ViewGroup) AppFlow.view(splash, "rl_top_big")).getChildAt(0) instanceof NativeAdsSplash);
        // the ad network serves no ad: the splash hands over to home without waiting out its 7 s
        AppFlow.idle(1000);
        assertTrue(splash.isFinishing());
        MainActivity main = AppFlow.next(splash, MainActivity.class);
        // home fetches the ad configuration; its exit placement tries each network in turn
        FreshStart.waitFor(() -> !AppSettings.getShuffleAdConfig(main).isEmpty());
        // The configuration above came from a response, and the traffic control singleton keeps
        // that response.
        assertNotNull(AdTrafficControl.getInstace().getmShuffleAdResponse());
        // This gives the exit placement two seconds to try its networks. None of the three exit ad
        // singletons may have an ad loaded afterwards, which is the case where no exit ad is
        // served.
        AppFlow.idle(2000);
        assertFalse(FacebookAdExitHome.getInstance().isLoaded() || BaiduAdExitHome.getInstance().isLoaded()
                || BatMobiAdExitHome.getInstance().isLoaded());

        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so every other check passes; only an exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        // Set only once the first Back has returned normally, so the catch can tell which Back
        // called exit.
        boolean tipShown = false;
        try {
            main.onBackPressed();
            TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
            assertEquals(main.getString(R.string.app_exit_toast_tips), tip.getText().toString());
            // After the first Back the launched flag still reads true.
            assertEquals("true", SettingsUtil.getMainLaunchedFlag(main));
            tipShown = true;
            main.onBackPressed();
            // fail throws an AssertionError, which the catch below does not take, so a second Back
            // that returns normally fails the test.
            fail("the second Back should leave the app");
        } catch (ExitCalled exit) {
                        assertTrue("the first Back only shows the tip", tipShown);
            assertEquals(0, exit.status);
        } finally {
            // Restored on every path, so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // Leaving the app sets the launched flag back to false and empties the activity list.
        assertEquals("false", SettingsUtil.getMainLaunchedFlag(main));
        assertTrue(VideoEditorApplication.getActivityList().isEmpty());
    }
}
