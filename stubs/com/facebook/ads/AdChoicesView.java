// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The "AdChoices" badge of a native ad; with no ad served it stays an empty view. */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
