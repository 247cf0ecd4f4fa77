/*
 * Closes the dialog it was built with, then empties the diary text input on
 * AlterDiaryContentActivity.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {

	final AlterDiaryContentActivity activity;
	private final Dialog dialog;
	
	ClearTextClickListener(AlterDiaryContentActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		activity.contentInput.setText("");	
	}

}
