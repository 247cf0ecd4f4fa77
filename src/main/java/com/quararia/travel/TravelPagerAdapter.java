/*
 * Serves the activity's prebuilt page views to the ViewPager, one per tab, with titles from
 * tabTitles. Each page is set up the first time it is attached: a header and footer, a new
 * TravelListAdapter, page tag 1, the activity's listeners, and then a first load.
 */
package com.quararia.travel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararia.travel.view.PullRefreshListView;

final class TravelPagerAdapter extends PagerAdapter {

	final TravelListActivity activity;

	TravelPagerAdapter(TravelListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Left empty, so pages stay in the container after they are added; the parent check in
	 * instantiateItem relies on this to skip setting up a page again.
	 */
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
	}

	/**
	 * After each pager update, the activity is set again as the click listener of tab strip
	 * children 0 and 2.
	 */
	public final void finishUpdate(ViewGroup container) {
		activity.tabStrip.getChildAt(0).setOnClickListener(activity);
		activity.tabStrip.getChildAt(2).setOnClickListener(activity);
	}

	public final int getCount() {
		return activity.pageViews.size();
	}

	public final CharSequence getPageTitle(int position) {
		return activity.tabTitles.get(position);
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		currentView = activity.pageViews.get(position);
		// A page already in the container is returned unchanged, so setup and the first load
		// happen once per page.
		if (currentView.getParent() != container) {
			container.addView(currentView);
			PullRefreshListView listView = (PullRefreshListView) currentView
					.findViewById(R.id.lv);
			TextView emptyText = (TextView) currentView.findViewById(R.id.tv);
			emptyText.setOnClickListener(activity);
			listView.addHeader(activity.getLayoutInflater().inflate(
					R.layout.header, null));
			listView.addFooter(activity.getLayoutInflater().inflate(
					R.layout.footer, null));
			listView.setAdapter(new TravelListAdapter(activity));
			// Must be set before loadPage, because the load task reads this tag as the page
			// number.
			currentView.setTag(R.id.tag_page, 1);
			listView.setOnRefreshListener(activity.refreshListener);
			listView.setOnItemClickListener(activity.itemClickListener);
			listView.setOnScrollListener(activity.scrollListener);
			activity.loadPage(position, true, true);
		}
		return currentView;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only instantiateItem writes this, and it holds the page requested most recently.
	 */
	private View currentView;
}
