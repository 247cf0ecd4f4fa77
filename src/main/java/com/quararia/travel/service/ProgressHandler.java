/*
 * Receives download percentages from DownloadRunnable in msg.what on the service's main thread.
 * Values 1 to 99 update the progress bar and text of notification 0. A value of 100 turns the
 * notification into a tappable, auto-cancelling install entry for the downloaded file and opens
 * the installer view at once. It also records the completion time in AppConfig's preferences and
 * stops the service. Zero and negative values are ignored.
 */
package com.quararia.travel.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.quararia.travel.R;
import com.quararia.travel.util.AppConfig;

final class ProgressHandler extends Handler {
	final DownloadApkService service;

	ProgressHandler(DownloadApkService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what > 0 && msg.what != 100) {
			service.notificationBuilder.setProgress(100, msg.what, false);
			service.notificationBuilder.setContentText("下载进度：" + msg.what + "%");
			service.notificationManager.notify(0, service.notificationBuilder.build());
		} else if (msg.what == 100) {

			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// The file URI is built from the same directory and name DownloadRunnable wrote to.
			marketIntent.setDataAndType(Uri.parse("file://" + service.apkDir + "/" + service.apkName),
					"application/vnd.android.package-archive");

			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, marketIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			service.notificationBuilder.setSmallIcon(R.drawable.icon_small);
			service.notificationBuilder.setProgress(0, 0, false);
			service.notificationBuilder.setContentText("下载完成，点击安装。");
			service.notificationBuilder.setContentIntent(contentIntent);
			service.notificationBuilder.setAutoCancel(true);
			service.notificationBuilder.setOngoing(false);
			service.notificationManager.notify(0, service.notificationBuilder.build());

			// NEW_TASK is required because startActivity is called from a Service context, not an
			// Activity.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(marketIntent);

			SharedPreferences.Editor e = AppConfig.preferences.edit();
			e.putLong(AppConfig.lastUpdateTimePrefKey, System.currentTimeMillis());
			// commit writes the preference synchronously before the service stops.
			e.commit();

			service.stopSelf();

		}
	}
}
