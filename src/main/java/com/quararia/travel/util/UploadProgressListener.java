/*
 * Called after each counted array write of an upload. The running byte total is kept in
 * UploadEntity.bytesWritten, not passed here.
 */
package com.quararia.travel.util;

public interface UploadProgressListener {
	public void onBytesWritten();
}
