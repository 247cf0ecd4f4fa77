/*
 * Fetches, in the background, how the current user and the viewed user follow each other. Back on
 * the UI thread, it refreshes the follow count and sets the follow button's text. relation stays 0
 * unless the reply parses and has status 1; in that case it takes the value of key.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 判断两者之间是否互相关注的网络任务
final class BothInterestTask extends AsyncTask {
	
	final UserInfoActivity activity;
	
	BothInterestTask(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	private Map params = new HashMap();	// 网络请求参数map
	private String temp = "";
	private int relation = 0; // 服务器返回的关注关系
	
	@Override
	protected final Object doInBackground(Object... o) {
		
		params.put("method_name", "bothinterest");
		params.put("uid_s", activity.userId + "");	//当前用户的编号
		params.put("uid_r", activity.viewedUserId);// 要查看主页的用户 的编号
		temp = activity.requestServer(AppConfig.apiBaseUrl, params, null);
		if (temp != null) {
			try {
				JSONObject jsonObject = new JSONObject(temp);
				int status = jsonObject.optInt("status");
				if (status == 1) {
					relation = jsonObject.optInt("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		activity.setFollowCount();
		// Relation 2 or 3 makes the button read 取消关注; 0 or any other value makes it read 关注.
		if (relation == 2 || relation == 3) {	// 已经关注了
			activity.followButton.setText("取消关注");	// 主页旁边的关注按钮
		} else {
			activity.followButton.setText("关注");
		}
	}
	
}
