/*
 * Loads one page of travellers for one tab of TravellerListActivity and shows it in that tab's
 * PullRefreshListView. doInBackground chooses the request by tab index, posts it, parses the reply
 * into a list and reports the outcome as a progress code. onProgressUpdate turns each code into
 * hint, progress bar, adapter and list-state changes on the UI thread. The page number lives in
 * the page view's tag_page tag and is lowered again when a later page fails. onPostExecute always
 * calls resetDelayed on the list.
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

// 加载旅友列表的网络任务，tabIndex(页面标号)确定当前要加载的是哪个页面
final class TravellerLoadTask extends AsyncTask {
	
	final TravellerListActivity activity;
	
	View pageView;
	PullRefreshListView listView;
	TravellerAdapter adapter;
	TextView hintText;
	View progressBar;
	int page;	// 当前要加载的页号
	ArrayList list;	// 新加载到的一页旅友
	
	/**
	 * tabIndex selects the page: 0 is follows or fans, 1 is travellers and 2 is user search.
	 */
	private final int tabIndex;
	private final boolean showLoading;
	/**
	 * fromTop is only passed on to the list's isStateActive, setSuccessed and setFailed calls.
	 */
	private final boolean fromTop;

	/**
	 * @param tabIndex 要加载的页面
	 * @param showLoading 是否显示“加载中...”
	 */
	TravellerLoadTask(TravellerListActivity activity, int tabIndex, boolean showLoading, boolean fromTop) {
		this.activity = activity;
		this.tabIndex = tabIndex;
		this.showLoading = showLoading;
		this.fromTop = fromTop;
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		pageView = activity.pageViews.get(tabIndex);
		
		listView = (PullRefreshListView) pageView.findViewById(R.id.lv);
		hintText = (TextView) pageView.findViewById(R.id.tv);
		progressBar = pageView.findViewById(R.id.pb);
		
		adapter = (TravellerAdapter) listView.getAdapter();
		page = (Integer) pageView.getTag(R.id.tag_page);
		
		// Code 0 shows the progress bar and scrolls to the top. It is sent only for page 1 when
		// showLoading is set.
		if (page == 1 && showLoading) {
			publishProgress(new Integer[] { 0 });
		}
		
		HashMap formFieldMap = new HashMap();
		
		if (tabIndex == 0) {
			// 0:关注/粉丝 1:旅友 2:查找用户
			if (activity.titleView.getText().toString().contains("粉丝")) {	// 标题是粉丝就请求粉丝列表
				formFieldMap.put("method_name", "fansList");
			} else {	// 标题是关注就请求关注人
				formFieldMap.put("method_name", "interestListIphone");
			}
			// viewedUserId of "0" falls back to the own userId. If that is "0" too, the task shows the
			// not-logged-in hint and sends no request.
			if (!activity.viewedUserId.equals("0")) {
				formFieldMap.put("uid", activity.viewedUserId + "");
			} else {
				formFieldMap.put("uid", activity.userId);
				if (activity.userId.equals("0") && (tabIndex == 0 || tabIndex == 2)) {
					publishProgress(new Integer[] { 1 });
					return null;
				}
			}
		} else if (tabIndex == 1) {
			formFieldMap.put("method_name", "traveler");
		} else if (tabIndex == 2) {
			formFieldMap.put("method_name", "seauser");
			formFieldMap.put("username", activity.searchName);
		}
		
		formFieldMap.put("page", page + "");
		
		// An empty search name sends no request and reports code 2, which shows 没有旅友 only if the
		// adapter is empty.
		if (tabIndex == 2 && activity.searchName.equals("")) {	// 查找用户输入的用户名为空
			publishProgress(new Integer[] { 2 });
		} else {
			
			try {
				String result = HttpHelper.postMultipart(activity.activity.getApplicationContext(), 
						AppConfig.apiBaseUrl, formFieldMap, null, null);
				TravellerListActivity.log("result:" + result);
				
				if (result != null) {
					 
					list = JsonParsers.parseTravellerList(result);
					
					// A parsed but empty list reports code 5. A null list, a null reply or any
					// exception reports code 4.
					if (list != null) {
						
						if (! list.isEmpty()) {
							
							// When showLoading is false and the list's state is no longer active,
							// the new page is dropped without any progress code. Otherwise, the
							// list is marked successful before code 3.
							if (! showLoading) {
								// 检查列表是否仍处于刷新或加载更多的状态
								if (! listView.isStateActive(fromTop)) {
									return null;
								}
								listView.setSuccessed(fromTop);
							}
							
							publishProgress(new Integer[] { 3 });
						
						} else {
							publishProgress(new Integer[] { 5 });
						}
						
					} else {	// 解析失败
						publishProgress(new Integer[] { 4 });
					}
					
				} else {	// 网络请求失败
					publishProgress(new Integer[] { 4 });
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(new Integer[] { 4 });
			}
		}
		
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] value = (Integer[]) values;
		// value[0] is the single code sent by publishProgress. The Integer[] cast holds because
		// each call passes an Integer[] as its varargs array.
		if (value[0] == 0) {
			progressBar.setVisibility(View.VISIBLE);
			listView.setSelection(0);	// 显示第一个item
		
		} else if (value[0] == 1) {	// 该用户还未登陆
			hintText.setText("没有登录");
			hintText.setVisibility(View.VISIBLE);
			hintText.setEnabled(false);
			progressBar.setVisibility(View.GONE);
		
		} else if (value[0] == 2) {
			if (adapter.isEmpty()) {
				hintText.setText("没有旅友");
				hintText.setVisibility(View.VISIBLE);
				hintText.setEnabled(false);
				progressBar.setVisibility(View.GONE);
			}
		
		} else if (value[0] == 3) {
			// This is the adapter's own backing list. It is changed here, on the UI thread, right
			// before notifyDataSetChanged, so the list never reads items it was not told of.
			ArrayList tempList = adapter.getList();
			
			// Page 1 replaces what the list holds; later pages are appended after the old items.
			if (page == 1) {	// 要显示第一页
				tempList.clear();
			}
			
			// 把新加载到的数据放入arraylist
			tempList.addAll(list);
			progressBar.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			listView.resetState();
		
		} else if (value[0] == 4) {	// 加载旅友失败
			if (page == 1) {	// 第一页加载失败，listView没有可显示的数据，所以要显示一些提示性东西
				if (adapter.isEmpty()) { // 失败且为空
					hintText.setText("点击重新加载");
					hintText.setVisibility(View.VISIBLE);
					hintText.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					listView.resetState();
				} else {
					listView.setFailed(fromTop);
				}
			} else {	// 申请下一页失败
				listView.setFailed(fromTop);
				// For example, a failed page 3 writes 2 back to tag_page. The prefix decrement
				// also lowers this task's own page field.
				pageView.setTag(R.id.tag_page, --page);	// 退回当前页，方便再次加载
				listView.resetState();
			}
		
		} else if (value[0] == 5) {	// 该页没有对应的item条目|没有更多旅友...
			if (page == 1) {
				hintText.setText("没有旅友");
				hintText.setVisibility(View.VISIBLE);
				hintText.setEnabled(false);
				progressBar.setVisibility(View.GONE);
				listView.resetState();
			} else {	// 没有更多旅友了
				listView.setEnded();
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		listView.resetDelayed();
	}
	
}
