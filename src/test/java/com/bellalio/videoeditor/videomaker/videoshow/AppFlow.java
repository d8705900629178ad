package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.SplashActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.SplashAdActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way a person does, from the launcher: the jobs' tests start here.
 */
public final class AppFlow {

    private AppFlow() {
    }

    /** Runs the main looper for the given time, so posted and delayed work happens. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher, then the splash ad screen (no ad is served), then the home screen, on a device with its storage mounted. */
    public static MainActivity startHome() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashAdActivity ad = next(splash, SplashAdActivity.class);
        idle(1000);
        MainActivity main = next(ad, MainActivity.class);
        idle(2000);
        return main;
    }

    /**
     * A launch starts a new process: the statics an earlier test's activities left (their home page) are gone.
     * Robolectric keeps the app's classes between tests, so they are cleared here.
     */
    private static void newProcess() {
        try {
            java.lang.reflect.Field home = MainActivity.class.getDeclaredField("homeFragment");
            home.setAccessible(true);
            home.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that {@code from} started last, checked to be of the given class, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    /** The intent that {@code from} started last, checked to open the given class. */
    public static Intent nextIntent(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The view of the given id name, looked up by name as the home screen does. */
    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = activity.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }

    /** Taps the view of the given id name, then lets the main looper run. */
    public static void click(Activity activity, String idName) {
        tap(view(activity, idName));
        idle(500);
    }

    /**
     * Taps the view as a person does: once its screen is laid out (and a scrolling container has brought it into
     * view), it must be shown, with a size, inside its window; a control that a user can't see or reach fails here.
     */
    public static void tap(View v) {
        assertReachable(v);
        v.performClick();
    }

    /** Taps the row at the given position of a list, grid or strip, which must be reachable as {@link #tap} checks. */
    public static void tapItem(AdapterView<?> list, int position) {
        assertReachable(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The view is shown, with a size, inside its window once its screen is laid out and scrolled to it. */
    static void assertReachable(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = v.getRootView();
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " has no size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " at " + at[0] + "," + at[1] + " is outside its window " + root.getWidth() + "x" + root.getHeight(),
                at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
    }

    /** A pager slides to the page that a tab chose as frames are drawn: frames run until it stands on that page. */
    public static void slide(ViewPager pager) {
        frames(pager, () -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
    }

    /** Runs frames (each moves the sliding view on, as drawing does) until it has settled, at most 100 of them. */
    private static void frames(View sliding, BooleanSupplier settled) {
        for (int frame = 0; frame < 100 && !settled.getAsBoolean(); frame++) {
            sliding.computeScroll();
            idle(16);
        }
    }

    /**
     * Taps a button of the home screen. The tools sit in a panel collapsed to a strip at the screen's bottom: a tap
     * on the strip (its handle) slides the panel up first, as a person does.
     */
    public static void homeButton(Activity main, String idName) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) view(main, "tool_video_seekbar");
        View tools = panel.getChildAt(1);
        if (view(main, idName).getParent() == tools && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            assertReachable(view(main, "rotate_scroll_wheel"));
            tools.performClick();
            frames(panel, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        click(main, idName);
    }
}
