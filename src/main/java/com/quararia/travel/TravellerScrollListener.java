/*
 * Pauses the static ImageLoader while a traveller list flings and resumes it for every other
 * scroll state.
 */
package com.quararia.travel;

import android.widget.AbsListView;

import com.quararia.travel.util.ImageLoader;

final class TravellerScrollListener implements AbsListView.OnScrollListener {

	final TravellerListActivity activity;

	TravellerScrollListener(TravellerListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Scroll positions are not used; only changes of scroll state matter.
	 */
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			ImageLoader.setPaused(true);
		} else {
			ImageLoader.setPaused(false);
		}
	}
}
