/*
 * Returns the tapped thumbnail's position to the caller as the result code and closes the
 * thumbnail screen.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;

final class ThumbnailItemClickListener implements AdapterView.OnItemClickListener {

	final ShowImageThumbnailActivity activity;

	ThumbnailItemClickListener(ShowImageThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.setResult(position);
		activity.activity.finish();
	}

}
