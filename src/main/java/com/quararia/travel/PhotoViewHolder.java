/*
 * Caches the views of one grid cell, so PhotoGridAdapter looks them up once per inflated cell and
 * reuses them through the view tag.
 */
package com.quararia.travel;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PhotoViewHolder {
  ImageView checkedView;
  LinearLayout containerView;
  TextView countView;
  TextView nameView;
  final PhotoGridAdapter adapter;
  ImageView photoView;
  
  PhotoViewHolder(PhotoGridAdapter adapter) {
	  this.adapter = adapter;
  }
}
