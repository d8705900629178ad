// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.bean;

/** Where a font stands: not on the device, being fetched (prepared, in progress, paused) or on the device. */
public enum FontStatus {
    NONE,
    PREPARE,
    PROCESS,
    PAUSE,
    LOCAL
}
