package com.quararia.travel.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Map;

/**
 * One request started by RequestLauncher: posts in the background, as BaseActivity.requestServer
 * does, and hands the body or null to the callback on the UI thread.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final Map<String, String> params;
	private final File file;
	private final UploadCallback marker;
	private final ResultCallback callback;

	HttpRequestTask(Context context, Map<String, String> params, File file, UploadCallback marker, ResultCallback callback) {
		this.context = context;
		this.params = params;
		this.file = file;
		this.marker = marker;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... unused) {
		String result = null;
		if (CommonUtils.getNetworkType(context) != -1) {
			try {
				result = HttpHelper.postMultipart(context, AppConfig.apiBaseUrl, params, file, marker);
			} catch (Exception e) {
				CommonUtils.handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onResult(result);
	}
}
