// Stand-in for the SwitchButton library (com.kyleduo.switchbutton, an outside library): a small
// working replacement, an on/off switch drawn as a rounded track with a round thumb.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch. It is a CompoundButton: a tap toggles it, and setChecked and
 * setOnCheckedChangeListener work as for any checkable button.
 */
public class SwitchButton extends CompoundButton {
    private static final int TRACK_ON = 0xFF4CAF50;
    private static final int TRACK_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The thumb jumps to its new side on redraw, whereas the library's SwitchButton animates it
     * and lets it be dragged.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        track.set(left, top, right, bottom);
        // The colours are fixed here; unlike the library, no ksw* attribute such as kswTintColor
        // is read.
        paint.setColor(isEnabled() ? (isChecked() ? TRACK_ON : TRACK_OFF) : Color.LTGRAY);
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius * 0.8f;
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
