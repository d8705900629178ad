/*
 * Applies the system's bold sans-serif typeface in both constructors, after TextView has read the
 * XML attributes, so it replaces any typeface or text style given there.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Bold, the system's sans-serif font.
 */
public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
