// Stand-in for the AppSnt native ad SDK (com.arrkii.nativesdk, not served by any registry here): serves no ad.
package com.arrkii.nativesdk;

/** Hears the result of a click: the first method when it was handled, the second when it failed. */
public interface c_2 {
    void a(b_2 ad, String result, int errorCode);

    void a(b_2 ad, String message);
}
