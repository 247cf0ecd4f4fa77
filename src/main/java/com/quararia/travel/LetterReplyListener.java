/*
 * Sends the trimmed text from the reply field as a new letter through SendLetterTask and hides the
 * button's root view. Empty text sends nothing and shows a toast asking for content.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class LetterReplyListener implements View.OnClickListener {
	final MyLetterDetailActivity activity;
	private final TextView input;
	LetterReplyListener(MyLetterDetailActivity activity, TextView input) {
		this.activity = activity;
		this.input = input;
	}
	
	public final void onClick(View button) {
		String content = input.getText().toString().trim();
		if ( !content.equals("") ){
		     new SendLetterTask( activity ).execute( new String[]{ content } );
		     button.getRootView().setVisibility(View.GONE);
		}
		else
			Toast.makeText(activity.activity, "您还没有写内容", Toast.LENGTH_SHORT).show();
	}

}
