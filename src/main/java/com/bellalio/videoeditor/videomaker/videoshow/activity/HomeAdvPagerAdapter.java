package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;

/**
 * The "about" dialog of the settings: the app name and version, closed by its button or a tap
 * outside.
 */
public class HomeAdvPagerAdapter extends Dialog {

    public HomeAdvPagerAdapter(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_about);
        setCanceledOnTouchOutside(true);
        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        try {
            versionText.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Button okButton = (Button) findViewById(R.id.bt_about_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
