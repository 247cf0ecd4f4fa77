package com.quararia.travel.util;

import android.graphics.Bitmap;

import com.quararia.travel.view.RecyclingBitmapDrawable;

/**
 * Puts a loaded bitmap into the requested view, caches it and fires the callback.
 */
final class ImageDisplayTask implements Runnable {
	private final Bitmap bitmap;
	private final ImageRequest request;
	final ImageLoader loader;

	ImageDisplayTask(ImageLoader loader, ImageRequest request, Bitmap bitmap) {
		this.loader = loader;
		this.request = request;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		// Only show the bitmap if the view has not been reused for another image meanwhile
		if (ImageLoader.viewTags.get(request.imageView).equals(request.url + request.tag)) {
			RecyclingBitmapDrawable bd = new RecyclingBitmapDrawable(request.imageView.getResources(), bitmap);
			request.imageView.setImageDrawable(bd);
			// Cached under url + tag only when the bitmap was actually displayed.
			ImageLoader.cacheBitmap(request.url + request.tag, bd);
			if (request.callback != null) {
				request.callback.onLoaded();
			}
		}
	}
}
