/*
 * Displays one travel diary at a time with its comments in a paged ListView. The first slot of
 * that list is an empty CommentBean placeholder, and the list footer serves as both a status line
 * and a load-more control. The diaries come either from a list passed in the Intent, in which case
 * previous/next step through it, or from a single diary id fetched from the server. loadComments
 * sends a readComment request that CommentLoadCallback answers, and refreshDiaryView reuses
 * per-diary comment lists from commentsCache when one exists. Static methods that take the
 * activity as owner post comments, delete or share the diary, and set the flags read by
 * loadComments and onBackPressed.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quararia.travel.bean.CommentBean;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DiaryContentActivity extends BaseActivity implements View.OnClickListener {

	public static String sharedText = null;
	private ImageButton praiseButton, commentButton, moreButton, backButton;
	ImageButton previousButton, nextButton;
	private Button indexButton, sendButton;
	private ListView contentListView;
	LinearLayout progressBarLayout;
	String from;
	/**
	 * Raw list of DiaryBean taken from the Intent. filterDiaryList may replace it with a filtered
	 * copy.
	 */
	ArrayList diaryList;
	private String diaryId;
	/**
	 * currentIndex is the position in diaryList. diaryCount is set only when a list came in, after
	 * any filtering.
	 */
	int currentIndex, diaryCount;
	DiaryBean currentDiary;
	CommentAdapter commentAdapter;
	TextView footerView;
	Bitmap shareBitmap = null;
	/**
	 * Page number sent with readComment. refreshDiaryView resets it to 1 for every diary shown.
	 */
	private int commentPage = 1;
	/**
	 * Counts the placeholder too, so 1 means no real comments are held.
	 */
	int commentCount = 1;
	/**
	 * Index 0 is always an empty CommentBean, so real comments start at index 1. This reference is
	 * swapped for the cached list of the diary being shown.
	 */
	ArrayList comments = new ArrayList();
	/**
	 * Keyed by diary id, holding that diary's comment list. refreshDiaryView reads it to skip a
	 * request.
	 */
	HashMap commentsCache = new HashMap();
	String commentContent;
	EditText commentEditText;

	/**
	 * One-shot flag: the next loadComments asks for page 1 and then clears it.
	 */
	boolean refreshComments = false;
	boolean dataChanged = false;
	/**
	 * These two flags, together with dataChanged, decide whether onBackPressed hands result 200
	 * back to the caller.
	 */
	boolean commentAdded = false;
	
	/**
	 * 刷新界面
	 */
	final void reloadComments() {
		// Leaves only the placeholder so stale comments disappear before the request. The page
		// asked for is still commentPage unless refreshComments is set.
		commentCount = 1;
		comments.clear();
		comments.add(new CommentBean());
		commentAdapter.notifyDataSetChanged();
		loadComments();
	}

	/**
	 * Static route into the private bindCommentInput for code that only holds the activity.
	 */
	static void bindCommentInputFor(DiaryContentActivity owner, String type, View[] views) {
		owner.bindCommentInput(type, views);
	}

	/**
	 * 发表评论
	 * @param args args[0] 为被回复评论的位置（0 表示直接评论），args[1] 为评论内容
	 */
	static void postComment(DiaryContentActivity owner, String[] args) {
		// 弹出“正在发表评论”的提示通知后立即取消
		Notification notification = new Notification();
		notification.icon = R.drawable.dongtai_p;
		notification.tickerText = "正在为您发表评论...";
		notification.contentView = new RemoteViews(owner.getPackageName(), R.layout.remote_views1);
		notification.contentIntent = PendingIntent.getActivity(owner.activity, 0, new Intent(), 0);
		NotificationManager manager = (NotificationManager) owner.getSystemService(NOTIFICATION_SERVICE);
		manager.notify(0, notification);
		manager.cancel(0);
		// A position of 0 is the placeholder slot, so it means a direct comment. Any other value
		// indexes a real comment, whose author and message are sent as the quoted reply.
		int position = Integer.valueOf(args[0]);
		// Kept on the activity because the next publish dialog opened from commentButton is
		// prefilled with this text.
		owner.commentContent = args[1];
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method_name", "commentDiary");
		param.put("uid", "" + owner.userId);
		param.put("did", owner.currentDiary.getId());
		param.put("content", owner.commentContent);
		if (position != 0) {
			param.put("commentbyauthor", ((CommentBean) owner.comments.get(position)).author);
			param.put("commentbycontent", ((CommentBean) owner.comments.get(position)).message);
		}
		// The reply is handled by CommentSendCallback, which receives the owner.
		owner.apiClient.request(param, new CommentSendCallback(owner));
	}

	/**
	 * 给对话框中的控件绑定监听器
	 * @param type 传给发送按钮监听器的参数
	 * @param views 对话框中的输入框与发送按钮
	 */
	private void bindCommentInput(String type, View[] views) {
		// The dialog must supply the EditText at index 0 and the send Button at index 1, or these
		// casts throw.
		commentEditText = (EditText) views[0];
		sendButton = (Button) views[1];
		// type is forwarded to SendCommentClickListener unchanged; commentButton passes "0" for a
		// direct comment.
		sendButton.setOnClickListener(new SendCommentClickListener(this, type));
	}

	/**
	 * 显示日记
	 */
	void refreshDiaryView() {
		commentPage = 1;
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		// With a single diary, both buttons end up disabled, because index 0 is also the last
		// index.
		if (currentIndex == 0) {
			previousButton.setEnabled(false);
		}
		if (currentIndex == diaryCount - 1) {
			nextButton.setEnabled(false);
		}
		currentDiary = (DiaryBean) diaryList.get(currentIndex);
		if (commentsCache.containsKey(currentDiary.getId())) {
			comments = (ArrayList) commentsCache.get(currentDiary.getId());
			commentCount = comments.size();
			commentAdapter.notifyDataSetChanged();
			// 还有未加载的评论时启用加载按钮并更新提示信息，否则不可用
			int iComments = Integer.valueOf(currentDiary.comments);
			footerView.setEnabled(false);
			if (iComments != 0) {
				if (iComments > commentCount - 1) {
					// Example: a cached list of 41 entries (placeholder plus 40 comments) and a
					// total of 55 gives 40 / 20 = 2, so the next see-more click asks for page 3.
					// With 11 entries, 10 / 20 = 0 is clamped to 1, and the click asks for page 2.
					commentPage = (commentCount - 1) / 20;
					if (commentPage <= 0) {
						commentPage = 1;
					}
					footerView.setText("点击查看更多");
					footerView.setEnabled(true);
				} else {
					// All comments are already held, so the footer stays disabled.
					footerView.setText("已到评论结尾");
				}
			} else {
				footerView.setText("还没有人评论，快点抢沙发！");
			}
		} else {
			// Nothing is cached for this diary, so page 1 is fetched; commentPage was reset above.
			commentCount = 1;
			commentAdapter.notifyDataSetChanged();
			loadComments();
		}
		// 显示到评论列表顶部
		contentListView.setSelection(0);
	}

	// 从旅游详情界面跳转来时，过滤掉没有id的条目
	private void filterDiaryList() {
		// The copy starts at index 1, so the entry at index 0 is never kept, and entries whose id
		// is null are dropped. currentIndex is then moved to wherever the previously current id
		// landed. Example: [A, B(no id), C, D] with index 2 (C) becomes [C, D] with index 0. If
		// the id is not found, currentIndex keeps its old value.
		ArrayList dl = new ArrayList();
		String did = ((DiaryBean) diaryList.get(currentIndex)).getId();
		int size = diaryList.size();
		for (int i = 1; i < size; i++) {
			if (((DiaryBean) diaryList.get(i)).getId() != null) {
				dl.add((DiaryBean) diaryList.get(i));
			}
		}
		int filteredSize = dl.size();
		for (int i = 0; i < filteredSize; i++) {
			if (((DiaryBean) dl.get(i)).getId().equals(did)) {
				currentIndex = i;
				break;
			}
		}
		// The old list object is emptied before the field points at the filtered copy.
		diaryList.clear();
		diaryList = dl;
	}

	/**
	 * 加载评论
	 */
	final void loadComments() {
		String did = currentDiary.getId();
		String page = String.valueOf(commentPage);
		// A pending refresh forces page 1 once without touching commentPage, so later see-more
		// clicks keep counting from the old page.
		if (refreshComments) {
			refreshComments = false;
			page = "1";
			footerView.setText("正在为您刷新评论...");
		} else {
			footerView.setText("正在为您加载评论...");
		}
		// Disabled so the footer cannot start a second load while this request is out.
		footerView.setEnabled(false);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method_name", "readComment");
		param.put("did", did);
		param.put("page", page);

		// The callback gets the diary id and the page string this request used.
		apiClient.request(param, new CommentLoadCallback(this, did, page));
	}

	static void deleteDiary(DiaryContentActivity owner) {
		// The progress dialog is handed to DiaryDeleteResponseHandler together with the owner.
		Dialog dialog = DialogUtils.showMessageDialog(owner.activity, "正在删除...");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method_name", "deldiary");
		param.put("uid", owner.userId);
		param.put("message_id", owner.currentDiary.getId());
		owner.apiClient.request(param, new DiaryDeleteResponseHandler(owner, dialog));
	}

	static void shareDiary(DiaryContentActivity owner) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String content = owner.currentDiary.content;
		String id = owner.currentDiary.getId();
		// 内容过长时截断后再附上日记链接
		if (content != null && content.length() > 50) {
			String text = CommonUtils.truncateByWidth(content) + "...";
			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s",
					Html.fromHtml(text + "http://www.travel-notes.example/home_travel_diary-" + id + "-1.html").toString()));
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s",
					Html.fromHtml(content + "http://www.travel-notes.example/home_travel_diary-" + id + "-1.html").toString()));
		}
		owner.startActivity(Intent.createChooser(intent, "分享"));
	}

	static void markCommentAdded(DiaryContentActivity owner) {
		owner.commentAdded = true;
	}

	/**
	 * Consumed by the next loadComments call.
	 */
	static void requestCommentRefresh(DiaryContentActivity owner) {
		owner.refreshComments = true;
	}

	/**
	 * Read by onBackPressed to decide whether to return result 200.
	 */
	static void markDataChanged(DiaryContentActivity owner) {
		owner.dataChanged = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 为 200 且有返回数据时，刷新日记
		if (resultCode == 200 && data != null) {
			new RefreshDiaryTask(this).execute();
		}
		// 评论请求返回且 resultCode 等于当前日记 id 时，重新加载评论
		if (requestCode == 10 && resultCode == Integer.valueOf(currentDiary.getId())) {
			reloadComments();
		}
	}

	@Override
	public void onBackPressed() {
		// Result 200 is set only when something changed. DiaryListActivity treats any 200 as a
		// reason to reload its list. If no list was passed in, the result carries no data.
		if (dataChanged || commentAdded) {
			Intent data = null;
			if (diaryList != null) {
				data = new Intent();
				data.putParcelableArrayListExtra("db_list", diaryList);
			}
			setResult(200, data);
		}
		finish();
	}

	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == indexButton) {
			// A sessionCount of 0 goes to MyActivityGroup, with an action string built from the
			// count and a comma. Otherwise the existing IndexActivity is brought back.
			if (AppConfig.sessionCount == 0) {
				Intent login = new Intent(this, MyActivityGroup.class);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				login.setAction(AppConfig.sessionCount+",");
				startActivity(login);
			} else {
				Intent login = new Intent(this, IndexActivity.class);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(login);
			}
		} else if (v == previousButton) {
			// Index bounds rely on refreshDiaryView disabling these buttons at the ends of the
			// list.
			currentIndex--;
			refreshDiaryView();
		} else if (v == nextButton) {
			currentIndex++;
			refreshDiaryView();
		} else if (v == commentButton) {
			// A userId of "0" is treated as not logged in.
			if (!userId.equals("0")) {
				View[] views = DialogUtils.showPublishDialog(activity, "发表评论", "输入评论内容", commentContent);
				bindCommentInput("0", views);
			} else {
				showToast("请登录后操作");
			}
		} else if (v == praiseButton) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method_name", "xihuan");
			param.put("uid", userId);
			param.put("did", currentDiary.getId());
			// A new praise request starts only when none has run yet or the last AsyncTask has
			// finished, so repeated taps during a request are ignored.
			if (netHelper == null || netHelper.getStatus() == AsyncTask.Status.FINISHED) {
				netHelper = apiClient.request(param, new PraiseCallback(this));
			}
		} else if (v == moreButton) {
			if (!userId.equals("0")) {
				// The author of the diary gets the delete, edit and share menu; everyone else gets
				// share only.
				if (currentDiary.uid.equals("" + userId)) {
					PopupWindow popupWindow = DialogUtils.showPopupList(activity, v, new String[] { "删除笔记", "编辑笔记", "分享笔记" });
					View contentView = popupWindow.getContentView();
					ListView lv = (ListView) contentView.findViewById(R.id.lv_pw);
					lv.setOnItemClickListener(new DiaryMenuItemClickListener(this, popupWindow));
				} else {
					PopupWindow popupWindow = DialogUtils.showPopupList(activity, v, new String[] { "分享笔记" });
					View contentView = popupWindow.getContentView();
					ListView lv = (ListView) contentView.findViewById(R.id.lv_pw);
					lv.setOnItemClickListener(new ShareMenuListener(this, popupWindow));
				}
			} else {
				showToast("请登录后操作");
			}
		} else if (v == footerView) {
			// The footer's displayed text serves as its state. The see-more text advances
			// commentPage before loading, while the reload text retries the same page.
			String text = footerView.getText().toString();
			if (!text.equals("正在为您加载评论...") || !text.equals("已到评论结尾")) {
				if (text.equals("点击查看更多")) {
					commentPage++;
					loadComments();
				}
				if (text.equals("点击重新加载")) {
					loadComments();
				}
			}
		}
	}

	/**
	 * Built during field initialisation with this, before onCreate runs.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new DiaryContentCommentClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_content);

		// The extras read are db_list (the diary list), index (default 0), did (a single diary id)
		// and from (the calling screen).
		diaryList = getIntent().getParcelableArrayListExtra("db_list");
		currentIndex = getIntent().getIntExtra("index", 0);
		diaryId = getIntent().getStringExtra("did");
		from = getIntent().getStringExtra("from");

		backButton = (ImageButton) findViewById(R.id.ib_back);
		indexButton = (Button) findViewById(R.id.bt_index);
		previousButton = (ImageButton) findViewById(R.id.ib_previous);
		nextButton = (ImageButton) findViewById(R.id.ib_next);
		commentButton = (ImageButton) findViewById(R.id.ib_comment);
		praiseButton = (ImageButton) findViewById(R.id.ib_praise);
		moreButton = (ImageButton) findViewById(R.id.ib_more);
		contentListView = (ListView) findViewById(R.id.lv_content);
		progressBarLayout = (LinearLayout) findViewById(R.id.ll_progressbar);

		backButton.setOnClickListener(this);
		indexButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		
		// 为评论显示添加加载器
		footerView = (TextView) LayoutInflater.from(activity).inflate(R.layout.footer_view, null);
		contentListView.addFooterView(footerView);
		footerView.setOnClickListener(this);

		commentAdapter = new CommentAdapter(this);
		contentListView.setAdapter(commentAdapter);
		contentListView.setOnItemClickListener(itemClickListener);
		
		// 列表首项使用一个空的 CommentBean 占位
		comments.add(new CommentBean());

		// Without a list, navigation is disabled and the progress bar shows while
		// DiaryLoadCallback receives the diary. If did is also absent, no request is made.
		if (diaryList == null) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			progressBarLayout.setVisibility(View.VISIBLE);
			if (diaryId != null) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("method_name", "readdiary");
				param.put("message_id", diaryId);
				apiClient.request(param, new DiaryLoadCallback(this));
			}
		} else {
			// The from extra must be present whenever db_list is, since equals is called on it.
			if (from.equals("TravelContentActivity")) {
				filterDiaryList();
			}
			// Taken after filtering, so the bounds checks match the filtered list.
			diaryCount = diaryList.size();
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
			if (currentIndex == 0) {
				previousButton.setEnabled(false);
			}
			if (currentIndex == diaryCount - 1) {
				nextButton.setEnabled(false);
			}
			currentDiary = (DiaryBean) diaryList.get(currentIndex);
			loadComments();
		}
		commentAdapter.notifyDataSetChanged();
	}
}
