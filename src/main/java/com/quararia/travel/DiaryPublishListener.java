package com.quararia.travel;

import com.quararia.travel.util.PublishListener;

/**
 * Declares no callbacks of its own; only holds the activity.
 */
final class DiaryPublishListener implements PublishListener {
	final DiaryPublishActivity activity;

	DiaryPublishListener(DiaryPublishActivity activity) {
		this.activity = activity;
	}

}
