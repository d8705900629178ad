// Stand-in for the Mobvista SDK (not served by any registry here): serves no ad.
package com.mobvista.msdk.out;

/** One ad (campaign) of a unit; none is made, as no ad is served. */
public abstract class Campaign {
}
