/*
 * Handles the server's reply for one page of the essence forum list. It parses the result into a
 * ForumBean, then records the total count and the page's items and merges them into items. Finally
 * it sets the list, progress and load-more views according to whether the status was 1.
 */
package com.quararia.travel;

import android.view.View;

import com.google.gson.Gson;
import com.quararia.travel.bean.ForumBean;
import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.util.ResultCallback;

final class ForumEssenceResponseCallback implements ResultCallback {

	final ForumEssenceListActivity activity;

	ForumEssenceResponseCallback(final ForumEssenceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String result) {
		activity.pageItems.clear();
		int statusCode = 0;
		ForumBean response = null;
		if (result != null) {
			try {
				response = new Gson().fromJson(result, ForumBean.class);
				if (response != null) {
					statusCode = Integer.valueOf(response.status);
					activity.totalCount = Integer.valueOf(response.article_count);
					activity.pageItems = JsonParsers
							.parseForumList(response.group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (activity.pageItems != null && !activity.pageItems.isEmpty()) {
			// Page 1 replaces the list: the new items go in front, then everything after them is
			// removed. Example: 20 old and 20 new items give 40, and 20 removals at index 20 leave
			// only the new ones.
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
		ForumEssenceListActivity.updateLoadMoreView(activity);
		if (statusCode == 1) {
			activity.adapter.notifyDataSetChanged();
			if (activity.currentPage == 1 && activity.itemCount != 0)
				activity.listView.setSelection(0);
		} else {
			// When the status is not 1, rows already shown are kept; only an empty list switches
			// to the reload prompt.
			if (activity.itemCount == 0) {
				activity.listView.setVisibility(View.GONE);
				activity.loadMoreView.setVisibility(View.VISIBLE);
				activity.loadMoreView.setText("点击重新加载");
				activity.loadMoreView.setEnabled(true);
			}
		}
	}
}
