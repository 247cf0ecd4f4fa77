/*
 * Opens the diary viewer for a tapped row. It passes the whole diaries list, the row's index and a
 * "from" tag, and expects a result under request code 100.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DiaryItemClickListener implements AdapterView.OnItemClickListener {

	final TravelContentActivity activity;

	DiaryItemClickListener(TravelContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(activity.activity, DiaryContentActivity.class);
		i.putParcelableArrayListExtra("db_list", activity.diaries);
		// The id is the adapter position, since TravelContentAdapter.getItemId returns the
		// position, so it indexes diaries directly, header and date rows included.
		i.putExtra("index", (int) id);
		i.putExtra("from", "TravelContentActivity");
		activity.startActivityForResult(i, 100);
	}

}
