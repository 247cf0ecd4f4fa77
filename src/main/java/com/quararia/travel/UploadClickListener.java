/*
 * Closes the dialog and uploads the given image paths through DiaryPublishActivity.uploadImages,
 * but only when CommonUtils.getNetworkType returns a value other than -1; otherwise nothing
 * happens.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

import com.quararia.travel.util.CommonUtils;

final class UploadClickListener implements View.OnClickListener {
	final DiaryPublishActivity activity;
	/** 对话框 */
	private final Dialog dialog;
	/** 图片路径 */
	private final String[] paths;

	UploadClickListener(DiaryPublishActivity activity, Dialog dialog, String[] paths) {
		this.activity = activity;
		this.dialog = dialog;
		this.paths = paths;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 先判断是否有网络
		if (CommonUtils.getNetworkType(activity.activity) != -1) {
			DiaryPublishActivity.uploadImages(activity, paths);
		}
	}
}
