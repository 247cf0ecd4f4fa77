/*
 * Called by the pull-to-refresh list of the current tab: a refresh resets the page tag to 1 and a
 * load-more raises it by one (2 becomes 3), then it calls loadDiaries for the current tab, passing
 * refresh on.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.view.OnStateChangeListener;

final class DiaryListRefreshListener implements OnStateChangeListener {
    final DiaryListActivity activity;

    DiaryListRefreshListener(DiaryListActivity activity) {
        this.activity = activity;
    }

    public final void onStateChanged(boolean refresh) {
        View pageView = this.activity.pageViews.get(this.activity.viewPager
                .getCurrentItem());
        if (refresh)
            pageView.setTag(R.id.tag_page, Integer.valueOf(1));
        else {
            int page = ((Integer) pageView.getTag(R.id.tag_page)).intValue();
            pageView.setTag(R.id.tag_page, Integer.valueOf(page + 1));
        }
        this.activity.loadDiaries(this.activity.viewPager.getCurrentItem(),
                refresh, false);
    }
}
