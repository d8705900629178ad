package com.bellalio.videoeditor.videomaker.videoshow.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateMonitorTest {

    @Test
    public void reportsScreenOffAndOnUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        ScreenStateMonitor monitor = new ScreenStateMonitor(context);
        monitor.setScreenStateListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                events.add("on");
            }

            @Override
            public void onScreenOff() {
                events.add("off");
            }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        monitor.unregister();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[off, on]", events.toString());
    }
}
