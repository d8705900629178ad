/*
 * Shows one store banner in a dialog: the constructor stores the bean, and onCreate fills the
 * title, asks the application's image loader to put the picture from pic_url into the image view,
 * and makes the close icon dismiss the dialog.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.HomeAdvViewBean;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

/**
 * The dialog of a type 2 store banner: the banner's name over its picture, with a close button.
 */
public class AdvDialog extends Dialog {
    /**
     * Set by the constructor and read only in onCreate, which reads bean.name and bean.pic_url, so
     * a null bean throws there when the dialog is first shown.
     */
    private HomeAdvViewBean bean;

    public AdvDialog(Context context, HomeAdvViewBean bean) {
        super(context, R.style.fade_dialog_style);
        this.bean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adv);
        TextView titleText = (TextView) findViewById(R.id.tv_adv_title);
        ImageView picImage = (ImageView) findViewById(R.id.iv_adv_pic);
        ImageView closeButton = (ImageView) findViewById(R.id.iv_adv_close);
        titleText.setText(bean.name);
        DisplayImageOptions options = ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        VideoEditorApplication.getInstance().displayImage(bean.pic_url, picImage, options);
        // Closing is wired only to this icon.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
