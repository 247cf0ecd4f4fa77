/*
 * Handles a choice in the option dialog that MessageItemClickListener shows for a tapped comment
 * row. The dialog is closed first. The chosen position then picks an action on the row at the
 * activity's selectedIndex: position 0 opens a reply input wired to ReplySubmitListener, 1 opens
 * that row's diary, and 2 opens its author's profile.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.quararia.travel.util.DialogUtils;

final class CommentOptionListener implements AdapterView.OnItemClickListener {
	final MessageItemClickListener parent;
	private final Dialog dialog;
	CommentOptionListener( MessageItemClickListener parent, Dialog dialog ){
		this.parent = parent;
		this.dialog = dialog;
	}
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Closing first means the dialog goes away for any position, including an unmatched one,
		// which does nothing else.
		dialog.dismiss();
		if ( position == 0 ){
			// showPublishDialog returns the input field at index 0 and the send button at index 1;
			// the button's listener reads the field when tapped.
			View[] views = DialogUtils.showPublishDialog(this.parent.activity.activity, "回复评论", "输入回复内容", "");
			EditText editText = (EditText) views[0];
			Button button = (Button) views[1];
			button.setOnClickListener(new ReplySubmitListener(this, editText));
		}
		else if ( position == 1 ){
			Intent intent = new Intent( this.parent.activity.activity, DiaryContentActivity.class );
			intent.putExtra("did", this.parent.activity.commentList.get(this.parent.activity.selectedIndex).get("did"));
			intent.putExtra("from", "MessageActivity");
			// The diary screen gets the row's did, and its result returns to the activity under
			// request code 100.
			this.parent.activity.startActivityForResult(intent, 100);
		}
		else if ( position == 2 ){
			Intent intent = new Intent(this.parent.activity.activity, UserInfoActivity.class);
			intent.putExtra("uid", this.parent.activity.commentList.get( this.parent.activity.selectedIndex ).get("uid"));
			intent.putExtra("user_name", this.parent.activity.commentList.get( this.parent.activity.selectedIndex ).get("author"));
			this.parent.activity.startActivity(intent);
		}
	}
}
