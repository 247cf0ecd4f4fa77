/*
 * Handles the go button in a marker's info window, using the index taken from the marker title.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class MarkerGotoClickListener implements View.OnClickListener {
	final MapInfoWindowAdapter adapter;
	final int index;
	@Override
	public final void onClick(final View v) {
		// In single-diary mode, finishing returns to the screen that opened the map; otherwise the
		// diary viewer opens at this index with request code 100.
		if (adapter.activity.singleDiary) {
			adapter.activity.finish();
		} else {
			final Intent intent = new Intent(
					adapter.activity.self, DiaryContentActivity.class);
			intent.putParcelableArrayListExtra("db_list", adapter.activity.diaryList);
			intent.putExtra("index", index);
			intent.putExtra("from", "MapRouteActivity");
			adapter.activity.startActivityForResult(intent, 100);
		}
	}
	
	MarkerGotoClickListener(
			final MapInfoWindowAdapter adapter, final String index) {
		this.adapter = adapter;
		// A non-numeric title key throws here, inside getInfoWindow.
		this.index = Integer.valueOf(index);
	}
}
