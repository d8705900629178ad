/*
 * Makes a dialog's window width follow the screen: every setContentView overload sets the content
 * and then sets the window width to the screen width minus margins, halved on tablets. The fit
 * methods take the dialog as a parameter, so they can size any Dialog, not just this one.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

public class WidthFitDialog extends Dialog {
    public WidthFitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitWidth(this);
    }

    public void fitWidth(Dialog dialog) {
        fitWidthHalf(dialog, true);
    }

    /*
     * Set the dialog width from the screen width minus the margins
     */
    public void fitWidthHalf(Dialog dialog, boolean isHalf) {
        Context context = dialog.getContext();
        // A 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px, or 492 px on a tablet
        // when isHalf is true.
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size);
        widthPixels -= margin * 2;
        if (DeviceInfo.isTablet(context) && isHalf) {
            widthPixels /= 2;
        }
        // Set it to the width of the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Only the width changes; height and the other window attributes are written back as read.
        lp.width = widthPixels;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The interval of @param dp For each side.
     */
    public void fitWidthWithDp(Dialog dialog, boolean isHalf, int dp) {
        Context context = dialog.getContext();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // The margin comes from dp instead of the dimension resource; 16 dp at density 3 gives 48
        // px per side.
        int margin = DimensionUtils.dpToPx(context, dp);
        widthPixels -= margin * 2;
        if (DeviceInfo.isTablet(context) && isHalf) {
            widthPixels /= 2;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = widthPixels;
        dialog.getWindow().setAttributes(lp);
    }
}
