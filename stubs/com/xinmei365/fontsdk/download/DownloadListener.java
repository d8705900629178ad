// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.download;

/** Hears the steps of a font download (on the main thread). */
public interface DownloadListener {
    void prepared(DownloadInfo info);

    void waited(DownloadInfo info);

    void processing(DownloadInfo info);

    void paused(DownloadInfo info);

    void canceled(DownloadInfo info);

    void failed(DownloadInfo info, int errorCode);

    void successed(DownloadInfo info);
}
