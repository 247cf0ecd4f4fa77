/*
 * Handles the server reply to a bind-account request. It first closes the progress dialog. On a
 * positive status it stores the returned account as the active local user, then opens
 * UploadAvatarActivity and finishes the bind screen. Statuses -2 and -6, and a reply that is not
 * valid JSON, each show a toast. A null reply or any other status does nothing more.
 */
package com.quararia.travel;

import android.content.Intent;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.util.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class BindResponseCallback implements ResultCallback {

	final BindToMeActivity activity;
	BindResponseCallback(BindToMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String responseString) {
		this.activity.progressDialog.dismiss();
		try {
			if (responseString != null) {
				final JSONObject jsonObj = new JSONObject(responseString);
				final int status = jsonObj.optInt("status");
				if (status > 0) {
					final Map map = JsonParsers.parseLoginResponse(responseString);
					// A uid of "0" skips the local save but still moves on to the avatar screen
					// below.
					if (!((String) map.get("uid")).equals("0")) {
						final DatabaseHelper helper = new DatabaseHelper(this.activity.activity);
						// Rows with active=1 are set to 0 first, so that after the insert below
						// the new account is the one this code marks active.
						helper.update(DbTables.USER, new String[] { DbColumns.U_ACTIVE }, new String[] { "0" }, DbColumns.U_ACTIVE + "=1");
						this.activity.weiboUser.u_name = this.activity.username;
						this.activity.weiboUser.u_password = this.activity.password;
						this.activity.weiboUser.u_id = (String) map.get("uid");
						this.activity.weiboUser.u_travel_name = (String) map.get("travelname");
						this.activity.weiboUser.u_travel_id = (String) map.get("oid");
						this.activity.weiboUser.u_avatar_url = (String) map.get("avatar_url");
						this.activity.weiboUser.u_active = "1";
						helper.insert(DbTables.USER, this.activity.weiboUser);
						helper.database.close();
					}
					this.activity.startActivity(new Intent(this.activity.activity, UploadAvatarActivity.class));
					this.activity.finish();
				} else if (status == -2) {
					this.activity.showToast("昵称已存在");
				} else if (status == -6) {
					this.activity.showToast("绑定失败");
				}
			}
		} catch (final JSONException e) {
			this.activity.showToast("绑定失败");
			e.printStackTrace();
		}
	}
}
