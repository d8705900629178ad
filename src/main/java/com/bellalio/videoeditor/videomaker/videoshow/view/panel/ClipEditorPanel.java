package com.bellalio.videoeditor.videomaker.videoshow.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel of pages shown over a screen. Its children are the pages, the last one on top; going
 * back takes the top page away and dismisses the panel with the last one.
 */
public class ClipEditorPanel extends FrameLayout {

    public ClipEditorPanel(Context context) {
        super(context);
    }

    public ClipEditorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipEditorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public boolean canGoBack() {
        return getChildCount() > 1;
    }

    public void goBack() {
        if (getChildCount() > 0) {
            removeViewAt(getChildCount() - 1);
        }
        if (getChildCount() == 0) {
            dismiss();
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
