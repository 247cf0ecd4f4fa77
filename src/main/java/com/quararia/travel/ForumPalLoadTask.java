/*
 * Loads one page of the pal forum's article list. For a load-more request, onPreExecute keeps the
 * list visible along with the load-more view; for a fresh load, it shows the progress layout in
 * place of the list. doInBackground requests article_list for the current page and parses the
 * total count and the page's items. onPostExecute merges the page into items and sets the views
 * according to the status.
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
 * 获取论坛游友汇下文章列表
 */
final class ForumPalLoadTask extends AsyncTask<Object, Void, Void> {

	final ForumPalListActivity activity;

    /**
     * Remains 0 when there is no response or parsing throws, so onPostExecute then takes the
     * failure branch.
     */
    private int status = 0;

	ForumPalLoadTask(final ForumPalListActivity activity) {
        this.activity = activity;
    }

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (activity.loadingMore) {
			activity.listView.setVisibility(View.VISIBLE);
			activity.loadMoreView.setVisibility(View.VISIBLE);
		} else {
			if (activity.progressLayout != null)
				activity.progressLayout.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected final Void doInBackground(Object... params) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("method_name", "article_list");
		data.put("forum_id", "38");
		data.put("page", String.valueOf(activity.currentPage));
		// Cleared before the request so that a failed request leaves no items from the previous
		// page to merge.
		activity.pageItems.clear();
		String result = activity.requestServer(AppConfig.apiBaseUrl, data, null);
		ForumBean response = null;
		if (result != null) {
			try {
				response = new Gson().fromJson(result, ForumBean.class);
				if (response != null) {
					status = Integer.valueOf(response.status);
					activity.totalCount = Integer.valueOf(response.article_count);
					activity.pageItems = JsonParsers
							.parseForumList(response.group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Merged here on the UI thread, where the adapter reads the list and its count.
		if (activity.pageItems != null && !activity.pageItems.isEmpty()) {
			// On page 1 the new page replaces the whole list, while later pages are appended.
			// Example: 40 held items and 20 new ones give 60, then 40 removals at index 20 leave
			// the 20 new ones.
			if (activity.currentPage == 1) {
				activity.items.addAll(0, activity.pageItems);
				activity.itemCount = activity.items.size();
				int pageItemsCount = activity.pageItems.size();
				int dataSurplus = activity.itemCount - pageItemsCount;
				for (int i = 0; i < dataSurplus; i++)
					activity.items.remove(pageItemsCount);
			} else {
				activity.items.addAll(activity.pageItems);
			}
		}
		activity.itemCount = activity.items.size();
		activity.progressLayout.setVisibility(View.GONE);
		activity.listView.setVisibility(View.VISIBLE);
		activity.loadMoreView.setVisibility(View.GONE);
		ForumPalListActivity.updateLoadMoreView(activity);
		if (status == 1) {
			activity.adapter.notifyDataSetChanged();
			if (activity.currentPage == 1 && activity.itemCount != 0)
				activity.listView.setSelection(0);
		} else {
			// A failed load keeps any rows already listed and offers a reload only when there are
			// none.
			if (activity.itemCount == 0) {
				activity.listView.setVisibility(View.GONE);
				activity.loadMoreView.setVisibility(View.VISIBLE);
				activity.loadMoreView.setText("点击重新加载");
				activity.loadMoreView.setEnabled(true);
			}
		}
	}
}
