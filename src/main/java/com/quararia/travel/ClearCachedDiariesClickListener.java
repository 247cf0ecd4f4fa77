/*
 * Handles the confirm button for clearing cached diaries. It closes the dialog and starts a
 * ClearCachedDiariesTask, which reaches the CacheDiaryActivity through this listener's activity
 * field.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class ClearCachedDiariesClickListener implements View.OnClickListener {
	
	final CacheDiaryActivity activity;
	
	private final Dialog dialog;
	
	ClearCachedDiariesClickListener(CacheDiaryActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
		final ClearCachedDiariesTask task = new ClearCachedDiariesTask(this);
		task.execute(new Void[0]);
	}
}
