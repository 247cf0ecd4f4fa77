/*
 * Loads one page of diaries for one tab of the diary list. doInBackground reads the tab's list,
 * adapter and current page number (kept as a tag on the tab's view), posts the request and reports
 * an outcome code through publishProgress. onProgressUpdate then changes the views on the UI
 * thread. The codes are 0 show the spinner, 1 not signed in, 2 new diaries, 3 no diaries, 4
 * failure. onPostExecute calls resetDelayed on the list in every case.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;
import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

final class DiaryListLoadTask extends AsyncTask {
	DiaryListAdapter adapter;
	final DiaryListActivity activity;
	View pageView;
	PullRefreshListView listView;
	int page;
	TextView titleText;
	View progressView;
	ArrayList diaries;
	private final int pageIndex;
	private final boolean fromPull;
	private final boolean showLoading;

	DiaryListLoadTask(DiaryListActivity activity,
			int pageIndex, boolean showLoading, boolean fromPull) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.showLoading = showLoading;
		this.fromPull = fromPull;
	}

	private Void fetchDiaries() {
		this.pageView = this.activity.pageViews.get(this.pageIndex);
		this.listView = ((PullRefreshListView) this.pageView
				.findViewById(R.id.lv));
		this.titleText = ((TextView) this.pageView.findViewById(R.id.tv));
		this.progressView = this.pageView.findViewById(R.id.pb);
		this.adapter = ((DiaryListAdapter) this.listView.getAdapter());
		this.page = ((Integer) this.pageView.getTag(R.id.tag_page)).intValue();
		if ((this.page == 1) && (this.showLoading))
			publishProgress(new Integer[] { Integer.valueOf(0) });
		HashMap params = new HashMap();
		params.put("method_name", "travelDiary");
		params.put("page", String.valueOf(this.page));
		// Tabs 0 to 3 map to type "3", "5", "4" and "2"; any other tab sends no type.
		if (pageIndex == 0)
			params.put("type", "3");
		else if (pageIndex == 1)
			params.put("type", "5");
		else if (pageIndex == 2)
			params.put("type", "4");
		else if (pageIndex == 3)
			params.put("type", "2");
		// A listUserId other than "0" takes precedence over the logged-in userId.
		if (!activity.listUserId.equals("0"))
			params.put("uid", activity.listUserId);
		else
			params.put("uid", activity.userId);
		// Tabs 0 and 3 need a user: with uid "0" they report code 1 and make no request.
		if ((((String) params.get("uid")).equals("0"))
				&& ((pageIndex == 0) || (pageIndex == 3))) {
			publishProgress(new Integer[] { Integer.valueOf(1) });
			return null;
		}
		try {
			String result = HttpHelper.postMultipart(
					activity.activity.getApplicationContext(),
					AppConfig.apiBaseUrl, params, null, null);
			DiaryListActivity.log("result:" + result);
			ArrayList diaries = null;
			if (result != null) {
				diaries = JsonParsers.parseDiaryList(result);
				if (diaries == null) {
					publishProgress(new Integer[] { Integer.valueOf(4) });
					return null;
				}
				if (!diaries.isEmpty()) {
					// Without the loading spinner, the result is applied only while the list is in
					// the matching refresh state; otherwise it is dropped with no update.
					if (!this.showLoading) {
						if (!listView.isStateActive(this.fromPull))
							return null;
						listView.setSuccessed(this.fromPull);
					}
					// The page reaches the adapter's list on the UI thread, in onProgressUpdate.
					this.diaries = diaries;
					publishProgress(new Integer[] { Integer.valueOf(2) });
					return null;
				}
				publishProgress(new Integer[] { Integer.valueOf(3) });
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(new Integer[] { Integer.valueOf(4) });
			return null;
		}
		// A null reply falls through to the same failure code as an exception.
		publishProgress(new Integer[] { Integer.valueOf(4) });
		return null;
	}

	protected final Object doInBackground(Object... params) {
		return fetchDiaries();
	}

	protected final void onPostExecute(Object result) {
		listView.resetDelayed();
	}

	protected final void onProgressUpdate(Object... values) {
		Integer[] states = (Integer[]) values;
		if (states[0].intValue() == 0) {
			this.progressView.setVisibility(View.VISIBLE);
			this.listView.setSelection(0);
		} else if (states[0].intValue() == 1) {
			this.titleText.setText("没有登录");
			this.titleText.setVisibility(View.VISIBLE);
			this.titleText.setEnabled(false);
			this.progressView.setVisibility(View.GONE);
		} else if (states[0].intValue() == 2) {
			this.progressView.setVisibility(View.GONE);
			this.titleText.setVisibility(View.GONE);
			ArrayList items = this.adapter.getItems();
			// Page 1 replaces the list; later pages append to it.
			if (this.page == 1)
				items.clear();
			items.addAll(this.diaries);
			this.adapter.notifyDataSetChanged();
			this.listView.resetState();
		} else if (states[0].intValue() == 3)
			if (this.page == 1) {
				this.titleText.setText("没有笔记");
				this.titleText.setVisibility(View.VISIBLE);
				this.titleText.setEnabled(false);
				this.progressView.setVisibility(View.GONE);
				this.listView.resetState();
			} else {
				this.listView.setEnded();
			}
		else if (states[0].intValue() == 4)
			if (this.page == 1) {
				// A failed first page shows an enabled message in place of the list only if
				// nothing is shown yet; otherwise the list reports the failure and keeps its old
				// rows.
				if (adapter.isEmpty()) {
					this.titleText.setText("点击重新加载");
					this.titleText.setVisibility(View.VISIBLE);
					this.titleText.setEnabled(true);
					this.progressView.setVisibility(View.GONE);
				} else {
					listView.setFailed(this.fromPull);
				}
			} else {
				listView.setFailed(this.fromPull);
				// A failed later page restores the page number: the refresh listener raised it
				// before loading, so if page 3 fails the tag goes back to 2 and the next attempt
				// asks for 3 again.
				this.pageView.setTag(R.id.tag_page,
						Integer.valueOf(--this.page));
			}
	}
}
