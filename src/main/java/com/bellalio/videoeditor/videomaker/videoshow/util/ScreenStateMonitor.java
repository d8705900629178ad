/*
 * Turns the system's screen-on and screen-off broadcasts into calls on one listener. The first
 * setScreenStateListener registers a single receiver, and later calls only swap the listener it
 * reads. unregister removes that receiver and drops the listener, after which
 * setScreenStateListener registers a fresh receiver.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen is turned on or off, from setScreenStateListener until
 * unregister.
 */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.listener = listener;
        // The receiver already registered reads the field on each broadcast, so replacing the
        // listener needs no second registration.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null listener, such as one passed to setScreenStateListener, makes broadcasts
                // do nothing.
                if (ScreenStateMonitor.this.listener == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    ScreenStateMonitor.this.listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ScreenStateMonitor.this.listener.onScreenOff();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }
}
