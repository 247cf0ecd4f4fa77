/*
 * Drives the app's home screen: it wires the menu buttons to their target screens, shows the
 * signed-in user's name and an unread badge, and runs the startup work. onCreate, and onResume
 * after a back press has set pendingRefresh, run the same sequence. For a signed-in user (userId
 * other than "0") that sequence requests server status and the unread count and may open the diary
 * screen with the camera extra. For everyone it then reports app stats, checks whether an update
 * check is due and starts PushService. The message button records in tipType which unread counts
 * it passed to MessageActivity, and onActivityResult uses tipType with the result code to clear or
 * recolour the badge.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.push.PushService;
import com.quararia.travel.receiver.BroadcastActions;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
	private Button messageButton;
	private Button travelButton;
	private Button diaryButton;
	private Button forumButton;
	private Button personalInfoButton;
	private Button settingsButton;
	private Button activitiesButton;
	private Button feedbackButton;
	private Button moreButton;
	TextView tipNumberText;
	private TextView usernameText;
	/**
	 * Set by onBackPressed and consumed by onResume, which then repeats the startup work of
	 * onCreate once.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Unread counts behind the badge; onClick reads them to pick tipType and the extras for
	 * MessageActivity, and onActivityResult zeroes them.
	 */
	int notificationCount = 0;
	int messageCount = 0;
	/**
	 * -1 means no pending badge state; 0, 1 and 2 are set in onClick before opening the message
	 * screen and interpreted in onActivityResult.
	 */
	private int tipType = -1;
	/**
	 * Compared with userId in onResume; whenever the two differ the badge is hidden.
	 */
	String lastUid = "0";

	private void startPushService() {
		startService(new Intent(this, PushService.class));
	}

	/**
	 * Only the confirm button (bt1) gets a listener here; LogoutConfirmListener receives the
	 * dialog along with this activity.
	 */
	void showLogoutDialog() {
		Dialog dialog = DialogUtils.showConfirmDialog(activity, "账号注销",
				"此操作将会取消您的自动登录。确定要注销吗?",
				"注销", "取消");
		dialog.findViewById(R.id.bt1).setOnClickListener(new LogoutConfirmListener(this, dialog));
	}

	private void reportAppStat() {
			new ReportAppStatTask(this).execute();
	}

	private void checkUpdateIfDue() {
		// A stored 0 means no timestamp yet, so the first pass only records the current time and
		// the earliest update check comes on a later pass.
		if (preferences.getLong(AppConfig.lastUpdateTimePrefKey, 0) == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(AppConfig.lastUpdateTimePrefKey, System.currentTimeMillis());
			editor.commit();
		} else {
			// 距上次记录超过三天时检查更新
			if (System.currentTimeMillis() - preferences.getLong(AppConfig.lastUpdateTimePrefKey, 0) > 259200000L) {
				new UpdateChecker().checkUpdate(activity, false);
			}
		}
	}

	void logout() {
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// Sets U_ACTIVE to "0" on each row where it is 1, so no user row remains marked active.
		dbHelper.update(DbTables.USER, new String[]{DbColumns.U_ACTIVE}, new String[]{"0"},
				DbColumns.U_ACTIVE + "=1");
		dbHelper.database.close();
		// Calls onResume directly so the header logic (username label, badge, pending refresh)
		// runs again without waiting for a lifecycle change.
		onResume();
		showToast("注销成功");
		// The broadcast lets other registered components react to the account change.
		sendBroadcast(new Intent(BroadcastActions.ACTION_ACCOUNT_CHANGED));
	}

	private void openCameraIfRequested() {
		if (preferences.getBoolean(AppConfig.openCameraOnStartPrefKey, false)) {
			Intent intent = new Intent(activity, DiaryPublishActivity.class);
			// Passes open_camera=true to DiaryPublishActivity; callers only reach this for
			// signed-in users.
			intent.putExtra("open_camera", true);
			startActivity(intent);
		}
	}

	private void loadUserStatus() {
		// Skips the whole refresh while the previous unread-count request is still running; only
		// the second request's handle is stored in netHelper, so the first request does not affect
		// this guard.
		if (netHelper == null || netHelper.getStatus() == AsyncTask.Status.FINISHED) {
			// curDate uses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String curDate = formatter.format(date);
			Map<String, String> params = new HashMap<String, String>();
			params.put("method_name", "orgUser");
			params.put("uID", userId);
			params.put("curDate", curDate);
			apiClient.request(params, new TravelInfoCallback(this));

			params = new HashMap<String, String>();
			params.put("method_name", "getUnreadNotificNumber");
			params.put("uid", userId);
			netHelper = apiClient.request(params, new NotificationCountCallback(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from the message button. tipType records which unread counts were
		// passed in: 0 both, 1 only notificationCount, 2 only messageCount.
		if (requestCode == 100) {
			if (tipType == 0) {
				// Result 0 clears both counts. Result 1 clears notificationCount and leaves
				// messageCount on a yellow badge. Result 2 clears messageCount and leaves
				// notificationCount on a green badge.
				if (resultCode == 0) {
					tipType = -1;
					notificationCount = 0;
					messageCount = 0;
					tipNumberText.setVisibility(View.GONE);
				} else if (resultCode == 1) {
					notificationCount = 0;
					tipNumberText.setBackgroundResource(R.drawable.bg_tip_yellow);
					tipNumberText.setText(String.valueOf(messageCount));
				} else if (resultCode == 2) {
					messageCount = 0;
					tipNumberText.setBackgroundResource(R.drawable.bg_tip_green);
					tipNumberText.setText(String.valueOf(notificationCount));
				}
			} else if (tipType == 1) {
				// With only one kind of count passed, only the matching result code clears the
				// badge; any other result leaves it as it was.
				if (resultCode == 1) {
					tipType = -1;
					notificationCount = 0;
					tipNumberText.setVisibility(View.GONE);
				}
			} else if (tipType == 2) {
				if (resultCode == 2) {
					tipType = -1;
					messageCount = 0;
					tipNumberText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The flag makes the next onResume redo reportAppStat, the status load, the update check
		// and the push service start.
		pendingRefresh = true;
		goHome();
	}

	@Override
	public void onClick(View v) {
		// Each if below may set intent, and one startActivity at the end covers all plain
		// navigation; the popup and the message screen are handled in place.
		Intent intent = null;
		
		if (v == usernameText) {
			Activity activity = IndexActivity.this.activity;
			View btn = usernameText;
			String[] strings = {"切换账号", "注销账号"};
			View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow, null);
			PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			ListView lv_pw = (ListView)contentView.findViewById(R.id.lv_pw);
			// Item order is switch account, then log out; the click listener is attached below.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popupwindow_item, R.id.tv_pw, strings);
			lv_pw.setAdapter(adapter);

			pw.setFocusable(true);
			pw.setOutsideTouchable(true);// 点击外部可以使其消失
			// An empty background drawable lets setOutsideTouchable dismiss the window on older
			// Android versions.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.update();
			pw.showAsDropDown(btn);

			ListView lv = (ListView)pw.getContentView().findViewById(R.id.lv_pw);
			lv.setOnItemClickListener(new IndexMenuItemClickListener(this, pw));
		}
		
		if (v == travelButton) {
			intent = new Intent(this, MyActivityGroup.class);
			// REORDER_TO_FRONT brings an existing instance forward instead of creating another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			AppConfig.sessionCount = 0;
		}
		
		if (v == forumButton) {
			intent = new Intent(IndexActivity.this.activity, ForumActivityGroup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		
		if (v == settingsButton) {
			intent = new Intent(this, SettingsActivity.class);
		}
		
		if (v == activitiesButton) {
			intent = new Intent(this, OfficialActivitiesActivity.class);
		}
		
		if (v == moreButton) {
			intent = new Intent(this, MoreRootActivity.class);
		}
		
		// Diary, messages, personal info and feedback are only for signed-in users; the buttons
		// handled above also work for guests.
		if (!userId.equals("0")) {// 登录用户

			if (v == diaryButton) {
				intent = new Intent(this, DiaryPublishActivity.class);
			}
			
			if (v == messageButton) {
				Intent messageIntent = new Intent(IndexActivity.this, MessageActivity.class);
				// Both counts nonzero gives tipType 0, only notifications 1, only messages 2; e.g.
				// 3 notifications and 0 messages sends type 1, number1 3, number2 0. With both
				// zero no extras are added and tipType keeps its last value.
				if (notificationCount != 0 && messageCount != 0) {
					tipType = 0;
					messageIntent.putExtra("type", tipType);
					messageIntent.putExtra("number1", notificationCount);
					messageIntent.putExtra("number2", messageCount);
				} else if (notificationCount != 0 && messageCount == 0) {
					tipType = 1;
					messageIntent.putExtra("type", tipType);
					messageIntent.putExtra("number1", notificationCount);
					messageIntent.putExtra("number2", 0);
				} else if (notificationCount == 0 && messageCount != 0) {
					tipType = 2;
					messageIntent.putExtra("type", tipType);
					messageIntent.putExtra("number1", 0);
					messageIntent.putExtra("number2", messageCount);
				}
				// Request code 100 routes the result to the badge handling in onActivityResult;
				// intent stays null, so nothing else is started.
				startActivityForResult(messageIntent, 100);
			}

			if (v == personalInfoButton) {
				AppConfig.sessionCount = 1;
				intent = new Intent(this, UserInfoActivity.class);
			}

			if (v == feedbackButton) {
				intent = new Intent(this, SuggestionsActivity.class);
			}

		} else {// 游客
			// A guest tap that chose no screen above, such as diary or messages, opens
			// LoginActivity instead.
			if (intent == null) {
				intent = new Intent(this, LoginActivity.class);
			}
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		
		usernameText = (TextView) findViewById(R.id.tv_username);
		diaryButton = (Button) findViewById(R.id.bt_jilu);
		travelButton = (Button) findViewById(R.id.bt_diary_travel_traveller_more);
		forumButton = (Button) findViewById(R.id.bt_forum);
		messageButton = (Button) findViewById(R.id.bt_message);
		tipNumberText = (TextView) findViewById(R.id.tv_tip_number);
		personalInfoButton = (Button) findViewById(R.id.bt_gerenxinxi);
		settingsButton = (Button) findViewById(R.id.bt_shezhi);
		activitiesButton = (Button) findViewById(R.id.bt_huodong);
		feedbackButton = (Button) findViewById(R.id.bt_fankuijianyi);
		moreButton = (Button) findViewById(R.id.bt_gengduo);

		tipNumberText.setVisibility(View.GONE);

		diaryButton.setOnClickListener(this);
		travelButton.setOnClickListener(this);
		forumButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		personalInfoButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		activitiesButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// Server status and the camera shortcut apply only to signed-in users; stats, update check
		// and push service run for everyone.
		if (!userId.equals("0")) {
			loadUserStatus();
			openCameraIfRequested();
		}

		reportAppStat();
		checkUpdateIfDue();
		startPushService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!lastUid.equals(userId)) {
			tipNumberText.setVisibility(View.GONE);
		}
		if (pendingRefresh) {
			pendingRefresh = false;
			reportAppStat();
			if (!userId.equals("0")) {
				loadUserStatus();
				openCameraIfRequested();
			}
			checkUpdateIfDue();
			startPushService();
		}
		
		// An empty userName hides the label; otherwise it is underlined through HTML and made
		// clickable to open the account popup.
		if (!userName.equals("")) {
			usernameText.setVisibility(View.VISIBLE);
			usernameText.setText(Html.fromHtml("<u>" + userName + "</u>"));
			usernameText.setBackgroundResource(R.drawable.tv_linked);
			usernameText.setOnClickListener(this);
		} else {
			usernameText.setVisibility(View.GONE);
		}
	}
}
