/*
 * Handles the server reply to a travel edit. It closes the progress dialog first, then shows a
 * success toast only when the JSON status is 1.
 */
package com.quararia.travel;

import android.app.Dialog;

import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AlterTravelCallback implements ResultCallback {
	
	final AlterTravelActivity activity;

	private final Dialog progressDialog;

	AlterTravelCallback(AlterTravelActivity activity, Dialog dialog) {
		this.activity = activity;
		progressDialog = dialog;
	}
	
	@Override
	public final void onResult(String status) {
		progressDialog.dismiss();
		if (status != null) {
			try {
				JSONObject object = new JSONObject(status);
				// A missing or non-numeric status makes getInt throw, which shows the failure
				// toast, as a null reply does; a parsed status other than 1 shows no toast at all.
				int success = object.getInt("status");//返回结果,1success,else fail
				if (success == 1) {
					activity.showToast("修改成功");
				}
			} catch (JSONException e) {
				activity.showToast("修改失败");
				e.printStackTrace();
			}
		} else {
			activity.showToast("修改失败");
		}
	}
	
}
