/*
 * Serves the GuideView's prebuilt page views to a ViewPager: the count comes from pageCount, pages
 * are looked up by position in the pages array, and destroyItem does nothing, so a page stays
 * attached to the container once added.
 */
package com.quararia.travel.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class GuideViewPagerAdapter extends PagerAdapter {

	final GuideView guideView;

	GuideViewPagerAdapter(final GuideView guideView) {
		this.guideView = guideView;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
	}

	@Override
	public int getCount() {
		return guideView.pageCount;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// The parent check stops the same view being added a second time when the pager asks for a
		// page again.
		if (guideView.pages[position].getParent() != container) {
			container.addView(guideView.pages[position]);
		}
		return guideView.pages[position];
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
}
