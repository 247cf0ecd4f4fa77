/*
 * Opens ForumContentActivity for a tapped row and passes that article's id as the "tid" extra. The
 * row id indexes activity.items directly, which lines up because the list adapters here return
 * position as id.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.bean.ForumBean;

final class StrategyItemClickListener implements AdapterView.OnItemClickListener {
	final ForumStrategyListActivity activity;
	
	StrategyItemClickListener (ForumStrategyListActivity activity) {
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
