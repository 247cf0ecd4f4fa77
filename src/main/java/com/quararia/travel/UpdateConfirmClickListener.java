package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.quararia.travel.service.DownloadApkService;

final class UpdateConfirmClickListener implements View.OnClickListener {

	final VersionCheckTask parent;

	private final Dialog dialog;

	UpdateConfirmClickListener(VersionCheckTask p, Dialog dialog) {
		this.parent = p;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		String sdCardStatus = Environment.getExternalStorageState();
		boolean exists = sdCardStatus.equals("mounted");
		if (exists) {
			Intent intent = new Intent(this.parent.owner.activity,
					DownloadApkService.class);
			intent.putExtra("verName", this.parent.owner.latestVersionName);
			this.parent.owner.activity.startService(intent);
		} else {
			Toast.makeText(this.parent.owner.activity, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}
}
