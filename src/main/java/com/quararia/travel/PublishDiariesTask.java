/*
 * Sends cached diaries to the server in the background, one at a time from the head of the given
 * list. For each accepted diary it deletes the database row and image files, removes the diary
 * from the list and publishes it as progress. On the UI thread, that progress drops the diary from
 * the activity's diaries and refreshes the adapter. The loop stops at the first diary not
 * accepted. The result, true only when the list was emptied, picks the tip shown afterwards.
 */
package com.quararia.travel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class PublishDiariesTask extends AsyncTask {
	
	final CacheDiaryActivity activity;


	PublishDiariesTask(CacheDiaryActivity cacheDiaryActivity) {
		this.activity = cacheDiaryActivity;
	}

	/**
	 * Only lists[0] is used. Example: with three diaries where the second gets a status other than
	 * 1, the first is removed, the loop breaks with two left, and false is returned.
	 */
	private Boolean publishDiaries(ArrayList... lists) {
		List cache = lists[0];
		DatabaseHelper helper = new DatabaseHelper(this.activity.activity);
		while (cache.size() != 0) {
			HashMap map = new HashMap();
			NoPublishedDiaryBean bean = (NoPublishedDiaryBean) cache.get(0);
			String userName = bean.npd_user_name;
			String userId = bean.npd_user_id;
			String travelId = bean.npd_travel_id;
			String dateTime = bean.npd_datetime;
			String content = bean.npd_diary_content;
			String imagePath = bean.npd_image_path;
			String latitude = bean.npd_latitude;
			String longitude = bean.npd_longitude;
			String address = bean.npd_address;
			map.put("method_name", "diary");
			map.put("uid", userId);
			map.put("username", userName);
			map.put("oid", travelId);
			map.put("datetime", dateTime);
			map.put("content", content);
			// Location fields are sent only when latitude is set; a null address is sent as an
			// empty string.
			if (latitude != null) {
				map.put("lat", latitude);
				map.put("lon", longitude);
				map.put("address", address == null ? "" : address);
			}
			File imageFile;
			File copyFile;
			if (imagePath != null) {
				imageFile = new File(imagePath);
				if (imageFile.exists()) {
					// The image is uploaded from a copy named temp.jpg in the image cache folder.
					// A null path or a missing file sends no image.
					CommonUtils.copyFile(imageFile, this.activity.storageDir
							+ "TravelDiary/image_cache", "temp.jpg");
					copyFile = new File(this.activity.storageDir
							+ "TravelDiary/image_cache/temp.jpg");
				} else {
					imageFile = null;
					copyFile = null;
				}
			} else {
				imageFile = null;
				copyFile = null;
			}
			String response;
			try {
				response = this.activity.requestServer(AppConfig.apiBaseUrl,
						map, copyFile);
				if (response != null) {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.optInt("status");
					if (status == 1) {
						// The row is found by flag 0 and datetime, the same key
						// DeleteItemClickListener uses.
						helper.delete(DbTables.NO_PUBLISHED_DIARY,
								DbColumns.NPD_FLAG + "=? AND " + DbColumns.NPD_DATETIME + "=?",
								new String[] { "0", dateTime });
						// copyFile is non-null whenever imageFile is, since the branches above set
						// both together.
						if (imageFile != null) {
							imageFile.delete();
							copyFile.delete();
						}
						cache.remove(0);
						// Progress carries the bean itself so onProgressUpdate can remove that
						// same object from the activity's list.
						publishProgress(new Object[] { bean });
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A diary the server did not take stops the sending; it and those after it stay cached.
			if (cache.contains(bean)) {
				break;
			}
		}
		helper.database.close();
		return cache.size() == 0 ? Boolean.valueOf(true) : Boolean
				.valueOf(false);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.publishDiaries((ArrayList[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean data = (Boolean) result;
		super.onPostExecute(data);
		// Success with an emptied activity list shows the completion tip and hides both buttons. A
		// false result shows the failure tip and leaves the buttons as they are.
		if (data.booleanValue() && this.activity.diaries.size() == 0) {
			this.activity.tipView.setText("发送完成");
			this.activity.tipView.setVisibility(View.VISIBLE);
			this.activity.clearAllButton.setVisibility(View.GONE);
			this.activity.sendAllButton.setVisibility(View.GONE);
		} else if (!data.booleanValue()) {
			this.activity.tipView.setText("发送失败");
			this.activity.tipView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		Notification notifation = new Notification();
		notifation.icon = R.drawable.dongtai_p;
		notifation.tickerText = "正在为您发表笔记...";
		notifation.contentView = new RemoteViews(this.activity.getPackageName(),
				R.layout.remote_views1);
		notifation.contentIntent = PendingIntent.getActivity(
				this.activity.activity, 0, new Intent(), 0);
		NotificationManager nManager = (NotificationManager) this.activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(0, notifation);
		nManager.cancel(0);
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		this.activity.diaries.remove(values[0]);
		this.activity.diaryAdapter.notifyDataSetChanged();
	}
}
