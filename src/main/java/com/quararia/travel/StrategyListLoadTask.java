/*
 * Loads one page of forum "37" articles in the background and merges it into the activity's list
 * on the UI thread. onPreExecute shows either the load-more row or the full progress view,
 * depending on loadingMore. fetchArticles parses the reply for currentPage into pendingItems,
 * totalCount and status. onPostExecute merges the page, sets itemCount and falls back to a
 * tappable reload prompt when a failed load leaves the list empty.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.quararia.travel.bean.ForumBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.JsonParsers;

import java.util.HashMap;
import java.util.Map;

/**
 * 旅游攻略板块列表加载线程
 */
final class StrategyListLoadTask extends AsyncTask {
	final ForumStrategyListActivity activity;

	/**
	 * Last server status. It stays 0 on a null response or a parse error, so onPostExecute takes
	 * the failure branch.
	 */
	private int status = 0;

	StrategyListLoadTask(ForumStrategyListActivity activity) {
		this.activity = activity;
	}

	private Void fetchArticles() {
		Map params = new HashMap();
		params.put("method_name", "article_list");
		params.put("forum_id", "37");	//旅游攻略板块id
		params.put("page", activity.currentPage + "");

		// Cleared before requesting, so a failed fetch leaves nothing to merge and the current
		// list stays as it was.
		activity.pendingItems.clear();

		String responseText = activity.requestServer(AppConfig.apiBaseUrl,
				params, null);
		if (responseText != null) {
			try {
				Gson gson = new Gson();
				ForumBean articlesBean = gson.fromJson(responseText,
						ForumBean.class);
				if (articlesBean != null) {
					// A non-numeric status or count throws NumberFormatException, which the catch
					// below swallows.
					status = Integer.valueOf(articlesBean.status).intValue();
					activity.totalCount = Integer.valueOf(articlesBean.article_count)
							.intValue();
					activity.pendingItems = JsonParsers.parseForumList(articlesBean.group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	protected Object doInBackground(Object[] params) {
		return fetchArticles();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Merged here on the UI thread, where the adapter reads the list and its count.
		if (activity.pendingItems != null && !activity.pendingItems.isEmpty()) {
			if (activity.currentPage == 1) {
				activity.items.addAll(0, activity.pendingItems);
				activity.itemCount = activity.items.size();
				// On page 1 the new items replace the old ones. For 4 old and 2 new, the list
				// grows to 6, offset is 2 and index is 4, and four removals at position 2 leave
				// only the 2 new items.
				int offset = activity.pendingItems.size();
				int index = activity.itemCount - offset;
				for (int i = 0; i < index; i++) {
					activity.items.remove(offset);
				}
			} else {
				activity.items.addAll(activity.pendingItems);
			}
		}

		activity.itemCount = activity.items.size();

		activity.progressLayout.setVisibility(View.GONE);
		activity.listView.setVisibility(View.VISIBLE);
		activity.loadMoreView.setVisibility(View.GONE);

		activity.updateLoadMoreView();

		if (status == 1) {
			activity.adapter.notifyDataSetChanged();

			// Scrolls back to the top only after a successful first-page load that produced rows.
			if (activity.currentPage == 1 && activity.itemCount != 0) {
				activity.listView.setSelection(0);
			}
		} else {
			if (activity.itemCount == 0) {
				activity.listView.setVisibility(View.GONE);
				activity.loadMoreView.setVisibility(View.VISIBLE);
				activity.loadMoreView.setText("点击重新加载");
				activity.loadMoreView.setEnabled(true);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (activity.loadingMore) {
			activity.listView.setVisibility(View.VISIBLE);
			activity.loadMoreView.setVisibility(View.VISIBLE);
		} else {
			if (activity.progressLayout != null) {
				activity.progressLayout.setVisibility(View.VISIBLE);
			}
			activity.listView.setVisibility(View.GONE);
		}
	}
}
