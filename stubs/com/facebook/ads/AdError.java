// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

/** Why a load ended without an ad. */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The answer to every load: the network has no ad to fill the request (the SDK's code 1001). */
    static AdError noFill() {
        return new AdError(1001, "No fill");
    }
}
