/*
 * Lists threads for one forum board, 20 per page, with a footer view that loads the next page when
 * clicked. Loading runs through a ForumPalLoadTask built with this activity, and only one task
 * runs at a time; updateLoadMoreView then derives the current page from the item count and sets
 * the footer text. onResume loads only while items is empty. The publish button opens the subject
 * publish screen with forum id "38" for a logged-in user.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.bean.ForumBean;
import java.util.ArrayList;
import java.util.List;

public class ForumPalListActivity extends BaseActivity implements View.OnClickListener {

	public ForumPalAdapter adapter = new ForumPalAdapter(this);

	int currentPage = 1;
	List<ForumBean> items = new ArrayList<ForumBean>();
	List pageItems = new ArrayList();

	/**
	 * Set true only by a footer click and cleared at the start of every click.
	 */
	boolean loadingMore = false;
	int itemCount = 0; // listview中item的总个数(除去底部按钮)
	int totalCount; // 帖子总条数

	// 控件
	TextView loadMoreView;
	private TextView titleView;
	private ImageButton backButton; // 返回按钮(跳转到首页)
	private ImageButton refreshButton; // 刷新按钮
	private ImageButton publishButton; // 发布按钮

	LinearLayout progressLayout;
	ListView listView;

	private ForumPalLoadTask loadTask;

	/**
	 * ListView中item的点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ForumPalItemClickListener(this);

	/**
	 * 返回按钮
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, IndexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Clearing first means refresh and the other buttons never count as loading more.
		loadingMore = false;

		if (v == backButton) {
			onBackPressed();
		}

		if (v == publishButton) {
			// A userId of "0" gets a login prompt instead of the publish screen.
			if (!userId.equals("0")) {
				Intent intent = new Intent(activity, ForumSubjectPublishActivity.class);
				intent.putExtra("fid", "38");
				startActivity(intent);
			} else {
				showToast("请登录后操作");
			}
		}

		if (v == refreshButton) {
			// Refresh restarts from page 1.
			currentPage = 1;
			loadThreads();
		}

		if (v == loadMoreView) {
			// Disabling the footer and checking for the loading text keeps a second click from
			// requesting another page while one is loading.
			loadMoreView.setEnabled(false);
			if (!loadMoreView.getText().equals(getString(R.string.loading1))) {
				loadingMore = true;
				loadMoreView.setVisibility(View.VISIBLE);
				loadMoreView.setText(getString(R.string.loading1));
				currentPage++;
				loadThreads();
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.forum_list);

		// 初始化控件
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		publishButton = (ImageButton) findViewById(R.id.bt_publish_subject);
		refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
		listView = (ListView) findViewById(R.id.listView);

		titleView.setText("征伴交友");

		backButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		// Inflated with no parent, hidden until the first page arrives, and added before
		// setAdapter as older Android versions require.
		loadMoreView = (TextView) LayoutInflater.from(activity).inflate(R.layout.footer_view, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		loadMoreView.setOnClickListener(this);

		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads on the first resume and whenever the list is still empty.
		if (items.size() == 0) {
			loadThreads();
		}
	}

	private void loadThreads() {
		// A finished AsyncTask cannot run again, so a new task replaces it; while one runs the
		// user gets a wait message, and a PENDING task leaves the call doing nothing.
		if (loadTask == null) {
			loadTask = new ForumPalLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadTask = new ForumPalLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			showToast("正在加载请稍候");
		}
	}

	/**
	 * 根据已加载条数更新页码和底部按钮
	 */
	static void updateLoadMoreView(ForumPalListActivity activity) {
		// With 60 of 75 threads loaded the page becomes 3 and the footer offers more; at 75 of 75
		// it becomes 4 and shows the end text.
		activity.currentPage = (int) Math.ceil(activity.itemCount / 20.0);
		activity.loadMoreView.setVisibility(View.VISIBLE);
		// Only this branch re-enables the footer; the end branch leaves it as it was.
		if (activity.totalCount > activity.itemCount) {
			activity.loadMoreView.setText("点击查看更多");
			activity.loadMoreView.setEnabled(true);
		} else {
			activity.loadMoreView.setText("已到尾页");
		}
	}
}
