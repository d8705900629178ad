/*
 * setTags builds one TextView per tag, and the labels are then placed in rows. onMeasure and
 * onLayout walk the children with the same wrapping rule, so the rows that are measured match the
 * rows that are laid out. A label starts a new row when it is not first on its row and its right
 * edge would pass the right padding. A single label wider than the row therefore still sits alone
 * on its own row. spacing separates labels both across a row and between rows, and it also sets
 * the label padding.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as small labels that fill each line from the left and wrap to the next line.
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int section);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * This is the gap in pixels, set once in init. For example, 6 × density 2.0 gives 12.
     */
    private int spacing;

    public TagCloudView(Context context) {
        super(context);
        init();
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        spacing = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * One label per tag, each on the given background. A tap reports the tag's index.
     */
    public void setTags(List<String> tags, int backgroundResId) {
        // Old labels are removed first, so a null list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        // Horizontal padding is twice the vertical padding. For example, with spacing 12 a label
        // gets 24 on each side and 12 above and below.
        int padH = spacing * 2;
        for (int i = 0; i < tags.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setSingleLine(true);
            tag.setBackgroundResource(backgroundResId);
            tag.setPadding(padH, spacing, padH, spacing);
            // Copying i into a final variable gives each click listener its own fixed index.
            final int index = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // The listener is read when the click happens, so a listener set after
                        // setTags still receives the taps.
                        onTagClickListener.onTagClick(index);
                    }
                }
            });
            addView(tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST with the full width caps a label at the view's width, while its height is
            // left free.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // For example, with padding 0, maxRight 300 and spacing 12, and labels 200 and 120
            // wide: the first label sits at x 0 and x becomes 212. Since 212 + 120 = 332 > 300,
            // the second label wraps to x 0 on the next row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Spacing is added after every label. The trailing gap on a row does no harm, because
            // the wrap test uses only x + width.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row adds only its own height with no trailing gap. resolveSize then keeps the
        // result within the parent's limit.
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row width here comes from the assigned bounds, not the measure spec. The wrap rule must
        // stay identical to onMeasure, or labels would fall outside the measured height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
