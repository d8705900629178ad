/*
 * Inflates the debug layout and fills its two text views from the application singleton, then lets
 * the close button dismiss it. A Dialog runs onCreate once, the first time it is shown. The values
 * are therefore read at that moment, and a later load shows up only in a newly built dialog.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

/**
 * Debug builds only: shows the result and the load time of the last charging-screen ad load, as
 * the ad classes store them in the application.
 */
public class PowerDebugDialog extends Dialog {

    /**
     * The theme id goes straight to Dialog, so the caller chooses the window style.
     */
    public PowerDebugDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_power_debug);
        TextView resultText = (TextView) findViewById(R.id.tv_power_debug_result);
        TextView timeText = (TextView) findViewById(R.id.tv_power_debug_time);
        resultText.setText(VideoEditorApplication.getInstance().getAdLoadResult());
        timeText.setText(VideoEditorApplication.getInstance().getAdLoadTime());
        Button closeButton = (Button) findViewById(R.id.bt_power_debug_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
