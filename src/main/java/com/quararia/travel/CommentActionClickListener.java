/*
 * Handles the two-row dialog opened on a comment. Row 0 replies to the comment that the owner
 * listener recorded in selectedPosition; row 1 opens that author's profile in UserInfoActivity
 * with the uid and user_name extras. The dialog is dismissed before either action.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.bean.CommentBean;
import com.quararia.travel.util.DialogUtils;

final class CommentActionClickListener implements AdapterView.OnItemClickListener {
	final DiaryContentCommentClickListener owner;
	private final Dialog dialog;

	CommentActionClickListener(DiaryContentCommentClickListener owner,
			Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dialog.dismiss();
		if (position == 0) {
			// selectedPosition keeps its initial 0 until a non-zero row is tapped, so 0 means no
			// comment is chosen.
			if (owner.selectedPosition == 0) {
				return;
			}
			// A userId of "0" gets a login toast, and replying to one's own comment is refused
			// with a second toast.
			if (owner.activity.userId.equals("0")) {
				owner.activity.showToast("请登录后操作");
			} else if (owner.activity.userId.equals(((CommentBean) owner.activity.comments
					.get(owner.selectedPosition)).authorid)) {
				owner.activity.showToast("不能回复自己");
			} else {
				View[] views;
				views = DialogUtils.showPublishDialog(owner.activity.activity, "回复评论",
						"输入回复内容", owner.activity.commentContent);
				// The selected position goes across as a string, for example "3", along with the
				// dialog's views.
				DiaryContentActivity.bindCommentInputFor(owner.activity,
						owner.selectedPosition+"", views);
			}
		} else if (position == 1) {
			Intent userInfoIntent = new Intent(owner.activity.activity, UserInfoActivity.class);
			userInfoIntent.putExtra("uid", ((CommentBean) owner.activity.comments
					.get(owner.selectedPosition)).authorid);
			userInfoIntent.putExtra("user_name", ((CommentBean) owner.activity.comments
					.get(owner.selectedPosition)).author);
			owner.activity.startActivity(userInfoIntent);
		}
	}
}
