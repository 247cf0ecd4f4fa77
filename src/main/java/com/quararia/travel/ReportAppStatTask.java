/*
 * Sends one usage report for the signed-in user (uid, name, Android release and app version) as a
 * multipart POST on a background thread.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.os.Build;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;

import java.util.HashMap;
import java.util.Map;

final class ReportAppStatTask extends AsyncTask {
	final IndexActivity activity;

	@Override
	protected final Object doInBackground(final Object... params) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("login_uid", activity.userId);
		map.put("uname", activity.userName);
		map.put("Mod", "Android " + Build.VERSION.RELEASE);
		map.put("appver", activity.getString(R.string.version_name));
		map.put("app_id", "YOUR_APP_ID");

		try {
			HttpHelper.postMultipart(activity.activity.getApplicationContext(),
					AppConfig.serverBaseUrl + "api/travel/app_stat.php", map, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	ReportAppStatTask(final IndexActivity activity) {
		this.activity = activity;
	}
}
