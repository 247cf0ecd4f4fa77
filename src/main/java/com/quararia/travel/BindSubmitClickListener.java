/*
 * Checks the nickname and password fields of the bind screen and starts the bind only when every
 * check passes; each failed check shows one toast and stops.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.util.CommonUtils;

final class BindSubmitClickListener implements View.OnClickListener {

	final BindToMeActivity activity;
	BindSubmitClickListener(BindToMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		
		// All three inputs are trimmed, so a password typed as " 12345 " counts as five characters
		// and is rejected as too short.
		this.activity.username = this.activity.usernameEdit.getText().toString().trim();
		this.activity.password = this.activity.passwordEdit.getText().toString().trim();
		this.activity.confirmPassword = this.activity.confirmPasswordEdit.getText().toString().trim();
		if ((this.activity.username.equals("")) || (this.activity.username == null)) {
			this.activity.showToast(this.activity.getString(R.string.nick_name_not_null));
		} else if ((this.activity.username.length() < 2) || (this.activity.username.length() > 14)) {
			this.activity.showToast("昵称长度不符合");
		} else if (CommonUtils.validateUsername(this.activity.username) == 1) {
			if (this.activity.password.length() < 6) {
				this.activity.showToast("密码太短");
			} else if (this.activity.password.equals(this.activity.confirmPassword)) {
				BindToMeActivity.bind(this.activity);
			} else {
				this.activity.showToast("两次输入的密码不同");
			}
		} else {
			this.activity.showToast("昵称不合法");
		}
	}
}
