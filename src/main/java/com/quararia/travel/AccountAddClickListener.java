/*
 * Handles the add-account click on the account management screen by starting LoginActivity from
 * its host, with the boolean extra "add_new_account" set to true.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class AccountAddClickListener implements View.OnClickListener {
	final AccountManageActivity activity;
	
	AccountAddClickListener(
			final AccountManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(
				activity.activity, LoginActivity.class);
		intent.putExtra("add_new_account", true);
		activity.startActivity(intent);
	}
}
