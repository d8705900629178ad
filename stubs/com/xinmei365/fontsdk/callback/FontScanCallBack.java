// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.callback;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

/** Hears the result of a scan for the fonts on the device. */
public interface FontScanCallBack {
    void onSuccess(List<Font> fonts);

    void onFailure(String message);
}
