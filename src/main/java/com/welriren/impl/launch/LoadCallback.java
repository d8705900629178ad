/*
 * Receives the outcome of a placement load for one MntBuild. On success it creates and loads the
 * ad object matching the build's type, wrapping the build's listener in a listener for that type.
 * On failure it reports NO_MATERIAL to that listener.
 */
package com.welriren.impl.launch;

import android.util.Log;

import com.welriren.AdError;
import com.welriren.MntAdType;
import com.welriren.MntBanner;
import com.welriren.MntBuild;
import com.welriren.MntInterstitial;
import com.welriren.MntNative;
import com.welriren.MntRectangleBanner;
import com.welriren.impl.offer.PlacementLoader;

final class LoadCallback implements PlacementLoader.Callback {
    private MntBuild build;

    LoadCallback(MntBuild paramMntBuilder) {
        this.build = paramMntBuilder;
    }

    @Override
    public final void onLoaded() {
        // Types are compared in order and the first match wins; a type matching none of the four
        // branches creates nothing and calls no listener.
        if (build.getType() == MntAdType.INTERSTITIAL.getType()) {
            final MntInterstitial interstitial = new MntInterstitial(build.getContext(), build);
            interstitial.setAdListener(new InterstitialAdListener(build.mAdListener, interstitial));
            interstitial.load();
        } else if (build.getType() == MntAdType.Banner.NORMAL.getType()) {
            MntBanner banner = new MntBanner(build.getContext(), build);
            banner.setAdListener(new BannerAdListener(build.mAdListener, banner));
            Log.i("wss", "loadBanner333333");
            banner.load();
        } else if (build.getType() == MntAdType.Banner.RECTANGLE.getType()) {
            MntRectangleBanner banner = new MntRectangleBanner(build.getContext(), build);
            banner.setAdListener(new RectangleBannerAdListener(build.mAdListener, banner));
            banner.load();
        } else if (build.getType() == MntAdType.NATIVE.getType()) {
            // The native ad is built from the placement id alone and receives the full build only
            // through load(), unlike the other three types.
            MntNative mn = new MntNative(build.getContext(), build.mPlacementId);
            mn.setAdListener(new NativeAdListener(build.mAdListener, mn));
            mn.load(build);
        }
    }

    @Override
    public final void onFailed() {
        // A build without a listener makes a failed load silent.
        if (build.mAdListener != null) {
            build.mAdListener.onAdError(AdError.NO_MATERIAL);
        }
    }
}
