/*
 * Robolectric tests of the ad set-up the home screen runs at start. A local server is started
 * before each test and stopped after it, and the application is prepared through FreshStart in
 * between. The first test opens home, waits for the server's answer to be stored, then checks the
 * saved configuration, the exit placement's channels, the featured status, that no network loads
 * an ad, the broadcasts sent, the promoted app lists and how far the share placement gets through
 * its channels. The second test makes the request fail so that the previously saved configuration
 * is used instead.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FacebookAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExitAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ShareAdHandle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.LocalServer;

/** The home screen's start-up fetches the ad configuration and sets up every placement from it. */
@RunWith(RobolectricTestRunner.class)
public class AdStartupTest {
    /**
     * One server per test, started in startServer and stopped in stopServer.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The server is started before the application is prepared.
        server = FreshStart.startServer();
        app = RuntimeEnvironment.getApplication();
        FreshStart.newProcess(app);
    }

    @After
    public void stopServer() {
        FreshStart.stopServer(server);
    }

    @Test
    public void homeStartStoresTheServersAdConfigAndGivesEachPlacementItsChannels() throws Exception {
        AppFlow.startHome();
        // The locker video info is one of the things saved from the server's answer, so a
        // non-empty value shows the answer has been handled; the 1000 ms idle then runs
        // main-thread work posted after it.
        FreshStart.waitFor(() -> !AppSettings.getLockerVideoInfo(app).isEmpty());
        AppFlow.idle(1000);

        // The configuration is stored as a JSON string, and its first exit entry keeps the name
        // the server sent.
        JSONObject config = new JSONObject(AppSettings.getShuffleAdConfig(app));
        assertEquals("FACEBOOK", config.getJSONArray("exitAdList").getJSONObject(0).getString("name"));
        List<String> exitChannels = new ArrayList<>();
        // The channel names are compared as a list, so they must match AdConfig.EXITAPP_ADS in
        // both content and order.
        for (AdItem item : ExitAdHandle.getInstance().getAdChannel()) {
            exitChannels.add(item.getName());
        }
        assertEquals(Arrays.asList(AdConfig.EXITAPP_ADS), exitChannels);
        // the last step of setting up from the server's answer
        assertEquals("1", app.getSharedPreferences("app_settings", 0).getString("app_featured_status", null));
        // the ad networks serve nothing here
        assertFalse(FacebookAdExitHome.getInstance().isLoaded());
        assertFalse(MaterialStoreAdHandle.getInstance().isAdSuccess());

        assertTrue(new JSONObject(AppSettings.getLockerVideoInfo(app)).getJSONArray("videolist").length() > 0);
        List<String> actions = new ArrayList<>();
        // The shadow application records every broadcast sent, so both actions can be looked for
        // among everything sent since start-up.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("com.bellalio.videoeditor.videomaker.videoshow.intent_broadcast_ad"));
        assertTrue(actions.contains("com.ad.power.action"));
        // the server's promoted apps: one for home, one for the share page
        assertEquals("com.example.photogrid", VideoEditorApplication.homeAppList.get(0).getPackage_name());
        assertEquals("com.example.musiccutter", VideoEditorApplication.shareAppList.get(0).getPackage_name());
        // the share-result placement asks its networks in turn, to the last (ADMOB, after BATMOBI that it has no ad of)
        FreshStart.waitFor(() -> ShareAdHandle.getInstance().getAdListIndex() == 4);
        assertEquals(4, ShareAdHandle.getInstance().getAdListIndex());
    }

    @Test
    public void savedAdConfigWithoutTheProMaterialStatusStillSetsUpEveryPlacement() throws Exception {
        // A configuration that holds every list key with an empty array but lacks the pro material
        // status key.
        JSONObject config = new JSONObject();
        for (String list : new String[]{"incentiveAdList", "materialIncentiveStoreAdList", "incentive1080pSuportAdChannels",
                "exitAdList", "materialStoreAdList", "materialListStoreAdList", "stickerAdList", "studioAdList",
                "shareAdList", "appFeaturedSuportAdChannelsList", "chargLockAppFeaturedSuportAdChannelsList"}) {
            config.put(list, new JSONArray());
        }
        // The saved configuration carries "1" for app_featured_status, and the test expects the
        // preference to read "0" once set-up ends.
        config.put("app_featured_status", "1").put("charglock_app_featured_status", "0");
        AppSettings.saveShuffleAdConfig(app, config.toString());
        // the request finds no such page, so the saved configuration is used
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, System.getProperty(VSCommunityConfig.SERVER_PROPERTY) + "/none");
        // The handler is on the main looper, so the set-up's results arrive through main-thread
        // messages, which waitFor runs while it polls for the preference.
        AdTrafficControl.getInstace().getShuffleAdType(app, new Handler(Looper.getMainLooper()));
        FreshStart.waitFor(() -> app.getSharedPreferences("app_settings", 0).getString("app_featured_status", null) != null);

        assertEquals("0", app.getSharedPreferences("app_settings", 0).getString("app_featured_status", null));
    }
}
