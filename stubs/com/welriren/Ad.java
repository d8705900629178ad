// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import java.util.List;

/** One native ad; none is made, as no ad is served. */
public abstract class Ad {
    public abstract String getName();

    public abstract String getDescription();

    /** The address of the ad's icon. */
    public abstract String getIcon();

    /** The advertised app's package name. */
    public abstract String getPackageName();

    /** 2 when the ad installs an app. */
    public abstract int getAppType();

    /** The addresses of the ad's images of the size asked for, e.g. "320x200". */
    public abstract List<String> getCreatives(String size);
}
