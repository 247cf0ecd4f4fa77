package com.quararia.travel.util;

/**
 * Holds the total body size and the callback given to the upload entity's progress listener.
 */
final class UploadProgress implements UploadProgressListener {

    private final double total;

    UploadProgress(double totalSize, UploadCallback mListener) {
        this.total = totalSize;
        this.listener = mListener;
    }

    @Override
    public final void onBytesWritten() {
        double totalSize = total;
        UploadCallback callback = listener;
    }

    private final UploadCallback listener;
}
