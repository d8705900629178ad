// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

/** Why a load ended without an ad. */
public class AdError {
    /** The placement has no ad to serve. */
    public static final AdError NO_MATERIAL = new AdError("no material");

    private final String msg;

    private AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
