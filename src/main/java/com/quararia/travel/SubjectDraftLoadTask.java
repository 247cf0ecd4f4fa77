/*
 * Restores a saved draft into the publish form. doInBackground reads draft rows for
 * activity.forumId with flag "1" and deletes them at once, so each draft is restored only once. It
 * passes the first row's title and content to the UI thread through progress 0. If the row has an
 * image path, the file is moved to tempImagePath, decoded, shrunk and shown through progress 1.
 */
package com.quararia.travel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedSubjectBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 加载进入‘发表帖子’页面时，
 * 之前用户编辑过的草稿内容
 */
final class SubjectDraftLoadTask extends AsyncTask {
	final ForumSubjectPublishActivity activity;
	
	private String title;
	private String content;
	private Bitmap thumbnail;
	
	
	SubjectDraftLoadTask(ForumSubjectPublishActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	protected Object doInBackground(Object[] params) {
		DatabaseHelper databaseHelper = new DatabaseHelper(activity.activity);
		ArrayList list = databaseHelper.query(
				DbTables.NO_PUBLISHED_SUBJECT,
				DbColumns.NPS_FORUM_ID + "=? AND " + DbColumns.NPS_FLAG + "=?",
				new String[] { activity.forumId, "1" });
		
		//删除已读取的草稿
		databaseHelper.delete(
				DbTables.NO_PUBLISHED_SUBJECT,
				DbColumns.NPS_FORUM_ID + "=? AND " + DbColumns.NPS_FLAG + "=?",
				new String[] { activity.forumId, "1" });
		
		databaseHelper.database.close();

		// Only the first matching row is used; the other rows for this forum were already deleted
		// above.
		if (list != null) {
			NoPublishedSubjectBean noPublishedItemBean = (NoPublishedSubjectBean) list
					.get(0);
			title = noPublishedItemBean.nps_subject_title;
			content = noPublishedItemBean.nps_subject_content;
			
			publishProgress(new Integer[]{Integer.valueOf(0)});

			String path = noPublishedItemBean.nps_image_path;
			if (path != null) {
				// imageFile is set before the move is attempted, so it points at tempImagePath
				// even if renameTo fails.
				activity.imageFile = new File(activity.tempImagePath);
				File tempFile = new File(path);
				
				if (tempFile.renameTo(activity.imageFile)) {
					tempFile.delete();
				}
				
				Bitmap bm = BitmapFactory.decodeFile(activity.tempImagePath);
				
				// The decoded bitmap is cut down to a 90 by 60 thumbnail for the preview.
				thumbnail = ThumbnailUtils.extractThumbnail(bm, 90, 60);
				publishProgress(new Integer[] { Integer.valueOf(1) });
			}
		}
		return null;
	}
	
	protected void onProgressUpdate(Object[] values) {
		// The cast holds because each publishProgress call passes an Integer[] as the varargs
		// array itself.
		Integer[] progress = (Integer[]) values;
		super.onProgressUpdate(progress);
		
		if (progress[0].intValue() == 0)
		{
			activity.subjectEdit.setText(title);
			// The tag is set to the draft's length before setText runs, e.g. 25 for a
			// 25-character draft.
			activity.contentEdit.setTag(R.id.tag_selection, Integer.valueOf(content.length()));
			activity.faceSpanner.setText(activity.contentEdit, content, 2);
		} else if (progress[0].intValue() == 1) {
			activity.imageView.setVisibility(View.VISIBLE);
			activity.imageView.setImageBitmap(thumbnail);
		}
	}
}
