/*
 * Receives progress values; ProgressInputStream passes it whole percentages capped at 100.
 */
package com.quararia.travel.util;

public interface ProgressListener {
	public void onProgress(int progress);
}
