package com.quararia.travel.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quararia.travel.R;

/**
 * Shows a pushed notification in the status bar. Tapping it opens NotificationDetailsActivity with
 * the same NOTIFICATION_* extras.
 */
public class NotificationHelper {
	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	public void showNotification(String notificationId, String apiKey, String title, String message, String uri) {
		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		intent.putExtra("NOTIFICATION_API_KEY", apiKey);
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_URI", uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Each notification has its own id and request code, so a later one keeps an earlier
		// one's extras from being replaced.
		int id = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon_small);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}
}
