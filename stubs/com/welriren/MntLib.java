// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import com.welriren.impl.launch.Launcher;

/**
 * Loads the ad a request describes, through the SDK's own Launcher. The placement never loads here,
 * so the request's listener hears onAdError(NO_MATERIAL) on the main thread.
 */
public class MntLib {
    public static void load(MntBuild build) {
        Launcher.loadAd(build);
    }
}
