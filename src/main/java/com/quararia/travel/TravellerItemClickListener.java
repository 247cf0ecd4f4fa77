/*
 * Opens UserInfoActivity for a tapped traveller row and passes the row's TravellerBean as the "tb"
 * extra.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.bean.TravellerBean;

final class TravellerItemClickListener implements AdapterView.OnItemClickListener {

	final TravellerListActivity activity;

	TravellerItemClickListener(TravellerListActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row id is used as the index into TravellerAdapter.getList, and the element is cast
		// to TravellerBean.
		TravellerBean bean = (TravellerBean) ((TravellerAdapter) parent.getAdapter()).getList()
				.get((int) id);
		Intent intent = new Intent(activity.activity, UserInfoActivity.class);
		intent.putExtra("tb", bean);
		activity.startActivity(intent);
	}
}
