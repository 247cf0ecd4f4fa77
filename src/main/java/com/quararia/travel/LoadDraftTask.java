/*
 * Restores the saved draft into DiaryPublishActivity off the UI thread. doInBackground reads the
 * flag-1 rows from the unpublished-diary table and deletes them at once. It keeps the first row's
 * text, moves its image to the activity's temp image path, and signals through publishProgress:
 * code 0 puts the text into the editor, and code 1 shows a 90 by 60 thumbnail. The text and
 * thumbnail pass between threads through this task's fields.
 */
package com.quararia.travel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;

import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;

import java.io.File;
import java.util.ArrayList;

final class LoadDraftTask extends AsyncTask {
	final DiaryPublishActivity activity;
	private String diaryContent;
	private Bitmap thumbnail;

	LoadDraftTask(DiaryPublishActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		DatabaseHelper database = new DatabaseHelper(activity.activity);
		// 取出flag为1的草稿
		ArrayList draft = database.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG
				+ "=1", null);
		// 从数据库中删除该条草稿
		database.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG
				+ "=1", null);

		if (draft != null) {
			// Only the first flag-1 row is used.
			NoPublishedDiaryBean bean = (NoPublishedDiaryBean) draft.get(0);
			diaryContent = bean.npd_diary_content;
			publishProgress(new Integer[] { 0 });
			String imagePath = bean.npd_image_path;
			if (imagePath != null) {
				// imageFile is set to the temp path before the rename, so it points there whether
				// or not renameTo succeeds.
				activity.imageFile = new File(activity.tempImagePath);
				File tempImage = new File(imagePath);
				if (tempImage.renameTo(activity.imageFile)) {
					// 将数据库中图片路径指向的图片重命名为临时图片，完成后删除下面的文件
					tempImage.delete();
				}
				Bitmap bitmap = BitmapFactory.decodeFile(activity.tempImagePath);
				thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 90, 60);
				publishProgress(new Integer[] { 1 });
			}
		}
		// The connection is closed whether or not a draft was found.
		database.database.close();
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// The cast works because publishProgress is always given an Integer[], which arrives here
		// as the varargs array.
		Integer[] progress = (Integer[]) values;
		super.onProgressUpdate(progress);
		if (progress[0] == 0) {
			// The text length is stored under tag_selection before the text itself is set.
			activity.diaryContent.setTag(R.id.tag_selection, diaryContent.length());
			activity.faceSpanner.setText(activity.diaryContent, diaryContent, 1);
		} else if (progress[0] == 1) {
			activity.contentImageView.setVisibility(View.VISIBLE);
			activity.contentImageView.setImageBitmap(thumbnail);
		}
	}
}
