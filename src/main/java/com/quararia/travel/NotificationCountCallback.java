/*
 * Reads the unread notification and message counts from the server reply into IndexActivity and
 * updates its tip badge. A parse error is logged, and the badge is left as it was.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.util.ResultCallback;

import org.json.JSONObject;

final class NotificationCountCallback implements ResultCallback {
	final IndexActivity activity;
	@Override
	public final void onResult(final String result) {
		if (result != null) {
			try {
				final JSONObject json = new JSONObject(result);
				final int status = json.optInt("status");
				if (status == 1) {
					activity.notificationCount = Integer.valueOf(json.optString(
							"notification_number", "0"));
					activity.messageCount = Integer.valueOf(json.optString(
							"message_number", "0"));
					// Both counts set shows their sum on purple; for example, 2 notifications and
					// 3 messages shows "5". Only notifications shows green, only messages shows
					// yellow, and neither hides the badge.
					if ((activity.notificationCount != 0) && (activity.messageCount != 0)) {
						activity.tipNumberText.setBackgroundResource(
								R.drawable.bg_tip_purple);
						activity.tipNumberText.setText(String.valueOf(
								activity.notificationCount + activity.messageCount));
						activity.tipNumberText.setVisibility(View.VISIBLE);
						// lastUid records the user whose counts were last shown, and it is set
						// only when the badge is visible.
						activity.lastUid = activity.userId;
					} else if ((activity.notificationCount == 0) && (activity.messageCount == 0)) {
						activity.tipNumberText.setVisibility(View.GONE);
					} else {
						if (activity.notificationCount != 0) {
							activity.tipNumberText.setBackgroundResource(
									R.drawable.bg_tip_green);
							activity.tipNumberText.setText(
									String.valueOf(activity.notificationCount));
							activity.tipNumberText.setVisibility(View.VISIBLE);
							activity.lastUid = activity.userId;
						} else if (activity.messageCount != 0) {
							activity.tipNumberText.setBackgroundResource(
									R.drawable.bg_tip_yellow);
							activity.tipNumberText.setText(
									String.valueOf(activity.messageCount));
							activity.tipNumberText.setVisibility(View.VISIBLE);
							activity.lastUid = activity.userId;
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	NotificationCountCallback(final IndexActivity activity) {
		this.activity = activity;
	}
}
