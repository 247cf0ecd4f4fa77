package com.quararia.travel;

import android.widget.AbsListView;

import com.quararia.travel.util.ImageLoader;

/**
 * Lets a scrolling list pause and resume the activity's shared image loader.
 */
final class PhotoScrollListener implements AbsListView.OnScrollListener {
  final PhotoAlbumActivity activity;
  
  PhotoScrollListener(PhotoAlbumActivity paramPhotoAlbumActivity) {
    this.activity = paramPhotoAlbumActivity;
  }

  public final void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {}

  public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
    // pause image loading while the list is flinging
    if (paramInt == 2) {
    	ImageLoader imageloader = this.activity.imageLoader;
    	imageloader.setPaused(true);
    } else {
    	ImageLoader imageloader = this.activity.imageLoader;
    	imageloader.setPaused(false);
    }
  }
}
