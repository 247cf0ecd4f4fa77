/*
 * Hides a diary row's progress bar once its picture has loaded; TravelContentAdapter creates one
 * for each diary row that has a picture.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ProgressBar;

import com.quararia.travel.util.ImageLoadCallback;

final class ItemImageLoadCallback implements ImageLoadCallback {

	final TravelContentAdapter adapter;
	final ProgressBar progressBar;
	
	ItemImageLoadCallback(TravelContentAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onLoaded() {
		progressBar.setVisibility(View.GONE);
	}

}
