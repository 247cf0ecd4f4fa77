/*
 * Checks the private message typed into the input. If it is not blank after trimming, it starts a
 * SendUserMessageTask with the text and hides the root view of the clicked button. A blank message
 * only shows a toast.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.TextView;

// 点击发送私信按钮
final class SendMessageClickListener implements View.OnClickListener {
	
	final UserInfoActivity activity;
	
	private final TextView input;
	
	SendMessageClickListener(UserInfoActivity activity, TextView messageInput) {
		super();
		this.activity = activity;
		input = messageInput;
	}
	
	@Override
	public final void onClick(View v) {
		String message = input.getText().toString().trim();	// 要发送的信息
		if (!message.equals("")) {
			new SendUserMessageTask(activity).execute(new String[] { message });
			// hide
			v.getRootView().setVisibility(View.GONE);
		} else {
			activity.showToast("私信内容不能为空");
		}
	}
	
}
