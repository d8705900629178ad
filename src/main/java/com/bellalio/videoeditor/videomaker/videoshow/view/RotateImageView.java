package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenOrientation;

/**
 * A camera button that turns its image upright when the device is turned.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the view to the angle for orientation, animated when animate is true.
     */
    public void setOrientation(ScreenOrientation orientation, boolean animate) {
        RotateViewGroup.rotateView(this, RotateViewGroup.degreesFor(orientation), animate);
    }
}
