/*
 * Handles the confirm button of the update dialog. It closes the dialog, then starts
 * DownloadApkService with the latest version name as "verName" when external storage is mounted.
 * Otherwise it shows a toast. The version name is the one VersionCheckTask stored on its
 * UpdateChecker.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.quararia.travel.service.DownloadApkService;

final class UpdateConfirmClickListener implements View.OnClickListener {

	final VersionCheckTask task;

	private final Dialog dialog;

	UpdateConfirmClickListener(VersionCheckTask task, Dialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(this.task.owner.activity,
					DownloadApkService.class);
			intent.putExtra("verName", this.task.owner.latestVersionName);
			this.task.owner.activity.startService(intent);
		} else {
			Toast.makeText(this.task.owner.activity, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}
}
