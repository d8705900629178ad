/*
 * Keeps an image view square: it takes the width the parent offers, re-measures the ImageView with
 * that width for both sides, then reports the width and the parent-offered height to an optional
 * listener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private OnMeasureListener measureListener;

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        measureListener = onMeasureListener;
    }

    public interface OnMeasureListener {
        public void onMeasured(int width, int height);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the spec size for AT_MOST and EXACTLY specs and 0 for
        // UNSPECIFIED, so an unbounded width gives a 0 by 0 view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int newSpec = View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(newSpec, newSpec);
        if (measureListener != null) {
            measureListener.onMeasured(width, height);
        }
    }
}
