/*
 * Loads a forum thread's article and shows it in the activity's web view. The background step
 * requests article_info for the thread and records the subject, reply count, author and date in
 * threadInfo. It stores as message a centred header built from those fields, followed by the
 * article body with its image URLs wrapped. onPostExecute shows that message when status was 1 and
 * an error text otherwise, then hides the progress layout.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载论坛文章页面
 */
final class ForumContentLoadTask extends AsyncTask<Object, Void, Void> {

	final ForumContentActivity activity;

    /**
     * Stays 0 when the request returns nothing or parsing fails, which onPostExecute treats as an
     * error.
     */
    private int status = 0;

	ForumContentLoadTask(final ForumContentActivity activity) {
        this.activity = activity;
    }

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
        activity.webView.clearView();
        if (activity.progressLayout != null)
        	activity.progressLayout.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
	}

	@Override
	protected final Void doInBackground(Object... params) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("method_name", "article_info");
		data.put("tid", activity.threadId);
	    String result = activity.requestServer(AppConfig.apiBaseUrl, data, null);
		JSONObject json;
		try {
			if (result != null) {
				json = new JSONObject(result);
				status = json.optInt("status");
				if (status == 1) {
					activity.threadInfo.put("subject", json.optString("subject"));
					activity.threadInfo.put("replies", String.valueOf(json.optInt("replies")));
					activity.threadInfo.put("author", json.optString("author"));
					activity.threadInfo.put("dateline", json.optString("dateline"));
					String pageHeader;
					String pageBody = CommonUtils.wrapImageUrls(json.optString("message"));
					// The subject, author and date are HTML-encoded before they are inserted; the
					// message body is not, so its markup renders.
					pageHeader = "<center><font size=4><b>"
							+ TextUtils.htmlEncode(json.optString("subject"))
							+ "</b></font></center>"
							+ "<center><font size=1 color=#A2A2A2>"
							+ "作者:" + TextUtils.htmlEncode(json.optString("author"))
							+ "&nbsp;&nbsp;日期:" + TextUtils.htmlEncode(json.optString("dateline"))
							+ "&nbsp;&nbsp;" + "回复:" + json.optInt("replies")
							+ "</font></center>"
							+ "<hr width=100% size=1 color=#D1D1D1>";
					pageHeader += pageBody;
					activity.threadInfo.put("message", pageHeader);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 1) {
			activity.webView.loadDataWithBaseURL(null,
					(String) activity.threadInfo.get("message"), "text/html", "UTF-8", null);
		} else {
			activity.webView.loadDataWithBaseURL(null,
					"加载页面出错，请重试。", "text/html", "UTF-8", null);
		}
		activity.progressLayout.setVisibility(View.GONE);
        // Scrolls back to the top so a reloaded page does not keep the previous scroll offset.
        activity.webView.scrollTo(0, 0);
        activity.webView.setVisibility(View.VISIBLE);
	}
}
