/*
 * Loads one page of forum "2" articles in the background and merges it into the activity's list on
 * the UI thread. onPreExecute picks the progress view or the load-more row from loadingMore.
 * fetchArticles fills pageItems, totalCount and status for currentPage, and onPostExecute merges
 * the page, sets itemCount and shows a retry prompt when the load fails and the list is empty. All
 * list state lives on the activity, which must set currentPage and loadingMore before execute.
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

final class PhotographyListLoadTask extends AsyncTask {
	final ForumPhotograhpyListActivity activity;
	
	/**
	 * Server status from the last reply. It stays 0 when there is no response or parsing fails,
	 * and onPostExecute treats that as a failed load.
	 */
	private int status = 0;
	
	PhotographyListLoadTask (ForumPhotograhpyListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 后台请求服务器
	 */
	private Void fetchArticles() {
		Map params = new HashMap();
		params.put("method_name", "article_list");
		params.put("forum_id", "2");	//约拍板模块id
		params.put("page", activity.currentPage + "");
		
		// Emptied before the request, so a null or unparsable response leaves no stale page for
		// onPostExecute to merge.
		activity.pageItems.clear();
		
		String responseText = activity.requestServer(AppConfig.apiBaseUrl, params, null);
		
		if (responseText != null) {
			try {
				Gson gson = new Gson();
				ForumBean articlesBean = gson.fromJson(responseText, ForumBean.class);
				if (articlesBean != null) {
					status = Integer.valueOf(articlesBean.status).intValue();
					activity.totalCount = Integer.valueOf(articlesBean.article_count).intValue();
					activity.pageItems = JsonParsers.parseForumList(articlesBean.group);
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
		if (activity.pageItems != null && !activity.pageItems.isEmpty()) {
			if (activity.currentPage == 1) {
				activity.items.addAll(0, activity.pageItems);
				activity.itemCount = activity.items.size();
				
				// Page 1 replaces the list. With 5 old items and 3 new ones, the insert gives 8,
				// offset is 3 and index is 5, so removing at position 3 five times leaves only the
				// 3 new items.
				int offset = activity.pageItems.size();
				int index = activity.itemCount - offset;
				for (int i = 0; i < index; i++) {
					activity.items.remove(offset);
				}
			}
			else {
				activity.items.addAll(activity.pageItems);
			}
		}
		
		activity.itemCount = activity.items.size();

		activity.progressLayout.setVisibility(View.GONE);
		activity.listView.setVisibility(View.VISIBLE);
		activity.loadMoreView.setVisibility(View.GONE);

		ForumPhotograhpyListActivity.updateLoadMoreView(activity);

		if (status == 1) {
			activity.adapter.notifyDataSetChanged();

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
