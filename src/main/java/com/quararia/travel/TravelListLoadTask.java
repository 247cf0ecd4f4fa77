/*
 * Loads one page of travels for a pager tab in the background and applies the outcome on the UI
 * thread. loadData reads the tab's list, empty text, spinner, adapter and page number from the
 * page view, posts the tab's method name, page and uid to the API, and parses the reply. Each
 * outcome becomes a code passed to publishProgress, and onProgressUpdate turns codes 0 to 5 into
 * view changes. The page tag on the view is the page counter shared with the refresh listeners,
 * which set it before a load starts.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;
import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

final class TravelListLoadTask extends AsyncTask<Void, Integer, Void> {

	final TravelListActivity activity;
	private final boolean append;
	private final boolean refresh;
	private final int tabIndex;

	/**
	 * These fields are filled at the start of loadData, and onProgressUpdate and onPostExecute
	 * read them afterwards.
	 */
	TextView emptyText;
	View progressBar;
	View itemView;
	PullRefreshListView listView;
	TravelListAdapter adapter;
	int page;
	/**
	 * The parsed page, passed from the worker thread to code 3 in onProgressUpdate.
	 */
	ArrayList<TravelBean> beans;

	TravelListLoadTask(TravelListActivity activity, int tabIndex,
			boolean refresh, boolean append) {
		this.activity = activity;
		this.tabIndex = tabIndex;
		this.refresh = refresh;
		this.append = append;
	}

	private Void loadData() {
		itemView = activity.pageViews.get(tabIndex);
		listView = (PullRefreshListView) itemView.findViewById(R.id.lv);
		emptyText = (TextView) itemView.findViewById(R.id.tv);
		progressBar = itemView.findViewById(R.id.pb);
		adapter = (TravelListAdapter) listView.getAdapter();
		page = (Integer) itemView.getTag(R.id.tag_page);
		// Only a refresh that starts from page 1 shows the spinner and scrolls back to the top.
		if (page == 1 && refresh) {
			publishProgress(0);
		}
		// 发送请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		// Tabs 2 and 4 use the same method, and tab 4 adds the search text as orgName; any other
		// index sends no method_name.
		if (tabIndex == 0) {
			params.put("method_name", "seaUserAddOrg");
		} else if (tabIndex == 1) {
			params.put("method_name", "recommendOrg");
		} else if (tabIndex == 2) {
			params.put("method_name", "seaOrg");
		} else if (tabIndex == 3) {
			params.put("method_name", "followerOrg");
		} else if (tabIndex == 4) {
			params.put("method_name", "seaOrg");
			params.put("orgName", activity.searchName);
		}
		params.put("page", page + "");
		// A viewedUserId other than "0" takes priority as uid. Otherwise userId is sent, and tabs 0, 3
		// and 4 stop with code 1 while it is "0".
		if (!activity.viewedUserId.equals("0")) {
			params.put("uid", activity.viewedUserId);
		} else {
			params.put("uid", activity.userId);
			if (activity.userId.equals("0")
					&& (tabIndex == 0 || tabIndex == 3 || tabIndex == 4)) {
				publishProgress(1);
				return null;
			}
		}
		// An empty query on the search tab sends no request; code 2 shows the empty message only
		// if the list has nothing yet.
		if (tabIndex == 4 && activity.searchName.equals("")) {
			publishProgress(2);
		} else {
			try {
				String result = HttpHelper.postMultipart(
						activity.activity.getApplicationContext(), AppConfig.apiBaseUrl,
						params, null, null);
				TravelListActivity.log("result:" + result);
				if (result != null) {
					beans = JsonParsers.parseTravelList(result);
					// A null parse and a null reply both count as failure (code 4), while an empty
					// list is code 5.
					if (beans != null) {
						if (!beans.isEmpty()) {
							// Outside a refresh, results are applied only while
							// listView.isStateActive(append) holds; otherwise the parsed page is
							// dropped without touching the adapter.
							if (!refresh) {
								if (listView.isStateActive(append)) {
									listView.setSuccessed(append);
								} else {
									return null;
								}
							}
							publishProgress(3);
						} else {
							publishProgress(5);
						}
					} else {
						publishProgress(4);
					}
				} else {
					publishProgress(4);
				}
			} catch (Exception e) {
				// Any exception from the request or the parse is reported as the same failure code
				// 4.
				e.printStackTrace();
				publishProgress(4);
			}
		}
		return null;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return loadData();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Runs after every load, including the early returns in loadData.
		listView.resetDelayed();
	}

	/**
	 * Handles each code on the UI thread, using the views and beans that loadData stored in the
	 * fields.
	 */
	@Override
	protected final void onProgressUpdate(Integer... values) {
		if (values[0] == 0) {
			progressBar.setVisibility(View.VISIBLE);
			listView.setSelection(0);
		} else if (values[0] == 1) {
			emptyText.setText("没有登录");
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setEnabled(false);
			progressBar.setVisibility(View.GONE);
		} else if (values[0] == 2) {
			if (adapter.isEmpty()) {
				emptyText.setText("没有旅行");
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setEnabled(false);
				progressBar.setVisibility(View.GONE);
			}
		} else if (values[0] == 3) {
			// The page reaches the adapter here, on the UI thread, right before the list hears
			// of it. Page 1 replaces the list, and later pages append to it.
			ArrayList<TravelBean> adapterBeans = adapter.getBeans();
			if (page == 1) {
				adapterBeans.clear();
			}
			adapterBeans.addAll(beans);
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			listView.resetState();
			// the first tab has no further pages
			if (tabIndex == 0) {
				listView.setEnded();
			}
		} else if (values[0] == 4) {
			// A failed first page shows the message only if nothing is listed yet; otherwise the
			// list keeps its rows and is marked failed.
			if (page == 1) {
				if (adapter.isEmpty()) {
					emptyText.setText("点击重新加载");
					emptyText.setVisibility(View.VISIBLE);
					// Only this message is enabled, so only it passes clicks on to the activity,
					// which TravelPagerAdapter set as its click listener.
					emptyText.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					listView.resetState();
				} else {
					listView.setFailed(append);
				}
			} else {
				// A failed later page moves the tag back one, so the next load-more asks for the
				// same page again; for example, a failed page 3 leaves the tag at 2.
				listView.setFailed(append);
				itemView.setTag(R.id.tag_page, --page);
			}
		} else if (values[0] == 5) {
			// No results on page 1 means the tab is empty, while no results on a later page marks
			// the end of the list.
			if (page == 1) {
				emptyText.setText("没有旅行");
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setEnabled(false);
				progressBar.setVisibility(View.GONE);
				listView.resetState();
			} else {
				listView.setEnded();
			}
		}
	}
}
