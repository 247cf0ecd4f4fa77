/*
 * Sends the app's HTTP requests. postMultipart sends the caller's fields plus app version, OS
 * release and device model, the active user's id when one exists, and an optional file. httpGet
 * adds the same three version fields to the URL. Each call builds its own client with 30-second
 * timeouts. A 200 reply is buffered into a string and any other status gives null. The request is
 * then released, and the bytes sent and received are added to the traffic totals kept in
 * preferences.
 */
package com.quararia.travel.util;

import android.content.Context;
import android.os.Build;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpHelper {
    /**
     * Returns the reply text for a 200 status, otherwise null; the network or client can also
     * throw IOException. When marker is non-null, progress is reported through an UploadProgress
     * built around it.
     */
    public static String postMultipart(Context context, String url, Map<String, String> params, File file, UploadCallback marker) throws IOException {
        HttpPost request;
        DefaultHttpClient httpClient;
        String result;
        String url_info = url + "?";
        UploadEntity entity = new UploadEntity();
        Charset chars = Charset.forName("UTF-8");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            entity.addPart(entry.getKey(), new StringBody(entry.getValue(), chars));
            url_info += entry.getKey() + "=" + entry.getValue() + "&";
        }
        entity.addPart("version", new StringBody(appVersion, chars));
        entity.addPart("OSVersion", new StringBody(Build.VERSION.RELEASE, chars));
        entity.addPart("device", new StringBody(Build.MODEL, chars));

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The user lookup and database close run on every upload, so the id sent is whichever user
        // row is active at call time.
        UserBean session = (UserBean) dbHelper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
        dbHelper.database.close();
        if (session != null) {
            entity.addPart("login_uid", new StringBody(session.u_id, chars));
        }

        url_info += "version=" + appVersion + "&OSVersion=" + Build.VERSION.RELEASE
                + "&device=" + Build.MODEL;

        if (file != null) {
            // When a file is given, params must hold method_name, or equals on null throws; the
            // name picks the part name, and a name outside these three groups sends no file.
            if (params.get("method_name").equals("uploadUserAvatar")) {
                FileBody fileBody = new FileBody(file);
                entity.addPart("Filedata", fileBody);
            } else if (params.get("method_name").equals("publish_thread") || params.get("method_name").equals("reply_thread")) {
                FileBody fileBody = new FileBody(file);
                entity.addPart("Filedata0", fileBody);
            } else if (params.get("method_name").equals("diary") || params.get("method_name").equals("modTravel")) {
                FileBody fileBody = new FileBody(file);
                entity.addPart("image[]", fileBody);
            }
        }
        if (marker != null) {
            // The total is read before sending so progress can be measured against it.
            double totalSize = entity.getContentLength();
            entity.setProgressListener(new UploadProgress(totalSize, marker));
        }
        request = new HttpPost(url);
        request.setEntity(entity);
        httpClient = createClient();
        HttpResponse response = httpClient.execute(request);
        result = null;
        long received = 0;
        // Any status but 200 leaves result null and received at 0, so only the request side is
        // counted.
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // Buffering reads the whole body into memory, so its length is known even for chunked
            // replies.
            HttpEntity body = new BufferedHttpEntity(response.getEntity());
            received = body.getContentLength();
            // Upload replies are decoded as UTF-8, while httpGet decodes as GBK.
            result = EntityUtils.toString(body, "utf-8");
        }
        // The request is aborted and only expired pooled connections are closed; the client itself
        // is not shut down.
        releaseRequest(null, request, httpClient);
        // Sent bytes are the entity body's length, without headers.
        countTraffic(context, entity.getContentLength(), received);
        return result;
    }

    public static String httpGet(String url) throws IOException {
        String result = null;
        StringBuffer strBuf = new StringBuffer(url);

        strBuf.append("?").append("version=" + appVersion + "&")
                .append("OSVersion=" + Build.VERSION.RELEASE + "&")
                .append("device=" + Build.MODEL);
        String strUrl = strBuf.toString();
        // Every space in the whole URL is removed, so a model "Nexus 5" is sent as "Nexus5".
        strUrl = strUrl.replace(" ", "");

        HttpGet request = new HttpGet(strUrl);
        DefaultHttpClient httpClient = createClient();

        HttpResponse response = httpClient.execute(request);
        long received = 0;
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity body = new BufferedHttpEntity(response.getEntity());
            received = body.getContentLength();
            result = EntityUtils.toString(body, "GBK");
        }
        releaseRequest(request, null, httpClient);
        // Sent is counted as the URL's character count, not the bytes on the wire.
        countTraffic(CommonUtils.appContext, strUrl.length(), received);
        return result;
    }

    /**
     * Adds a request's bytes to the figures TrafficStatsActivity shows, under wifi_ or mobile_ by
     * the current network; with neither connected nothing is counted.
     */
    private static synchronized void countTraffic(Context context, long sent, long received) {
        int type = CommonUtils.getNetworkType(context, "");
        if (type < 0) {
            return;
        }
        // Type 1 counts as wifi; any other non-negative type counts as mobile.
        String prefix = type == 1 ? "wifi_" : "mobile_";
        try {
            // Counters live as one JSON string that starts from "{}" when absent; optLong gives 0
            // for a missing key. The method is synchronized so two requests cannot both add to the
            // same old totals.
            JSONObject stats = new JSONObject(AppConfig.preferences.getString(AppConfig.trafficStatisticsPrefKey, "{}"));
            stats.put(prefix + "send", stats.optLong(prefix + "send") + sent);
            stats.put(prefix + "receive", stats.optLong(prefix + "receive") + received);
            AppConfig.preferences.edit().putString(AppConfig.trafficStatisticsPrefKey, stats.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new client per request; 30000 ms applies both to connecting and to waiting for data.
     */
    private static DefaultHttpClient createClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams mHttpParams = client.getParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(mHttpParams, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(mHttpParams, timeoutSocket);
        return client;
    }

    /**
     * Callers pass either the GET or the POST, with the other null.
     */
    private static void releaseRequest(HttpGet get, HttpPost post, DefaultHttpClient client) {
        if (get != null) {
            get.abort();
        }
        if (post != null) {
            post.abort();
        }
        if (client != null) {
            client.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Read once from AppConfig.apiVersion when the class initializes; later changes to that field
     * are not seen here.
     */
    private static String appVersion = AppConfig.apiVersion;
}
