/*
 * Handles state changes of the current traveller tab's pull list. A refresh sets the page tag back
 * to 1, anything else raises it by one, and then that tab loads.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.view.OnStateChangeListener;

final class TravellerPageRefreshListener implements OnStateChangeListener {

	final TravellerListActivity activity;

	TravellerPageRefreshListener(TravellerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(boolean refresh) {
		final View view = activity.pageViews
				.get(activity.viewPager.getCurrentItem());
		if (refresh) {
			view.setTag(R.id.tag_page, 1);
		} else {
			// The tag must already hold an Integer for the unboxing here; for example, a tag of 2
			// becomes 3 before the load-more request.
			view.setTag(R.id.tag_page,
					(Integer) view.getTag(R.id.tag_page) + 1);
		}
		activity.loadPage(activity.viewPager.getCurrentItem(), refresh, false);
	}
}
