package com.quararia.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.quararia.travel.R;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local database, face spans and the requests to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String apiBaseUrl = AppConfig.apiBaseUrl;
	private HttpServer server;
	private String received;

	@After
	public void tearDown() {
		AppConfig.apiBaseUrl = apiBaseUrl;
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void userIsReplacedByIdAndLogoutClearsTheActiveUser() {
		DatabaseHelper helper = new DatabaseHelper(context);
		assertNull(helper.query(DbTables.USER, DbColumns.CURRENT_USER + "=1"));
		UserBean user = new UserBean();
		user.u_id = "7";
		user.u_name = "old";
		user.u_active = "0";
		helper.insert(DbTables.USER, user);
		user.u_name = "new";
		user.u_active = "1";
		helper.insert(DbTables.USER, user);
		// Another helper closing its own connection leaves this one open.
		new DatabaseHelper(context).db.close();
		assertEquals(1, helper.query(DbTables.USER, null, null).size());
		UserBean stored = (UserBean) helper.query(DbTables.USER, DbColumns.CURRENT_USER + "=1");
		assertEquals("new", stored.u_name);
		assertNull(stored.u_travel_id);
		helper.update(DbTables.account, new String[] { DbColumns.autoLogin }, new String[] { "0" }, DbColumns.autoLogin + "=1");
		assertNull(helper.query(DbTables.USER, DbColumns.IS_LOGIN + "=1"));
		helper.db.close();
	}

	@Test
	public void cachedDiariesAreListedUntilDeletedThenTheListIsNull() {
		DatabaseHelper helper = new DatabaseHelper(context);
		assertNull(helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.FLAG + "=0", null));
		NoPublishedDiaryBean diary = new NoPublishedDiaryBean();
		diary.npd_flag = "0";
		diary.npd_datetime = "20240305120000";
		diary.npd_diary_content = "hi";
		helper.insert(DbTables.NO_PUBLISHED_DIARY, diary);
		ArrayList list = helper.query(DbTables.DIARY_TABLE, DbColumns.DIARY_UPLOADED + "=0", null);
		assertEquals(1, list.size());
		assertEquals("hi", ((NoPublishedDiaryBean) list.get(0)).npd_diary_content);
		assertNull(((NoPublishedDiaryBean) list.get(0)).npd_image_path);
		helper.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.PUBLISHED + "=? AND " + DbColumns.DATETIME + "=?", new String[] { "0", diary.npd_datetime });
		assertNull(helper.query(DbTables.RECORDS, DbColumns.STATE + "=0", null));
		helper.db.close();
	}

	@Test
	public void faceNamesOfTheChosenSetBecomeImages() {
		SpannableString text = new SpannableString("hi[哈哈]{:face_1:}");
		text.setSpan(new ForegroundColorSpan(0xFF0066D5), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tv = new TextView(context);
		new FaceSpanner(context).setText(tv, text, 1);
		Spanned shown = (Spanned) tv.getText();
		ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals(2, shown.getSpanStart(faces[0]));
		assertEquals(6, shown.getSpanEnd(faces[0]));
		assertEquals(1, shown.getSpans(0, 2, ForegroundColorSpan.class).length);

		EditText et = new EditText(context);
		et.setTag(R.id.tag_selection, 12);
		new FaceSpanner(context).setText(et, "{:face_1:}ab{:face_1:}", 2);
		assertEquals(2, et.getText().getSpans(0, et.length(), ImageSpan.class).length);
		assertEquals(12, et.getSelectionStart());
	}

	@Test
	public void multipartPostGivesTheBodyOnlyOn200() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method_name", "diary");
		File image = File.createTempFile("temp", ".jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertEquals("{\"status\":1}", HttpHelper.postMultipart(context, startServer(200, "{\"status\":1}"), params, image, null));
		assertTrue(received.contains("name=\"method_name\"\r\n\r\ndiary"));
		assertTrue(received.contains("name=\"version\"\r\n\r\n" + AppConfig.apiVersion));
		assertTrue(received.contains("name=\"image[]\"; filename=\"" + image.getName() + "\""));
		server.stop(0);
		assertNull(HttpHelper.postMultipart(context, startServer(500, "error"), params, null, null));
	}

	@Test
	public void requestLauncherCallsBackWithTheBodyOrWithNullWhenThePostFails() throws Exception {
		AppConfig.apiBaseUrl = startServer(200, "ok");
		assertEquals("ok", launch());
		// Nothing listens on the port any more, so the post throws.
		server.stop(0);
		server = null;
		assertNull(launch());
	}

	private String launch() throws InterruptedException {
		final String[] result = new String[1];
		final boolean[] called = new boolean[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("method_name", "login");
		new RequestLauncher(context).request(params, new ResultCallback() {
			public void onResult(String body) {
				result[0] = body;
				called[0] = true;
			}
		});
		for (int i = 0; i < 200 && !called[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(called[0]);
		return result[0];
	}

	private String startServer(final int status, final String reply) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				byte[] body = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/api/travel/";
	}
}
