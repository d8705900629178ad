/*
 * Shows the pop_theme_title_guide layout as a full-screen focusable popup that closes when its
 * rl_ok_pop_tips area is tapped. All setup happens in the constructor, so the caller only shows
 * it.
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
 * 主题标题引导弹窗
 */
public class TitleGuidePopup extends PopupWindow {

    private Context context;
    private View contentView;
    private final RelativeLayout tipsLayout; //用来关闭的布局

    public TitleGuidePopup(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_theme_title_guide, null);
        setContentView(contentView);
        tipsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ok_pop_tips);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check makes a repeated tap after dismissal do nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // Touches outside the popup do not dismiss it.
        setOutsideTouchable(false);
        setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // Lets the popup extend past the screen bounds, for example under the status bar.
        setClippingEnabled(false);

        // A BitmapDrawable with no bitmap draws nothing, so the background stays transparent
        // around the layout.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }
}
