/*
 * Finishes image editing on a background thread. It applies the pending rotation, writes the full
 * image as a JPEG to tempImagePath, shrinks the bitmap to a 90×60 thumbnail, and on the UI thread
 * returns that thumbnail in the result intent.
 */
package com.quararia.travel;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.quararia.travel.util.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveThumbnailTask extends AsyncTask {
	final HandleImageActivity activity;

	@Override
	protected final Object doInBackground(final Object... params) {
		int quality;
		// Maps the stored quality setting to a JPEG quality
		switch (activity.preferences.getInt(
				AppConfig.imageQualityPrefKey, 2)) {
		case 0:
			quality = 100;
			break;
		case 1:
			quality = 80;
			break;
		case 2:
			quality = 50;
			break;
		default:
			quality = 30;
			break;
		}
		// Java's % keeps the sign, so -270 % 360 is -270, which rotates by 90, and 450 gives 90.
		// Angles that are not multiples of 90 cause no rotation.
		if (activity.degrees % 360 == 0) {
			// no rotation needed
		} else if ((activity.degrees % 360 == 90) ||
				(activity.degrees % 360 == -270)) {
			activity.rotateBitmap(90);
		} else if ((activity.degrees % 360 == 180) ||
				(activity.degrees % 360 == -180)) {
			activity.rotateBitmap(180);
		} else if ((activity.degrees % 360 == 270) ||
				(activity.degrees % 360 == -90)) {
			activity.rotateBitmap(-90);
		}
		FileOutputStream outputStream = null;
		try {
			final File file = new File(activity.tempImagePath);
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			outputStream = new FileOutputStream(activity.tempImagePath);
			// The quality setting applies only when the caller is DiaryPublishActivity; other
			// callers always get quality 100.
			if (activity.activityName.equals("DiaryPublishActivity")) {
				activity.bitmap.compress(
						Bitmap.CompressFormat.JPEG, quality, outputStream);
			} else {
				activity.bitmap.compress(
						Bitmap.CompressFormat.JPEG, 100, outputStream);
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The thumbnail is made only after the file write, so the file keeps the full-size image.
		// A failed open is logged, and the thumbnail is still produced.
		activity.bitmap = ThumbnailUtils.extractThumbnail(
				activity.bitmap, 90, 60);
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		activity.resultIntent.putExtra("bitmap", activity.bitmap);
		// Returns to the caller, which takes the image from resultIntent.
		activity.onBackPressed();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
	SaveThumbnailTask(final HandleImageActivity activity) {
		this.activity = activity;
	}
}
