/*
 * Pauses the activity's shared image loader while the thumbnail grid flings and unpauses it for
 * every other scroll state, idle or touch scrolling; onScroll does nothing.
 */
package com.quararia.travel;

import android.widget.AbsListView;

final class ThumbnailScrollListener implements AbsListView.OnScrollListener {

	final ShowImageThumbnailActivity activity;

	ThumbnailScrollListener(ShowImageThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			activity.imageLoader.setPaused(true);
		} else {
			activity.imageLoader.setPaused(false);
		}
	}

}
