/*
 * Hides a pager page's loading spinner once ImagePagerAdapter's image load reports completion;
 * only the progress bar is kept.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ProgressBar;

import com.quararia.travel.util.ImageLoadCallback;

final class PagerImageLoadCallback implements ImageLoadCallback {

	private final ProgressBar progressBar;

	PagerImageLoadCallback(ImagePagerAdapter adapter, ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public final void onLoaded() {
		progressBar.setVisibility(View.GONE);

	}

}
