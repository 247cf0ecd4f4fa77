/*
 * Robolectric tests for the More screen, system settings, traffic statistics, about page, update
 * check and APK download service, push service and notification details, guide pager and barcode
 * scanner, each run against a local API server. setUp starts a fresh server and tearDown stops it,
 * so each test gets its own server. Helpers seed the unpublished-diary table, write version and
 * APK files into the server's data directory, and build touch drags and camera preview frames.
 * Background work is awaited with TestServer.waitFor polling a condition. Tests share the
 * application context, AppConfig.preferences and the Robolectric shadows, which record started
 * activities, services, broadcasts, toasts and notifications.
 */
package com.quararia.travel;

import static com.quararia.travel.TestServer.login;
import static com.quararia.travel.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.push.NotificationDetailsActivity;
import com.quararia.travel.push.PushService;
import com.quararia.travel.receiver.BroadcastActions;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.service.DownloadApkService;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.zxing.camera.CameraManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * More, system settings, traffic statistics, about, the update check, push, the guide and the
 * barcode scanner, run against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSystemJobsTest {
	/**
	 * Used for system services, database helpers and broadcasts; its shadow records the
	 * activities, services and broadcasts the app starts, which the tests consume one by one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// The update tests write files under TestServer.data, which is read while this server
		// runs.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Inserts one unpublished diary row with the given flag and timestamp, and builds the content
	 * from the timestamp so rows stay distinct. The database is closed right after the insert so
	 * this helper keeps no open handle.
	 */
	private void cacheDiary(String flag, String time) {
		NoPublishedDiaryBean diary = new NoPublishedDiaryBean();
		diary.npd_flag = flag;
		diary.npd_datetime = time;
		diary.npd_diary_content = "diary " + time;
		DatabaseHelper helper = new DatabaseHelper(app);
		helper.insert(DbTables.NO_PUBLISHED_DIARY, diary);
		helper.database.close();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if no view
	 * has that id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message of the app's custom dialogs, which hold it in tv_content rather than using
	 * AlertDialog's message.
	 */
	private static String content(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	// ---- More, system, traffic statistics, about

	@Test
	public void moreCountsCachedDiariesOpensEachEntryAndLogsOut() throws Exception {
		// A logged-in user is needed so the logout row is shown and has an effect.
		login("7", "amy");
		cacheDiary("0", "20240301100000");
		cacheDiary("0", "20240302100000");
		cacheDiary("1", "20240303100000");
		final MoreRootActivity more = Robolectric.buildActivity(MoreRootActivity.class).setup().get();
		// The count loads in the background, so it is polled. Three rows are cached but only two
		// have flag "0", and the expected count of "2" shows that only those two are counted.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return more.countView.getText().toString().equals("2");
			}
		});
		int[] rows = { R.id.rl_cache_diary, R.id.rl_system, R.id.rl_traffic_stats, R.id.rl_barcode_scanner, R.id.rl_about_me };
		Class<?>[] screens = { CacheDiaryActivity.class, SystemActivity.class, TrafficStatsActivity.class, BarcodeScannerActivity.class, AboutMeActivity.class };
		// getNextStartedActivity removes what it returns, so each click is checked against exactly
		// the activity it started, pairing rows[i] with screens[i].
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}

		more.findViewById(R.id.rl_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("此操作将会取消您的自动登录。确定要注销吗?", content(dialog));
		// bt1 confirms the logout. After it, no user row is active, the logout row is hidden and
		// the first recorded broadcast is the account-changed one.
		dialog.findViewById(R.id.bt1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		DatabaseHelper helper = new DatabaseHelper(app);
		assertNull(helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1"));
		helper.database.close();
		// A guest has nothing to log out of.
		assertEquals(View.GONE, more.findViewById(R.id.rl_logout).getVisibility());
		assertEquals(BroadcastActions.ACTION_ACCOUNT_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void systemLocationSwitchOffersTheSettingsWhenNoProviderIsOn() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With location disabled, tapping the switch must leave it off and ask how to turn
		// location on.
		shadowOf(lm).setLocationEnabled(false);
		ActivityController<SystemActivity> controller = Robolectric.buildActivity(SystemActivity.class).setup();
		SystemActivity system = controller.get();
		ListView list = system.getListView();
		CheckBoxPreference location = (CheckBoxPreference) system.findPreference("location");

		shadowOf(list).clickFirstItemContainingText("开启定位");
		assertFalse(location.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未开启定位模式(网络定位或GPS定位)，请选择定位模式:", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the prompt, so the switch stays off.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(location.isChecked());

		// 设置 opens the location settings; with location on there, the switch is on on return.
		shadowOf(list).clickFirstItemContainingText("开启定位");
		// The positive button opens the system location settings. pause().resume() then stands in
		// for returning from them, and the switch is re-read from the now-enabled location state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(system).getNextStartedActivity().getAction());
		shadowOf(lm).setLocationEnabled(true);
		controller.pause().resume();
		assertTrue(location.isChecked());

		// The remaining two rows are checked here: clearing footprint data only toasts, and
		// uploading cached footprints opens the cache diary screen.
		shadowOf(list).clickFirstItemContainingText("清除足迹数据");
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		shadowOf(list).clickFirstItemContainingText("上传缓存足迹");
		assertEquals(CacheDiaryActivity.class.getName(), shadowOf(system).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void systemNetworkLocationWithoutNetworkAlsoAsks() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is off but the network provider is on. Both WiFi and mobile are set disconnected, so
		// network location cannot work, and the prompt uses its own network wording.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE };
		for (int type : types) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		shadowOf(system.getListView()).clickFirstItemContainingText("开启定位");
		assertFalse(((CheckBoxPreference) system.findPreference("location")).isChecked());
		assertEquals("请检查网络设置或开启GPS进行定位:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void trafficStatsShowStoredFiguresAndClearThem() {
		// Stored byte counts. Traced: WiFi total 2048 + 1024 = 3072 B = 3.00 KB. Mobile total 512
		// + 3145728 = 3146240 B, which is about 3.0005 MB and shows as 3.00 MB. Mobile send 512 B
		// = 0.50 KB.
		AppConfig.preferences.edit().putString(AppConfig.trafficStatisticsPrefKey,
				"{\"wifi_send\":2048,\"wifi_receive\":1024,\"mobile_send\":512,\"mobile_receive\":3145728}").commit();
		TrafficStatsActivity stats = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
		int[] views = { R.id.tv_wifi_total, R.id.tv_wifi_send, R.id.tv_wifi_receive, R.id.tv_mobile_total, R.id.tv_mobile_send, R.id.tv_mobile_receive };
		String[] shown = { "3.00 KB", "2.00 KB", "1.00 KB", "3.00 MB", "0.50 KB", "3.00 MB" };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(stats, views[i]));
		}
		// Clearing stores an empty JSON object and every figure falls back to "0 KB".
		stats.findViewById(R.id.bt_clear_stats).performClick();
		for (int i = 0; i < views.length; i++) {
			assertEquals("0 KB", text(stats, views[i]));
		}
		assertEquals("{}", AppConfig.preferences.getString(AppConfig.trafficStatisticsPrefKey, null));
		stats.findViewById(R.id.ib_back).performClick();
		assertTrue(stats.isFinishing());
	}

	@Test
	public void requestsAddWhatTheySendAndReceiveToTheTrafficStats() throws Exception {
		// This first request runs before WiFi is marked connected, and its bytes are expected
		// under mobile. mobile_receive must equal exactly the size of ver.json served, and
		// mobile_send must exceed the length of the base URL.
		askWhileUpToDate();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// After WiFi is connected, this request's bytes must go to the WiFi counters.
		TestServer.call("method_name", "member", "uid", "1");
		JSONObject stats = new JSONObject(AppConfig.preferences.getString(AppConfig.trafficStatisticsPrefKey, "{}"));
		assertEquals(new File(TestServer.data, "apk/ver.json").length(), stats.getLong("mobile_receive"));
		assertTrue(stats.getLong("mobile_send") > AppConfig.serverBaseUrl.length());
		assertTrue(stats.getLong("wifi_send") > 0 && stats.getLong("wifi_receive") > 0);
		TrafficStatsActivity shown = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
		// The screen reads the same preference, so the mobile total can no longer be zero.
		assertFalse("0 KB".equals(text(shown, R.id.tv_mobile_total)));
	}

	@Test
	public void aboutBackCloses() {
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		about.findViewById(R.id.ib_back).performClick();
		assertTrue(about.isFinishing());
	}

	// ---- Update check

	private void serveVersion(int verCode) throws Exception {
		// Writes the version list the update check downloads. The info text is split at '*' into
		// numbered lines, as the dialog text "1.更快\n2.更稳" shows. The APK is 5000 bytes from Random
		// seeded with 1, so the download can be compared byte for byte.
		File apkDir = new File(TestServer.data, "apk");
		apkDir.mkdirs();
		Files.write(new File(apkDir, "ver.json").toPath(),
				("[{\"verCode\":\"" + verCode + "\",\"verName\":\"1.1\",\"info\":\"更快*更稳\"}]").getBytes("UTF-8"));
		byte[] apk = new byte[5000];
		new Random(1).nextBytes(apk);
		Files.write(new File(apkDir, "travel.apk").toPath(), apk);
	}

	/** Asks for an update from More while the running version is the latest, until it says so. */
	private void askWhileUpToDate() throws Exception {
		// verCode 1 is not newer than the running version, so the check ends in the up-to-date
		// toast rather than a dialog.
		serveVersion(1);
		MoreRootActivity more = Robolectric.buildActivity(MoreRootActivity.class).setup().get();
		more.findViewById(R.id.rl_check_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "当前已为最新版".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Asks for an update from More and answers 更新 in the dialog that offers version 1.1. */
	private void acceptOfferedUpdate() throws Exception {
		// verCode 2 is newer, so the check offers version 1.1 in a dialog whose bt1 accepts.
		serveVersion(2);
		MoreRootActivity more = Robolectric.buildActivity(MoreRootActivity.class).setup().get();
		more.findViewById(R.id.rl_check_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content(ShadowDialog.getLatestDialog()).startsWith("新版本");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本：1.1\n当前版本：1.0\n1.更快\n2.更稳", content(dialog));
		dialog.findViewById(R.id.bt1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateIsOfferedDownloadedAndInstalled() throws Exception {
		// Mounted external storage lets the accepted update start the download service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		acceptOfferedUpdate();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
		assertEquals("1.1", start.getStringExtra("verName"));

		// startCommand(0, 1) delivers the captured intent with flags 0 and start id 1.
		// Notification id 0 first shows an indeterminate "preparing" state.
		final DownloadApkService service = Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification preparing = shadowOf(nm).getNotification(0);
		assertEquals("准备下载", shadowOf(preparing).getContentText().toString());
		assertTrue(shadowOf(preparing).isIndeterminate());
		// The service stops itself once the download finishes, so that is the signal that the file
		// is written.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		// The target name is built from the verName extra: traveldiary-1.1.apk under
		// TravelDiary/new_version.
		File apk = new File(Environment.getExternalStorageDirectory(), "TravelDiary/new_version/traveldiary-1.1.apk");
		assertArrayEquals(Files.readAllBytes(new File(TestServer.data, "apk/travel.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Notification done = shadowOf(nm).getNotification(0);
		assertEquals("下载完成，点击安装。", shadowOf(done).getContentText().toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The finished notification's tap intent points at the same file as the install intent
		// started directly.
		assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
		// A successful check records when it ran. The failure test below expects this to stay 0.
		assertTrue(AppConfig.preferences.getLong(AppConfig.lastUpdateTimePrefKey, 0) > 0);
	}

	@Test
	public void upToDateAppSaysSoWhenAskedFromMore() throws Exception {
		askWhileUpToDate();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppConfig.preferences.getLong(AppConfig.lastUpdateTimePrefKey, 0) > 0);
	}

	@Test
	public void updateCheckThatFailsSaysSoAndKeepsNoCheckTime() throws Exception {
		// The error toast shows at most once in 3 s by the app's clock, which starts again in every test.
		ReflectionHelpers.setField(CommonUtils.handler, "lastToastTime", -3001L);
		// The server has no version file to give.
		Robolectric.buildActivity(MoreRootActivity.class).setup().get().findViewById(R.id.rl_check_update).performClick();
		// No serveVersion call here, so ver.json is absent and the request fails.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("网络连接有误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppConfig.preferences.getLong(AppConfig.lastUpdateTimePrefKey, 0));
	}

	@Test
	public void downloadWithoutAnApkOrRestartedWithoutItsIntentStopsAndSavesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		acceptOfferedUpdate();
		// Deleting the APK after the offer makes the download itself fail. The service must then
		// stop, leave no notification or file, and start no installer.
		new File(TestServer.data, "apk/travel.apk").delete();
		final DownloadApkService service = Robolectric.buildService(DownloadApkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(0));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TravelDiary/new_version/traveldiary-1.1.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The system restarts the sticky service with no intent after its process was killed.
		DownloadApkService restarted = Robolectric.buildService(DownloadApkService.class).create().get();
		// Called directly because the service is built without a start command. A null intent must
		// make the service stop itself without showing anything.
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void updateWithoutAnSdCardDownloadsNothing() throws Exception {
		// With storage removed, accepting the update only toasts and no download service is
		// started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		acceptOfferedUpdate();
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---- Push

	private boolean pushServiceStopsItself() {
		// A fresh service is built and started on each call, so each result reflects the login and
		// network state at that moment.
		return shadowOf(Robolectric.buildService(PushService.class).create().startCommand(0, 1).get()).isStoppedBySelf();
	}

	@Test
	public void pushServiceStaysOnlyWithNetworkAndUserAndBroadcastsRestartIt() {
		// The service stops without a user, stays once a user is logged in, and stops again when
		// there is no active network.
		assertTrue(pushServiceStopsItself());
		login("7", "amy");
		assertFalse(pushServiceStopsItself());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(pushServiceStopsItself());

		String[] actions = { BroadcastActions.ACTION_ACCOUNT_CHANGED, BroadcastActions.ACTION_CONNECTIVITY_CHANGED };
		// Each action must stop and then start PushService. Both queues are consumed, so each pass
		// sees only the intents from its own broadcast.
		for (String action : actions) {
			app.sendBroadcast(new Intent(action));
			ShadowLooper.idleMainLooper();
			assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
	}

	/**
	 * Finds the details screen's confirm button by its "Ok" text. get(0) throws
	 * IndexOutOfBoundsException if no such view exists.
	 */
	private static View okButton(Activity activity) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Ok", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void pushedNotificationOpensItsDetailsWhoseOkOpensTheLink() {
		Intent push = new Intent(BroadcastActions.ACTION_SHOW_PUSH_NOTIFICATION);
		push.putExtra("NOTIFICATION_ID", "n1");
		push.putExtra("NOTIFICATION_API_KEY", "key");
		push.putExtra("NOTIFICATION_TITLE", "新活动");
		push.putExtra("NOTIFICATION_MESSAGE", "去看看");
		push.putExtra("NOTIFICATION_URI", "geo:30.25,120.17");
		// The broadcast is handled on the main looper, which is why it is idled before the
		// notification is checked.
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新活动", shadowOf(notification).getContentTitle().toString());
		assertEquals("去看看", shadowOf(notification).getContentText().toString());

		// The notification's content intent is what launches the details screen with the pushed
		// extras.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, open).setup().get();
		String shown = shadowOf(details.getWindow().getDecorView()).innerText();
		assertTrue(shown.contains("新活动") && shown.contains("去看看"));
		okButton(details).performClick();
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:30.25,120.17", view.getDataString());
	}

	@Test
	public void notificationOkOpensOnlyHttpHttpsTelAndGeoLinks() {
		// Only http(s), tel and geo links may be opened. Here https and tel open, while ftp and an
		// empty string start nothing. The assertion message names the URI that failed.
		String[] uris = { "https://127.0.0.1/a", "tel:10086", "ftp://127.0.0.1/a", "" };
		boolean[] opened = { true, true, false, false };
		for (int i = 0; i < uris.length; i++) {
			Intent intent = new Intent(app, NotificationDetailsActivity.class).putExtra("NOTIFICATION_URI", uris[i]);
			NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
			okButton(details).performClick();
			Intent view = shadowOf(details).getNextStartedActivity();
			assertEquals(uris[i], opened[i], view != null && uris[i].equals(view.getDataString()));
		}
	}

	// ---- Guide

	/** Drags across the guide by dx (&lt; 0: towards the next page) in the given time. */
	private static void drag(View view, int dx, long millis) {
		// A drag starts at x = 280 when moving left and at x = 40 when moving right. It makes four
		// moves at 1/5 to 4/5 of the time and lifts at the full time. For example, dx -80 over 40
		// ms moves to x 260, 240, 220 and 200 at t+8, 16, 24 and 32, then lifts at t+40.
		long t = SystemClock.uptimeMillis();
		int x = dx < 0 ? 280 : 40;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 5, MotionEvent.ACTION_MOVE, x + dx * i / 4, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x + dx, 200, 0));
		// Lets the touch handling post and run its follow-up work before the frame is drawn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The screen is drawn, which runs the page scroll to its end.
		View screen = view.getRootView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Returns the index of the green dot, or -1 if none is green. It asserts that no more than one
	 * dot is green.
	 */
	private static int greenDot(Activity activity) {
		int[] dots = { R.id.iv_point1, R.id.iv_point2, R.id.iv_point3, R.id.iv_point4, R.id.iv_point5, R.id.iv_point6 };
		int green = -1;
		for (int i = 0; i < dots.length; i++) {
			if (shadowOf(activity.findViewById(dots[i]).getBackground()).getCreatedFromResId() == R.drawable.iv_point_green) {
				assertEquals(-1, green);
				green = i;
			}
		}
		return green;
	}

	@Test
	public void guideFlicksThroughThePagesWithTheirDotAndStartOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View pages = guide.findViewById(R.id.gvg);
		assertEquals(0, greenDot(guide));
		// Five quick 80 px flicks go from page 0 to page 5 of six. Each must move the dot and
		// leave scrollX at page × width.
		for (int page = 1; page < 6; page++) {
			drag(pages, -80, 40);
			assertEquals(page, greenDot(guide));
			assertEquals(page * pages.getWidth(), pages.getScrollX());
		}
		guide.findViewById(R.id.bt_start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideSlowDragsTurnOnlyPastHalfAPageAndNotBeforeTheFirst() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View pages = guide.findViewById(R.id.gvg);
		// Slow drags turn by distance, not speed. Dragging right on the first page stays at 0, 120
		// px left snaps back, and 200 px left turns to page 1.
		drag(pages, 120, 1000);
		assertEquals(0, pages.getScrollX());
		drag(pages, -120, 1000);
		assertEquals(0, pages.getScrollX());
		assertEquals(0, greenDot(guide));
		drag(pages, -200, 1000);
		assertEquals(pages.getWidth(), pages.getScrollX());
		assertEquals(1, greenDot(guide));
	}

	// ---- Barcode scanner

	/** A preview frame (NV21) of the camera's preview size, with text as a QR code in its middle, or blank. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size, so
		// it takes width × height × 3/2 bytes. All bytes start at 255 (white), and only luma bytes
		// of dark modules are set to 0.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			// The 200×200 code is centred. For a 640×480 preview it spans x 220 to 419 and y 140
			// to 339. A preview smaller than 200 in either dimension would index out of range.
			int left = (size.width - 200) / 2;
			int top = (size.height - 200) / 2;
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					if (code.get(x, y)) {
						data[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	/** The camera keeps sending the frame until the scanner shows a result. */
	private static void scan(final BarcodeScannerActivity scanner, final Camera camera, final byte[] frame) throws Exception {
		// The frame is fed again on every poll because the decoder may not take each one. Polling
		// stops when the result layout ll becomes visible.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(camera).invokePreviewCallback(frame);
				return scanner.findViewById(R.id.ll).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Opens the scanner on a device with a back camera (turned 90°) and a beep it can play, and creates the preview surface. */
	private static ActivityController<BarcodeScannerActivity> startScanner() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		// Camera 0 is a back camera reporting orientation 90.
		ShadowCamera.addCameraInfo(0, info);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// Every media source reports 200 ms duration and no prepare delay, so the beep can be
			// prepared and played.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
		SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview_view);
		// setup() does not create the preview surface, so surfaceCreated is called by hand to open
		// the camera. The callbacks are copied first so any callback that registers or unregisters
		// during the call does not change the list being iterated.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(preview.getHolder());
		}
		return controller;
	}

	@Test
	public void scannerDecodesAFrameBeepsAndOpensOrSearchesTheText() throws Exception {
		final MediaPlayer[] beep = new MediaPlayer[1];
		// Keeps the last MediaPlayer created, which the scan should start playing.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				beep[0] = player;
			}
		});
		ActivityController<BarcodeScannerActivity> controller = startScanner();
		BarcodeScannerActivity scanner = controller.get();
		// Read reflectively from CameraManager's singleton, which holds the opened camera in its
		// "camera" field.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// Frames without a code are passed over.
		byte[] blank = frame(camera, null);
		// Sleeping and idling gives any decode result time to reach the main thread, proving that
		// blank frames produce none.
		for (int i = 0; i < 10; i++) {
			shadowOf(camera).invokePreviewCallback(blank);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, scanner.findViewById(R.id.ll).getVisibility());
		scan(scanner, camera, frame(camera, "http://127.0.0.1/trip?id=3"));
		assertEquals("http://127.0.0.1/trip?id=3", text(scanner, R.id.tv_result));
		assertEquals(View.GONE, scanner.findViewById(R.id.tv_note).getVisibility());
		assertTrue(beep[0].isPlaying());
		Button web = (Button) scanner.findViewById(R.id.bt_web);
		assertEquals("网页打开", web.getText().toString());
		web.performClick();
		Intent open = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/trip?id=3", open.getDataString());

		// Back scans again with the camera still open.
		scanner.onBackPressed();
		assertFalse(scanner.isFinishing());
		assertEquals(View.GONE, scanner.findViewById(R.id.ll).getVisibility());
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.tv_note).getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());
		scan(scanner, camera, frame(camera, "旅行笔记"));
		// Text that is not a link switches the button to search and sends the text as the query.
		assertEquals("网页搜索", web.getText().toString());
		web.performClick();
		assertEquals("http://www.google.com.hk/m/products?q=旅行笔记", shadowOf(scanner).getNextStartedActivity().getData().toString());

		// Pausing must release the camera.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.stop().destroy();
	}

	@Test
	public void scannerBackWithoutAResultCloses() {
		BarcodeScannerActivity scanner = startScanner().get();
		// With no result shown, Back finishes the activity.
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
	}
}
