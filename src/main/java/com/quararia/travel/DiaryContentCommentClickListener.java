/*
 * Opens a two-item action dialog when a comment row is tapped and gives the dialog's list a
 * CommentActionClickListener, which reads selectedPosition back from this object.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quararia.travel.util.DialogUtils;

final class DiaryContentCommentClickListener implements AdapterView.OnItemClickListener {
	final DiaryContentActivity activity;
	/**
	 * Read by CommentActionClickListener; it stays 0 until a row other than 0 is tapped.
	 */
	int selectedPosition;
	
	DiaryContentCommentClickListener(DiaryContentActivity activity) {
		this.activity = activity;
		this.selectedPosition = 0;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is not a comment
		if (position == 0) {
			return;
		}
		// Stored before the dialog appears, so the action listener acts on this row.
		selectedPosition = position;
		final Dialog listDialog = DialogUtils.showListDialog(this.activity.activity, null,
				new String[] { "回复评论", "了解TA" });
		ListView lv = (ListView) listDialog.findViewById(R.id.lv_content);
		lv.setOnItemClickListener(new CommentActionClickListener(this,
				listDialog));
	}
}
