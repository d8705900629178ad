// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad.base;

import android.content.Context;
import android.content.Intent;

/** Tells the SDK that an app was installed (for its install reports); no ad was served, so nothing is reported. */
public class a_2 {
    public static void a(Context context, Intent intent) {
    }
}
