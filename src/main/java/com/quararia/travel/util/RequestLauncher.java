package com.quararia.travel.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Map;

/**
 * Starts server requests from the UI thread; each returns its started task.
 */
public class RequestLauncher {
	private final Context context;

	public RequestLauncher(Context context) {
		this.context = context;
	}

	public HttpRequestTask request(Map<String, String> params, ResultCallback callback) {
		return post(params, null, null, callback);
	}

	/**
	 * The file is sent under the part name that HttpHelper picks for the method_name.
	 */
	public HttpRequestTask post(Map<String, String> params, File file, UploadCallback marker, ResultCallback callback) {
		HttpRequestTask task = new HttpRequestTask(context, params, file, marker, callback);
		// Not the serial executor, so a long task elsewhere does not hold up the request.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}
}
