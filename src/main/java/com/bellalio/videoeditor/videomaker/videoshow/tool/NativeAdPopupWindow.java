/*
 * Builds a popup that spans the full width, is as tall as its content, and wraps the native ad
 * layout. The constructor fills every view from the given NativeAd. The ad object supplies the
 * texts and the images. Registering the content view with the ad library then makes it handle taps
 * on the chosen views.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup showing one loaded Facebook native ad: icon, title, body, cover and call-to-action.
 * The title and the call-to-action open the ad; the close button or a tap outside dismisses it.
 */
public class NativeAdPopupWindow extends PopupWindow {

    public NativeAdPopupWindow(Context context, NativeAd nativeAd) {
        // The layout is inflated with no parent, so the popup's own width and height size it; the
        // last argument makes the popup focusable while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_native_ad, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A background lets a tap outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        View contentView = getContentView();
        ImageView adIcon = (ImageView) contentView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) contentView.findViewById(R.id.native_ad_title);
        TextView adBody = (TextView) contentView.findViewById(R.id.native_ad_body);
        MediaView adMedia = (MediaView) contentView.findViewById(R.id.native_ad_media);
        Button adCallToAction = (Button) contentView.findViewById(R.id.native_ad_call_to_action);
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.iv_native_ad_close);

        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        // The ad library fetches and sets the icon itself, while the cover is shown through the
        // MediaView bound just below.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        adMedia.setNativeAd(nativeAd);

        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        // Only the title and the call-to-action are handed over as the ad's clickable views.
        nativeAd.registerViewForInteraction(contentView, clickableViews);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
