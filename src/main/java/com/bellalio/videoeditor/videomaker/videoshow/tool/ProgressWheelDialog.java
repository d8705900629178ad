package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.bellalio.videoeditor.videomaker.videoshow.R;

public class ProgressWheelDialog extends Dialog {

    private Context appContext = null;

    public ProgressWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds and styles the dialog but does not call show(), so the caller must show it. Each call
     * returns a new dialog.
     */
    public static ProgressWheelDialog create(Context context) {
        ProgressWheelDialog instance = new ProgressWheelDialog(context,
                R.style.CustomProgressDialog);
        instance.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        // The dim flag is set with an amount of 0, so nothing behind the dialog is darkened.
        lp.dimAmount = 0;
        lp.gravity = Gravity.CENTER;
        instance.getWindow().setAttributes(lp);
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return instance;
    }

}
