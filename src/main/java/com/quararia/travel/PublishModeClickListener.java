/*
 * Closes the publish dialog and starts authorization: startSinaAuth when the activity's userType
 * is "1", and startTencentAuth for any other value.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class PublishModeClickListener implements View.OnClickListener {
	final DiaryPublishActivity activity;
	/** 对话框 */
	private final Dialog dialog;

	PublishModeClickListener(DiaryPublishActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		WeiboLoginHelper weiboLogin = new WeiboLoginHelper(activity.activity);
		// userType must not be null, since equals is called on it.
		if (activity.userType.equals("1")) {
			weiboLogin.startSinaAuth();
		} else {
			weiboLogin.startTencentAuth();
		}
	}
}
