/*
 * Requests the next page of covers when the grid is scrolled to its last item, and pauses image
 * loading while the grid flings.
 */
package com.quararia.travel;

import android.widget.AbsListView;

final class ChooseTravelCoverScrollListener implements AbsListView.OnScrollListener {
    final ChooseTravelCoverActivity activity;
	/**
	 * Item total at the last request; it starts at -1, so the first time the end is reached always
	 * counts.
	 */
	private int lastTotalCount;

	ChooseTravelCoverScrollListener(
			ChooseTravelCoverActivity activity) {
        this.activity = activity;
        lastTotalCount = -1;
	}
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // onScroll reports the end on every scroll event, so a request is made only once for each
        // new total; at 40 items nothing more is requested until the count changes.
        if (totalItemCount != this.lastTotalCount && firstVisibleItem + visibleItemCount == totalItemCount) {
            this.lastTotalCount = totalItemCount;
            if (Integer.valueOf(this.activity.travel.diary_count).intValue() > this.activity.page * 20) {
                this.activity.page++;
                ChooseTravelCoverActivity.loadCovers(this.activity);
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    	if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){  
    		activity.imageLoader.setPaused(true);
         }else{    
        	 activity.imageLoader.setPaused(false);
        }
    }
}
