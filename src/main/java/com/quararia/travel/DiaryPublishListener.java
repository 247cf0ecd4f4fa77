/*
 * Implements UploadCallback with no members beyond a reference to the publishing activity.
 */
package com.quararia.travel;

import com.quararia.travel.util.UploadCallback;

final class DiaryPublishListener implements UploadCallback {
	final DiaryPublishActivity activity;

	DiaryPublishListener(DiaryPublishActivity activity) {
		this.activity = activity;
	}

}
