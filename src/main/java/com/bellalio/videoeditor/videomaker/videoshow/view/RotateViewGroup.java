package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenOrientation;

/**
 * A group of camera controls that turns with the device, as RotateImageView does.
 */
public class RotateViewGroup extends FrameLayout {
    private static final int ANIMATION_MS = 200;

    /**
     * When true, as for list items whose views are reused, the turn is undone when the view is
     * taken off the window.
     */
    private boolean recycle = true;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setOrientation(ScreenOrientation orientation) {
        setOrientation(orientation, false);
    }

    public void setOrientation(ScreenOrientation orientation, boolean animate) {
        rotateView(this, degreesFor(orientation), animate);
    }

    /**
     * Turns to rotation degrees; orientation is the screen orientation that angle belongs to.
     */
    public void rotateTo(ScreenOrientation orientation, int rotation, boolean animating) {
        rotateView(this, rotation, animating);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recycle) {
            animate().cancel();
            setRotation(0);
        }
    }

    /**
     * Upright angle of the controls: 0 in portrait, 90 when the device lies on its left side and
     * -90 on its right.
     */
    static int degreesFor(ScreenOrientation orientation) {
        if (orientation == ScreenOrientation.LANDSCAPE) {
            return 90;
        } else if (orientation == ScreenOrientation.LANDSCAPE_REVERSE) {
            return -90;
        }
        return 0;
    }

    /**
     * Turns view to degrees, the short way round when animated.
     */
    static void rotateView(View view, float degrees, boolean animate) {
        view.animate().cancel();
        if (!animate) {
            view.setRotation(degrees);
            return;
        }
        float current = view.getRotation() % 360;
        float delta = (degrees - current) % 360;
        if (delta > 180) delta -= 360;
        if (delta < -180) delta += 360;
        view.setRotation(current);
        view.animate().rotation(current + delta).setDuration(ANIMATION_MS).start();
    }
}
