/*
 * Closes the account-management screen by finishing the activity it holds whenever the view it is
 * attached to is clicked.
 */
package com.quararia.travel;

import android.view.View;

final class AccountManageBackListener implements View.OnClickListener {

	final AccountManageActivity activity;

	AccountManageBackListener(final AccountManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
