/*
 * Sends cached diaries from the unpublished-diary table to the server in the background.
 * uploadDrafts builds one request per draft from its bean fields and attaches a copy of its image
 * when the file exists. On a status-1 reply it deletes the matching flag-0 row, the image files
 * and the list entry. onPreExecute posts and cancels a status bar notification before the work
 * starts, and onPostExecute toasts the overall result.
 */
package com.quararia.travel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads draft rows one at a time, stops at the first one the server does not take, and reports
 * success only when the list is emptied.
 */
final class SendDraftsTask extends AsyncTask {
	final DiaryPublishActivity activity;

	SendDraftsTask(DiaryPublishActivity activity) {
		this.activity = activity;
	}

	private Boolean uploadDrafts(List... draftsLists) {
		// Only the first List passed to execute is used, and it is changed in place.
		List drafts = draftsLists[0];
		DatabaseHelper database = new DatabaseHelper(activity.activity);
		// A draft leaves the list only on status 1; otherwise the sending stops there, and the draft
		// and those after it stay cached for a later send.
		while (drafts.size() != 0) {
			HashMap<String, String> parms = new HashMap<String, String>();
			NoPublishedDiaryBean bean = (NoPublishedDiaryBean) drafts.get(0);
			String userName = bean.npd_user_name;
			String userId = bean.npd_user_id;
			String oid = bean.npd_travel_id;
			String datetime = bean.npd_datetime;
			String diaryContent = bean.npd_diary_content;
			String imagePath = bean.npd_image_path;
			String latitude = bean.npd_latitude;
			String longitude = bean.npd_longitude;
			String address = bean.npd_address;

			parms.put("method_name", "diary");
			parms.put("uid", userId);
			parms.put("username", userName);
			parms.put("oid", oid);
			parms.put("datetime", datetime);
			parms.put("content", diaryContent);
			// Coordinates and address are sent only when a latitude is stored; a null address is
			// sent as an empty string.
			if (latitude != null) {
				parms.put("lat", latitude);
				parms.put("lon", longitude);
				parms.put("address", address == null ? "" : address);
			}
			// 上传前先将图片复制到缓存目录中
			File imageFile = null;
			File cacheImageFile = null;
			if (imagePath != null) {
				imageFile = new File(imagePath);
				if (imageFile.exists()) {
					// Every draft's image is copied to the same temp.jpg, so each upload
					// overwrites the copy from the one before.
					CommonUtils.copyFile(imageFile, activity.storageDir + "TravelDiary/image_cache",
							"temp.jpg");
					cacheImageFile = new File(activity.storageDir
							+ "TravelDiary/image_cache/temp.jpg");
				} else {
					// A stored path whose file is gone counts as no image: both File references
					// stay null, the draft is sent without one, and no file is deleted afterwards.
					imageFile = null;
				}
			}
			try {
				String json = activity.requestServer(AppConfig.apiBaseUrl, parms, cacheImageFile);
				if (json != null) {
					JSONObject result = new JSONObject(json);
					if (result.optInt("status") == 1) {
						// The row is matched by flag 0 and the draft's datetime, so two flag-0
						// drafts with the same datetime are deleted together.
						database.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG
								+ "=? AND " + DbColumns.NPD_DATETIME
								+ "=?", new String[] { "0", datetime });
						if (imageFile != null) {
							imageFile.delete();
							cacheImageFile.delete();
						}
						drafts.remove(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The draft is still present after a non-1 status, a null reply, bad JSON or any
			// exception. For example, with three drafts where the second fails, the first is
			// removed, the loop stops and the method returns false with two left.
			if (drafts.contains(bean)) {
				break;
			}
		}
		database.database.close();

		if (drafts.size() == 0) {
			// True only when every draft was removed from the list.
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast works because execute is given a List[].
		return uploadDrafts((List[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		super.onPostExecute(success);
		if (success) {
			activity.showToast("发送完成");
		} else {
			activity.showToast("发送失败");
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		Notification notification = new Notification();
		notification.icon = R.drawable.dongtai_p; // 设置图标(icon)
		notification.tickerText = "正在为您发表笔记..."; // 设置状态栏的显示的信息
		notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_views1);
		// 设置通知显示的参数
		notification.contentIntent = PendingIntent.getActivity(activity.activity, 0,
				new Intent(), 0);
		NotificationManager nManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 0 and cancelled at once under the same id.
		nManager.notify(0, notification);
		nManager.cancel(0);
	}
}
