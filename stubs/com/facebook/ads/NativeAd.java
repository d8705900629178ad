// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * One native ad of a placement. A load always ends in the listener's onError with "No fill", posted to
 * the main thread like the network's answer, so the ad's fields stay empty.
 */
public class NativeAd implements Ad {
    /** Which media a load caches ahead. */
    public enum MediaCacheFlag {
        ALL
    }

    /** An image of the ad (icon or cover) by its address; none is made, as no ad is served. */
    public abstract static class Image {
        public abstract String getUrl();
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.noFill());
                }
            }
        });
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** Releases the ad: a load under way no longer reaches the listener. */
    public void destroy() {
        adListener = null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /** Shows the image in the view; an ad without that image leaves the view as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
