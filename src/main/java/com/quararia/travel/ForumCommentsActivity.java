/*
 * Shows a thread's replies in a WebView, 20 per page, with first, previous, next and last page
 * buttons. The reply count passed in sets the page count, and fetched pages are tracked in
 * loadedPages with their posts appended to allPosts. loadComments takes the current page's slice
 * of allPosts, renders it to HTML with buildPageHtml, loads it and updates the pager buttons; a
 * page not yet fetched instead starts a ForumCommentsLoadTask built with this activity. Pager and
 * refresh clicks are ignored while a task is still running.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ForumCommentsActivity extends BaseActivity implements View.OnClickListener {

	String threadId;
	/**
	 * Post maps for every fetched page in order, so page n sits at indices (n-1)*20 up to n*20;
	 * loadComments reads by that position.
	 */
	List allPosts = new ArrayList();
	/**
	 * The current page's posts, cleared and refilled on each loadComments call.
	 */
	List pagePosts = new ArrayList();

	int currentPage = 1;
	/**
	 * Shown text stays this failure message until buildPageHtml first replaces it.
	 */
	String pageHtml = "加载页面失败，请重试！";
	/**
	 * Page numbers already fetched; refresh clears it together with allPosts so the next load
	 * fetches again.
	 */
	TreeSet loadedPages = new TreeSet();

	// 控件
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton publishButton;

	LinearLayout progressLayout;
	WebView webView;
	private Button firstPageButton;
	private Button prePageButton;
	private Button nextPageButton;
	private Button lastPageButton;

	private ForumCommentsLoadTask loadTask;
	/**
	 * Taken from the "replies" extra, defaulting to 0; it is the only input to getPageCount.
	 */
	private int replyCount;

	/**
	 * 返回按钮
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}

		if (v == publishButton) {
			// A userId of "0" gets a login prompt instead of opening the reply screen for this
			// thread.
			if (!userId.equals("0")) {
				Intent intent = new Intent(activity, ForumSubjectReplyActivity.class);
				intent.putExtra("tid", threadId);
				startActivity(intent);
			} else {
				showToast("请登录后操作");
			}
		}

		if (v == refreshButton && isTaskFinished()) {
			// Refresh keeps currentPage but empties the cache, so loadComments must start a new
			// task for it.
			loadedPages.clear();
			allPosts.clear();
			loadComments();
		}

		if (v == firstPageButton && isTaskFinished()) {
			currentPage = 1;
			loadComments();
		}

		if (v == prePageButton && isTaskFinished()) {
			// currentPage is not bounded here; the previous and next buttons are only enabled
			// within range by updatePageButtons.
			currentPage--;
			loadComments();
		}

		if (v == nextPageButton && isTaskFinished()) {
			currentPage++;
			loadComments();
		}

		if (v == lastPageButton && isTaskFinished()) {
			currentPage = getPageCount();
			loadComments();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.forum_comments);

		// 获得页面传参
		threadId = getIntent().getStringExtra("tid");
		replyCount = getIntent().getIntExtra("replies", 0);

		// 初始化控件
		titleView = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
		publishButton = (ImageButton) findViewById(R.id.ib_publish_comments);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
		firstPageButton = (Button) findViewById(R.id.bt_first_page);
		prePageButton = (Button) findViewById(R.id.bt_pre_page);
		nextPageButton = (Button) findViewById(R.id.bt_next_page);
		lastPageButton = (Button) findViewById(R.id.bt_last_page);

		titleView.setText("帖子评论");

		// 设置WebView属性
		WebSettings settings = webView.getSettings();

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		firstPageButton.setOnClickListener(this);
		prePageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		lastPageButton.setOnClickListener(this);

		// The first load starts the task directly, since loadedPages is empty at this point
		// anyway.
		startLoadTask();
	}

	@Override
	protected void onStop() {
		webView.freeMemory();
		super.onStop();
	}

	/**
	 * loadTask is created in onCreate, so it exists by the time a click arrives; a PENDING task
	 * returns false without a toast.
	 */
	private boolean isTaskFinished() {
		if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			return true;
		} else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			showToast("正在为您加载");
		}

		return false;
	}

	/**
	 * An AsyncTask runs only once, so a finished task is replaced with a new instance; a PENDING
	 * task leaves the call doing nothing.
	 */
	private void startLoadTask() {
		if (loadTask == null) {
			loadTask = new ForumCommentsLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadTask = new ForumCommentsLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			showToast("正在为您加载");
		}
	}

	/**
	 * 加载评论
	 */
	private void loadComments() {
		pagePosts.clear();

		if (loadedPages.contains(currentPage)) {
			// The last page takes whatever remains: with replyCount 45 there are 3 pages, and page
			// 3 copies index 40 to the end of allPosts.
			if (currentPage == getPageCount()) {
				for (int i = (currentPage - 1) * 20; i < allPosts.size(); i++) {
					pagePosts.add(allPosts.get(i));
				}
			} else {
				// Other pages copy exactly 20 posts, e.g. page 2 copies indices 20 to 39.
				for (int i = (currentPage - 1) * 20; i < currentPage * 20; i++) {
					pagePosts.add(allPosts.get(i));
				}
			}

			buildPageHtml();

			webView.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);
			updatePageButtons();
		} else {
			startLoadTask();
		}
	}

	/**
	 * 构建评论页面Html数据
	 */
	final void buildPageHtml() {
		int size = pagePosts.size();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < size; i++) {
			sb.append("<font size=2 color=#8B8B8B>");
			// The user and reply date values are HTML-escaped, while the content value below is
			// appended as-is so its markup renders in the WebView.
			sb.append("&nbsp;" + TextUtils.htmlEncode(String.valueOf(((HashMap) pagePosts.get(i)).get("user"))));
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;" + TextUtils.htmlEncode(String.valueOf(((HashMap) pagePosts.get(i)).get("reply_date"))) + "" + "</font><br /><hr width=100% style=\"border:1 dashed #E8E8E8\">");

			sb.append(((HashMap) pagePosts.get(i)).get("content") + "<br /><hr width=100% size=2 color=#D1D1D1>");
		}

		pageHtml = sb.toString();
	}

	/**
	 * 获取评论页数
	 * 
	 * @return
	 */
	final int getPageCount() {
		// Rounds up to whole pages: 45 replies give 2.25, so 3 pages; 40 give 2; 0 give 0.
		return (int) Math.ceil(replyCount / 20.0);
	}

	/**
	 * 更新页面按钮
	 */
	final void updatePageButtons() {
		// Previous and first are enabled only past page 1, next and last only before the final
		// page.
		if (currentPage > 1) {
			firstPageButton.setEnabled(true);
			prePageButton.setEnabled(true);
		} else {
			firstPageButton.setEnabled(false);
			prePageButton.setEnabled(false);
		}

		if (currentPage < getPageCount()) {
			nextPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
		} else {
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
		}
	}
}
