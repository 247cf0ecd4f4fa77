package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Handles the banner image source dialog: 0 picks from the gallery (request 100), 1 takes a photo
 * into tempImagePath (request 200).
 */
final class TopImageSourceClickListener implements AdapterView.OnItemClickListener {
	final UserInfoActivity activity;
	private final Dialog dialog;

	TopImageSourceClickListener(UserInfoActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// 检查存储卡是否已挂载
		if (!activity.storageState.equals(Environment.MEDIA_MOUNTED)) {
			activity.showToast("存储卡不可用，请检查存储卡连接状态");
		} else if (position == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 100);
		} else if (position == 1) {
			new File(activity.storageDir + "TravelDiary").mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tempImagePath)));
			activity.startActivityForResult(intent, 200);
		}
	}
}
