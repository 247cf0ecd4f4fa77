/*
 * Starts the article screen for the pal-list row that was tapped, sending its thread id as "tid".
 * The row id is the position, as the adapter returns it.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ForumPalItemClickListener implements AdapterView.OnItemClickListener {

	final ForumPalListActivity activity;

	ForumPalItemClickListener(final ForumPalListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(activity.activity, ForumContentActivity.class);
		intent.putExtra("tid", activity.items.get((int) id).id);
		activity.startActivity(intent);
	}
}
