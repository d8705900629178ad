// Stand-in for the AppSnt native ad SDK (com.arrkii.nativesdk, not served by any registry here): serves no ad.
package com.arrkii.nativesdk;

import java.util.List;

/** Hears the result of a load: one ad ready, a batch ready, or no ad. */
public interface a_2 {
    void onPreLoadFinish(b_2 ad);

    void onLoadFinish(List<b_2> ads);

    void onLoadFailed(String message);
}
