/*
 * Downloads one image to a given file in the background and reports back through toasts on
 * ShowImageActivity. The body is buffered in memory and its length checked against free SD space
 * before the file is written. Progress code 1 means the file was written and -1 means there was
 * too little space. A reply that is not 200, or a length of zero or less, publishes nothing, so no
 * toast appears.
 */
package com.quararia.travel;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class ImageDownloadTask extends AsyncTask{

	private final String imageUrl;
	final ShowImageActivity activity;
	private final File targetFile;

	ImageDownloadTask(ShowImageActivity activity, String imageUrl, File targetFile) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.targetFile = targetFile;
	}
	
	private Void downloadImage(){
		HttpGet request = new HttpGet(imageUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connect and read timeouts are both 10000 ms, so a stalled server ends in the catch block
		// after ten seconds rather than holding the task.
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams
				.setSoTimeout(httpParameters, 10000);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Buffering reads the body into memory before the target file is opened.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
						response.getEntity());
				long lenghtOfFile = bufferedHttpEntity.getContentLength();
				
				long freeSpaceOnSd = ShowImageActivity.getAvailableSdSize();
				if (lenghtOfFile > 0) {
					if(freeSpaceOnSd >= lenghtOfFile){
						FileOutputStream fos = new FileOutputStream(targetFile);
						try {
							bufferedHttpEntity.writeTo(fos);
							fos.flush();
						} finally {
							fos.close();
						}
						publishProgress(new Integer[]{1});
					}else{
						publishProgress(new Integer[]{-1});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A part written before the failure is dropped, so a later download is not taken as done.
			targetFile.delete();
		}
		// Reached on every path, whether the file was written, space ran short or an exception was
		// caught, to release the request and prune expired connections.
		request.abort();
		httpClient.getConnectionManager().closeExpiredConnections();
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return downloadImage();
	}
	
	
	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Any code other than 1, here only -1, shows the low-space toast.
		if(((Integer[])values)[0] == 1){
			activity.showToast("图片下载完成");
		}else{
			activity.showToast("SD卡空间不足");
		}
	}

}
