/*
 * Records the selected guide page and hides the whole GuideView once the pager becomes idle on the
 * last page, so reaching the end of the guide dismisses it.
 */
package com.quararia.travel.view;

import android.support.v4.view.ViewPager;
import android.view.View;

final class GuideViewPageListener implements ViewPager.OnPageChangeListener {

	final GuideView guideView;

	private int currentPage;

	GuideViewPageListener(final GuideView guideView) {
		this.guideView = guideView;
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// Any idle state while the last page is selected hides the guide, not only one that
		// follows a swipe.
		if ((currentPage == guideView.pageCount - 1) && (state == ViewPager.SCROLL_STATE_IDLE)) {
			guideView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		this.currentPage = position;
	}
}
