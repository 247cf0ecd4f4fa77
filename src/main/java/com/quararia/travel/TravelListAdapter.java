/*
 * Binds the travel list of one pager tab. Each row shows a TravelBean's name, organizer, dates,
 * length and diary count, its recommend and travelling badges, an avatar and a cover.
 * TravelListLoadTask fills the list that getBeans returns and calls notifyDataSetChanged, and
 * getView then reads that list by position. Both images go through the activity's imageLoader, and
 * only the cover gets listeners, which drive the row's progress bar.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.AppConfig;

import java.util.ArrayList;

final class TravelListAdapter extends BaseAdapter {

	private ArrayList<TravelBean> beans;
	final TravelListActivity activity;

	TravelListAdapter(TravelListActivity activity) {
		beans = new ArrayList<TravelBean>();
		this.activity = activity;
	}

	public final ArrayList<TravelBean> getBeans() {
		return beans;
	}

	public final int getCount() {
		return beans.size();
	}

	/**
	 * Returns the position, not the bean; callers read beans through getBeans.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.activity).inflate( 
					R.layout.travel_list_item, null);
		}
		// These fields are overwritten on every bind, so they only hold the row being built at
		// that moment.
		nameView = (TextView) convertView.findViewById(R.id.tv_travel_name);
		organizerView = (TextView) convertView.findViewById(R.id.tv_traveller);
		coverView = (ImageView) convertView.findViewById(R.id.iv_travel_cover);
		infoView = (TextView) convertView.findViewById(R.id.tv_travel_info);
		avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
		coverView.setContentDescription(App.screenWidth + "");
		// 48f * App.density is 48 dp in pixels, for example 96.0 at density 2; the cover gets the
		// full screen width.
		avatarView.setContentDescription(48f * App.density + "");
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.pb_loading);
		// Reset because convertView may be a recycled row that had already shown progress.
		progressBar.setProgress(0);
		TravelBean bean = beans.get(position);
		nameView.setText(bean.name);
		organizerView.setText(bean.organizer);
		infoView.setText(bean.start_date + "--" + bean.end_date + " | "
				+ bean.days + "天 | " + bean.diary_count + "篇");
		// Any value other than "0" shows the badge, and the else branches must clear it so that
		// recycled rows do not keep a stale badge.
		if (!bean.is_recommend.equals("0")) {
			convertView.findViewById(R.id.iv_is_recommend).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.iv_is_recommend).setVisibility(View.GONE);
		}
		if (!bean.orgin_status.equals("0")) {
			final ImageView statusView = (ImageView) convertView
					.findViewById(R.id.iv_travel_status);
			statusView.setImageResource(R.drawable.src_travelling);
		} else {
			((ImageView) convertView.findViewById(R.id.iv_travel_status)).setImageDrawable(null);
		}
		final String avatarUrl = AppConfig.serverBaseUrl + "uc_server/avatar.php?uid="
				+ bean.organizer_id + "&size=middle";
		// No listeners are passed for the avatar, so the avatar's load has no effect on the row's
		// progress bar.
		activity.imageLoader.display(avatarUrl, avatarView, parent, null, null);
		final String link = bean.pic;
		// With both sizes known, the cover gets the screen width minus 16 dp and keeps the
		// picture's ratio, so the row has its height before the image arrives. Example: screen
		// 1080 px, density 3 and a picture of 800x600 give w = 1032 and h = 1032 / 800 * 600 =
		// 774.
		if (bean.pic_w != null && bean.pic_h != null) {
			final float width = Float.valueOf(bean.pic_w);
			final float height = Float.valueOf(bean.pic_h);
			int w = (int) (App.screenWidth - 16f * App.density);
			int h = (int) (w / width * height);
			coverView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
		} else {
			// Without sizes, the cover fills the row's width and its height follows its content.
			coverView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Shown again on every bind; ImageLoadListener hides it when the cover has loaded.
		progressBar.setVisibility(View.VISIBLE);
		activity.imageLoader.display(link, coverView, parent,
				new ImageLoadListener(this, progressBar),
				new ImageProgressListener(this, progressBar));
		return convertView;
	}

	private TextView nameView;
	private TextView organizerView;
	private ImageView coverView;
	private TextView infoView;
	private ImageView avatarView;
}
