/*
 * Publishes a new thread with subject, content and an optional image to forum activity.forumId,
 * and reports the outcome. onPreExecute posts and then cancels a ticker notification.
 * publishSubject sends the request in the background and keeps the JSON status code. onPostExecute
 * turns that code into a toast and, on success, clears the whole form and deletes the local draft
 * row saved under publishTime.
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

final class SubjectPublishTask extends AsyncTask {
	final ForumSubjectPublishActivity activity;
	
	
	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * Server result: 1 success, 0 or -1 failure, -2 duplicate content, -3 bad coordinates. It
	 * stays 0 when the request returns null or throws, and other values show no toast.
	 */
	private int status = 0;
	
	SubjectPublishTask(ForumSubjectPublishActivity activity) {
		this.activity = activity;
	}
	
	private Integer publishSubject() {
		HashMap params = new HashMap();
		params.put("method_name", "publish_thread");
		params.put("uid", activity.userId + "");
		params.put("fid", activity.forumId);
		params.put("subject", activity.subject);
		params.put("message", activity.content);

		try {
			String responseText = null;
			// The image file goes to requestServer only when one is attached; otherwise the third
			// argument is null.
			if (activity.imageFile == null) {
				responseText = activity.requestServer(AppConfig.apiBaseUrl, params, null);
			}
			else {
				responseText = activity.requestServer(AppConfig.apiBaseUrl, params, activity.imageFile);
			}
			
			if (responseText != null) {
				JSONObject jsonObject = new JSONObject(responseText);
				// optInt returns 0 for a missing or non-numeric key, which shows the failure
				// toast.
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
		return publishSubject();
	}
	
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// On success the subject, content and image are all reset, unlike the reply flow, which
		// keeps the subject.
		if (status == 1) {
			activity.subjectEdit.setText("");
			activity.contentEdit.setText("");
			activity.imageFile = null;
			
			activity.imageView.setVisibility(View.GONE);
			
			// The draft row is matched on its datetime column against publishTime, and the
			// helper's database is closed after the delete.
			DatabaseHelper databaseHelper = new DatabaseHelper(activity.activity);
			databaseHelper.delete(DbTables.NO_PUBLISHED_SUBJECT, 
					DbColumns.NPS_DATETIME + "=?", new String[] { activity.publishTime });
			
			databaseHelper.database.close();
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
		notification.tickerText = "正在为您发表帖子...";
		
		RemoteViews contentView = new RemoteViews(activity.getPackageName(),
				R.layout.remote_views1);
		
		notification.contentView = contentView;
		notification.contentIntent = PendingIntent.getActivity(
				activity.activity, 0, new Intent(), 0);
		
		notificationManager = (NotificationManager) activity.getSystemService(
						Context.NOTIFICATION_SERVICE);
		
		notificationManager.notify(0, notification);
		notificationManager.cancel(0);
	}
}
