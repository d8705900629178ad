// Stand-in for Google Analytics' install-referrer receiver (not served by any registry here): records nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears the Play Store's INSTALL_REFERRER broadcast; no analytics run here, so it keeps nothing. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
