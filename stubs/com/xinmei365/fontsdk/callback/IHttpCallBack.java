// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.callback;

/** Hears the answer to a font-list request: the list (an ArrayList of Font) or an error. */
public interface IHttpCallBack {
    void onSuccess(Object result);

    void onErr(int errorCode, String message);
}
