/*
 * Runs the 更多 tab. Each row either starts its screen, runs an update check, or opens a logout
 * confirmation whose confirm button calls logout. onResume starts a CountTask for the cached-diary
 * count and hides the logout row when userId is "0". logout clears the active flag in USER, reruns
 * onResume to refresh the screen, and broadcasts ACTION_ACCOUNT_CHANGED.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.receiver.BroadcastActions;
import com.quararia.travel.util.DialogUtils;

/**
 * 更多: cached diaries (with their count), system settings, traffic statistics, the barcode
 * scanner, the update check, about, and log out.
 */
public class MoreRootActivity extends BaseActivity implements View.OnClickListener {
	TextView countView;
	private View cacheDiaryLayout;
	private View systemLayout;
	private View trafficStatsLayout;
	private View barcodeLayout;
	private View checkUpdateLayout;
	private View aboutLayout;
	private View logoutLayout;

	/**
	 * Logs out the same way IndexActivity.logout does.
	 */
	void logout() {
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// Setting U_ACTIVE to 0 where it was 1 clears the flag on every active row; the accounts
		// themselves stay stored.
		dbHelper.update(DbTables.USER, new String[] { DbColumns.U_ACTIVE }, new String[] { "0" },
				DbColumns.U_ACTIVE + "=1");
		dbHelper.database.close();
		onResume();
		showToast("注销成功");
		// The broadcast goes out after the local refresh, so screens listening for account changes
		// can reload.
		sendBroadcast(new Intent(BroadcastActions.ACTION_ACCOUNT_CHANGED));
	}

	@Override
	public void onClick(View v) {
		// Inside MyActivityGroup, dialogs must be shown on the group's window.
		Activity owner = getParent() != null ? getParent() : this;
		Intent intent = null;
		// Screen rows only set intent, and the one startActivity at the end launches it; the
		// update and logout rows leave it null, so nothing starts for them.
		if (v == cacheDiaryLayout) {
			intent = new Intent(this, CacheDiaryActivity.class);
		}
		if (v == systemLayout) {
			intent = new Intent(this, SystemActivity.class);
		}
		if (v == trafficStatsLayout) {
			intent = new Intent(this, TrafficStatsActivity.class);
		}
		if (v == barcodeLayout) {
			intent = new Intent(this, BarcodeScannerActivity.class);
		}
		if (v == aboutLayout) {
			intent = new Intent(this, AboutMeActivity.class);
		}
		if (v == checkUpdateLayout) {
			new UpdateChecker().checkUpdate(owner, true);
		}
		if (v == logoutLayout) {
			Dialog dialog = DialogUtils.showConfirmDialog(owner, "账号注销",
					"此操作将会取消您的自动登录。确定要注销吗?", "注销", "取消");
			// Only bt1 gets a listener here; that listener dismisses this dialog before logging
			// out.
			dialog.findViewById(R.id.bt1).setOnClickListener(new MoreLogoutConfirmListener(this, dialog));
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_root);

		countView = (TextView) findViewById(R.id.tv_cache_count);
		cacheDiaryLayout = findViewById(R.id.rl_cache_diary);
		systemLayout = findViewById(R.id.rl_system);
		trafficStatsLayout = findViewById(R.id.rl_traffic_stats);
		barcodeLayout = findViewById(R.id.rl_barcode_scanner);
		checkUpdateLayout = findViewById(R.id.rl_check_update);
		aboutLayout = findViewById(R.id.rl_about_me);
		logoutLayout = findViewById(R.id.rl_logout);

		cacheDiaryLayout.setOnClickListener(this);
		systemLayout.setOnClickListener(this);
		trafficStatsLayout.setOnClickListener(this);
		barcodeLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count changes when cached diaries are sent or cleared.
		new CountTask(this).execute();
		// Logging out only makes sense for a logged-in user.
		logoutLayout.setVisibility(userId.equals("0") ? View.GONE : View.VISIBLE);
	}
}
