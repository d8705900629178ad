/*
 * Draws count dim dots in a row centred in the view, plus one bright dot whose place follows
 * position plus offset, so it glides between dots as a pager scrolls. setCount changes the size
 * the view asks for, so it requests a new layout as well as a redraw; setScrollPosition only
 * redraws. Dot size and spacing scale with screen density and are set once in init, before any
 * measure or draw.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots of a pager: one dim dot per page and a bright dot that slides along with the scroll.
 */
public class CustomIndicatorHome extends View {
    private int count;
    private int position;
    private float positionOffset;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;

    public CustomIndicatorHome(Context context) {
        super(context);
        init();
    }

    public CustomIndicatorHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomIndicatorHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 a dot is 12 pixels wide and the gap between dots is 20 pixels.
        radius = 3 * density;
        gap = 10 * density;
        dotPaint.setColor(0x66FFFFFF);
        currentPaint.setColor(0xFFFFFFFF);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * position is the page on the left of the scroll and offset how far it has moved to the
     * next, from 0 to 1.
     */
    public void setScrollPosition(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is the dots plus the gaps between them: 3 dots at density 2 give 3 × 12
        // + 2 × 20 = 76 pixels plus padding. Math.max keeps a count of 0 from giving a negative
        // width.
        int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float step = 2 * radius + gap;
        float total = count * 2 * radius + (count - 1) * gap;
        // The x of the first dot's centre, chosen so that the whole row sits centred in the full
        // width of the view.
        float left = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, dotPaint);
        }
        // With position 1 and offset 0.5 the bright dot is drawn at left + 1.5 × step, halfway
        // between the second and third dots.
        canvas.drawCircle(left + (position + positionOffset) * step, cy, radius, currentPaint);
    }
}
