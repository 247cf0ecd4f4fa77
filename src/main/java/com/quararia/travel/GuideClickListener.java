/*
 * Sends the user from the guide screen to LoginActivity on click, then finishes the guide so it
 * leaves the back stack.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class GuideClickListener implements View.OnClickListener {
	final GuideActivity activity;
	
	GuideClickListener(GuideActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
