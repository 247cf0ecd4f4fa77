/*
 * Acts on a choice from the two-item dialog shown for a tapped private-letter row: position 0
 * opens the conversation detail and position 1 opens the other party's profile. Both branches read
 * the row at the activity's selectedIndex in letterList. They find the other party by comparing
 * the row with the signed-in user.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class LetterOptionListener implements AdapterView.OnItemClickListener {
	final MessageItemClickListener parent;
	private final Dialog dialog;
	LetterOptionListener( MessageItemClickListener parent, Dialog dialog ){
		this.parent = parent;
		this.dialog = dialog;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		dialog.dismiss();
		Intent intent = null;
		if ( position == 0 ){
			intent = new Intent(this.parent.activity.activity, MyLetterDetailActivity.class);
			intent.putExtra("plid", this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("plid"));
			// pmnum is parsed with Integer.valueOf, so it must be numeric; MessageLoadTask stores
			// "0" when the field is missing.
			intent.putExtra("count", Integer.valueOf(this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("pmnum")));
			String to_uid = this.parent.activity.letterList.get( this.parent.activity.selectedIndex ).get("to_uid");
			String to_username = this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("to_username");
			// When the letter was sent to the current user, the other party is the sender, so
			// by_username is passed; otherwise to_username is.
			intent.putExtra("to_username", to_uid.equals(this.parent.activity.userId) ? this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("by_username") : to_username);
		}
		else if ( position == 1 ){
			intent = new Intent(this.parent.activity.activity, UserInfoActivity.class);
			String to_uid = this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("to_uid");
			// If to_uid is the user's own id, the profile opened is the author's (authorid);
			// otherwise it is to_uid's.
			if ( to_uid.equals(this.parent.activity.userId) )
			   intent.putExtra("uid", this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("authorid"));
			else
				intent.putExtra("uid", to_uid);
			
			String to_username = this.parent.activity.letterList.get( this.parent.activity.selectedIndex ).get("to_username");
			// The name is chosen by comparing to_username with userName rather than by ids, so it
			// can disagree with the uid chosen above if names and ids don't match.
			if( to_username.equals(this.parent.activity.userName) )
				intent.putExtra("user_name", this.parent.activity.letterList.get(this.parent.activity.selectedIndex).get("by_username"));
			else
				intent.putExtra("user_name", to_username);
		}
		// A position other than 0 or 1 leaves intent null, and nothing is started.
		if ( intent != null )
		   this.parent.activity.startActivity(intent);
	}
}
