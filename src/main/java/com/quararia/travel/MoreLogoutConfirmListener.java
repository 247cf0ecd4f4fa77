package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class MoreLogoutConfirmListener implements View.OnClickListener {
	final MoreRootActivity activity;
	private final Dialog dialog;
	MoreLogoutConfirmListener( MoreRootActivity activity, Dialog dialog ){
		this.activity = activity;
		this.dialog = dialog;
	}
	/**
	 * The dialog is closed before control passes to the activity's logout.
	 */
	public final void onClick(View v) {
		dialog.dismiss();
		activity.logout();
	}

}
