/*
 * Logout confirm handler for IndexActivity, attached to a dialog button; the dialog and activity
 * are fixed when it is built.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class LogoutConfirmListener implements View.OnClickListener {
	final IndexActivity activity;
	private final Dialog dialog;

	@Override
	public final void onClick(final View v) {
		// Closes the confirm dialog, then logs out.
		dialog.dismiss();
		activity.logout();
	}
	
	LogoutConfirmListener(
			final IndexActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
}
