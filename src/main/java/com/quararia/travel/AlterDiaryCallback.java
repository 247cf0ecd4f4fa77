/*
 * Applies the server reply to a diary edit. A JSON status of 1 publishes the edited text through
 * DiaryContentActivity.sharedText, shows a toast and leaves the screen, while any other status
 * puts the original text back.
 */
package com.quararia.travel;

import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AlterDiaryCallback implements ResultCallback {

	final AlterDiaryContentActivity activity;

	AlterDiaryCallback(AlterDiaryContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String result) {
		if (result != null) {
			int status;
			try {
				status = new JSONObject(result).optInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable reply is dropped, so sharedText is not touched and the screen
				// stays open.
				return;
			}
			if (status == 1) {
				DiaryContentActivity.sharedText = activity.updatedContent;
				activity.showToast("修改成功");
				activity.onBackPressed();
			} else {
				DiaryContentActivity.sharedText = activity.originalContent;
				activity.showToast("修改失败");
			}
		}
	}
}
