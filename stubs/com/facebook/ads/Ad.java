// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

/** An ad object of the network; the callbacks name the ad they are about. */
public interface Ad {
}
