// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.bean;

/** Why a typeface could not be had. */
public class FailureInfo {
    private final String message;

    public FailureInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
