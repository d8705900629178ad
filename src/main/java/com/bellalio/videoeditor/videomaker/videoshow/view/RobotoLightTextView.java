/*
 * Applies the system's sans-serif-light family at normal weight in both constructors, after
 * TextView has read the XML attributes, so it replaces any typeface or text style given there.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Light, the system's sans-serif-light font.
 */
public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
