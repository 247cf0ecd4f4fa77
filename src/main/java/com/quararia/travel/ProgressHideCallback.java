/*
 * Hides a list row's progress bar once the image loader reports that the row's picture has loaded;
 * DiaryListAdapter creates one for each row that has a picture.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ProgressBar;

import com.quararia.travel.util.ImageLoadCallback;

final class ProgressHideCallback implements ImageLoadCallback {
	final DiaryListAdapter adapter;
	final ProgressBar progressBar;

	ProgressHideCallback(DiaryListAdapter adapter, ProgressBar progressBar) {
		super();
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onLoaded() {
		progressBar.setVisibility(View.GONE);
	}
}
