/*
 * Finishes the wait on the UI thread: starts locating, then clears the activity's locationThread
 * reference.
 */
package com.quararia.travel;

final class LocationWaitFinishRunnable implements Runnable {
	final LocationWaitThread thread;

	LocationWaitFinishRunnable(LocationWaitThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.activity.startLocating();
		thread.activity.locationThread = null;
	}
}
