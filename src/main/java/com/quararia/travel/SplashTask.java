/*
 * Keeps the loading screen up for one second on a background thread, then starts IndexActivity.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.AsyncTask;

final class SplashTask extends AsyncTask {
	final LoadingActivity activity;
	@Override
	protected final Object doInBackground(final Object... params) {
		try {
			Thread.sleep(1000);
		} catch (final InterruptedException e) {
			// An interrupted sleep is only logged, and the index screen then opens early.
			e.printStackTrace();
		}
		return null;
	}
	
	SplashTask(final LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		activity.startActivity(new Intent(activity.activity, IndexActivity.class));
	}
}
