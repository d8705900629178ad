/*
 * Wraps one PublisherAdView with medium-rectangle size and reloads it on a one-minute cycle. Every
 * constructor runs init, which creates the ad view, attaches a listener and adds it as the only
 * child. No request goes out until load is called. After any load result, success or failure,
 * delayRequestAds schedules the next request. The caller's listener passed to load receives the
 * same callbacks.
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

public class NativeAdsBig extends FrameLayout {
    private PublisherAdView mAdView;
    /**
     * Set only by load and null before that, so results that arrive earlier are not passed on.
     */
    private AdListener mListener;


    public NativeAdsBig(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NativeAdsBig(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeAdsBig(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NativeAdsBig(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Refreshes the ad after a minute, waiting until the view is shown
    private void delayRequestAds() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NativeAdsBig.this.isShown()) {
                    refreshAd();
                } else {
                    // isShown is false when this view or any ancestor is not visible or not
                    // attached, so a hidden banner keeps rechecking each minute without sending
                    // requests.
                    delayRequestAds();
                }
            }
        }, 60 * 1000);
    }

    private void init(Context context) {

        mAdView = new PublisherAdView(context);
        // This is the only one of these ad views with a fixed size; the others use FLUID.
        mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId("YOUR_BIG_AD_UNIT_ID");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failure also schedules the next attempt, so requests continue once a minute
                // until one succeeds.
                delayRequestAds();
                if (mListener != null) {
                    mListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A success schedules the next refresh as well, so a loaded ad is replaced a
                // minute later.
                delayRequestAds();
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
        // The ad view becomes the frame's single child and fills whatever space the layout gives
        // it.
        addView(mAdView);
    }

    private void refreshAd() {
        mAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * mContext is not used. Calling load again replaces the listener and sends a new request, and
     * any refresh already posted still runs.
     */
    public void load(Context mContext, AdListener adListener) {
        this.mListener = adListener;
        refreshAd();
    }
}
