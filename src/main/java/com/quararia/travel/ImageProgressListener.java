/*
 * Forwards image download progress to a row's progress bar, posting each value in a
 * CoverProgressUpdateRunnable so that setProgress runs on the bar's UI thread.
 */
package com.quararia.travel;

import android.widget.ProgressBar;

import com.quararia.travel.util.ProgressListener;

final class ImageProgressListener implements ProgressListener {

	final TravelListAdapter adapter;
	final ProgressBar progressBar;

	ImageProgressListener(TravelListAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onProgress(int progress) {
		progressBar.post(new CoverProgressUpdateRunnable(this, progress));
	}
}
