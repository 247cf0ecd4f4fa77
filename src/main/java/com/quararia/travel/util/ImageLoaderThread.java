/*
 * A worker thread that waits until loading is not paused and ImageLoader.pendingTasks has entries.
 * It then takes one request from the pending map, loads its bitmap through the loader, and passes
 * a non-null result to showBitmap. Because it sleeps on pauseLock, code that adds work or clears
 * the pause flag must notify pauseLock to wake it.
 */
package com.quararia.travel.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Iterator;

public final class ImageLoaderThread extends Thread {
	final ImageLoader loader;

	public ImageLoaderThread(ImageLoader imageLoader) {
		loader = imageLoader;
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (ImageLoader.pauseLock) {
				// Sleeps while paused or idle. An interrupt while waiting ends the thread, as the
				// check at the end of the loop does.
				while (ImageLoader.paused || ImageLoader.pendingTasks.isEmpty()) {
					try {
						ImageLoader.pauseLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}

			ImageRequest request = null;
			// pauseLock is released before pendingTasks is locked, so the two locks are never held
			// together here.
			synchronized (ImageLoader.pendingTasks) {
				Iterator<ImageView> iterator = ImageLoader.pendingTasks.keySet().iterator();
				if (iterator.hasNext()) {
					ImageView view = iterator.next();
					request = ImageLoader.pendingTasks.get(view);
					// The entry is removed only while its request still points at the same view.
					// Otherwise it stays in the map for a later pass.
					if (view == ImageLoader.pendingTasks.get(view).imageView) {
						ImageLoader.pendingTasks.remove(view);
					}
				}
			}

			if (request != null) {
				Bitmap bitmap = loader.loadBitmap(request);
				if (bitmap != null) {
					loader.showBitmap(request, bitmap);
				}
			}

			// Interrupts are checked only after a request has finished, so a load in progress
			// completes first.
			if (isInterrupted())
				break;
		}
	}
}
