/*
 * Opens the map route screen when the header's route image is tapped, passing the activity's
 * parsed route list under the "data" extra.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class MapRouteClickListener implements View.OnClickListener {

	final TravelContentAdapter adapter;
	
	MapRouteClickListener(TravelContentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Intent i = new Intent(adapter.activity.activity, MapRouteActivity.class);
		i.putParcelableArrayListExtra("data", adapter.activity.routeList);
		adapter.activity.startActivity(i);
	}

}
