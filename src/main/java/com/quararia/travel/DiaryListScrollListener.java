/*
 * Pauses the activity's image loader while the list is flinging and resumes it for any other
 * scroll state; scroll positions themselves are ignored.
 */
package com.quararia.travel;

import android.widget.AbsListView;

final class DiaryListScrollListener implements AbsListView.OnScrollListener {
    final DiaryListActivity activity;

    DiaryListScrollListener(DiaryListActivity activity) {
        this.activity = activity;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING)
            this.activity.imageLoader.setPaused(true);
        else
            this.activity.imageLoader.setPaused(false);
    }
}
