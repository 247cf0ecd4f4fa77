/*
 * Asks the server, off the UI thread, to make the current user follow the user whose page is
 * shown. When the JSON reply has status 1, it calls the activity's setFollowCount. A null reply
 * changes nothing. Any exception from the request or from parsing is only printed.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

// 添加关注的网络任务
final class AddInterestTask extends AsyncTask {
	
	final UserInfoActivity activity;
	
	AddInterestTask(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	private String temp = "";			// 保存返回的结果
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		// 构造参数
		HashMap formFields = new HashMap();
		formFields.put("method_name", "addInterest");
		formFields.put("uid", activity.userId + "");
		formFields.put("add_uid", activity.viewedUserId);
		try {
			temp = activity.requestServer(AppConfig.apiBaseUrl, formFields, null);
			if (temp != null) {
				JSONObject jsonObject = new JSONObject(temp);
				int status = jsonObject.optInt("status");
				if (status == 1) {
					activity.setFollowCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
