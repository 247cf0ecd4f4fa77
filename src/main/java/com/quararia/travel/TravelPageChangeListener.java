/*
 * Keeps the travel screen in step with the selected pager tab. It sets the title from tabTitles,
 * may start the tab's first load, and closes an open search bar by calling the activity's click
 * handler with the back button.
 */
package com.quararia.travel;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.quararia.travel.view.PullRefreshListView;

final class TravelPageChangeListener implements OnPageChangeListener {

	final TravelListActivity activity;

	TravelPageChangeListener(TravelListActivity activity) {
		this.activity = activity;
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public final void onPageSelected(int position) {
		activity.titleView.setText(activity.tabTitles.get(position));
		// Loads on selection only when viewedUserId is "0", homeUserId differs from userId, and the
		// page's list is still empty.
		if (activity.viewedUserId.equals("0")
				&& !activity.homeUserId.equals(activity.userId)) {
			final View view = activity.pageViews.get(position);
			final TravelListAdapter adapter = (TravelListAdapter) ((PullRefreshListView) view
					.findViewById(R.id.lv)).getAdapter();
			// The adapter is null until TravelPagerAdapter has set up that page, so pages not yet
			// set up are skipped here; instantiateItem loads them instead.
			if (adapter != null && adapter.isEmpty()) {
				view.setTag(R.id.tag_page, 1);
				activity.loadPage(position, true, false);
			}
		}
		// Passing backButton reuses the activity's own back handling to close the search bar when
		// the tab changes.
		if (activity.searchBar.getVisibility() == View.VISIBLE) {
			activity.onClick(activity.backButton);
		}
	}
}
