/*
 * Starts the next list load. A false flag advances pageNumber before loading, and a true flag
 * reloads the current page without advancing.
 */
package com.quararia.travel;

import com.quararia.travel.view.OnStateChangeListener;

final class LoadMoreListener implements OnStateChangeListener {

	final TravelContentActivity activity;
	
	LoadMoreListener(TravelContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(boolean flag) {
		if (!flag) {
			activity.pageNumber++;
		}
		activity.loadDiaries(false);
	}

}
