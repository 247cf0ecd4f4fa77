/*
 * Handles taps on the account list: tapping the account that is already signed in only shows a
 * toast, and any other account goes to WeiboLoginHelper.login.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quararia.travel.bean.UserBean;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
	final AccountManageActivity activity;

	AccountItemClickListener(AccountManageActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// The row id, not the position, indexes accounts, so the adapter's ids must match the
		// list's indexes.
		UserBean account = activity.accounts.get((int) id);
		if (activity.userId.equals(account.u_id))
			Toast.makeText(activity.activity, "此账号已登录", Toast.LENGTH_SHORT)
					.show();
		else
			new WeiboLoginHelper(activity.activity).login(account, true,
					false, false);
	}
}
