package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bellalio.videoeditor.videomaker.videoshow.R;

/**
 * Shown by the charging screen when its gift is not unlocked yet: explains that the gift unlocks
 * after the unlock period of charging days, with one button that closes it.
 */
public class PowerUnlockDialog extends Dialog {

    public PowerUnlockDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_power_unlock);
        Button okButton = (Button) findViewById(R.id.bt_power_unlock_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
