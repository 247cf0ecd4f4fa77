package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

final class PhotoLoadTask extends AsyncTask {
  final PhotoAlbumActivity activity;
  
  private PhotoLoadTask(PhotoAlbumActivity paramPhotoAlbumActivity) {
    this.activity = paramPhotoAlbumActivity;
  }

  PhotoLoadTask(PhotoAlbumActivity paramPhotoAlbumActivity, byte ignored) {
    this(paramPhotoAlbumActivity);
  }

  /**
   * Albums load off the UI thread, and itemCount is taken from albums afterwards. The grid is only
   * told to redraw in onPostExecute.
   */
  protected final Object doInBackground(Object[] paramArrayOfObject) {
    PhotoAlbumActivity.loadAlbums(this.activity);
    this.activity.itemCount = this.activity.albums.size();
    return null;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute((Void) result);
    this.activity.progressView.setVisibility(View.GONE);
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
