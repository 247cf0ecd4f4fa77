/*
 * Feeds PhotoAlbumActivity's grid in two modes chosen by selectMode. With 0, each cell is an album
 * from albums showing its name, photo count and cover; otherwise each cell is a PhotoItem from
 * currentItems showing its thumbnail and checked state. getCount reads the activity's itemCount,
 * so the caller must set it to the size of whichever list the mode uses, as PhotoLoadTask and
 * PhotoItemClickListener do. Looked-up views are cached in a PhotoViewHolder stored in each cell's
 * tag.
 */
package com.quararia.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PhotoGridAdapter extends BaseAdapter {
  private AbsListView.LayoutParams itemLayoutParams;
  final PhotoAlbumActivity activity;
  
  PhotoGridAdapter(PhotoAlbumActivity activity) {
    this.activity = activity;
    // Every cell is a square of thumbSize pixels, e.g. 120 gives 120 by 120.
    this.itemLayoutParams = new AbsListView.LayoutParams(activity.thumbSize, activity.thumbSize);
  }

  public final int getCount() {
    return this.activity.itemCount;
  }

  public final Object getItem(int position) {
    return null;
  }

  public final long getItemId(int position) {
    // Every position reports id 0.
    return 0L;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    PhotoViewHolder holder;
    if (convertView == null) {
      convertView = this.activity.getLayoutInflater().inflate(R.layout.photo_album_item, null);
      convertView.setLayoutParams(this.itemLayoutParams);
      holder = new PhotoViewHolder(this);
      holder.photoView = ((ImageView)convertView.findViewById(R.id.iv_photo));
      holder.checkedView = ((ImageView)convertView.findViewById(R.id.iv_checked));
      holder.containerView = ((LinearLayout)convertView.findViewById(R.id.ll));
      holder.nameView = ((TextView)convertView.findViewById(R.id.tv_name));
      holder.countView = ((TextView)convertView.findViewById(R.id.tv_count));
      // The thumbnail size is passed to the image view as text in its content description.
      holder.photoView.setContentDescription(String.valueOf(this.activity.thumbSize));
      convertView.setTag(holder);
    } else {
      holder = ((PhotoViewHolder)convertView.getTag());
    }
    // Both branches set the visibility of the container and the check views, so a recycled cell
    // from the other mode is reset.
    if (this.activity.selectMode == 0) {
      holder.containerView.setVisibility(View.VISIBLE);
      holder.checkedView.setVisibility(View.GONE);
      holder.nameView.setText(((PhotoAlbumBean) this.activity.albums.get(position)).albumName);
      holder.countView.setText(((PhotoAlbumBean) this.activity.albums.get(position)).photoCount);
      this.activity.imageLoader.display(((PhotoAlbumBean) this.activity.albums.get(position)).coverUrl, holder.photoView, parent, null, null);
    } else {
      holder.containerView.setVisibility(View.GONE);
      holder.checkedView.setVisibility(View.VISIBLE);
      // The check icon is chosen on every bind, so a recycled cell never keeps another photo's
      // state.
      if (((PhotoItem) this.activity.currentItems.get(position)).checked)
        holder.checkedView.setBackgroundResource(R.drawable.grid_check_on);
      else
        holder.checkedView.setBackgroundResource(R.drawable.grid_check_off);
      this.activity.imageLoader.display(((PhotoItem) this.activity.currentItems.get(position)).thumbUrl, holder.photoView, parent, null, null);
    }
    return convertView;
  }
}
