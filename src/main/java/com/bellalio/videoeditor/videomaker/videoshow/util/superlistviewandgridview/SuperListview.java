package com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh and load-more (see SuperAbsListview).
 */
public class SuperListview extends SuperAbsListview<ListView> {

    private View footerView;

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    /** Puts the view below the list's items, in place of the one set before; null removes it. */
    public void setFooterView(View view, int itemsBeforeMore) {
        if (footerView != null) {
            list.removeFooterView(footerView);
        }
        footerView = view;
        if (view != null) {
            list.addFooterView(view);
        }
    }
}
