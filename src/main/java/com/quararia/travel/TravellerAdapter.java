/*
 * Backs a traveller list. items holds TravellerBean objects that TravellerLoadTask fills through
 * getList. getView binds one bean's name, four counts and avatar to a row. getItem and getItemId
 * both return the position itself.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.TravellerBean;

import java.util.ArrayList;

final class TravellerAdapter extends BaseAdapter {
	
	final TravellerListActivity activity;
	
	private ImageView avatarView;
	private TextView nameText;
	private TextView diaryText;
	private TextView travelText;
	private TextView friendText;
	private TextView fansText;
	
	/**
	 * Raw list of TravellerBean. getList hands out this same instance, so callers change the
	 * adapter's data directly and must call notifyDataSetChanged afterwards.
	 */
	private ArrayList items = new ArrayList();

	TravellerAdapter(TravellerListActivity activity) {
		super();
		this.activity = activity;
	}

	public final ArrayList getList() {
		return items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a null convertView inflates a new
		// traveller_list_item.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.activity).inflate(R.layout.traveller_list_item, null);
		}
		avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
		nameText = (TextView) convertView.findViewById(R.id.tv_traveller_name);
		diaryText = (TextView) convertView.findViewById(R.id.tv_count_diaries);
		travelText = (TextView) convertView.findViewById(R.id.tv_count_travels);
		friendText = (TextView) convertView.findViewById(R.id.tv_count_friend);
		fansText = (TextView) convertView.findViewById(R.id.tv_count_fans);

		// The avatar view's content description is set to 48 times the screen density, as text;
		// for example, it is 96.0 at density 2.
		avatarView.setContentDescription((48.0F * App.density) + "");
		nameText.setText(((TravellerBean) items.get(position)).getUsername());
		diaryText.setText(((TravellerBean) items.get(position)).diary_number);
		travelText.setText(((TravellerBean) items.get(position)).travel_number);
		friendText.setText(((TravellerBean) items.get(position)).interest_number);
		fansText.setText(((TravellerBean) items.get(position)).follower_number);
		
		String url = ((TravellerBean) items.get(position)).avatar_url;
		
		activity.imageLoader.display(url, avatarView, parent, null, null);//把指定url的图片显示在指定的ImageView上
		
		return convertView;
	}
	
}
