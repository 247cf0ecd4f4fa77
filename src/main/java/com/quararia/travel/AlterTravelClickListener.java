/*
 * Opens the travel edit screen from the header's edit button, handing it the current travel bean
 * under the "tb" extra.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class AlterTravelClickListener implements View.OnClickListener {

	final TravelContentAdapter adapter;

	AlterTravelClickListener(TravelContentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Intent i = new Intent(adapter.activity.activity, AlterTravelActivity.class);
		i.putExtra("tb", adapter.activity.travelBean);
		adapter.activity.startActivity(i);
	}

}
