/*
 * A buffered stream over an image download. On each array read, it adds the bytes read to a
 * running total and reports a whole percentage of the expected length to the request's progress
 * listener, but only while the view still expects this image.
 */
package com.quararia.travel.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ProgressInputStream extends BufferedInputStream {
	private long totalLength = 0;
	private long bytesRead = 0;
	private ImageRequest request;
	final ImageLoader loader;

	public ProgressInputStream(ImageLoader loader, InputStream in, long length, ImageRequest req) {
		super(in);
		this.loader = loader;
		this.totalLength = length;
		this.request = req;
	}

	@Override
	public final synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int read = super.read(buffer, byteOffset, byteCount);
		if (request.progressListener != null) {
			// End of stream (-1) adds nothing, but progress is still reported with the current
			// total.
			if (read != -1) {
				bytesRead += read;
			}
			// For example, 30000 of 120000 bytes gives 3000000 / 120000 = 25. Reading more than
			// the given length is capped at 100.
			int percent = (int) ((bytesRead * 100) / totalLength);
			if (percent > 100) {
				percent = 100;
			}

			// Progress goes out only while the view still expects this url + tag.
			if (ImageLoader.viewTags.get(request.imageView).equals(request.url + request.tag)) {
				request.progressListener.onProgress(percent);
			}
		}
		return read;
	}
}
