/*
 * Deletes a CacheDiaryActivity's cached diaries in the background. onPreExecute shows a progress
 * dialog. doInBackground deletes each listed diary's image file and the NO_PUBLISHED_DIARY rows
 * with flag 0. onPostExecute closes the dialog, empties the list and hides both action buttons.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.util.DialogUtils;

import java.io.File;

final class ClearCachedDiariesTask extends AsyncTask {

	ClearCachedDiariesTask(ClearCachedDiariesClickListener listener) {
		this.parent = listener;
	}

	Dialog progressDialog;
	final ClearCachedDiariesClickListener parent;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Files are found through the activity's in-memory diaries list, so only images of listed
		// diaries are deleted from disk.
		for (int i = 0; i < this.parent.activity.diaries.size(); i++) {
			final String imagePath = ((NoPublishedDiaryBean) this.parent.activity.diaries.get(i)).npd_image_path;
			if (imagePath != null) {
				File file = new File(imagePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		DatabaseHelper helper = new DatabaseHelper(this.parent.activity.activity);
		helper.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=0", null);
		helper.database.close();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// progressDialog was set in onPreExecute, which runs on the UI thread before this, so it
		// is non-null here.
		this.progressDialog.dismiss();
		this.parent.activity.diaries.clear();
		this.parent.activity.diaryAdapter.notifyDataSetChanged();
		this.parent.activity.tipView.setText("清空完成");
		this.parent.activity.tipView.setVisibility(View.VISIBLE);
		this.parent.activity.clearAllButton.setVisibility(View.GONE);
		this.parent.activity.sendAllButton.setVisibility(View.GONE);
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog = DialogUtils.showMessageDialog(this.parent.activity.activity, "正在清空...");
	}
}
