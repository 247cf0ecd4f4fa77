package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
	final IndexActivity activity;
	private final Dialog dialog;

	@Override
	public final void onClick(final View arg0) {
		// Closes this dialog before the confirm dialog opens, so the two never overlap.
		dialog.dismiss();
		activity.showConfirmDialog();
	}
	
	DialogDismissClickListener(
			final IndexActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
}
