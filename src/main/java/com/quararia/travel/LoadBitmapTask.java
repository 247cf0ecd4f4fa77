package com.quararia.travel;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.quararia.travel.app.App;

/**
 * Decodes the selected image into activity.bitmap off the UI thread in two passes, so only a
 * subsampled copy is held in memory. A progress dialog covers the work.
 */
final class LoadBitmapTask extends AsyncTask {
	final HandleImageActivity activity;
	private ProgressDialog progressDialog;

	@Override
	protected final Object doInBackground(final Object... params) {
		Cursor cursor = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass only reads the bounds to pick a sample size
		options.inJustDecodeBounds = true;
		// Request code 100 reads the file path from the data column of the first row at imageUri.
		// Any other code decodes tempImagePath directly.
		if (activity.requestCode == 100) {
			cursor = activity.getContentResolver().query(
					activity.imageUri, null, null, null, null); 
			cursor.moveToFirst();
			activity.bitmap = BitmapFactory.decodeFile(
					cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), options);
		} else {
			activity.bitmap = BitmapFactory.decodeFile(
					activity.tempImagePath, options);
		}
		// The sample size is each side divided by App.screenHeightF, averaged, and rounded to the nearest
		// integer.
		final int average = (int) Math.rint((options.outWidth /
				App.screenHeightF + options.outHeight /
				App.screenHeightF) / 2F);
		// At 1 or less the default sample size stays, so the image decodes at full size.
		if (average > 1) {
			options.inSampleSize = average;
		}
		options.inJustDecodeBounds = false;
		// The second pass must read the same source as the first, so the same cursor row is read
		// again.
		if (activity.requestCode == 100) {
			activity.bitmap = BitmapFactory.decodeFile(
					cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), options);
			cursor.close();
		} else {
			activity.bitmap = BitmapFactory.decodeFile(
					activity.tempImagePath, options);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// decodeFile returns null when the file cannot be decoded; the view then keeps its
		// previous image.
		if (activity.bitmap != null) {
			activity.rotateView.setImageBitmap(activity.bitmap);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(
				activity.activity, null, "加载图片...", true);
	}
	
	LoadBitmapTask(final HandleImageActivity activity) {
		this.activity = activity;
	}
}
