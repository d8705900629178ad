// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.download;

/** The progress of one font download. */
public class DownloadInfo {
    private final int percent;

    public DownloadInfo(int percent) {
        this.percent = percent;
    }

    /** Done so far, 0 to 100. */
    public int getPercent() {
        return percent;
    }
}
