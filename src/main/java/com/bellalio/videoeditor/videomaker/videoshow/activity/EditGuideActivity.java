/*
 * Shows the onboarding guide as a swipeable set of EditGuideFragment pages with a page indicator
 * under them. The number of pages comes from EditGuideFragment according to the device's language
 * and country, and the indicator is hidden when there is at most one page. Swipe progress drives
 * the indicator's position, selecting index 3 makes the indicator invisible, and selecting index 2
 * tells the fragment kept for that page to hide its close button.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.EditGuideFragment;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.view.CustomIndicatorHome;

/**
 * 引导页
 */
public class EditGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private CustomIndicatorHome indicator;
    private GuidePagerAdapter pagerAdapter;

    private EditGuideFragment guideFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_guide);
        initViews();
    }

    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.guide_indicator);
        // The page count depends on the language-country string, so different locales can see
        // different numbers of pages.
        int pageCount = EditGuideFragment.getPageCount(DeviceInfo.getLanguageCountry(this));
        indicator.setCount(pageCount);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager(), pageCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // With one page or none there is nothing to page through, so the indicator is removed from
        // the layout.
        if (pageCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new EditGuideFragment for each position the pager asks for, up to pageCount pages.
     */
    class GuidePagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;
        private Context context;

        public GuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
            super(fm);
            this.context = context;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // the third page's fragment is kept so it can be updated when selected
            if (position == 2) {
                guideFragment = EditGuideFragment.newInstance(position);
                return guideFragment;
            }
            return EditGuideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Feeds the indicator the current page and the fraction swiped, for example halfway from
        // page 0 to page 1 gives position 0 and offset 0.5.
        indicator.setScrollPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // On page index 3 the indicator is made invisible but keeps its space. It is shown again
        // when paging back to another page.
        if (position == 3) {
            indicator.setVisibility(View.INVISIBLE);
        } else if (pagerAdapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
        }
        // guideFragment stays null until the adapter has built page 2, and afterwards it holds the
        // most recently created fragment for that page.
        if (position == 2 && guideFragment != null) {
            guideFragment.hideCloseButton();
        }
    }

}
