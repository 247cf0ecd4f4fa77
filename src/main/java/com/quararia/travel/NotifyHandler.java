/*
 * Answers every message by calling the no-argument notify on DiaryPublishActivity's static
 * notificationManager.
 */
package com.quararia.travel;

import android.os.Handler;
import android.os.Message;

final class NotifyHandler extends Handler {
	public final void handleMessage(Message msg) {
		DiaryPublishActivity.notificationManager.notify();
	}
}
