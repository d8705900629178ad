// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

/** Hears one native ad's load result and clicks. */
public interface c_2 {
    void onError(e ad, a_2 error);

    void onAdLoaded(e ad);

    void onClick(e ad);
}
