/*
 * Loads one page of replies for a forum thread and shows it as HTML in the activity's web view.
 * onPreExecute hides the web view and shows the progress layout. doInBackground requests
 * reply_list for the current page, stores each reply's fields in pagePosts, copies them into
 * allPosts at that page's offset and has the activity build the page HTML. onPostExecute loads
 * that HTML and refreshes the page buttons.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载评论页面
 * 
 */
final class ForumCommentsLoadTask extends AsyncTask<Object, Void, Void> {

	final ForumCommentsActivity activity;

    private int status = 0;

	ForumCommentsLoadTask(final ForumCommentsActivity activity) {
        this.activity = activity;
    }

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
        activity.webView.setVisibility(View.GONE);
        activity.webView.clearView();
        if (activity.progressLayout != null)
        	activity.progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected final Void doInBackground(Object... params) {
		activity.pagePosts.clear();
		Map<String, String> data = new HashMap<String, String>();
		data.put("method_name", "reply_list");
		data.put("tid", activity.threadId);
		data.put("page", String.valueOf(activity.currentPage));
		String result = activity.requestServer(AppConfig.apiBaseUrl, data, null);
		JSONObject json;
		try {
			if (result != null) {
				json = new JSONObject(result);
				status = json.optInt("status");
				if (status == 1) {
					// Every key except status is taken as a post numbered from 1; for example, a
					// response with status and keys 1 to 5 gives five posts.
					int post_count = json.length() - 1;
					for (int i = 1; i <= post_count; i++) {
						JSONObject post_json = json.optJSONObject(String
								.valueOf(i));
						HashMap<String, String> postInfo = new HashMap<String, String>();
						postInfo.put("pid", post_json.optString("pid"));
						postInfo.put("user", post_json.optString("user"));
						postInfo.put("reply_date",
								post_json.optString("reply_date"));
						String content = CommonUtils.wrapImageUrls(post_json
								.optString("content"));
						// 给被引用的文字加上背景色
						if (content.contains("blockquote"))
							content = content.replaceFirst("blockquote",
									"blockquote style = \"background-color:#E8E8E8\"");
						postInfo.put("content", content);
						activity.pagePosts.add(postInfo);
					}
					activity.loadedPages.add(activity.currentPage);
					// Each page takes 20 slots, so page 3 starts at index 40; allPosts is padded
					// with nulls up to the end of this page so that set can write each post in
					// place.
					int base = (activity.currentPage - 1) * 20;
					while (activity.allPosts.size() < base + activity.pagePosts.size())
						activity.allPosts.add(null);
					for (int j = 0; j < activity.pagePosts.size(); j++)
						activity.allPosts.set(base + j, activity.pagePosts.get(j));
					activity.buildPageHtml();
				}
				// A status of -1 means there are no replies yet; any status other than 1 or -1
				// leaves pageHtml as it was.
				if (status == -1)
					activity.pageHtml = "还没有人评论，快点抢沙发！";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		activity.progressLayout.setVisibility(View.GONE);
        activity.webView.scrollTo(0, 0);
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.loadDataWithBaseURL(null, activity.pageHtml, "text/html",
				"UTF-8", null);
        activity.updatePageButtons();
	}
}
