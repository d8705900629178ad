package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.Permission;

import server.LocalServer;

/** The splash ad between the launcher and home, and leaving the app from home with Back. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndExitTest {
    private LocalServer server;

    /** Thrown instead of ending the test JVM when the app calls System.exit. */
    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(Paths.get(LocalServer.DEFAULT_MATERIALS));
        server.start(new InetSocketAddress("127.0.0.1", 0));
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        AdsInitUtil.is_ads_init = false;
        MainActivity.homeFragment = null; // home's page of an earlier test of this JVM
    }

    @After
    public void stopServer() {
        MainActivity.homeFragment = null;
        System.clearProperty(VSCommunityConfig.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void splashAdLeadsHomeAndBackTwiceLeavesTheAppWhenNoExitAdIsServed() throws Exception {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashAdActivity splash = AppFlow.next(launcher, SplashAdActivity.class);
        assertTrue(((ViewGroup) AppFlow.view(splash, "rl_top_big")).getChildAt(0) instanceof NativeAdsSplash);
        // the ad network serves no ad: the splash hands over to home without waiting out its 7 s
        AppFlow.idle(1000);
        assertTrue(splash.isFinishing());
        MainActivity main = AppFlow.next(splash, MainActivity.class);
        // home fetches the ad configuration; its exit placement tries each network in turn
        for (int i = 0; i < 1000 && AppSettings.getShuffleAdConfig(main).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(AdTrafficControl.getInstace().getmShuffleAdResponse());
        AppFlow.idle(2000);
        assertFalse(FacebookAdExitHome.getInstance().isLoaded() || BaiduAdExitHome.getInstance().isLoaded()
                || BatMobiAdExitHome.getInstance().isLoaded());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            main.onBackPressed();
            TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
            assertEquals(main.getString(R.string.app_exit_toast_tips), tip.getText().toString());
            assertEquals("true", SettingsUtil.getMainLaunchedFlag(main));
            main.onBackPressed();
            fail("the second Back should leave the app");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("false", SettingsUtil.getMainLaunchedFlag(main));
        assertTrue(VideoEditorApplication.getActivityList().isEmpty());
    }
}
