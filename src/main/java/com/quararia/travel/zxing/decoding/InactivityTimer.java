/*
 * Keeps one pending finish() on a single scheduler thread. Each onActivity() cancels the pending
 * task and schedules a new one, so only the most recent call sets the deadline.
 */
package com.quararia.travel.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, counted from creation or from the last
 * onActivity().
 */
public final class InactivityTimer implements Runnable {
	private static final long INACTIVITY_DELAY_MINUTES = 5L;

	public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		// The countdown starts at construction, so callers do not need to call onActivity first.
		onActivity();
	}

	public void onActivity() {
		cancel();
		inactivityFuture = executor.schedule(this, INACTIVITY_DELAY_MINUTES, TimeUnit.MINUTES);
	}

	public void cancel() {
		if (inactivityFuture != null) {
			// Passing true also interrupts the task if it is already running.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	@Override
	public void run() {
		activity.finish();
	}
}
