package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

/**
 * 帖子内容回复-取消菜单点击事件监听
 */
final class ReplyCancelListener implements View.OnClickListener {
	final ForumSubjectReplyActivity activity;
	
	private final Dialog dialog;
	
	ReplyCancelListener (ForumSubjectReplyActivity activity,Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	
	@Override
	public void onClick(View view) {
		// Dismisses the dialog, empties subject and content, runs clearImageFile, then hides and
		// clears the image preview.
		dialog.dismiss();
		
		activity.subjectEdit.setText("");
		activity.contentEdit.setText("");
		
		activity.clearImageFile();
		
		activity.imageView.setVisibility(View.GONE);
		activity.imageView.setImageBitmap(null);
	}
}
