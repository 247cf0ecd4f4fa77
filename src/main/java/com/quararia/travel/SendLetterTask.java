/*
 * Sends a private message to the activity's toUserName. onPreExecute posts notification id 0 with
 * a ticker text and then cancels that same id. doInBackground posts uid, tousername, the message
 * and method_name "sendMsg" to the API, and onPostExecute shows a sent or failed toast based on
 * the reply's status.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.AppConfig;

final class SendLetterTask extends AsyncTask {
  private Notification notification;

  private NotificationManager notificationManager;
  final MyLetterDetailActivity activity;
  /**
   * Holds the raw reply; doInBackground replaces it, and a null reply leads to no toast.
   */
  private String result = "";
  private HashMap params = new HashMap();
  
  SendLetterTask(MyLetterDetailActivity activity) {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params) {
    // execute must receive the message text as its first argument, and the array must be a
    // String[] for this cast to succeed.
    String[] texts = (String[])params;
    // The field params is separate from the method's params argument and is rebuilt on each run.
    this.params = new HashMap();
    this.params.put("method_name", "sendMsg");
    this.params.put("uid", String.valueOf(this.activity.userId));
    this.params.put("tousername", this.activity.toUserName);
    this.params.put("message", texts[0]);
    this.result = this.activity.requestServer(AppConfig.apiBaseUrl, this.params, null);
    return null;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (this.result != null)
      try {
        if (new JSONObject(this.result).optInt("status") == 1) {
          Toast.makeText(this.activity.activity, "发送成功", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this.activity.activity, "发送失败", Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        // A reply that is not JSON only prints the stack trace and shows no toast.
        e.printStackTrace();
      }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    this.notification = new Notification();
    this.notification.icon = R.drawable.dongtai_p;
    this.notification.tickerText = "正在为您发表私信...";
    this.notification.contentView = new RemoteViews(this.activity.getPackageName(), R.layout.remote_views1);
    this.notification.contentIntent = PendingIntent.getActivity(this.activity.activity, 0, new Intent(), 0);
    this.notificationManager = (NotificationManager)this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    this.notificationManager.notify(0, this.notification);
    this.notificationManager.cancel(0);
  }
}
