/*
 * Holds one photo album's text fields, its cover URL and its list of PhotoItem entries, which
 * PhotoItemClickListener shows when the album is opened.
 */
package com.quararia.travel;

import java.util.ArrayList;

final class PhotoAlbumBean {
  String albumDesc;
  String albumKey;
  String albumName;
  String albumPath;
  final PhotoAlbumActivity activity;
  String coverUrl;
  ArrayList photos;
  /**
   * Kept as text and shown as-is in the grid's count label.
   */
  String photoCount;
  
  PhotoAlbumBean(PhotoAlbumActivity activity) {
    this.activity = activity;
  }
}
