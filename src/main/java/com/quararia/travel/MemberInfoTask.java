/*
 * Loads the viewed user's counts of diaries, trips, follows and fans, plus the city, from the
 * server, then shows them on the user page. Each count starts as "0" and stays so if the request
 * fails or a key is missing. When the viewed user is the current user, the values are also copied
 * into the activity's user object and written to the local USER table.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

// 向服务器请求用户的笔记数等数据的网络任务
final class MemberInfoTask extends AsyncTask {
	
	final UserInfoActivity activity;
	
	MemberInfoTask(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	private String temp = "";			// 保存返回的结果
	private String address = "";// 城市
	private String[] counts = new String[4];
	
	@Override
	protected final Object doInBackground(Object... params) {
		counts[0] = "0";
		counts[1] = "0";
		counts[2] = "0";
		counts[3] = "0";
		
		HashMap formFields = new HashMap();
		formFields.put("method_name", "member");
		formFields.put("uid", activity.viewedUserId);// 要查看的用户ID
		try {
			temp = activity.requestServer(AppConfig.apiBaseUrl, formFields, null);
			if (temp != null) {
				JSONObject jsonObject = new JSONObject(temp);
				counts[0] = jsonObject.optString("diaryCount", "0");
				counts[1] = jsonObject.optString("tripCount", "0");
				counts[2] = jsonObject.optString("personCount", "0");
				counts[3] = jsonObject.optString("fansCount", "0");
				address = jsonObject.optString("address", "未知");
				// A city of 未知, which is also what a missing address gives, is shown as an empty
				// string.
				if (address.equals("未知")) {
					address = "";
				}
				// Only the current user's own profile is saved locally; other users' counts are
				// only shown.
				if (activity.viewedUserId.equals(activity.userId)) {	// 判断查看的是否自己
					// 保存到本地
					activity.user.u_user_city = address;
					activity.user.u_diary_count = counts[0];
					activity.user.u_travel_count = counts[1];
					activity.user.u_attention_count = counts[2];
					activity.user.u_fans_count = counts[3];
					DatabaseHelper dbHelper = new DatabaseHelper(activity.activity);
					dbHelper.insert(DbTables.USER, activity.user);	// update user
					dbHelper.database.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		activity.cityView.setText(address);
		// buildCountText joins each label with its count for the four buttons, using the same
		// index order as counts.
		activity.diaryCountButton.setText(UserInfoActivity.buildCountText("笔记", counts[0]));
		activity.travelCountButton.setText(UserInfoActivity.buildCountText("旅行", counts[1]));
		activity.followCountButton.setText(UserInfoActivity.buildCountText("关注", counts[2]));
		activity.fansCountButton.setText(UserInfoActivity.buildCountText("粉丝", counts[3]));
	}

}
