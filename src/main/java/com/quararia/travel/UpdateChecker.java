/*
 * Holds the version state it shares with VersionCheckTask and starts that task. checkUpdate must
 * set activity and showToast first, because the task reads both. No task starts when the network
 * type is -1.
 */
package com.quararia.travel;

import android.app.Activity;

import com.quararia.travel.util.CommonUtils;

public final class UpdateChecker {
		
		String latestVersionName;
		int latestVersionCode;
		String currentVersionName;
		int currentVersionCode;
		Activity activity;

		boolean showToast = true;

		public final void checkUpdate(Activity activity, boolean showToast) {
			this.activity = activity;
			this.showToast = showToast;
			if (CommonUtils.getNetworkType(activity) != -1) {
				new VersionCheckTask(this).execute(new String[0]);
			}
		}
}
