// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** The app's push service: onMessage would get each push message; none arrives here. */
public abstract class UmengMessageService extends Service {
    public abstract void onMessage(Context context, Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
