package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener {
	
	final CacheDiaryActivity activity;
	
	private final Dialog dialog;
	
	ClearCacheClickListener(CacheDiaryActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
		final ClearCacheTask task = new ClearCacheTask(this);
		task.execute(new Void[0]);
	}
}
