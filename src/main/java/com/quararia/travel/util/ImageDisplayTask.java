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
		if (ImageLoader.viewTags.get(request.view).equals(request.url + request.key)) {
			RecyclingBitmapDrawable bd = new RecyclingBitmapDrawable(request.view.getResources(), bitmap);
			request.view.setImageDrawable(bd);
			ImageLoader imageLoader = loader;
			// Cached under url + key only when the bitmap was actually displayed.
			ImageLoader.cacheBitmap(request.url + request.key, bd);
			if (request.callback != null) {
				request.callback.onLoaded();
			}
		}
	}
}
