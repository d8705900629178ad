/*
 * Shows the pop_video_edit_guide layout full screen, with the image at imageUrl loaded into a
 * square icon about a quarter of the display width, and closes when the content is tapped. The
 * constructor order matters: imageUrl must be stored before initView loads it. initView must also
 * create contentView before setContentView and bindDismissListener use it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;

/**
 * 编辑视频的引导弹窗
 */
public class VideoEditGuidePopup extends PopupWindow {

    private Context context;
    private View contentView;
    private String imageUrl;

    public VideoEditGuidePopup(Context context, String imageUrl) {

        super(context);
        this.context = context;
        this.imageUrl = imageUrl;
        initView();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // Allows the popup to extend past the screen bounds.
        setClippingEnabled(false);

        // A BitmapDrawable without a bitmap draws nothing, so the background stays transparent.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        bindDismissListener();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_video_edit_guide, null);

        Display display = ((WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        ImageView contentImage = contentView.findViewById(R.id.img_video_edit_icon);
        ViewGroup.LayoutParams layoutParams = contentImage.getLayoutParams();
        // A quarter of the display width less 7 px, so a 1080 px wide display gives a 263 px
        // square.
        layoutParams.width = display.getWidth() / 4 - 7;
        layoutParams.height = display.getWidth() / 4 - 7;
        ThumbnailLoader.getInstance(context).loadThumbnail(imageUrl, contentImage, "hsview", true);

        // Setting the params after the load call still resizes the view, since setLayoutParams
        // requests a new layout.
        contentImage.setLayoutParams(layoutParams);
    }

    private void bindDismissListener() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the content closes the popup, and repeated taps do nothing
                // once it is gone.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
