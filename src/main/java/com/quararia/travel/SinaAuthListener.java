/*
 * Handles the Sina authorization result started by WeiboLoginHelper.startSinaAuth. On success it
 * stores the new token and expiry in the active user row, then asks DiaryPublishActivity to reload
 * the user.
 */
package com.quararia.travel;

import android.os.Bundle;
import android.widget.Toast;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.weibo.sina.SinaAuthDialogListener;
import com.quararia.travel.weibo.sina.SinaDialogError;
import com.quararia.travel.weibo.sina.SinaWeiboException;

final class SinaAuthListener implements SinaAuthDialogListener {
	final WeiboLoginHelper helper;
	@Override
	public void onComplete(Bundle values) {
		CommonUtils.logInfo("sina_result:" + values.toString());
		final DatabaseHelper dataHelper = 
				new DatabaseHelper(helper.activity);
		// This reads the row marked active, so a signed-in account must already exist.
		final UserBean ub = (UserBean) dataHelper.query(DbTables.USER,
				DbColumns.U_ACTIVE + "=1");
		ub.u_access_token = values.getString("access_token");
		ub.u_expires_in = values.getString("expires_in");
		// The expiry is stored as an absolute time in milliseconds; for example, expires_in
		// "86400" gives now plus 86,400,000.
		long ts = System.currentTimeMillis() +
				Long.valueOf(ub.u_expires_in) * 1000;
		ub.u_expires = String.valueOf(ts);
		dataHelper.insert(DbTables.USER, ub);
		dataHelper.database.close();
		((DiaryPublishActivity) helper.activity).loadUser();
		Toast.makeText(helper.activity, "授权成功", Toast.LENGTH_SHORT).show();;
	}
	@Override
	public void onCancel() {

	}
	@Override
	public void onWeiboException(SinaWeiboException e) {
		Toast.makeText(helper.activity, "授权错误", Toast.LENGTH_SHORT).show();;
	}
	@Override
	public void onError(SinaDialogError e) {
		Toast.makeText(helper.activity, "授权异常", Toast.LENGTH_SHORT).show();;
	}
	
	SinaAuthListener(final WeiboLoginHelper helper) {
		this.helper = helper;
	}
}
