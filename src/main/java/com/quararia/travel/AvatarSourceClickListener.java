package com.quararia.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Handles the avatar source list after login: 0 picks from the gallery (request 100), 1 takes a
 * photo into tempImagePath (request 200).
 */
final class AvatarSourceClickListener implements DialogInterface.OnClickListener {
	final UploadAvatarActivity activity;

	AvatarSourceClickListener(UploadAvatarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 检查存储卡是否已挂载
		if (!activity.storageState.equals(Environment.MEDIA_MOUNTED)) {
			activity.showToast("存储卡不可用，请检查存储卡连接状态");
		} else if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 100);
		} else if (which == 1) {
			new File(activity.storageDir + "TravelDiary").mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tempImagePath)));
			activity.startActivityForResult(intent, 200);
		}
	}
}
