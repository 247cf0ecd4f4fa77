/*
 * Checks in the background whether the server lists a newer app version, then reacts on the UI
 * thread. checkVersion fills the owning UpdateChecker's current and latest version fields and the
 * release-note lines. It returns 1 for an update, 0 for none, -1 for bad JSON and -2 for any other
 * failure. onPostExecute then shows the update dialog, the failure message or the up-to-date
 * toast. The progress dialog from onPreExecute exists only when showToast is set.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckTask extends AsyncTask {

	private String[] infoLines;

	private Dialog progressDialog;
	final UpdateChecker owner;

	VersionCheckTask(UpdateChecker owner) {
		this.owner = owner;
	}

	private Integer checkVersion() {
		UpdateChecker checker = this.owner;
		try {
			checker.currentVersionCode = checker.activity.getPackageManager().getPackageInfo("com.quararia.travel", 0).versionCode;
			checker.currentVersionName = checker.activity.getPackageManager().getPackageInfo("com.quararia.travel", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			String json = null;
			JSONArray jsonArray = null;
			// With no network or no reply, jsonArray stays null and length() throws; the last
			// catch turns that into -2.
			if (CommonUtils.getNetworkType(owner.activity) != -1) {
				json = HttpHelper.httpGet(AppConfig.serverBaseUrl + "data/apk/ver.json");
			}
			if (json != null) {
				jsonArray = new JSONArray(json);
			}
			if (jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				// Only the first array entry is read. An empty array leaves latestVersionCode as
				// it was, which is 0 on a new UpdateChecker, so no update is reported for any
				// positive current code.
				checker.latestVersionCode = Integer.parseInt(jsonObj.optString("verCode"));
				checker.latestVersionName = jsonObj.optString("verName");
				// Release notes are split on '*', so "Fix*New map" becomes two lines, shown as
				// 1.Fix and 2.New map.
				infoLines = jsonObj.optString("info").split("\\*");
			}
			// Example: a current code of 5 and a latest code of 7 give 1; equal codes give 0.
			return Integer.valueOf(checker.currentVersionCode < checker.latestVersionCode ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return Integer.valueOf(-1);
		} catch (Exception e) {
			e.printStackTrace();
			return Integer.valueOf(-2);
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.checkVersion();
	}

	@Override
	protected final void onPostExecute(Object value) {
		Integer result = (Integer) value;
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (result.intValue() == 1) {
			StringBuffer messageBuilder = new StringBuffer();
			for (int i = 0; i < this.infoLines.length; i++) {
				messageBuilder.append("\n" + (i + 1) + "." + this.infoLines[i]);
			}
			Dialog dlg = DialogUtils.showConfirmDialog(this.owner.activity, "版本更新", "新版本：" + this.owner.latestVersionName
					+ "\n当前版本：" + this.owner.currentVersionName + messageBuilder.toString(), "更新", "取消");
			Button button = (Button) dlg.findViewById(R.id.bt1);
			button.setOnClickListener(new UpdateConfirmClickListener(this, dlg));
			return;
		}
		if (result.intValue() < 0) {
			if (this.owner.showToast) {
				CommonUtils.handler.sendEmptyMessage(0);
			}
			return;
		}
		if (this.owner.showToast) {
			Toast.makeText(this.owner.activity, "当前已为最新版", Toast.LENGTH_SHORT).show();
		}
		// The last-check time is saved only after a result of 0, not after an update offer or a
		// failure.
		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putLong(AppConfig.lastUpdateTimePrefKey, System.currentTimeMillis());
		editor.commit();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (this.owner.showToast) {
			this.progressDialog = DialogUtils.showMessageDialog(this.owner.activity, "正在检查...");
		}
	}
}
