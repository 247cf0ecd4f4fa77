/*
 * Feeds square cover thumbnails to a grid for ChooseTravelCoverActivity, reading the cover URLs,
 * the cell size and the image loader straight from the activity's fields. Each cell is a
 * RecycledImageView that is reused while scrolling, and the activity's image loader fills it with
 * the URL at the same position in covers.
 */
package com.quararia.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quararia.travel.view.RecycledImageView;

final class ChooseTravelCoverAdapter extends BaseAdapter {
    final ChooseTravelCoverActivity activity;
    
    ChooseTravelCoverAdapter(ChooseTravelCoverActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final int getCount() {
        // The count comes from coverCount, not covers.size(), so rows appear only once a
        // response has updated it.
        return this.activity.coverCount;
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
        // A new cell is built only when no view is passed in to reuse; reused cells keep their
        // size, padding and background, so only the image is set again below.
        if (convertView == null) {
            imageView = new RecycledImageView(this.activity.activity);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(this.activity.itemWidth, this.activity.itemWidth);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(1, 1, 1, 1);
            imageView.setBackgroundResource(R.drawable.gv_item_background);
            imageView.setContentDescription(this.activity.itemWidth+"");
        } else {
            imageView = (ImageView) convertView;
        }
        
        // The cast needs covers to hold strings; position stays below coverCount, which the
        // response handler sets to covers.size().
        this.activity.imageLoader.display((String) this.activity.covers.get(position), imageView, parent, null, null); 
        return imageView;
    }
}
