/*
 * Dismisses the cancel dialog and empties the publish form: subject and content text, the attached
 * image reference, and its preview, which is hidden and cleared.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

/**
 * 发表帖子取消点击事件监听
 */
final class SubjectCancelListener implements View.OnClickListener {
	final ForumSubjectPublishActivity activity;
	
	private final Dialog dialog;
	
	SubjectCancelListener(ForumSubjectPublishActivity activity,Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		
		activity.subjectEdit.setText("");
		activity.contentEdit.setText("");
		activity.imageFile = null;

		activity.imageView.setVisibility(View.GONE);
		activity.imageView.setImageBitmap(null);
	}
}
