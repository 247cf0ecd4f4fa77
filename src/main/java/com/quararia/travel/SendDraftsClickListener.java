/*
 * Closes the dialog and sends the given drafts with SendDraftsTask.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class SendDraftsClickListener implements View.OnClickListener {
	final DiaryPublishActivity activity;
	/** 对话框 */
	private final Dialog dialog;
	/** 草稿列表 */
	private final ArrayList drafts;

	SendDraftsClickListener(DiaryPublishActivity activity, Dialog dialog, ArrayList drafts) {
		this.activity = activity;
		this.dialog = dialog;
		this.drafts = drafts;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 执行异步任务
		new SendDraftsTask(activity).execute(new List[] { drafts });
	}
}
