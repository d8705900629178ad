/*
 * Hosts one fluid-size PublisherAdView that loads when asked and then keeps refreshing each
 * minute. Each constructor calls init, which builds the ad view, registers a listener and adds it
 * as the only child without requesting anything. load records the caller's listener and makes the
 * first request. From then on, every load outcome, success or failure, schedules the next request
 * through delayRequestAds and is forwarded to the recorded listener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view.ads;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class NativeAdsScrollMain extends FrameLayout {
    private PublisherAdView mAdView;
    /**
     * Assigned in load; while still null, the inner listener skips forwarding.
     */
    private AdListener mListener;

    public NativeAdsScrollMain(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NativeAdsScrollMain(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeAdsScrollMain(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NativeAdsScrollMain(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Refreshes the ad after a minute, waiting until the view is shown
    private void delayRequestAds() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NativeAdsScrollMain.this.isShown()) {
                    refreshAd();
                } else {
                    // isShown fails if this view or any parent is not visible or not in a window,
                    // in which case no request is made and the check is retried a minute later.
                    delayRequestAds();
                }
            }
        }, 60 * 1000);
    }

    private void init(Context context) {
        mAdView = new PublisherAdView(context);
        mAdView.setAdSizes(AdSize.FLUID);
        mAdView.setAdUnitId("YOUR_SCROLL_MAIN_AD_UNIT_ID");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Failure still queues the next request, giving a steady one-minute retry.
                delayRequestAds();
                if (mListener != null) {
                    mListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Success queues the next refresh too, so each loaded ad lasts about a minute
                // while the view is shown.
                delayRequestAds();
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
        // Adds the ad view as this frame's only child.
        addView(mAdView);
    }

    private void refreshAd() {
        mAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * mContext is never used. Calling this again replaces the listener and triggers one more
     * request alongside any refresh already posted.
     */
    public void load(Context mContext, AdListener adListener) {
        this.mListener = adListener;
        refreshAd();
    }
}
