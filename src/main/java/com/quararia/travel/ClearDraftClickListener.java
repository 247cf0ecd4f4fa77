/*
 * Handles the confirm button of a clear-draft dialog: it closes the dialog, then empties the diary
 * text, drops the picked image file and hides the image preview.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class ClearDraftClickListener implements View.OnClickListener {
	final DiaryPublishActivity activity;
	/** 对话框 */
	private final Dialog dialog;

	ClearDraftClickListener(DiaryPublishActivity activity, Dialog alertDialog) {
		this.activity = activity;
		this.dialog = alertDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 清除当前输入框的内容
		activity.diaryContent.setText("");
		activity.imageFile = null;
		activity.contentImageView.setVisibility(View.GONE);
		// Clearing the bitmap as well as hiding the view means no old thumbnail stays in the view.
		activity.contentImageView.setImageBitmap(null);
	}
}
