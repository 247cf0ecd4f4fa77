/*
 * Serves the diary list pages of DiaryListActivity from the activity's pageViews and titles lists;
 * titles are read at the same positions, so both lists must line up. Each page view is set up the
 * first time it is attached: its PullRefreshListView gets a header, a footer, a fresh
 * DiaryListAdapter and the activity's listeners, and its first load is started. destroyItem
 * removes nothing, so pages stay attached and are never set up twice.
 */
package com.quararia.travel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararia.travel.view.PullRefreshListView;

final class DiaryPagerAdapter extends PagerAdapter {
	/** 外部Activity的引用 */
	final DiaryListActivity activity;
	private View currentView;

	DiaryPagerAdapter(DiaryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public final void finishUpdate(ViewGroup container) {
		// Runs after every page update and rebinds clicks on tab strip children 0 and 2 to the
		// activity; the strip must have at least three children.
		activity.tabStrip.getChildAt(0).setOnClickListener(activity);
		activity.tabStrip.getChildAt(2).setOnClickListener(activity);
	}

	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return activity.titles.get(position);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		currentView = activity.pageViews.get(position);
		// A page already inside the container is returned as is; this check is what keeps a list
		// from getting a second header, footer and adapter.
		if (currentView.getParent() != container) {
			container.addView(currentView);
			PullRefreshListView pullListview = (PullRefreshListView) currentView
					.findViewById(R.id.lv);
			TextView tipText = (TextView) currentView.findViewById(R.id.tv);
			tipText.setOnClickListener(activity);
			pullListview.addHeader(activity.getLayoutInflater().inflate(R.layout.header, null));
			pullListview.addFooter(activity.getLayoutInflater().inflate(R.layout.footer, null));
			// A newly set-up page starts with the value 1 under tag_page.
			currentView.setTag(R.id.tag_page, Integer.valueOf(1));

			pullListview.setAdapter(new DiaryListAdapter(activity));
			pullListview.setOnRefreshListener(activity.refreshListener);
			pullListview.setOnItemClickListener(activity.itemClickListener);
			pullListview.setOnScrollListener(activity.scrollListener);

			// Starts this page's first load with both flags true, right after its list is wired.
			activity.loadDiaries(position, true, true);
		}
		return currentView;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}
}
