/*
 * Opens ForumContentActivity for a tapped suggestion row and passes its article id as "tid". The
 * row id serves as the index into activity.items, matching position because the list adapter
 * returns position as id.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.bean.ForumBean;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
	final ForumSuggestionListActivity activity;
	
	SuggestionItemClickListener (ForumSuggestionListActivity activity) {
		this.activity = activity;
	}
	
	
	 /**
     * 点击item
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity.activity, ForumContentActivity.class);
		intent.putExtra("tid", ((ForumBean) activity.items.get((int)id)).id);
		activity.startActivity(intent);
	}
}
