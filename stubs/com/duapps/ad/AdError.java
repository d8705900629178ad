// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

/** Why a DuNativeAd load ended without an ad. */
public class AdError extends a_2 {
    AdError(int code, String message) {
        super(code, message);
    }
}
