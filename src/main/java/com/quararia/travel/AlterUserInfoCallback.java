/*
 * Applies the server's copy of the user's profile. It reads city and gender from the JSON reply
 * and writes them into the activity's user object. It saves that object to the local USER table,
 * then shows the values in the city field and the three gender check boxes. A null reply or bad
 * JSON changes nothing.
 */
package com.quararia.travel;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AlterUserInfoCallback implements ResultCallback {
	
	final AlterUserInfosActivity activity;
	
	AlterUserInfoCallback(AlterUserInfosActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onResult(String result) {
		
		if (result != null) {
			JSONObject object;
			try {
					object = new JSONObject(result);
					// A missing address becomes 未知, and that text is stored and shown as it is.
					String userCity = object.optString("address", "未知");
					// An empty or non-numeric gender reads as 0, as a missing one does.
					activity.gender = object.optInt("gender", 0);
					activity.user.u_user_city = userCity;
					activity.user.u_user_gender = activity.gender + "";
					DatabaseHelper dbHelper = new DatabaseHelper(activity.activity);
					dbHelper.insert(DbTables.USER, activity.user);
					dbHelper.database.close();
					
					activity.cityEdit.setText(userCity);
					// Gender 1 checks only men, 2 only women and 0 only secrecy; any other number
					// leaves all three boxes as they were.
					if (activity.gender == 1) {
						activity.menCheck.setChecked(true);
						activity.womenCheck.setChecked(false);
						activity.secrecyCheck.setChecked(false);
					} else if (activity.gender == 2) {
						activity.menCheck.setChecked(false);
						activity.womenCheck.setChecked(true);
						activity.secrecyCheck.setChecked(false);
					} else if (activity.gender == 0) {
						activity.menCheck.setChecked(false);
						activity.womenCheck.setChecked(false);
						activity.secrecyCheck.setChecked(true);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
