/*
 * Fills forum_list_item rows from the activity's items list, showing title, author, last replier
 * and replies over views, e.g. "5/200" for 5 replies and 200 views. getCount reads
 * activity.itemCount, which the load task updates after each merge, so items must have at least
 * that many entries. Convert views are reused, and getItem and getItemId simply return the
 * position.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quararia.travel.bean.ForumBean;

final class SuggestionListAdapter extends BaseAdapter {
	final ForumSuggestionListActivity activity;
	
	private TextView header;
	private TextView creater;
	private TextView replyer;
	private TextView countView;
	
	SuggestionListAdapter (ForumSuggestionListActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public int getCount() {
		return activity.itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(activity.activity).inflate(
					R.layout.forum_list_item, null);
		}

		header = (TextView) view.findViewById(R.id.tv_header);
		creater = (TextView) view.findViewById(R.id.tv_creater);
		replyer = (TextView) view.findViewById(R.id.tv_replyer);
		countView = (TextView) view.findViewById(R.id.tv_count_replied_readed);
		
		header.setText(((ForumBean) activity.items.get(position)).title);
		creater.setText("作者:" + ((ForumBean) activity.items.get(position)).user);
		replyer.setText("回复:" + ((ForumBean) activity.items.get(position)).reply_user);
		countView.setText(((ForumBean) activity.items.get(position)).reply + "/" + ((ForumBean) activity.items.get(position)).view);

		return view;
	}
}
