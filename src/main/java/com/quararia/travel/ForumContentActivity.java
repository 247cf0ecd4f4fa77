/*
 * Shows one thread's content in a WebView, identified by the "tid" extra and loaded through a
 * ForumContentLoadTask built with this activity. threadInfo holds the loaded thread's fields; its
 * "replies" value, a string, is parsed and passed with the thread id to the comments screen. The
 * reply button opens the reply screen only for a logged-in user. Refresh reruns loadThread, which
 * lets only one load task run at a time.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ForumContentActivity extends BaseActivity implements View.OnClickListener {

	String threadId;
	/**
	 * Filled with the thread's fields; the view comments button does nothing until "replies" is
	 * present.
	 */
	HashMap threadInfo = new HashMap();

	// 控件
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton refreshButton;

	LinearLayout progressLayout;
	WebView webView;
	private Button viewCommentsButton;
	private Button replyButton;

	private ForumContentLoadTask loadTask;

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

		if (v == refreshButton) {
			loadThread();
		}

		if (v == viewCommentsButton && threadInfo.get("replies") != null) {
			Intent intent = new Intent(activity, ForumCommentsActivity.class);
			intent.putExtra("tid", threadId);
			// The reply count is stored as a string and parsed here; a non-numeric value throws
			// NumberFormatException.
			intent.putExtra("replies", Integer.valueOf((String) threadInfo.get("replies")));
			startActivity(intent);
		}

		if (v == replyButton) {
			// A userId of "0" gets a login prompt instead of the reply screen.
			if (!userId.equals("0")) {
				Intent intent = new Intent(activity, ForumSubjectReplyActivity.class);
				intent.putExtra("tid", threadId);
				startActivity(intent);
			} else {
				showToast("请登录后操作");
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.forum_content);

		// 获得页面传参
		threadId = getIntent().getStringExtra("tid");

		// 初始化控件
		titleView = (TextView) findViewById(R.id.tv_title);
		refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
		webView = (WebView) findViewById(R.id.webview);
		viewCommentsButton = (Button) findViewById(R.id.bt_view_comments);
		replyButton = (Button) findViewById(R.id.bt_reply);

		viewCommentsButton.setEnabled(true);
		replyButton.setEnabled(true);

		titleView.setText("帖子内容");
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		viewCommentsButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);

		// 设置WebView属性
		WebSettings settings = webView.getSettings();

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		loadThread();
	}

	@Override
	protected void onStop() {
		// The WebView is asked to release memory whenever the screen leaves view.
		webView.freeMemory();
		super.onStop();
	}

	/**
	 * A finished AsyncTask cannot run again, so a new task is created; while one is running the
	 * user gets a wait message instead.
	 */
	private void loadThread() {
		if (loadTask == null) {
			loadTask = new ForumContentLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadTask = new ForumContentLoadTask(this);
			loadTask.execute();
		} else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			showToast("正在加载请稍候");
		}
	}

}
