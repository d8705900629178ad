/*
 * Tests the home screen (MainActivity) under Robolectric: the recent-videos list, login-reward
 * dialogs, the update check, the device report, the pro and tool popups, and exiting on back. Each
 * test reaches home through AppFlow.startHome. Tests that need network start LocalServer on a free
 * local port and point the app at it through a system property, which the finally blocks clear so
 * later tests in the same JVM do not reach a stopped address. Static helpers find the dialog or
 * toast text on screen. The back helper traps System.exit with a temporary SecurityManager so that
 * the exit status becomes a return value.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PromoPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.VideoToMp3Popup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import hl.productor.fxlib.FxConfig;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A device with its shared storage mounted, and a new database (the helper's version file has a
     * path fixed when the class was loaded, in the storage of an earlier test).
     */
    @Before
    public void mountedStorageAndNewDatabase() {
        mountedStorageAndNewDatabaseFile();
    }

    static void mountedStorageAndNewDatabaseFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // delete() just returns false when there is no file, so this also works on a first run.
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
    }

    /**
     * Creates parent folders first, because the output folder may not exist yet in the test's
     * storage, then writes eight bytes so the file exists and is non-empty.
     */
    static File makeFile(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @Test
    public void theHomeScreenListsTheLatestExportedVideosAndPlaysOne() throws Exception {
        File video = makeFile(FileManager.getOutputDir(3), "trip.mp4");
        // Records the file the way the app records a finished export, so the home list has one
        // entry before the screen starts.
        VideoEditorApplication.getInstance().recordExportedVideo(video.getPath(), false, 0);

        MainActivity main = AppFlow.startHome();
        AdapterView<?> list = (AdapterView<?>) AppFlow.view(main, "lv_fx_list_material");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, AppFlow.view(main, "layout_my_studio_null").getVisibility());
        // The video, then the "more" cell.
        assertEquals(2, list.getAdapter().getCount());

        // The play button on the video's cell.
        AppFlow.tap(((ViewGroup) list.getChildAt(0)).getChildAt(1));
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // would return the next one or null.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The data is compared as a plain string: a file URI built by prefixing the raw path, with
        // no encoding.
        assertEquals("file://" + video.getPath(), play.getDataString());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void aNewUserGetsNoLoginRewardsDayTwoShowsItsTextsAndDayThreeUnlocksProForTheDay() {
        AppFlow.startHome();
        // A fresh install starts with the rewards marked closed, so no rewards dialog may show;
        // passing null text matches any dialog with the OK button.
        assertTrue(SettingsUtil.isLoginRewardsClosed(RuntimeEnvironment.getApplication(), false));
        assertNull(shownDialog(R.id.bt_login_rewards_ok, null));

        // A user of an earlier version who opened the app yesterday for the first time: day 2.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Reopened, with counter 1 and last date yesterday, so this start counts as a second day
        // in a row and the dialog shows the rewards tip.
        SettingsUtil.setLoginRewardsClosed(RuntimeEnvironment.getApplication(), false);
        SettingsUtil.setLoginRewardsCounter(RuntimeEnvironment.getApplication(), 1);
        SettingsUtil.setLoginRewardsDate(RuntimeEnvironment.getApplication(), yesterday);
        MainActivity main = AppFlow.startHome();
        assertNotNull(shownDialog(R.id.bt_login_rewards_ok, main.getString(R.string.login_rewards_rewards_tip)));
        // The next day, the third in a row.
        SettingsUtil.setLoginRewardsDate(RuntimeEnvironment.getApplication(), yesterday);
        // With the stored date set back to yesterday again, this start counts as the next
        // consecutive day; the counter, raised by the previous start, must reach 3 and turn on the
        // pro flag.
        main = AppFlow.startHome();
        assertTrue(FxConfig.loginRewardsPro);
        assertEquals(3, SettingsUtil.getLoginRewardsCounter(main, -1));
        Dialog rewards = shownDialog(R.id.bt_login_rewards_ok, main.getString(R.string.login_rewards_congratulations_tip));
        AppFlow.tap(rewards.findViewById(R.id.bt_login_rewards_ok));
        // The OK button must dismiss the dialog itself.
        assertFalse(rewards.isShowing());
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        LocalServer server = startServer();
        try {
            MainActivity main = AppFlow.startHome();
            SharedPreferences update = main.getSharedPreferences("update_info", 0);
            // The update check answers on the server's threads, so the main looper is run until
            // the preferences get a need_update entry.
            FreshStart.waitFor(() -> update.contains("need_update"));
            assertEquals(1, update.getInt("version_code", 0));
            assertFalse(update.getBoolean("need_update", true));
            // The sample set offers version_code 1 and no update, so no prompt with its info text
            // may show.
            assertNull(shownDialog(R.id.bt_dialog_ok, "First build of the local sample set."));
        } finally {
            stopServer(server);
        }
        // A server that has a newer version: the prompt offers it and OK opens its download.
        File folder = java.nio.file.Files.createTempDirectory("server").toFile();
        // A folder served by a second LocalServer, whose properties offer version_code 2, above
        // the 1 answered above, with "Newer" as the info the prompt displays.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "server.properties"))) {
            out.write("version_code=2\nversion_name=2.0\nversion_info=Newer\napp_file=new.apk\n".getBytes());
        }
        server = new LocalServer(folder.toPath());
        server.start(new InetSocketAddress("127.0.0.1", 0));
        // Same steps as startServer, but serving the temporary folder instead of the default
        // materials.
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            MainActivity main = AppFlow.startHome();
            // The prompt appears only after the asynchronous reply, so this polls until a dialog
            // with the "Newer" text is showing.
            FreshStart.waitFor(() -> shownDialog(R.id.bt_dialog_ok, "Newer") != null);
            AppFlow.tap(shownDialog(R.id.bt_dialog_ok, "Newer").findViewById(R.id.bt_dialog_ok));
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The opened URL must equal the download address the app saved in update_info, which
            // ties the prompt's action to the stored reply.
            assertEquals(main.getSharedPreferences("update_info", 0).getString("app_down_url", null), download.getDataString());
        } finally {
            stopServer(server);
        }
    }

    /** Sent as MainActivity sends it; only a beta build sends it at its start. */
    @Test
    public void theDeviceReportReachesTheServer() throws Exception {
        LocalServer server = startServer();
        try {
            // A one-element array lets the anonymous callback store the reply where the polling
            // lambda can read it.
            String[] reply = new String[1];
            ApiClient.reportDevice(MainActivity.buildDeviceInfo(RuntimeEnvironment.getApplication()), new ImageLoader.DataCallback() {
                @Override
                public void onSuccess(Object object) {
                    reply[0] = (String) object;
                }

                @Override
                public void onFailed(String error) {
                    reply[0] = "failed: " + error;
                }
            });
            // Waits for either callback; a failure stores a "failed: …" string, which then fails
            // JSON parsing and ends the test with an error.
            FreshStart.waitFor(() -> reply[0] != null);
            assertEquals(1, new JSONObject(reply[0]).getInt("retCode"));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void theProIconAndTheToolPopupsOpenFromHome() {
        MainActivity main = AppFlow.startHome();
        AppFlow.click(main, "action_item_help_new");
        BuyVipActivity vip = AppFlow.next(main, BuyVipActivity.class);
        AppFlow.click(vip, "bt_buy_vip");
        // Buying fails here: the app shows the buy_vip_unavailable toast and leaves the pro
        // purchase unset.
        assertEquals(vip.getString(R.string.buy_vip_unavailable), toastText());
        assertFalse(AppSettings.isProPurchased(vip));

        AppFlow.homeButton(main, "video_reverse_layout");
        // getLatestPopupWindow returns the most recently shown popup, so each button's popup is
        // checked right after its tap.
        PopupWindow promo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(promo instanceof PromoPopup && promo.isShowing());
        // Dismissed so the next button press opens its popup over a home screen with no popup
        // showing.
        promo.dismiss();
        AppFlow.homeButton(main, "video_to_mp3_layout");
        PopupWindow mp3 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(mp3 instanceof VideoToMp3Popup && mp3.isShowing());
    }

    /** The showing dialog that holds a view of the given id and, unless null, the given text. */
    static Dialog shownDialog(int viewId, String text) {
        // Scans every dialog shown so far in the run, dismissed ones included, so isShowing
        // filters them; the first match in show order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null
                    && (text == null || hasText(dialog.getWindow().getDecorView(), text))) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search; the instanceof test in the loop condition ends it at once for views
        // that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the last toast, which the app shows in a view of its own. */
    static String toastText() {
        // Reads the app's own toast layout; a toast without tv_toast_content would throw a
        // NullPointerException here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /**
     * Starts the home screen as a new process does: the ad configuration is asked for again (from
     * the local server when one runs) and the home screen is returned once it has answered.
     */
    static MainActivity startHomeWithAdConfig() throws Exception {
        // With the flag cleared, startHome asks for the ad configuration again instead of keeping
        // the earlier answer.
        AdsInitUtil.is_ads_init = false;
        Object before = AdTrafficControl.getInstace().getmShuffleAdResponse();
        MainActivity main = AppFlow.startHome();
        // The response is compared by reference, so any new object ends the wait, even one equal
        // to the old. At most 30 rounds of a 20 ms sleep plus AppFlow.idle(100) are run. If no
        // answer comes, the method still returns, which the no-server test relies on to find null.
        for (int i = 0; i < 30 && AdTrafficControl.getInstace().getmShuffleAdResponse() == before; i++) {
            Thread.sleep(20);
            AppFlow.idle(100);
        }
        return main;
    }

    /**
     * Presses back on the home screen and returns the status the app ends the process with, or -1
     * when it goes on. The test stops the app at System.exit, so the test JVM goes on.
     */
    static int back(MainActivity main) {
        // The previous manager is restored in finally, so later tests run under it again.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other action, so exit is the only call
            // trapped.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status travels in the exception message and is parsed back in the
                // catch.
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            main.onBackPressed();
            // Reached when onBackPressed returns without calling System.exit: the app goes on.
            return -1;
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void backAsksOnceThenClosesTheScreensAndEndsTheApp() throws Exception {
        LocalServer server = startServer();
        try {
            MainActivity main = startHomeWithAdConfig();
            assertNotNull(AdTrafficControl.getInstace().getmShuffleAdResponse());
            // The first back press with an ad config only shows the exit toast; the screens stay
            // open.
            assertEquals(-1, back(main));
            assertEquals(main.getString(R.string.app_exit_toast_tips), toastText());
            assertFalse(VideoEditorApplication.getActivityList().isEmpty());
            // The second press closes the screens, clears the launch flag and exits with status 0.
            assertEquals(0, back(main));
            assertTrue(VideoEditorApplication.getActivityList().isEmpty());
            assertEquals("false", SettingsUtil.getMainLaunchedFlag(main));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void withoutTheAdConfigurationBackEndsTheAppAtOnce() throws Exception {
        MainActivity main = startHomeWithAdConfig();
        // With no server running, the wait ends with no ad response, and one back press exits at
        // once.
        assertNull(AdTrafficControl.getInstace().getmShuffleAdResponse());
        assertEquals(0, back(main));
        assertTrue(VideoEditorApplication.getActivityList().isEmpty());
    }

    /** The local server, in this JVM on a free port, with the app's server address pointed at it. */
    static LocalServer startServer() throws Exception {
        LocalServer server = new LocalServer(Paths.get(LocalServer.DEFAULT_MATERIALS));
        // Port 0 lets the system choose a free port, which getPort reads back for the property.
        server.start(new InetSocketAddress("127.0.0.1", 0));
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    static void stopServer(LocalServer server) {
        // Clearing the property means tests that start no server do not reach this one's address
        // after it stops.
        System.clearProperty(VSCommunityConfig.SERVER_PROPERTY);
        server.stop();
    }
}
