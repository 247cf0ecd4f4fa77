/*
 * Sends a private message from the current user to the user named in the page's username view.
 * Before the request, onPreExecute posts notification 0 and then cancels it. The request itself
 * runs in the background. Afterwards, a status of 1 clears the activity's defaultMessage and shows
 * a success toast, while any other status shows a failure toast.
 */
package com.quararia.travel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 发送私信的网络任务
final class SendUserMessageTask extends AsyncTask {
	
	final UserInfoActivity activity;
	
	SendUserMessageTask(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	private HashMap params = new HashMap();
	private String response = "";
	private NotificationManager notificationManager;
	private Notification notification;
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		// execute receives the String[] built by SendMessageClickListener as its varargs array, so
		// this cast holds. Storing the text in defaultMessage keeps it on the activity until a
		// successful send clears it.
		activity.defaultMessage = ((String[]) params)[0];
		this.params = new HashMap();
		this.params.put("method_name", "sendMsg");
		this.params.put("uid", activity.userId + "");	// 发送者的ID
		this.params.put("tousername", activity.usernameView.getText()
				.toString());	// 收信人的用户名
		this.params.put("message", activity.defaultMessage);	// 发送的内容
		response = activity.requestServer(AppConfig.apiBaseUrl, this.params, null);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null response or bad JSON shows no toast, and defaultMessage keeps the text.
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.optInt("status");
				if (status == 1) {
					activity.defaultMessage = "";
					activity.showToast("发送成功");
				} else {
					activity.showToast("发送失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		notification = new Notification();
		notification.icon = R.drawable.dongtai_p;// 通知条上左侧图标
		notification.tickerText = "正在为您发表私信...";	// 通知弹出的时候首先在顶部通知条显示的文字
		notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_views1);
		notification.contentIntent = PendingIntent.getActivity(activity.activity, 0
				/* 请求码可以根据业务需求自己编号 */, new Intent() /* 点击以后将要启动的intent */, 0);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification);
		notificationManager.cancel(0);
	}
}
