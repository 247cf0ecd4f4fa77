/*
 * Opens TravelContentActivity for a tapped travel row and passes the row's TravelBean as the "tb"
 * extra.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.bean.TravelBean;

final class TravelItemClickListener implements AdapterView.OnItemClickListener {

	final TravelListActivity activity;

	TravelItemClickListener(TravelListActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the id as the list index, because TravelListAdapter.getItemId returns the position,
		// which is the bean's index in getBeans.
		TravelBean bean = ((TravelListAdapter) parent.getAdapter()).getBeans()
				.get((int) id);
		Intent intent = new Intent(activity.activity, TravelContentActivity.class);
		intent.putExtra("tb", bean);
		activity.startActivity(intent);
	}
}
