// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.offer;

/** The SDK's in-memory ads (offers); none is ever kept here. */
public class OfferCache {
    public static void clear() {
    }
}
