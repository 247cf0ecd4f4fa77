/*
 * Shows one private-message conversation. The id, partner name and total count arrive as "plid",
 * "to_username" and "count" extras. A LetterDetailLoadTask loads the first page in onCreate and
 * each further page on "more". Reply opens a publish dialog whose send button LetterReplyListener
 * handles.
 */
package com.quararia.travel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信详情: 与一位用户的对话, 可加载更多和回复
 */
public class MyLetterDetailActivity extends BaseActivity implements View.OnClickListener {

	String letterId;
	String toUserName;
	int totalCount; // 对话中的私信总数
	int pageIndex = 1;
	int itemCount = 0;
	List messageList = new ArrayList();
	LetterDetailAdapter adapter = new LetterDetailAdapter(this);

	// 控件
	View loadingView;
	Button loadMoreButton;
	private ImageButton backButton;
	private Button replyButton;

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		// The button's text also acts as its state: "已到结尾" marks the end, and taps do nothing
		// after that.
		if (v == loadMoreButton && !loadMoreButton.getText().toString().equals("已到结尾")) {
			loadMoreButton.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// pageIndex goes up before the task starts: page 1 loads in onCreate, and the first
			// tap asks for page 2.
			pageIndex++;
			new LetterDetailLoadTask(this).execute();
		}
		if (v == replyButton) {
			// showPublishDialog returns the text input as views[0] and the send button as
			// views[1].
			View[] views = DialogUtils.showPublishDialog(activity, "回复私信", "输入私信内容", "");
			((Button) views[1]).setOnClickListener(new LetterReplyListener(this,
					(EditText) views[0]));
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.my_letter_detail);

		letterId = getIntent().getStringExtra("plid");
		toUserName = getIntent().getStringExtra("to_username");
		totalCount = getIntent().getIntExtra("count", 0);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		replyButton = (Button) findViewById(R.id.bt_reply);
		loadingView = findViewById(R.id.ll_progressbar);
		loadMoreButton = (Button) findViewById(R.id.bt_more);
		ListView listView = (ListView) findViewById(R.id.listView);
		((TextView) findViewById(R.id.tv_title)).setText(toUserName);

		backButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
		listView.setOnItemClickListener(new LetterItemClickListener(this));
		listView.setAdapter(adapter);

		new LetterDetailLoadTask(this).execute();
	}
}
