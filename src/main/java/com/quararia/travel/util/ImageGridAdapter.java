/*
 * Feeds a grid one ImageView per face resource in DialogUtils.faceIds. It reads the static array
 * on every call, so the count and the images follow whatever set the array holds at that moment.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The faces of the open face dialog (DialogUtils.faceIds), one image each.
 */
final class ImageGridAdapter extends BaseAdapter {
	private final Activity activity;

	ImageGridAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return DialogUtils.faceIds.length;
	}

	@Override
	public Object getItem(int position) {
		return DialogUtils.faceIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused with only its image replaced, which saves building a new view
		// for each cell.
		ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(activity);
		imageView.setImageResource(DialogUtils.faceIds[position]);
		return imageView;
	}
}
