/*
 * Asks the server, off the UI thread, to make the current user stop following the viewed user.
 * When the JSON status is 1, it calls the activity's setFollowCount. A null reply or any exception
 * leaves the count as it is; exceptions are only printed.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.util.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

final class RemoveInterestTask extends AsyncTask {
	
	final UserInfoActivity activity;
	
	RemoveInterestTask(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		HashMap formFields = new HashMap();
		formFields.put("method_name", "removeInterest");
		formFields.put("uid", activity.userId + "");
		formFields.put("remove_uid", activity.viewedUserId);
		
		try {
			String temp = activity.requestServer(AppConfig.apiBaseUrl, formFields, null);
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
