/*
 * A multipart HTTP request body in browser-compatible mode with UTF-8 that counts bytes as they
 * are sent. writeTo wraps the target stream in a CountingOutputStream, which adds each array write
 * to bytesWritten and calls the listener set here.
 */
package com.quararia.travel.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public final class UploadEntity extends MultipartEntity {
	private static HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
	private static Charset charset = Charset.forName("UTF-8");
	UploadProgressListener progressListener;
	/**
	 * Starts at zero and only grows, so listeners read the running total from this field.
	 */
	long bytesWritten = 0;

	public UploadEntity() {
		// A null boundary lets MultipartEntity generate one itself.
		super(mode, null, charset);
	}

	public final void setProgressListener(UploadProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {
		super.writeTo(new CountingOutputStream(this, out));
	}

}
