// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.task;

import android.content.Context;

/** Starts the SDK's background tasks (ad prefetch); there are none here. */
public class TaskStarter {
    public static void start(Context context) {
    }
}
