/*
 * Polls once per second off the UI thread. The loop also ends if the activity's locationManager
 * becomes null, and in either case locating is handed to the UI thread through
 * LocationWaitFinishRunnable.
 */
package com.quararia.travel;

/**
 * 定位等待线程，等待定位服务可用后开始定位
 * 
 */
final class LocationWaitThread extends Thread {
	final DiaryPublishActivity activity;

	LocationWaitThread(DiaryPublishActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		while (activity.locationManager != null
				&& !activity.locationManager.isProviderEnabled("lbs")
				&& !activity.locationManager.isProviderEnabled("gps")) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		activity.activity.runOnUiThread(new LocationWaitFinishRunnable(this));
	}
}
