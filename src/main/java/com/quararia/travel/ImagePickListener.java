package com.quararia.travel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Handles the image source dialogs of the forum composers, the profile screens and the avatar
 * screen: 0 picks from the gallery (request 100), 1 opens the camera on temp.jpg (request 200).
 */
final class ImagePickListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final Dialog dialog;

	ImagePickListener(BaseActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dialog.dismiss();
		onClick(dialog, position);
	}

	/**
	 * The avatar screen's AlertDialog list calls this directly; that dialog closes itself.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// 检查存储卡是否已挂载
		if (!activity.storageState.equals(Environment.MEDIA_MOUNTED)) {
			activity.showToast("存储卡不可用，请检查存储卡连接状态");
		} else if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 100);
		} else {
			File dirFile = new File(activity.storageDir + "TravelDiary");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirFile, "temp.jpg")));
			activity.startActivityForResult(intent, 200);
		}
	}
}
