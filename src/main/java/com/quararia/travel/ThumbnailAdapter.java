/*
 * Builds the grid of square thumbnails for ShowImageThumbnailActivity, one per diary up to
 * activity.count. It recycles image views and asks the activity's shared image loader to fill each
 * one. Items carry no data or ids of their own, and ThumbnailItemClickListener resolves clicks by
 * position.
 */
package com.quararia.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quararia.travel.view.RecycledImageView;

final class ThumbnailAdapter extends BaseAdapter{

	final ShowImageThumbnailActivity activity;
	
	ThumbnailAdapter(ShowImageThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.count;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // if it's not recycled, instantiate and initialize
			// New cells are thumbnailSize by thumbnailSize pixels and carry that size as text in
			// their content description; recycled cells keep what they were given here.
			imageView = new RecycledImageView(activity.activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					activity.thumbnailSize, activity.thumbnailSize));
			imageView.setContentDescription(activity.thumbnailSize + "");
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(1, 1,1 , 1);
			imageView.setBackgroundResource(R.drawable.gv_item_background);
		} else { // Otherwise re-use the converted view
			imageView = (ImageView) convertView;
		}
		
		activity.imageLoader.display(activity.diaries.get(position).pic_phone_616, imageView, parent, null, null);
		return imageView;
	}

}
