package com.quararia.travel.util;

import android.widget.ImageView;

/**
 * One queued image load. view and key are the same values as imageView and tag.
 */
final class ImageRequest {
	final String url;
	final ImageView imageView;
	final ImageView view;
	final int tag;
	final int key;
	final ImageLoadCallback callback;
	final ProgressListener progressListener;

	ImageRequest(ImageLoader loader, String url, ImageView imageView, int tag, ImageLoadCallback callback, ProgressListener progressListener) {
		this.url = url;
		this.imageView = imageView;
		this.view = imageView;
		this.tag = tag;
		this.key = tag;
		this.callback = callback;
		this.progressListener = progressListener;
	}
}
