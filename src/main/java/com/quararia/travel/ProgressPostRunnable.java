/*
 * Carries one progress value to a row's progress bar; ProgressUpdateCallback posts it so that
 * setProgress runs on the bar's UI thread.
 */
package com.quararia.travel;

final class ProgressPostRunnable implements Runnable {
	/** 进度 */
	private final int progress;
	final ProgressUpdateCallback owner;

	ProgressPostRunnable(ProgressUpdateCallback owner, int progress) {
		super();
		this.owner = owner;
		this.progress = progress;
	}

	public final void run() {
		owner.progressBar.setProgress(progress);
	}
}
