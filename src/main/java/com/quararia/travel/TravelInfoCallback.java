package com.quararia.travel;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.ResultCallback;

import org.json.JSONObject;

/**
 * Writes the travel name and id from the server reply into the USER row of activity.userId.
 */
final class TravelInfoCallback implements ResultCallback {
	final IndexActivity activity;
	@Override
	public final void onResult(final String result) {
		if (result != null) {
			try {
				final JSONObject response = new JSONObject(result);
				final int status = response.optInt("status");

				// Status 1 stores the returned values, using the default name and "0" for any
				// missing field. Status -1 resets the row to those defaults, and any other status
				// leaves it unchanged. If "travel" is absent, json is null and the exception is
				// caught and logged, after the connection is closed.
				if (status == 1) {
					final JSONObject json = response.optJSONObject("travel");
					final DatabaseHelper dataHelper =
							new DatabaseHelper(activity.activity);
					try {
						dataHelper.update(DbTables.USER,
								new String[] { DbColumns.U_TRAVEL_NAME, DbColumns.U_TRAVEL_ID },
								new String[] { json.optString("name", "新鲜事"),
										json.optString("oid", "0") },
								DbColumns.U_ID + "=" + activity.userId);
					} finally {
						dataHelper.database.close();
					}
				} else if (status == -1) {
					final DatabaseHelper dataHelper =
							new DatabaseHelper(activity.activity);
					try {
						dataHelper.update(DbTables.USER,
								new String[] { DbColumns.U_TRAVEL_NAME, DbColumns.U_TRAVEL_ID },
								new String[] { "新鲜事", "0" },
								DbColumns.U_ID + "=" + activity.userId);
					} finally {
						dataHelper.database.close();
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	TravelInfoCallback(final IndexActivity activity) {
		this.activity = activity;
	}
}
