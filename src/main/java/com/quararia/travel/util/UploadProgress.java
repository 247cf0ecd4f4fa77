/*
 * Pairs an upload's total byte size with the caller's UploadCallback, for postMultipart to attach
 * to its upload entity.
 */
package com.quararia.travel.util;

final class UploadProgress implements UploadProgressListener {

    private final double total;

    UploadProgress(double totalSize, UploadCallback callback) {
        this.total = totalSize;
        this.listener = callback;
    }

    @Override
    public final void onBytesWritten() {
    }

    private final UploadCallback listener;
}
