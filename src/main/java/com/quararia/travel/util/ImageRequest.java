/*
 * Immutable record of one image load: the URL, the view to fill, an int tag, and the two callbacks
 * to notify.
 */
package com.quararia.travel.util;

import android.widget.ImageView;

/**
 * One queued image load.
 */
final class ImageRequest {
	final String url;
	final ImageView imageView;
	final int tag;
	final ImageLoadCallback callback;
	final ProgressListener progressListener;

	ImageRequest(ImageLoader loader, String url, ImageView imageView, int tag, ImageLoadCallback callback, ProgressListener progressListener) {
		this.url = url;
		this.imageView = imageView;
		this.tag = tag;
		this.callback = callback;
		this.progressListener = progressListener;
	}
}
