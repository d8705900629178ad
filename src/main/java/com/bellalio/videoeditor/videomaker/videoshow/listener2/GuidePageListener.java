/*
 * Keeps a guide page indicator in step with ViewPager scrolling and logs one analytics event for
 * each selected page.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener2;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.FuncGuideFragment;
import com.bellalio.videoeditor.videomaker.videoshow.view.CustomIndicatorHome;

public class GuidePageListener implements ViewPager.OnPageChangeListener {
	private Context context;
	private FuncGuideFragment guideActions;
	private CustomIndicatorHome indicator;
	
	public GuidePageListener(FuncGuideFragment guideActions,Context context,CustomIndicatorHome indicator){
		this.context = context;
		this.guideActions = guideActions;
		this.indicator = indicator;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		// Passing the fractional offset lets the indicator move smoothly between pages instead of
		// jumping.
		indicator.setScrollPosition(position, positionOffset);
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so the first page logs GUIDE_PAGE_1.
		MobclickAgent.onEvent(context, "GUIDE_PAGE_" + (position + 1));
	}

}
