/*
 * Wraps the stream that an UploadEntity writes its body to. Each array write is passed on first,
 * and then, only when the entity has a progress listener, the length is added to the entity's
 * bytesWritten and the listener is notified.
 */
package com.quararia.travel.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class CountingOutputStream extends DataOutputStream {
	final UploadEntity entity;

	public CountingOutputStream(UploadEntity entity, final OutputStream out) {
		super(out);
		this.entity = entity;
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws IOException {
		super.write(buffer, offset, length);
		if (entity.progressListener != null) {
			entity.bytesWritten += length;
			entity.progressListener.onBytesWritten();
		}
	}
}
