// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

/** Hears the typeface of a font: with the font's id on success. */
public interface FontTypefaceCallBack {
    void onSuccess(String fontIdNo, Typeface typeface);

    void onFailure(FailureInfo info);
}
