/*
 * Handles the reply to one image upload: a status-1 reply blanks this listener's slot in the path
 * array, and the success toast shows once every slot is blank.
 */
package com.quararia.travel;

import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadResponseListener implements ResultCallback {
	final DiaryPublishActivity activity;
	/** 存放图片路径的数组 */
	private final String[] images;
	/** 索引 */
	int index;

	UploadResponseListener(DiaryPublishActivity activity, int index, String[] images) {
		this.activity = activity;
		this.images = images;
		this.index = index;
	}

	@Override
	public final void onResult(String result) {
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				if (json.optInt("status") == 1) {
					images[index] = "";
				}
				boolean finish = true;
				for (int i = 0; i < images.length; i++) {
					if (!images[i].equals("")) {
						finish = false;
						break;
					}
				}

				if (finish) {
					activity.showToast("上传成功");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
