/*
 * Forwards image-load progress to a diary row's progress bar by posting a ProgressUpdateRunnable,
 * so the update runs on the UI thread whichever thread reports it.
 */
package com.quararia.travel;

import android.widget.ProgressBar;

import com.quararia.travel.util.ProgressListener;

final class ImageProgressCallback implements ProgressListener {

	final TravelContentAdapter adapter;
	final ProgressBar progressBar;
	
	ImageProgressCallback(TravelContentAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onProgress(int progress) {
		progressBar.post(new ProgressUpdateRunnable(this, progress));
	}
}
