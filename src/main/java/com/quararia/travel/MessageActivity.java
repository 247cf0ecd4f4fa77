package com.quararia.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心: 评论列表(listType 1)和私信列表(listType 2)
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	int listType = 1;
	int pendingType = -1; // 有未读的类型: 0 两者, 1 评论, 2 私信
	int selectedIndex = 0;
	int loadingState = 1; // 1: 加载时以进度条代替底部按钮
	ArrayList<HashMap<String, String>> commentList;
	ArrayList<HashMap<String, String>> letterList;
	MessageAdapter adapter = new MessageAdapter(this);

	// 控件
	Button moreButton;
	View loadingView;
	private ImageButton backButton;
	private Button commentButton;
	private Button letterButton;

	private int[] pages = { 0, 1, 1 }; // 下标为listType
	private MessageLoadTask[] loadTasks = new MessageLoadTask[3];
	private int seenTypes = 0; // 已查看的列表: 1 评论, 2 私信, 3 两者

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == commentButton) {
			showList(1);
		}
		if (v == letterButton) {
			showList(2);
		}
		if (v == moreButton && !moreButton.getText().toString().equals("已到结尾")) {
			// 重新加载时页码不变
			if (!moreButton.getText().toString().equals("点击重新加载"))
				pages[listType]++;
			loadList();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.message_activity);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		commentButton = (Button) findViewById(R.id.bt_comment);
		letterButton = (Button) findViewById(R.id.bt_letter);
		moreButton = (Button) findViewById(R.id.bt_more);
		loadingView = findViewById(R.id.ll_progressbar);
		ListView listView = (ListView) findViewById(R.id.listView);

		backButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		letterButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setAdapter(adapter);

		pendingType = getIntent().getIntExtra("type", -1);
		int notificationCount = getIntent().getIntExtra("number1", 0);
		int messageCount = getIntent().getIntExtra("number2", 0);
		if (notificationCount > 0)
			commentButton.setText("评论(" + notificationCount + ")");
		if (messageCount > 0)
			letterButton.setText("私信(" + messageCount + ")");
		// 只有私信未读时先显示私信
		showList(pendingType == 2 ? 2 : 1);
	}

	/**
	 * 切换列表; 返回首页时的结果码告知已查看的类型: 0 两者, 1 评论, 2 私信. Once both were seen, it
	 * is the pending type, so only the kinds that were pending are cleared.
	 */
	private void showList(int type) {
		listType = type;
		commentButton.setEnabled(type != 1);
		letterButton.setEnabled(type != 2);
		adapter.notifyDataSetChanged();
		seenTypes |= type;
		setResult(seenTypes == 3 ? Math.max(pendingType, 0) : seenTypes);

		List<HashMap<String, String>> list = type == 1 ? commentList : letterList;
		if (loadTasks[type] != null && loadTasks[type].getStatus() != AsyncTask.Status.FINISHED) {
			// 仍在加载, 完成后由任务恢复底部按钮
			moreButton.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		} else if (list == null) {
			loadList();
		} else {
			int allNum = Integer.valueOf(list.get(0).get(type == 1 ? "count" : "pms_num"));
			moreButton.setText(allNum > list.size() ? "点击查看更多" : "已到结尾");
			moreButton.setEnabled(true);
			loadingView.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	private void loadList() {
		loadTasks[listType] = new MessageLoadTask(this);
		loadTasks[listType].execute(listType, pages[listType]);
	}

	/**
	 * Called on the load task's thread after a comment page parses. Nothing in the app reads
	 * comments back from the database, so the rows are kept in commentList only.
	 */
	void saveToSqliteDB() {
	}

	/**
	 * Called on the load task's thread after a letter page parses; as with saveToSqliteDB, the
	 * rows are kept in letterList only.
	 */
	void updatePmlistIntoDb() {
	}
}
