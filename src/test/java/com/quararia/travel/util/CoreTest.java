/*
 * Robolectric tests that run the app's SQLite helper, face-name spanning, HTTP posting, image
 * loading and custom views inside one process. The network tests start a com.sun HttpServer on
 * localhost, bound to port 0 so the system picks a free port, and pass its URL to the code under
 * test. The handlers run on server threads and write the received, requests and image fields,
 * which the test thread then reads or polls. tearDown stops whichever server is left and restores
 * AppConfig.apiBaseUrl, which the RequestLauncher test points at its local server.
 */
package com.quararia.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.R;
import com.quararia.travel.TestServer;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.view.ImageViewTouchBaseView;
import com.quararia.travel.view.MultiTouchImageView;
import com.quararia.travel.view.MyImageButton;
import com.quararia.travel.view.PlayingView;
import com.quararia.travel.view.ShadowGreenButton;
import com.quararia.travel.view.TaggedListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The local database, face spans, the requests to the server, the image loader and the shared views.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * Robolectric's application context; every helper, view and service lookup in these tests is
	 * built on it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Read when the test instance is created, before any test repoints it, so tearDown can put the
	 * configured base URL back.
	 */
	private final String apiBaseUrl = AppConfig.apiBaseUrl;
	private HttpServer server;
	/**
	 * Request body as decoded by startServer's handler on a server thread; the multipart test
	 * inspects it after the post returns.
	 */
	private String received;
	/**
	 * Volatile because serveImage's handler changes it on a server thread while waitFor conditions
	 * read it on the test thread.
	 */
	private volatile int requests;
	/**
	 * The PNG bytes that serveImage sends, kept so the cache file can be checked against the full
	 * length.
	 */
	private byte[] image;

	@After
	public void tearDown() {
		AppConfig.apiBaseUrl = apiBaseUrl;
		if (server != null) {
			// stop(0) closes the listener at once, without waiting for open exchanges to finish.
			server.stop(0);
		}
	}

	@Test
	public void userIsReplacedByIdAndLogoutClearsTheActiveUser() {
		DatabaseHelper helper = new DatabaseHelper(context);
		// On a fresh database, a query that matches nothing gives null rather than an empty
		// result.
		assertNull(helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1"));
		UserBean user = new UserBean();
		user.u_id = "7";
		user.u_name = "old";
		user.u_active = "0";
		helper.insert(DbTables.USER, user);
		user.u_name = "new";
		user.u_active = "1";
		// The second insert reuses u_id 7, and the count of one row below shows it replaces the
		// first row rather than adding another.
		helper.insert(DbTables.USER, user);
		// Another helper closing its own connection leaves this one open.
		new DatabaseHelper(context).database.close();
		// The three-argument query returns a list, while the two-argument form returns a single
		// bean or null.
		assertEquals(1, helper.query(DbTables.USER, null, null).size());
		UserBean stored = (UserBean) helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
		assertEquals("new", stored.u_name);
		// A field that was never set reads back as null rather than as an empty string.
		assertNull(stored.u_travel_id);
		// Setting u_active to 0 on the active row is how logout is done; afterwards no user counts
		// as active.
		helper.update(DbTables.USER, new String[] { DbColumns.U_ACTIVE }, new String[] { "0" }, DbColumns.U_ACTIVE + "=1");
		assertNull(helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1"));
		helper.database.close();
	}

	@Test
	public void cachedDiariesAreListedUntilDeletedThenTheListIsNull() {
		DatabaseHelper helper = new DatabaseHelper(context);
		// With no cached diary, the list query also gives null, not an empty list.
		assertNull(helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=0", null));
		NoPublishedDiaryBean diary = new NoPublishedDiaryBean();
		diary.npd_flag = "0";
		// The flag and datetime together pick this row out in the delete below.
		diary.npd_datetime = "20240305120000";
		diary.npd_diary_content = "hi";
		helper.insert(DbTables.NO_PUBLISHED_DIARY, diary);
		ArrayList list = helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=0", null);
		assertEquals(1, list.size());
		assertEquals("hi", ((NoPublishedDiaryBean) list.get(0)).npd_diary_content);
		assertNull(((NoPublishedDiaryBean) list.get(0)).npd_image_path);
		// The values go in as bound arguments to the two placeholders rather than being spliced
		// into the SQL text.
		helper.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=? AND " + DbColumns.NPD_DATETIME + "=?", new String[] { "0", diary.npd_datetime });
		// Deleting the only matching row brings the query back to null.
		assertNull(helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=0", null));
		helper.database.close();
	}

	@Test
	public void faceNamesOfTheChosenSetBecomeImages() {
		// "hi" takes positions 0 to 2, the bracketed name 2 to 6 and the brace name 6 to 16, so
		// the single image expected at 2 to 6 means face set 1 turns only the bracketed form into
		// an image.
		SpannableString text = new SpannableString("hi[哈哈]{:face_1:}");
		// The colour span on "hi" must survive, so setText has to keep the spans already on a
		// Spanned input.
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
		// The tag sets the caret after setText: in the 22-character text, index 12 falls just
		// after "ab", at the start of the second face name.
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
		// A 200 reply hands its body back unchanged as the return value.
		assertEquals("{\"status\":1}", HttpHelper.postMultipart(context, startServer(200, "{\"status\":1}"), params, image, null));
		// Each form part is the name header, a blank line and then the value.
		assertTrue(received.contains("name=\"method_name\"\r\n\r\ndiary"));
		// The version part is sent even though the params map does not hold it.
		assertTrue(received.contains("name=\"version\"\r\n\r\n" + AppConfig.apiVersion));
		// The file goes in a part named image[] that carries the file's own name.
		assertTrue(received.contains("name=\"image[]\"; filename=\"" + image.getName() + "\""));
		// The first server is stopped before startServer overwrites the field that refers to it.
		server.stop(0);
		// A 500 gives null even though the server sent a body.
		assertNull(HttpHelper.postMultipart(context, startServer(500, "error"), params, null, null));
	}

	@Test
	public void requestLauncherCallsBackWithTheBodyOrWithNullWhenThePostFails() throws Exception {
		// RequestLauncher takes its URL from AppConfig, so the config is pointed at the local
		// server.
		AppConfig.apiBaseUrl = startServer(200, "ok");
		assertEquals("ok", launch());
		// Nothing listens on the port any more, so the post throws.
		server.stop(0);
		// Cleared so tearDown does not stop this server a second time.
		server = null;
		assertNull(launch());
		// A wifi-only device with wifi off has no network, so nothing is posted.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertNull(launch());
	}

	@Test
	public void withoutAStorageCardImagesAreDecodedFromTheStreamWithOrWithoutALength() throws Exception {
		// With the card removed there is nowhere to cache, so the loader has to decode straight
		// from the response.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String base = serveImage();
		final ImageView known = display(base + "known");
		final ImageView chunked = display(base + "chunked");
		// Both views load at once; the wait ends only when each has a drawable.
		TestServer.waitFor(() -> known.getDrawable() != null && chunked.getDrawable() != null);
		// A full width of 100 shows the chunked body, which has no length, was read through to its
		// end.
		assertEquals(100, ((BitmapDrawable) chunked.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aDownloadCutShortLeavesNoCacheFileSoTheNextViewFetchesItAgain() throws Exception {
		// A mounted card makes the loader write the download to its cache file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = serveImage() + "cut";
		display(url);
		// The condition holds as soon as the handler has counted the request, whether or not the
		// cut download has finished.
		TestServer.waitFor(() -> requests == 1);
		final ImageView second = display(url);
		// A drawable here together with a count of 2 shows the second view downloaded again
		// instead of using the half-written file.
		TestServer.waitFor(() -> second.getDrawable() != null);
		assertEquals(2, requests);
		// The cache file now holds the whole PNG.
		assertEquals(image.length, new File(ImageLoader.getCachePath(url)).length());
	}

	@Test
	public void doubleTapZoomsThePictureIn() {
		MultiTouchImageView view = new MultiTouchImageView(context, null);
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// The 100x100 bitmap sits in a 400x400 view.
		layOut(view, 400, 400);
		long now = SystemClock.uptimeMillis();
		// Two down/up pairs at the view's centre, 150 ms apart, make a double tap.
		touch(view, now, now, MotionEvent.ACTION_DOWN);
		touch(view, now, now + 50, MotionEvent.ACTION_UP);
		touch(view, now + 150, now + 150, MotionEvent.ACTION_DOWN);
		touch(view, now + 150, now + 200, MotionEvent.ACTION_UP);
		// Runs the main-thread work queued for the next 300 ms, so a delayed or animated zoom has
		// time to take effect.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue("scale " + view.getScale(), view.getScale() > 1);
	}

	@Test
	public void aTurnedPictureIsShownTurnedAndCentredBeforeAndAfterLayout() {
		ImageViewTouchBaseView view = new ImageViewTouchBaseView(context);
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// Set before the view is laid out, so the 90-degree turn is applied without a known size.
		view.setImageRotateBitmapReset(wide, 90, true);
		layOut(view, 400, 400);
		// The drawable keeps the bitmap as it came in; the turn lives only in the image matrix.
		assertSame(wide, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// Turned, the 200x100 bitmap is 100 wide and 200 high; scaled by 2 to fill the 400 height
		// it becomes 200x400, centred from x 100 to 300.
		assertEquals("100,0,300,400", shown(view, wide));
		Bitmap other = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// Set again after layout, with a 270-degree turn, which lands in the same box.
		view.setImageRotateBitmapReset(other, 270, true);
		assertSame(other, ((BitmapDrawable) view.getDrawable()).getBitmap());
		assertEquals("100,0,300,400", shown(view, other));
	}

	@Test
	public void taggedListScrolledAboveItsFirstTagDrawsWithNoSnapshotPinned() {
		TaggedListView list = new TaggedListView(context);
		// Thirty rows of one kind, except position 2, which the adapter reports as view type 1.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 2 ? 1 : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Every row gets the id tv_date_flag that TaggedListView looks up.
				row.setId(R.id.tv_date_flag);
				return row;
			}
		});
		layOut(list, 320, 480);
		// Selecting row 1 puts the list's top above position 2, the first row of type 1.
		list.setSelection(1);
		layOut(list, 320, 480);
		// The test passes if drawing throws nothing in this state.
		list.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void playingViewTicksWhileAttachedAndStartsAgainWhenAttachedAgain() throws Exception {
		// A real, set-up activity's content view, so adding and removing the view fires its attach
		// and detach callbacks.
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
		PlayingView view = new PlayingView(context);
		content.addView(view);
		// Each check scans the stacks of all threads for PlayingView's run method.
		assertTrue(ticking(true));
		content.removeView(view);
		assertFalse(ticking(false));
		content.addView(view);
		assertTrue(ticking(true));
		view.setFlag(false);
	}

	@Test
	public void disablingAButtonLeavesThePictureItSharesWithOthersAlone() {
		ShadowGreenButton off = new ShadowGreenButton(context, null);
		ShadowGreenButton on = new ShadowGreenButton(context, null);
		off.setEnabled(false);
		// Disabling gives the button's background a colour filter.
		assertNotNull(off.getBackground().getColorFilter());
		// Both buttons load the same resource, whose drawables share state; the enabled one stays
		// unfiltered only if the filter is kept off that shared state.
		assertNull(on.getBackground().getColorFilter());
		// The picture is given through the src attribute, as in a layout file.
		MyImageButton button = new MyImageButton(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/bt_green").build());
		ImageView plain = new ImageView(context);
		plain.setImageResource(R.drawable.bt_green);
		button.setEnabled(false);
		assertNotNull(button.getDrawable().getColorFilter());
		assertNull(plain.getDrawable().getColorFilter());
	}

	/** Serves a 100x100 noisy PNG: /known with its length, /chunked without, /cut cut off halfway the first time. */
	private String serveImage() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int i = 0; i < 10000; i++) {
			// Fills all 10000 pixels row by row from a fixed seed, so every run serves the same
			// bytes; the alpha mask makes each pixel opaque, and the random pixels keep the PNG
			// large.
			bitmap.setPixel(i % 100, i / 100, random.nextInt() | 0xFF000000);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		image = png.toByteArray();
		// Port 0 lets the system choose a free port.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// requests++ runs only for /cut, because && stops early on other paths, so the
				// count covers /cut requests alone and only the first one is cut.
				boolean cut = path.equals("/cut") && requests++ == 0;
				// A length of 0 makes HttpServer send the body chunked; /known gives the exact
				// length instead.
				exchange.sendResponseHeaders(200, path.equals("/known") ? image.length : 0);
				// A cut response sends only half of the bytes.
				exchange.getResponseBody().write(image, 0, cut ? image.length / 2 : image.length);
				if (cut) {
					// Dropped without the last chunk, as when the network fails.
					exchange.getResponseBody().flush();
					// Throwing closes the connection before the last chunk is sent, so the client
					// sees a truncated body.
					throw new IOException("cut");
				}
				exchange.close();
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Shows the url in a new ImageView of a screen, as the lists and pages do. */
	private static ImageView display(String url) {
		// The view belongs to a set-up activity, as it would inside a screen.
		ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
		new ImageLoader().display(url, view, null, null, null);
		return view;
	}

	private static void layOut(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the view would ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static void touch(View view, long down, long at, int action) {
		// Pointer at (200, 200), the centre of the 400x400 views used with it, with no meta keys.
		MotionEvent event = MotionEvent.obtain(down, at, action, 200, 200, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Where the bitmap lands in the view, rounded to whole pixels. */
	private static String shown(ImageView view, Bitmap bitmap) {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Maps the bitmap's own bounds through the view's matrix, giving where it is drawn.
		view.getImageMatrix().mapRect(rect);
		return Math.round(rect.left) + "," + Math.round(rect.top) + "," + Math.round(rect.right) + "," + Math.round(rect.bottom);
	}

	/** Whether some thread is running a PlayingView's ticker, after waiting up to 2 s for the awaited answer. */
	private static boolean ticking(boolean awaited) throws InterruptedException {
		// Up to 40 checks, 50 ms apart, about 2 s in all; the sleep runs as the loop's step.
		for (int i = 0; i < 40; i++, Thread.sleep(50)) {
			boolean ticking = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					ticking |= frame.getClassName().equals(PlayingView.class.getName()) && frame.getMethodName().equals("run");
				}
			}
			// Returns as soon as the state matches the awaited one.
			if (ticking == awaited) {
				return ticking;
			}
		}
		// On timeout it returns the opposite of awaited, so the caller's assertion fails.
		return !awaited;
	}

	private String launch() throws InterruptedException {
		// One-element arrays let the anonymous callback hand its values back to this method.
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
		// Polls for up to 10 s, idling the main looper each pass so a callback delivered through
		// it can run.
		for (int i = 0; i < 200 && !called[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if no callback came, which also tells a null result apart from no result.
		assertTrue(called[0]);
		return result[0];
	}

	private String startServer(final int status, final String reply) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The whole body is read before replying, so received is set before the client
				// gets an answer.
				received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				byte[] body = reply.getBytes("UTF-8");
				// Sends the exact body length, so the reply is not chunked.
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The returned URL ends with the /api/travel/ path, under the server's chosen port.
		return "http://localhost:" + server.getAddress().getPort() + "/api/travel/";
	}
}
