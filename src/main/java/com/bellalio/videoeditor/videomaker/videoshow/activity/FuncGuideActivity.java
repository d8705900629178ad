package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.FuncGuideFragment;
import com.bellalio.videoeditor.videomaker.videoshow.listener2.GuidePageListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.view.CustomIndicatorHome;

/**
 * The feature guide: one FuncGuideFragment per page, with an indicator that follows the paging.
 */
public class FuncGuideActivity extends BaseActivity {
    private FuncGuideFragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);
        int pageCount = FuncGuideFragment.getPageCount(DeviceInfo.getLanguageCountry(this));
        pages = new FuncGuideFragment[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = FuncGuideFragment.newInstance(i);
        }
        CustomIndicatorHome indicator = (CustomIndicatorHome) findViewById(R.id.guide_indicator);
        indicator.setCount(pageCount);
        indicator.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new GuidePageListener(pages[pageCount - 1], this, indicator));
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {
        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
