/*
 * Posts the user's reply to the comment at the activity's selectedIndex and reports the outcome
 * with a toast. The request carries the diary id, the reply text, and the replied-to author and
 * note read from commentList. Before the request, a notification with a posting ticker is posted
 * under id 0.
 */
package com.quararia.travel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplyCommentTask extends AsyncTask<String, Integer, Object> {
	final MessageActivity activity;
	private NotificationManager notificationManager;
	private HashMap params = new HashMap();
	private Notification notification;
	ReplyCommentTask(MessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * content[0] is the reply text. The row is read on the background thread, so selectedIndex and
	 * commentList must stay unchanged until the request is built.
	 */
	protected Object doInBackground(String... content) {
		String value = content[0];
		// The map is rebuilt on each run, replacing the one created with the object.
		params = new HashMap();
		params.put("method_name", "commentDiary");
		params.put("uid", activity.userId);
		params.put("did", activity.commentList.get(activity.selectedIndex).get("did"));
		params.put("content", value);
		params.put("commentbyauthor", activity.commentList.get(activity.selectedIndex).get("author"));
		params.put("commentbycontent", activity.commentList.get(activity.selectedIndex).get("note"));
		return activity.requestServer(AppConfig.apiBaseUrl, params, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null response shows nothing. Status 1 shows a success toast and any other status a
		// failure toast; unparsable JSON only prints a stack trace.
		if ( result != null ){
			try {
				JSONObject json = new JSONObject((String) result);
				if ( json.optInt("status") == 1 ){
					Toast.makeText(activity.activity, "回复成功", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(activity.activity, "回复失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		notification = new Notification();
		notification.icon = R.drawable.dongtai_p;
		notification.tickerText = "正在为您发表回复...";
		notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_views1);
		notification.contentIntent = PendingIntent.getActivity(activity.activity, 0, new Intent(), 0);
		notificationManager = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.notify(0, notification);
		// cancel uses the same id 0 as notify, so the notification just posted is removed at once.
		notificationManager.cancel(0);
	}
	
}
