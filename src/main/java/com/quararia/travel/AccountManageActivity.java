package com.quararia.travel;

import android.os.Bundle;
import android.widget.ListView;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;

import java.util.ArrayList;

/**
 * 账号管理: lists every stored account with a green dot on the current one. A tap switches to
 * that account; the add button opens the login screen in add-account mode.
 */
public class AccountManageActivity extends BaseActivity {
	ArrayList<UserBean> accounts = new ArrayList<UserBean>();
	int accountCount = 0;
	private AccountListAdapter adapter;

	/**
	 * Called after a switch. onResume reloads the current user first, so the dot follows it.
	 */
	void reloadAccounts() {
		onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);

		ListView accountList = (ListView) findViewById(R.id.lv_accounts);
		adapter = new AccountListAdapter(this);
		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(new AccountItemClickListener(this));
		findViewById(R.id.bt_add_account).setOnClickListener(new AccountAddClickListener(this));
		findViewById(R.id.ib_back).setOnClickListener(new AccountManageBackListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so an account added through the login screen shows up.
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		ArrayList<UserBean> rows = dbHelper.query(DbTables.USER, null, null);
		dbHelper.database.close();
		accounts = rows == null ? new ArrayList<UserBean>() : rows;
		accountCount = accounts.size();
		adapter.notifyDataSetChanged();
	}
}
