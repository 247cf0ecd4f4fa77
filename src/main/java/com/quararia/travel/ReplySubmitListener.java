/*
 * Handles the send button of the comment reply dialog. Trimmed non-empty text hides the dialog's
 * root view and starts ReplyCommentTask with that text; empty text shows a toast saying the
 * content can't be empty.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class ReplySubmitListener implements View.OnClickListener {
	final CommentOptionListener parent;
	private final EditText input;
	ReplySubmitListener( CommentOptionListener parent, EditText input ){
		this.parent = parent;
		this.input = input;
	}
	
	public final void onClick(View button) {
		String content = input.getText().toString().trim();
		if ( !content.equals("") ){
			
			button.getRootView().setVisibility( View.GONE );
			new ReplyCommentTask( parent.parent.activity ).execute(content);
		}
		else {
			Toast.makeText(parent.parent.activity.activity, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}
