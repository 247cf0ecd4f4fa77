/*
 * Downloads a new app version into TravelDiary/new_version under external storage and reports its
 * progress in notification 0. onCreate prepares the directory and an ongoing notification with an
 * indeterminate progress bar. onStart names the target file and runs DownloadRunnable on a new
 * thread. That thread sends percentages to progressHandler, which updates the notification on the
 * main thread and stops the service at 100. stopDownload removes the notification and ends the
 * service when the download fails.
 */
package com.quararia.travel.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;

public class DownloadApkService extends Service {
	/**
	 * Stays null when the platform returns no external storage directory.
	 */
	File apkDir;
	String apkName;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	/**
	 * A Handler built with no looper argument binds to the constructing thread, so
	 * DownloadRunnable's messages are handled on the service's main thread.
	 */
	Handler progressHandler = new ProgressHandler(this);

	final void stopDownload() {
		notificationManager.cancel(0);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationBuilder = new NotificationCompat.Builder(this);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (sdcardDir != null) {
			apkDir = new File(sdcardDir + "/TravelDiary/new_version");
			if (!apkDir.exists()) {
				apkDir.mkdirs();
			}
		}

		// Starts as an empty intent; ProgressHandler replaces it with the install intent when the
		// download finishes.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setTicker("下载旅行笔记");
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		notificationBuilder.setContentTitle("旅行笔记");
		// Indeterminate progress until the first percentage arrives.
		notificationBuilder.setProgress(0, 0, true);
		notificationBuilder.setContentText("准备下载");
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setOngoing(true);
		notificationManager.notify(0, notificationBuilder.build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// With no intent there is no version name, so the service clears its notification and
		// stops.
		if (intent == null) {
			stopDownload();
			return;
		}
		// A missing "verName" extra yields "traveldiary-null.apk" through string concatenation.
		apkName = "traveldiary-" + intent.getStringExtra("verName") + ".apk";
		new Thread(new DownloadRunnable(this)).start();
	}

}
