package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

final class PhotoLoadTask extends AsyncTask {
  final PhotoAlbumActivity activity;
  
  PhotoLoadTask(PhotoAlbumActivity activity) {
    this.activity = activity;
  }

  /**
   * Albums load off the UI thread. itemCount is taken from albums in onPostExecute, on the UI
   * thread, just before the grid is told to redraw.
   */
  protected final Object doInBackground(Object[] params) {
    PhotoAlbumActivity.loadAlbums(this.activity);
    return null;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    this.activity.progressView.setVisibility(View.GONE);
    this.activity.itemCount = this.activity.albums.size();
    this.activity.photoAdapter.notifyDataSetChanged();
  }

  /**
   * The progress view is shown before loading starts and hidden once loading ends.
   */
  protected final void onPreExecute() {
    super.onPreExecute();
    this.activity.progressView.setVisibility(View.VISIBLE);
  }
}
