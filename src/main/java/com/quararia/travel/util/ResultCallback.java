package com.quararia.travel.util;

/**
 * Gets the server's reply to a RequestLauncher call on the UI thread: the body, or null when the
 * request failed.
 */
public interface ResultCallback {
	public void onResult(String result);
}
