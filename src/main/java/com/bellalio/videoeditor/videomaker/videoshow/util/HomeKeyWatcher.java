/*
 * Reports Home and recent-apps presses by listening for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast
 * and reading its "reason" extra. start registers the inner receiver on the given context and stop
 * unregisters it, so the two calls must be paired. The listener is read on each broadcast, so it
 * can be set or changed at any time.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.util.Log;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeKeyReceiver receiver;
    private HomeKeyListener listener;

    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentApps();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        if (receiver != null) {
            // Android throws IllegalArgumentException when the receiver is not registered. stop
            // must therefore follow start and must not be called twice.
            context.unregisterReceiver(receiver);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Broadcasts with no reason are ignored. Only "homekey" and "recentapps" reach the
                // listener; other reasons, such as "globalactions", are dropped.
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    Log.d("HomeKeyWatcherUtil", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomeKey();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
