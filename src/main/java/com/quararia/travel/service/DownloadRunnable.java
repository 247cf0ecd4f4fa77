/*
 * Runs on a worker thread and fetches the APK from the configured server into the service's
 * apkDir/apkName. Any non-2xx status stops the service at once. The body is copied in 1 KB chunks.
 * When the length is known, a percentage message is posted to progressHandler at most once per
 * second. After the stream ends, 100 is posted, which ProgressHandler treats as completion.
 * Protocol and I/O exceptions cancel the notification and stop the service.
 */
package com.quararia.travel.service;

import com.quararia.travel.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadRunnable implements java.lang.Runnable {
    final DownloadApkService service;
    
    DownloadRunnable(DownloadApkService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AppConfig.serverBaseUrl + "data/apk/travel.apk");
        // An open range starting at byte 0 asks for the whole file.
        request
                .addHeader("Range", "bytes=" + 0
                        + "-");

        RandomAccessFile outputStream = null;
        InputStream is = null;

        try {
            HttpResponse response = client.execute(request);
            // Integer division accepts 200 through 299, which includes a 206 answer to the Range
            // header.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                service.stopDownload();
                return;
            }

            HttpEntity ent = response.getEntity();
            long length = ent.getContentLength();

            is = ent.getContent();
            if (is != null) {
                outputStream = new RandomAccessFile(new File(service.apkDir, service.apkName), "rw");

                // Writing starts at the file's beginning.
                outputStream.seek(0);
                byte buf[] = new byte[1024];
                int rbytes = 0;

                long downloadBytes = 0;
                long startTime = System.currentTimeMillis();

                while ((rbytes = is.read(buf)) != -1) {
                    outputStream.write(buf, 0, rbytes);
                    downloadBytes += rbytes;

                    // 间隔超过 1 秒 更新进度
                    if (length > 0
                            && System.currentTimeMillis() - startTime >= 1000) {

                        startTime = System.currentTimeMillis();

                        long completedSize = 0 + downloadBytes;
                        // For example, 500,000 of 2,000,000 bytes gives 25. Early values can be 0,
                        // which ProgressHandler ignores.
                        int newState = (int) (completedSize * 100 / length);

                        service.progressHandler.obtainMessage(newState).sendToTarget();
                    }
                    
                }
                // Sent even when the length was unknown (-1 or 0). In that case this is the only
                // progress message.
                service.progressHandler.obtainMessage(100).sendToTarget();
            }
        } catch (ClientProtocolException e) {
            service.stopDownload();
            e.printStackTrace();
        } catch (IOException e) {
            service.stopDownload();
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy succeeded, returned early or threw.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
