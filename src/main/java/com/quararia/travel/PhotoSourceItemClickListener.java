/*
 * Handles a photo-source choice. After closing the dialog it requires mounted external storage;
 * then position 0 opens a content picker for images with request code 100, position 1 calls
 * openCamera, and any other position opens PhotoAlbumActivity with request code 400.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

final class PhotoSourceItemClickListener implements AdapterView.OnItemClickListener {
	final DiaryPublishActivity activity;
	private final Dialog dialog;

	PhotoSourceItemClickListener(DiaryPublishActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dialog.dismiss();

		// 检查存储卡是否已挂载
		if (!activity.storageState.equals(Environment.MEDIA_MOUNTED)) {
			activity.showToast("存储卡不可用，请检查存储卡连接状态");
		} else {
			switch (position) {
				case 0: {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// 选择图片后，在onActivityResult()中处理
					activity.startActivityForResult(intent, 100);
					break;
				}
				case 1:
					activity.openCamera();
					break;
				default:
					Intent intent = new Intent(activity.activity, PhotoAlbumActivity.class);
					// Request codes 100 and 400 are what the activity's result handling receives
					// for these two sources.
					activity.startActivityForResult(intent, 400);
			}
		}
	}
}
