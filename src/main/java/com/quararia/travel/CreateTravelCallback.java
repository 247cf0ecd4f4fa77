package com.quararia.travel;

import android.app.Dialog;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to a create request. The dialog is dismissed for every reply, including
 * null or unparsable ones, which end with no message.
 */
final class CreateTravelCallback implements ResultCallback {

	final TravelCreateActivity activity;
	private final Dialog dialog;

	CreateTravelCallback(TravelCreateActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onResult(String result) {
		dialog.dismiss();
		if (result != null) {
			int status;
			String msg;
			try {
				status = new JSONObject(result).optInt("status");
				msg = new JSONObject(result).optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Any positive status counts as success. That value is also stored as the travel id of
			// the local user row whose id equals userId, beside the new travel's name.
			if (status > 0) {
				activity.showToast("创建成功");
				DatabaseHelper databaseHelper = new DatabaseHelper(activity.activity);
				databaseHelper.update(DbTables.USER, new String[] { DbColumns.U_TRAVEL_NAME,
						DbColumns.U_TRAVEL_ID }, new String[] { activity.newTravelName,
						status + "" },
						DbColumns.U_ID + "=" + activity.userId);
				// Closed right after the single update, since this helper is not kept.
				databaseHelper.database.close();
				activity.finish();
			} else {
				activity.showToast(msg);
			}
		}
	}
}
