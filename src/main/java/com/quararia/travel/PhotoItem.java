/*
 * One selectable photo with its file name, path and thumbnail URL, unchecked when created.
 */
package com.quararia.travel;

final class PhotoItem {
  final PhotoAlbumActivity activity;
  boolean checked;
  String fileName;
  String filePath;
  String thumbUrl;
  
  PhotoItem(PhotoAlbumActivity activity) {
    this.activity = activity;
    this.checked = false;
  }
}
