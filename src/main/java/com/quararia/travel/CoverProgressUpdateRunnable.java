/*
 * Carries one progress value to the UI thread and sets it on the progress bar held by the
 * listener.
 */
package com.quararia.travel;

final class CoverProgressUpdateRunnable implements Runnable {

	final ImageProgressListener listener;
	private final int progress;

	CoverProgressUpdateRunnable(ImageProgressListener listener, int progress) {
		this.listener = listener;
		this.progress = progress;
	}

	public final void run() {
		listener.progressBar.setProgress(progress);
	}
}
