/*
 * Hides a list row's cover progress bar once the image loader reports the cover loaded;
 * TravelListAdapter creates a new one on each row bind.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ProgressBar;

import com.quararia.travel.util.ImageLoadCallback;

final class ImageLoadListener implements ImageLoadCallback {

	final TravelListAdapter adapter;
	final ProgressBar progressBar;

	ImageLoadListener(TravelListAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onLoaded() {
		progressBar.setVisibility(View.GONE);
	}
}
