// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives
// by itself; a start intent that carries a message (its JSON in the extra "body") is handed to onMessage.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** The app's push service: onMessage gets each push message the service is started with. */
public abstract class UmengMessageService extends Service {
    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(this, intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
