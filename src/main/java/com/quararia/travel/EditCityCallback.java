/*
 * Handles the server reply to a city change. It closes the progress dialog first. On status 1 it
 * shows a success toast, copies the new city and the activity's current gender into its user
 * object, and inserts that user into the USER table. Any other status shows an error toast. A null
 * reply does nothing more, and a JSON error is only logged.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.widget.Toast;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class EditCityCallback implements ResultCallback {

	EditCityCallback(AlterUserInfosActivity activity, Dialog progressDialog, String city) {
		this.activity = activity;
		this.dialog = progressDialog;
		this.city = city;
	}

	final AlterUserInfosActivity activity;
	private final Dialog dialog;
	private final String city;

	@Override
	public final void onResult(String result) {
		this.dialog.dismiss();
		if (result != null) {
			try {
				final JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.optInt("status") == 1) {
					Toast.makeText(this.activity.activity, "保存成功", Toast.LENGTH_SHORT).show();
					this.activity.user.u_user_city = this.city;
					this.activity.user.u_user_gender = String.valueOf(this.activity.gender);
					final DatabaseHelper helper = new DatabaseHelper(this.activity.activity);
					helper.insert(DbTables.USER, this.activity.user);
					helper.database.close();
				} else {
					Toast.makeText(this.activity.activity, "城市格式不对", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
