/*
 * Interprets the server reply to a diary publish from its integer "status". 1 clears the editor
 * and image, deletes the flag-1 draft rows and toasts success; 0 and -1 toast failure, -2
 * duplicate content and -3 bad coordinates. A null reply or any other status shows nothing, and
 * unparsable JSON is only logged.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class PublishResponseListener implements ResultCallback {
	final DiaryPublishActivity activity;

	PublishResponseListener(DiaryPublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String result) {
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// optInt yields 0 when "status" is missing or not a number, so such a reply is
				// shown as a failure.
				int status = json.optInt("status");
				if (status == 1) {
					activity.diaryContent.setText("");
					activity.imageFile = null;
					activity.contentImageView.setVisibility(View.GONE);
					DatabaseHelper database = new DatabaseHelper(activity.activity);
					// 删除数据库中flag为1的草稿
					database.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG
							+ "=?", new String[] { "1" });
					database.database.close();
					activity.showToast("发表成功");
				} else if (status == 0 || status == -1) {
					activity.showToast("发表失败");
				} else if (status == -2) {
					activity.showToast("内容重复");
				} else if (status == -3) {
					activity.showToast("坐标有误");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
