/*
 * Adds no behaviour to DrawerLayout: each constructor only passes its arguments to the matching
 * super constructor.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The home screen's drawer.
 */
public class CustomDurationDrawerLayout extends DrawerLayout {

    public CustomDurationDrawerLayout(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation calls, with attrs holding the XML attributes.
     */
    public CustomDurationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDurationDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
