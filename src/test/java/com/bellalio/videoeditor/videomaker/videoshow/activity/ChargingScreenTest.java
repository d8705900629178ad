/*
 * Checks the charging screen from start to finish. Before the test, a local server is started, the
 * application is fetched and FreshStart.newProcess runs on it; afterwards the same server is
 * stopped. The one test turns fast charge on, sends a sticky charging battery broadcast and then a
 * screen-off broadcast, and reads the activity that gets started. It then builds that screen and
 * checks four things: the live battery label, the fallback locker-video card, the settings switch
 * that turns the feature off, and the card's path into the discover web page. Last, a second
 * instance of the screen is closed with a right swipe. The steps depend on each other in order:
 * the second screen-off only starts nothing because the switch was tapped off just before it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.LocalServer;

/** The charging screen: opened when the screen goes off while the phone charges. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {
    /**
     * Kept in a field so that stopServer shuts down the same instance that startServer opened.
     */
    private LocalServer server;
    private Application app;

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

    /**
     * Builds a charging battery broadcast for the given level. Sent sticky, it still reaches
     * receivers that register afterwards; for example, battery(80) reaches the screen as its int
     * extra "current" of 80.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, level);
    }

    @Test
    public void screenOffWhileChargingOpensTheChargingScreenWithTheDiscoverCard() throws Exception {
        MainActivity main = AppFlow.startHome();
        // Drops the activities the home screen already started, so that the next read of started
        // activities returns only the one that the screen-off starts.
        shadowOf(main).clearNextStartedActivities();
        AppSettings.setFastChargeEnabled(app, true);
        // The sticky charging state has to be in place before the screen-off is sent, because the
        // screen-off is what is checked for opening the screen.
        app.sendStickyBroadcast(battery(80));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppFlow.idle(100);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerContScreenStatusAdActivity.class.getName(), opened.getComponent().getClassName());
        // The extra defaults to 0 here, so a missing level fails the check instead of matching by
        // chance.
        assertEquals(80, opened.getIntExtra("current", 0));

        final PowerContScreenStatusAdActivity screen =
                Robolectric.buildActivity(PowerContScreenStatusAdActivity.class, opened).setup().get();
        // (Robolectric hands the sticky battery state over inside registerReceiver, before the views exist)
        app.sendStickyBroadcast(battery(81));
        AppFlow.idle(100);
        // The level 81 arrives after setup, so the label reads "81%" only if the screen reacts to
        // later broadcasts and does not keep the 80 it was started with.
        assertEquals("81%", ((TextView) screen.findViewById(R.id.tv_pcsse_battery)).getText().toString());
        // no ad network serves an ad: when the power placement has tried them all, the screen shows
        // the server's first locker video instead
        final TextView title = (TextView) screen.findViewById(R.id.tv_power_context_title);
        // Polls until the fallback video's title appears. The assertion that follows repeats the
        // condition, so the test still fails here if the wait ends without it.
        FreshStart.waitFor(() -> "Sunrise".equals(title.getText().toString()));
        assertEquals("Sunrise", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.la_power_ad_la).getVisibility());
        // the card and the background have the size of what they show
        assertTrue(screen.findViewById(R.id.la_power_ad_la).getHeight() > 0);
        assertTrue(screen.findViewById(R.id.im_pcssa_bg).getHeight() > 0);

        // The gear icon opens the power settings. The switch there starts checked, because fast
        // charge was enabled above.
        AppFlow.tap(screen.findViewById(R.id.iv_pcssa_setting));
        PowerSettingActivity setting = AppFlow.next(screen, PowerSettingActivity.class);
        SwitchCompat chargingScreen = (SwitchCompat) setting.findViewById(R.id.sw_power_setting);
        assertTrue(chargingScreen.isChecked());
        AppFlow.tap(chargingScreen);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppFlow.idle(100);
        // The activity queue was already read earlier, so an empty result means this second
        // screen-off started nothing once the switch was off.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping the card opens the discover page for video 1001 and finishes the charging
        // screen.
        AppFlow.tap(screen.findViewById(R.id.la_power_ad_la));
        Intent discover = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), discover.getComponent().getClassName());
        assertTrue(discover.getStringExtra("url").endsWith("/content/discover/video.html?id=1001"));
        assertTrue(screen.isFinishing());
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class, discover).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_discover);
        // The web view must load exactly the URL that came in the intent.
        assertEquals(discover.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        // a swipe to the right closes the screen
        PowerContScreenStatusAdActivity again =
                Robolectric.buildActivity(PowerContScreenStatusAdActivity.class, opened).setup().get();
        AppFlow.idle(100);
        int width = again.getWindow().getDecorView().getWidth();
        long now = SystemClock.uptimeMillis();
        // The gesture is down at x 10, then moves to 60 and to width + 100, then up; y stays at
        // 200. For a width of 480 the finger ends at 580, past the right edge.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, width + 100}, {MotionEvent.ACTION_UP, width + 100}}) {
            again.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], move[1], 200, 0));
        }
        assertTrue(again.isFinishing());
    }
}
