// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

import java.util.Collection;

/** The network's settings; no test ads exist here, so the test devices change nothing. */
public class AdSettings {
    public static void addTestDevices(Collection<String> deviceIdHashes) {
    }
}
