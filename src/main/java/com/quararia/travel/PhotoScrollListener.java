/*
 * Ties the activity's image loader to the grid's scroll state, so loads resume as soon as a fling
 * ends, whether the list goes idle or back to touch scrolling; onScroll is left empty.
 */
package com.quararia.travel;

import android.widget.AbsListView;

final class PhotoScrollListener implements AbsListView.OnScrollListener {
  final PhotoAlbumActivity activity;
  
  PhotoScrollListener(PhotoAlbumActivity activity) {
    this.activity = activity;
  }

  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    // pause image loading while the list is flinging
    if (scrollState == SCROLL_STATE_FLING) {
    	this.activity.imageLoader.setPaused(true);
    } else {
    	this.activity.imageLoader.setPaused(false);
    }
  }
}
