// Stand-in for the AppSnt native ad SDK (com.arrkii.nativesdk, not served by any registry here): serves no ad.
package com.arrkii.nativesdk;

/** One ad (campaign); none is made, as no ad is served. */
public abstract class b_2 {
    /** The advertised app's package name. */
    public abstract String c();

    /** The address of the ad's icon. */
    public abstract String d();

    /** The ad's title. */
    public abstract String e();

    /** The address of the ad's large image. */
    public abstract String f();
}
