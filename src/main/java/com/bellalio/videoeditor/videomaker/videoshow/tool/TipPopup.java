/*
 * Builds a text view at run time, measures it, wraps it in a PopupWindow and shows it next to an
 * anchor view, with offsets computed from the measured size. A tap on the tip or outside it closes
 * the popup. The popup is returned so the caller can dismiss it, or null when it cannot be shown.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip beside a view, closed by a touch. The side is 0 above the view, 1 on its left,
 * 2 on its right, 3 below it; the offsets are in dp.
 */
public class TipPopup {

    public static PopupWindow show(Activity activity, View anchor, int textRes, int xOffsetDp, int yOffsetDp,
                                   int side) {
        return show(activity, anchor, textRes, xOffsetDp, yOffsetDp, side, null);
    }

    public static PopupWindow show(Activity activity, View anchor, int textRes, int xOffsetDp, int yOffsetDp,
                                   int side, PopupWindow.OnDismissListener dismissListener) {
        // A null window token means the anchor is not attached to a window, and showing a popup
        // against it would fail with a bad token error.
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return null;
        }
        TextView text = new TextView(activity);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        int pad = DimensionUtils.dpToPx(activity, 8);
        text.setPadding(pad, pad, pad, pad);
        text.setBackgroundColor(0xCC000000);
        // Measuring with UNSPECIFIED, which is 0, gives the text's natural size, so w and h are
        // known before the popup is placed.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is what lets a touch outside close the popup, together with
        // setOutsideTouchable.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        if (dismissListener != null) {
            popup.setOnDismissListener(dismissListener);
        }
        int x = DimensionUtils.dpToPx(activity, xOffsetDp);
        int y = DimensionUtils.dpToPx(activity, yOffsetDp);
        int w = text.getMeasuredWidth();
        int h = text.getMeasuredHeight();
        switch (side) {
            case 0:
                // showAsDropDown places the popup below the anchor's bottom-left corner, so the
                // anchor height and tip height are subtracted. For example, a 100px anchor, 40px
                // tip and y of 10px give a y offset of -150, putting the tip's bottom 10px above
                // the anchor's top.
                popup.showAsDropDown(anchor, x, -anchor.getHeight() - h - y);
                break;
            case 1:
                popup.showAsDropDown(anchor, -w - x, -anchor.getHeight() + y);
                break;
            case 2:
                popup.showAsDropDown(anchor, anchor.getWidth() + x, -anchor.getHeight() + y);
                break;
            // Side 3 and any other value place the tip below the anchor, shifted by the offsets.
            default:
                popup.showAsDropDown(anchor, x, y);
                break;
        }
        return popup;
    }
}
