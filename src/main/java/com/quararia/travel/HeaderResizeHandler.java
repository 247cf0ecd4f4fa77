/*
 * On the handler's thread, resizes the activity's top image to the width in arg1 and the height in
 * arg2 of each message, as posted by HeaderSettleThread.
 */
package com.quararia.travel;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

final class HeaderResizeHandler extends Handler {
	
	final UserInfoActivity activity;
	
	HeaderResizeHandler(UserInfoActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(msg.arg1, msg.arg2);
		activity.topImageView.setLayoutParams(param);
		/*LayoutParams用于告诉父视图应该如何放置这个视图*/
		}
	
}
