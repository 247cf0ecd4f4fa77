/*
 * Applies one progress value to its owner's progress bar when run on the UI thread; the value is
 * fixed when the runnable is created.
 */
package com.quararia.travel;

final class ProgressUpdateRunnable implements Runnable {

	final ImageProgressCallback owner;
	private final int progress;
	
	ProgressUpdateRunnable(ImageProgressCallback owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}
	
	@Override
	public final void run() {
		owner.progressBar.setProgress(progress);
	}

}
