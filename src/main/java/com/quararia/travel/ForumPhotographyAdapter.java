/*
 * Adapter for the photography forum list, where each row shows an item's title, author, last
 * replier and reply/view counts, read from the activity's items. The count is the activity's
 * itemCount, which must not exceed the size of items, since getView indexes items by position.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class ForumPhotographyAdapter extends BaseAdapter {

	final ForumPhotograhpyListActivity activity;

	private TextView titleView;
	private TextView creatorView;
	private TextView replyerView;
	private TextView countView;

	ForumPhotographyAdapter(final ForumPhotograhpyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.itemCount;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position, not the item; the id is the position too, and the click listener
		// uses it to index items.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater mInflater = LayoutInflater
					.from(activity.activity);
			convertView = mInflater.inflate(R.layout.forum_list_item, null);
		}
		// The lookups run on each call, for newly inflated and recycled rows alike.
		titleView = (TextView) convertView.findViewById(R.id.tv_header);
		creatorView = (TextView) convertView.findViewById(R.id.tv_creater);
		replyerView = (TextView) convertView.findViewById(R.id.tv_replyer);
		countView = (TextView) convertView
				.findViewById(R.id.tv_count_replied_readed);
		titleView.setText(activity.items.get(position).title);
		creatorView.setText("作者:" + activity.items.get(position).user);
		replyerView.setText("回复:" + activity.items.get(position).reply_user);
		countView.setText(activity.items.get(position).reply + "/"
				+ activity.items.get(position).view);
		return convertView;
	}
}
