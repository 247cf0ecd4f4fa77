/*
 * Counts, off the UI thread, the unpublished-diary rows whose flag column is 0, then shows that
 * count in the activity's countView on the UI thread.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;

import java.util.ArrayList;
import java.util.HashMap;

final class CountTask extends AsyncTask<Void, Integer, Void> {
	final MoreRootActivity activity;
	int count = 0;
	CountTask(MoreRootActivity activity) {
		this.activity = activity;
	}
	
	protected Void doInBackground(Void[] params) {
		DatabaseHelper helper = new DatabaseHelper(activity.activity);
		ArrayList<HashMap<String, String>> oldList = helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG+"=0", null);
		// A null query result leaves count at 0, so the view shows "0".
		if ( oldList != null )
			count = oldList.size();
		helper.database.close();
		return null;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		activity.countView.setText(count+"");
	}

}
