/*
 * Handles taps on the photo grid. In photo mode a tap flips that photo's checked flag and recounts
 * the checked items for the title; in album mode it calls enterAlbum and then switches
 * currentItems and itemCount to the chosen album's photos. Either way, the grid adapter is told to
 * redraw.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
  final PhotoAlbumActivity activity;
  
  PhotoItemClickListener(PhotoAlbumActivity activity) {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (this.activity.selectMode != 0) {
      if (((PhotoItem) this.activity.currentItems.get(position)).checked)
        ((PhotoItem) this.activity.currentItems.get(position)).checked = false;
      else
        ((PhotoItem) this.activity.currentItems.get(position)).checked = true;
      int i = 0;
      // The count is rebuilt over the whole list on each tap; with three photos of which two are
      // checked, the title reads "选中了 2 项".
      for (int j = 0; j < this.activity.currentItems.size(); j++)
        if (((PhotoItem) this.activity.currentItems.get(j)).checked)
          i++;
      this.activity.titleView.setText("选中了 " + i + " 项");
    } else {
      PhotoAlbumActivity.enterAlbum(this.activity);
      this.activity.currentItems = ((PhotoAlbumBean) this.activity.albums.get(position)).photos;
      this.activity.itemCount = this.activity.currentItems.size();
      this.activity.titleView.setText("选中了 0 项");
      this.activity.backButton.setVisibility(View.VISIBLE);
    }
    this.activity.photoAdapter.notifyDataSetChanged();
  }
}
