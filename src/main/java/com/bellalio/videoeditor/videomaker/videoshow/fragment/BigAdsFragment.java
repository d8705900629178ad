/*
 * Shows one native ad view inside this fragment's layout. onCreate builds a NativeAdsResult and
 * starts its load before any view exists. onViewCreated then looks up the layout and container by
 * resource name at runtime and moves the ad view into that container. Because the ad view is
 * created once per fragment instance, it can still be attached to an earlier view hierarchy when
 * the view is recreated.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsResult;

public class BigAdsFragment extends Fragment {

    private NativeAdsResult mNativeAdsResult;
    private FrameLayout mBigAdsContainer;

    public static BigAdsFragment newInstance() {
        BigAdsFragment fragment = new BigAdsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutID("fragment_big_ads"), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mBigAdsContainer = (FrameLayout) view.findViewById(getID("fl_big_ad"));

        // A View can have only one parent, and addView throws IllegalStateException otherwise. So
        // the ad is first detached from any container it kept from an earlier onCreateView.
        if (mNativeAdsResult.getParent() != null)
            ((ViewGroup) mNativeAdsResult.getParent()).removeView(mNativeAdsResult);
        mBigAdsContainer.addView(mNativeAdsResult);
    }

    /**
     * getIdentifier returns 0 when no resource has that name. Both lookups therefore depend on the
     * names matching resources in the app's own package.
     */
    private int getID(String resourceName) {
        return getResources().getIdentifier(resourceName, "id", getContext().getPackageName());
    }

    private int getLayoutID(String resourceName) {
        return getResources().getIdentifier(resourceName, "layout", getContext().getPackageName());
    }

    private void initAds(){
        mNativeAdsResult = new NativeAdsResult(getContext());
        mNativeAdsResult.load(getContext(), null);
    }

}
