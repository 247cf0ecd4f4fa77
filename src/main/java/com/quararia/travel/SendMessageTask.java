/*
 * Sends the suggestion text from SuggestionsActivity to the API as a "sendMsg" call and toasts the
 * outcome. onPreExecute posts a notification, doInBackground makes the request and stores the raw
 * reply in the result field, and onPostExecute reads that field. It cannot use its own argument,
 * because doInBackground always returns null.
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

final class SendMessageTask extends AsyncTask {

    private HashMap params = new HashMap();
    private String result = "";
	final SuggestionsActivity activity;
	private Notification notification;
	private NotificationManager notificationManager;

	SendMessageTask(SuggestionsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    protected final Object doInBackground(Object[] params)
    {
        this.params = new HashMap();
        this.params.put("method_name", "sendMsg");
        this.params.put("uid", activity.userId + "");
        this.params.put("tousername", "demo_user");
        this.params.put("message", activity.adviceInput.getText().toString().trim());
        // A null reply leaves result null, and onPostExecute then shows no toast at all.
        result = activity.requestServer(AppConfig.apiBaseUrl, this.params, null);
        return null;
    }

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (this.result != null) {
			try {
				JSONObject jo = new JSONObject(this.result);
				// optInt gives 0 when status is missing or not numeric, so such replies count as
				// failures; a reply that is not JSON prints a stack trace and shows no toast.
				if (jo.optInt("status") == 1) {
					Toast.makeText(activity.activity, "发送成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(activity.activity, "发送失败", Toast.LENGTH_SHORT)
							.show();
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
		notification.icon = R.drawable.dongtai_p;
		notification.tickerText = "正在为您发送...";
		notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_views1);
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(activity.activity,
				0, intent, 0);
		notification.contentIntent = contentIntent;
		notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// notify and cancel share the id 0; a different id in either call would leave the
		// notification in place.
		notificationManager.notify(0, notification);
		notificationManager.cancel(0);

	}

}
