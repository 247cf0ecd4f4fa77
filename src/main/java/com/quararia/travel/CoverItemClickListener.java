/*
 * When a cover in the list is tapped, returns the URL at that position to the calling screen under
 * the "url" extra with result code 1, then closes the chooser.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CoverItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseTravelCoverActivity activity;

	CoverItemClickListener(ChooseTravelCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		final Intent intent = new Intent();
		intent.putExtra("url", (String) (this.activity.covers.get(position)));
		this.activity.setResult(1, intent);
		this.activity.finish();
	}
}
