/*
 * Declares a single no-argument method, onLoaded, so listeners get a notification with no result
 * data.
 */
package com.quararia.travel.util;

public interface ImageLoadCallback {
	public void onLoaded();
}
