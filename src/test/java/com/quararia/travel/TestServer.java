package com.quararia.travel;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.app.ActivityGroup;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in API server on a free port and points AppConfig at it; holds what the job tests share. */
public final class TestServer {
	/** The server's data folder (apk/ver.json, apk/travel.apk, uploads). */
	public static File data;

	public static ApiServer start() throws Exception {
		data = Files.createTempDirectory("server-data").toFile();
		ApiServer server = new ApiServer(data);
		String base = "http://127.0.0.1:" + server.start(0) + "/";
		AppConfig.serverBaseUrl = base;
		AppConfig.apiBaseUrl = base + "api/travel/";
		AppConfig.defaultAvatarUrl = base + "uc_server/images/noavatar_middle.gif";
		return server;
	}

	// ---- data, set up through the server's API as the app would

	/** Posts the pairs (name, value, ...) and the file, if any, to the API; returns the reply. */
	private static String post(File file, String... pairs) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
		return HttpHelper.postMultipart(RuntimeEnvironment.getApplication(), AppConfig.apiBaseUrl, params, file, null);
	}

	public static JSONObject call(String... pairs) throws Exception {
		return new JSONObject(post(null, pairs));
	}

	public static JsonObject api(File file, String... pairs) throws Exception {
		return JsonParser.parseString(post(file, pairs)).getAsJsonObject();
	}

	public static String register(String name) throws Exception {
		return call("method_name", "register", "user_name", name, "password", "secret1", "email", name + "@example.com").getString("uid");
	}

	/** The logged-in user's row, as the login screen stores it. */
	public static UserBean login(String uid, String name) {
		UserBean user = new UserBean();
		user.u_id = uid;
		user.u_name = name;
		user.u_type = "0";
		user.u_travel_id = "0";
		user.u_travel_name = "新鲜事";
		user.u_active = "1";
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.insert(DbTables.USER, user);
		helper.database.close();
		return user;
	}

	// ---- screens

	/**
	 * Starts an ActivityGroup. Robolectric's ActivityThread has no system context, which the SDK
	 * sandbox check in LocalActivityManager's launch reads; with that flag off the group's screens start.
	 */
	public static <T extends ActivityGroup> T startGroup(Class<T> group) throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
				Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (proxy, method, args) -> Boolean.FALSE));
		return Robolectric.buildActivity(group).setup().get();
	}

	public static void click(AdapterView<?> view, int position) {
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, view.getItemIdAtPosition(position));
	}

	/** A finger put down at from, moved by a tenth of by and then all of it, and lifted. */
	public static void drag(View list, float from, float by) {
		touch(list, MotionEvent.ACTION_DOWN, 20, from);
		touch(list, MotionEvent.ACTION_MOVE, 20, from + by / 10);
		touch(list, MotionEvent.ACTION_MOVE, 20, from + by);
		touch(list, MotionEvent.ACTION_UP, 20, from + by);
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// ---- waiting

	/** Idles the main looper while the requests run on their own threads, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** AsyncTask's count of finished tasks, to hand to backgroundDone. */
	public static long tasksDone() {
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
	}

	/** Waits, without running the UI thread, until background work started after done tasks is over. */
	public static void backgroundDone(long done) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 20000; pool.getCompletedTaskCount() <= done || pool.getActiveCount() > 0
				|| !pool.getQueue().isEmpty(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Runs the main looper, 600 ms at a time, until no AsyncTask is running or queued. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3;) {
			assertTrue("background work still running", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}
}
