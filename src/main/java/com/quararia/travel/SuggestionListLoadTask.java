/*
 * Loads one page of forum "36" articles in the background and merges it into the activity's list
 * on the UI thread. onPreExecute chooses between the load-more row and the full progress view by
 * loadingMore. fetchArticles stores the reply for currentPage in pendingItems, totalCount and
 * status. onPostExecute merges the page, updates itemCount and the load-more view, and shows a
 * reload prompt if a failed load leaves the list empty.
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
 * 意见建议板块帖子列表加载线程
 */
final class SuggestionListLoadTask extends AsyncTask {
	final ForumSuggestionListActivity activity;
	
	/**
	 * Last server status. It stays 0 when the response is null or cannot be parsed, which sends
	 * onPostExecute down the failure path.
	 */
	private int status = 0;
	
	SuggestionListLoadTask(ForumSuggestionListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 后台请求服务
	 */
	private Void fetchArticles() {
		Map params = new HashMap();
		params.put("method_name", "article_list");
		params.put("forum_id", "36");		//意见建议板块
		params.put("page", activity.currentPage + "");

		// Emptied first so that a failed request merges nothing and the existing list is kept.
		activity.pendingItems.clear();

		String responseText = activity.requestServer(AppConfig.apiBaseUrl, params, null);
		if (responseText != null) {
			try {
				Gson gson = new Gson();
				ForumBean articlesBean = gson.fromJson(responseText, ForumBean.class);
				if (articlesBean != null) {
					// Non-numeric status or count strings throw NumberFormatException, which the
					// catch below swallows.
					status = Integer.valueOf(articlesBean.status).intValue();
					activity.totalCount = Integer.valueOf(articlesBean.article_count).intValue();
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
	
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Merged here on the UI thread, where the adapter reads the list and its count.
		if (activity.pendingItems != null && !activity.pendingItems.isEmpty()) {
			if(activity.currentPage == 1) {
				activity.items.addAll(0, activity.pendingItems);
				activity.itemCount = activity.items.size();
				
				// First-page loads replace the list. With 6 old and 2 new items the list becomes
				// 8, offset is 2 and index is 6, so six removals at position 2 keep only the 2 new
				// items.
				int offset = activity.pendingItems.size();
				int index  = activity.itemCount - offset;
				
				for (int i = 0; i < index; i++)
				{
					activity.items.remove(offset);
				}
			}
			else
			{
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

			// Returns to the top only after a successful page-1 load that produced rows.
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
