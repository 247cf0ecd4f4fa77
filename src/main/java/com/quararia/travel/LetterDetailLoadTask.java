/*
 * Fetches one page of a private-message thread and appends it to MyLetterDetailActivity. The
 * background step posts plid, page and method_name "msgListDetail" to the API and turns each
 * message into a HashMap. onPostExecute then merges the page, updates itemCount, hides the loading
 * view and sets up the load-more button before refreshing the adapter.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.AppConfig;

final class LetterDetailLoadTask extends AsyncTask {
  final MyLetterDetailActivity activity;
  // The page read in the background; it joins messageList on the UI thread.
  private final ArrayList page = new ArrayList();
  
  LetterDetailLoadTask(MyLetterDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * The page stays empty on a null reply, a status other than 1, a missing pm_msg object or a
   * JSONException, and onPostExecute handles that like any other empty page.
   */
  private Void loadMessages() {
    Map params = new HashMap();
    params.put("plid", activity.letterId);
    params.put("page", String.valueOf(this.activity.pageIndex));
    params.put("method_name", "msgListDetail");
    try {
      String response = this.activity.requestServer(AppConfig.apiBaseUrl, params, null);
      if (response != null) {
        JSONObject resultObject = new JSONObject(response);
        int statusCode = resultObject.optInt("status");
        if (statusCode == 1) {
          JSONObject msgObject = resultObject.optJSONObject("pm_msg");
          if (msgObject != null) {
            // pm_msg is read as an object keyed "1", "2" and so on up to its entry count, so three
            // entries are read from keys "1" to "3" in that order.
            for (int i = 1; i <= msgObject.length(); i++) {
              HashMap item = new HashMap();
              JSONObject messageObj = msgObject.optJSONObject(String.valueOf(i));
              // Missing fields default to "0" for ids and to an empty string for the rest.
              item.put("pmid", messageObj.optString("pmid", "0"));
              item.put("authorid", messageObj.optString("authorid", "0"));
              item.put("authorname", messageObj.optString("authorname", ""));
              item.put("message", messageObj.optString("message", ""));
              item.put("avatar_url", messageObj.optString("avatar_url", ""));
              item.put("create_at", messageObj.optString("create_at", ""));
              page.add(item);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  protected final Object doInBackground(Object[] params) {
    return loadMessages();
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    // itemCount drives the adapter's getCount, so it is set here on the UI thread, only after
    // every entry has been added.
    activity.messageList.addAll(page);
    activity.itemCount = activity.messageList.size();
    this.activity.loadingView.setVisibility(View.GONE);
    // When earlier messages are already shown, an empty page still takes this branch; the toast
    // appears only when the whole list is empty.
    if (activity.itemCount > 0) {
      activity.loadMoreButton.setVisibility(View.VISIBLE);
      // E.g. totalCount 25 with 20 messages loaded offers more, and at 25 the button reads as the
      // end.
      if (activity.totalCount > activity.itemCount) {
        activity.loadMoreButton.setText("点击获取更多");
        activity.loadMoreButton.setEnabled(true);
      } else {
        activity.loadMoreButton.setText("已到结尾");
      }
      activity.adapter.notifyDataSetChanged();
    } else {
      Toast.makeText(activity.activity, "无数据返回", Toast.LENGTH_SHORT).show();
    }
  }
}
