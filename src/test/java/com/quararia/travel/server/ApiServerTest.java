package com.quararia.travel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sanity test of the API stand-in, posting multipart forms the way the app's HttpHelper does.
 */
public class ApiServerTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void registerThenLoginChecksPassword() throws Exception {
		ApiServer server = new ApiServer(data.getRoot());
		String base = "http://127.0.0.1:" + server.start(0) + "/";
		try {
			String api = base + "api/travel/";
			assertEquals(1, post(api, "method_name", "register", "user_name", "旅行者amy", "password", "secret1", "email", "amy@example.com").get("status").getAsInt());
			assertEquals(-2, post(api, "method_name", "register", "user_name", "旅行者amy", "password", "secret1", "email", "amy2@example.com").get("status").getAsInt());
			assertEquals(-2, post(api, "method_name", "login", "user_name", "旅行者amy", "password", "secret2", "question_id", "0", "answer", "").get("status").getAsInt());

			JsonObject login = post(api, "method_name", "login", "user_name", "旅行者amy", "password", "secret1", "question_id", "0", "answer", "");
			assertEquals(1, login.get("status").getAsInt());
			assertNotEquals("0", login.get("uid").getAsString());
			assertEquals("旅行者amy", login.get("username").getAsString());
			assertEquals("0", login.get("oid").getAsString());
			assertEquals("新鲜事", login.get("travelname").getAsString());
			assertEquals(base + "uc_server/images/noavatar_middle.gif", login.get("avatar_url").getAsString());
			assertEquals(200, ((HttpURLConnection) new URL(login.get("avatar_url").getAsString()).openConnection()).getResponseCode());
		} finally {
			server.stop();
		}
	}

	private static JsonObject post(String url, String... fields) throws Exception {
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
		for (int i = 0; i < fields.length; i += 2) {
			entity.addPart(fields[i], new StringBody(fields[i + 1], utf8));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		HttpResponse response = new DefaultHttpClient().execute(request);
		assertEquals(200, response.getStatusLine().getStatusCode());
		return JsonParser.parseString(EntityUtils.toString(response.getEntity(), "utf-8")).getAsJsonObject();
	}
}
