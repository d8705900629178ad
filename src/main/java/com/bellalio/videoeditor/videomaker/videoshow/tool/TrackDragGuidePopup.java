/*
 * Shows the pop_track_drag_guide layout as a full-screen focusable popup that closes when its
 * rl_ok_pop_tips area is tapped. Everything is set up in the constructor, so the caller only needs
 * to show it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bellalio.videoeditor.videomaker.videoshow.R;

/**
 * 轨道拖动引导弹窗
 */
public class TrackDragGuidePopup extends PopupWindow {

    private Context context;
    private View contentView;
    private final RelativeLayout tipsLayout; //用来关闭的布局

    public TrackDragGuidePopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_track_drag_guide, null);
        setContentView(contentView);
        tipsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ok_pop_tips);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check makes a second tap after dismissal do nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // Touches outside the popup do not close it.
        setOutsideTouchable(false);
        setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // Allows the popup to reach past the screen bounds, such as under the status bar.
        setClippingEnabled(false);
        // A BitmapDrawable holding no bitmap draws nothing, so the area around the layout stays
        // transparent.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }
}
