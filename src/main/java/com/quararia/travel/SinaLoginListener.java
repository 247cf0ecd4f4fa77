/*
 * Turns a completed Sina authorization on the login screen into a type "1" account and passes it
 * to WeiboLoginHelper.login.
 */
package com.quararia.travel;

import android.os.Bundle;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.weibo.sina.SinaAuthDialogListener;
import com.quararia.travel.weibo.sina.SinaDialogError;
import com.quararia.travel.weibo.sina.SinaWeiboException;

final class SinaLoginListener implements SinaAuthDialogListener {
	final LoginActivity activity;

	@Override
	public final void onComplete(final Bundle values) {
		LoginActivity.log("sina_result:" + values.toString());
		final UserBean ub = new UserBean();
		ub.u_access_token = values.getString("access_token");
		ub.u_weibo_uid = values.getString("uid");
		ub.u_expires_in = values.getString("expires_in");
		// The relative expires_in in seconds is turned into an absolute millisecond timestamp.
		final long ts = System.currentTimeMillis() +
				Long.valueOf(ub.u_expires_in) * 1000;
		ub.u_expires = String.valueOf(ts);
		ub.u_type = "1";
		// addNewAccount becomes the handler's noFlip value, so when an account is being added the
		// login screen closes without opening the next screen.
		new WeiboLoginHelper(activity.activity).login(
				ub, false, false, activity.addNewAccount);
	}

	@Override
	public final void onCancel() {
		
	}

	@Override
	public final void onWeiboException(final SinaWeiboException e) {
		activity.showToast("授权错误" + e.getMessage());
	}

	@Override
	public final void onError(final SinaDialogError e) {
		activity.showToast("授权异常" + e.getMessage());
	}
	
	SinaLoginListener(final LoginActivity activity) {
		this.activity = activity;
	}
}
