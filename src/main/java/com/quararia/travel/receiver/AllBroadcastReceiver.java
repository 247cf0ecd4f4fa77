/*
 * Handles three broadcast actions. A connectivity change or an account change restarts PushService
 * by stopping it and then starting it again. A show-notification broadcast has its five string
 * extras read and handed to NotificationHelper for display. Any other action is logged and
 * otherwise ignored.
 */
package com.quararia.travel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quararia.travel.push.NotificationHelper;
import com.quararia.travel.push.PushService;

public class AllBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("00000", "action:" + action);
		if (action.equals(BroadcastActions.ACTION_CONNECTIVITY_CHANGED)) {
			// Stopping first lets an unbound running service be destroyed and created again,
			// instead of only receiving another start command.
			context.stopService(new Intent(context, PushService.class));
			context.startService(new Intent(context, PushService.class));
		} else if (action.equals(BroadcastActions.ACTION_ACCOUNT_CHANGED)) {
			context.stopService(new Intent(context, PushService.class));
			context.startService(new Intent(context, PushService.class));
		} else if (action.equals(BroadcastActions.ACTION_SHOW_PUSH_NOTIFICATION)) {

			// A missing extra comes back as null and is passed on to the helper unchanged.
			String notificationId = intent.getStringExtra("NOTIFICATION_ID");
			String apiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
			String title = intent.getStringExtra("NOTIFICATION_TITLE");
			String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String uri = intent.getStringExtra("NOTIFICATION_URI");
			Log.d("00000", "notificationId=" + notificationId);
			Log.d("00000", "notificationTitle=" + title);
			Log.d("00000", "notificationMessage=" + message);
			Log.d("00000", "notificationUri=" + uri);
			NotificationHelper helper = new NotificationHelper(context);

			helper.showNotification(notificationId, apiKey, title, message, uri);
		}
	}

}
