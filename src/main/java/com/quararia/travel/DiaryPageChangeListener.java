package com.quararia.travel;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quararia.travel.view.PullRefreshListView;

final class DiaryPageChangeListener implements ViewPager.OnPageChangeListener {
	private DiaryListAdapter adapter;
	final DiaryListActivity activity;
	private PullRefreshListView listView;

	DiaryPageChangeListener(DiaryListActivity activity) {
		this.activity = activity;
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * The title always follows the page. Lazy loading happens only when listUserId is "0" and homeId
	 * differs from userId. A page whose adapter is empty starts loading at page 1.
	 */
	public final void onPageSelected(int position) {
		this.activity.titleView.setText(this.activity.titles.get(position));
		if ((this.activity.listUserId.equals("0"))
				&& (!this.activity.homeId.equals(this.activity.userId))) {
			View pageView = this.activity.pageViews.get(position);
			this.listView = ((PullRefreshListView) pageView
					.findViewById(R.id.lv));
			this.adapter = ((DiaryListAdapter) this.listView.getAdapter());
			if ((this.adapter != null) && (this.adapter.isEmpty())) {
				pageView.setTag(R.id.tag_page, Integer.valueOf(1));
				this.activity.loadDiaries(position, true, false);
			}
		}
	}
}
