/*
 * Posts a reply to thread activity.threadId, with an optional image, and reports the server's
 * answer. onPreExecute posts and then cancels a ticker notification. publishReply sends the
 * request in the background and stores the JSON status code. onPostExecute maps that code to a
 * toast and, on success, clears the content editor and image and removes the saved draft row from
 * the local database.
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
import android.widget.Toast;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplyPublishTask extends AsyncTask {
	final ForumSubjectReplyActivity activity;

	
	private NotificationManager notificationManager;
	private Notification notification;
	
	/**
	 * Result code from the reply: 1 success, 0 or -1 failure, -2 duplicate content, -3 bad
	 * coordinates. It stays 0 if the request returns null or throws, and any other value shows no
	 * toast.
	 */
	private int status = 0;
	
	ReplyPublishTask(ForumSubjectReplyActivity activity) {
		this.activity = activity;
	}
	
	
	private Integer publishReply() {
		HashMap params = new HashMap();
		params.put("method_name", "reply_thread");
		params.put("uid", activity.userId + "");
		params.put("tid", activity.threadId);	//表示被回复贴的id
		params.put("type","2");
		params.put("message", activity.content); //发表帖子的内容

		try {
			String responseText = null;
			// Both branches call requestServer. The third argument is the image file only when one
			// is attached, and null otherwise.
			if (activity.imageFile == null) {
				responseText = activity.requestServer(AppConfig.apiBaseUrl, params, null);
			} else {
				responseText = activity.requestServer(AppConfig.apiBaseUrl, params, activity.imageFile);
			}
			
			if (responseText != null) {
				JSONObject jsonObject = new JSONObject(responseText);
				// optInt yields 0 when the key is missing or not numeric, so such replies show the
				// failure toast.
				status = jsonObject.optInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return Integer.valueOf(status);
	}
	
	protected Object doInBackground(Object[] params) {
		return publishReply();
	}
	
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Success clears only the content field, runs clearImageFile, then deletes the pending row
		// keyed by pendingText.
		if (status == 1) {
			activity.contentEdit.setText("");
			
			activity.clearImageFile();
			
			activity.imageView.setVisibility(View.GONE);
			
			// The helper is built on the host activity's context, and its database is closed right
			// after the single delete.
			DatabaseHelper dbHelper = new DatabaseHelper(activity.activity);
			dbHelper.delete(DbTables.NO_PUBLISHED_SUBJECT,
					DbColumns.NPS_DATETIME + "=?",
					new String[] { activity.pendingText });
			
			dbHelper.database.close();
			Toast.makeText(activity.activity, "发表成功", Toast.LENGTH_SHORT).show();
		}

		if (status == 0 || status == -1) {
			Toast.makeText(activity.activity, "发表失败", Toast.LENGTH_SHORT).show();
		}
		
		if (status == -2) {
			Toast.makeText(activity.activity, "内容重复", Toast.LENGTH_SHORT).show();
		}
		
		if (status == -3) {
			Toast.makeText(activity.activity, "坐标有误", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onPreExecute() {
		super.onPreExecute();

		notification = new Notification();
		notification.icon = R.drawable.dongtai_p;
		notification.tickerText = "正在为您发表评论...";

		RemoteViews contentView = new RemoteViews(activity.getPackageName(),
				R.layout.remote_views1);
		notification.contentView = contentView;
		notification.contentIntent = PendingIntent.getActivity(
				activity.activity, 0, new Intent(), 0);

		notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification);
		notificationManager.cancel(0);
	}
}
