/*
 * Applies the system's sans-serif-medium family at normal weight in both constructors, after
 * TextView has read the XML attributes, so it replaces any typeface or text style given there.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Medium, the system's sans-serif-medium font.
 */
public class RobotoMediumTextView extends TextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
