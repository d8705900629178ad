package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.SplashActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.SplashAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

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
        view(activity, idName).performClick();
        idle(500);
    }
}
