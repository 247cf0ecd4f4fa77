/*
 * Robolectric tests that drive the app's start, sign-in, registration, avatar, home, account and
 * settings screens against a local ApiServer, which setUp starts on a free port for each test and
 * tearDown stops. Test data goes in through the server's API (register, call) or straight into the
 * local user table through storeUser and TestServer.login. Each started screen is read back from
 * the application shadow's queue of started intents, and the tests then build it by hand. Network
 * replies come back off the main thread, so awaitToast, awaitStarted and waitFor keep idling the
 * main looper until the expected toast, start or state appears. The tests share the preferences,
 * the user table, the latest toast and the start queue, so the helpers reset or drain these before
 * each check.
 */
package com.quararia.travel;

import static com.quararia.travel.TestServer.call;
import static com.quararia.travel.TestServer.register;
import static com.quararia.travel.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.receiver.BroadcastActions;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;
import com.quararia.travel.view.GuideView;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and account jobs, run from the screens that start them against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAccountJobsTest {
	/**
	 * Robolectric's shadow of this application records every started activity and every broadcast,
	 * and started, awaitStarted and the broadcast assertion read those records.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// TestServer.start also points AppConfig's base, API and default-avatar URLs at the new
		// port, so it has to run before any screen is built.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// Stopping here frees the port and the server's threads before the next test starts its
		// own server.
		server.stop();
	}

	// ---- start

	@Test
	public void firstOpenShowsTheGuideOverTheLoginFormUntilSwipedPastTheLastPage() {
		// On a first open the loading screen finishes at once and starts the login screen; started
		// consumes that intent, and the login screen is built from it.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(loading.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		// Showing the login screen on a first open clears the first-open flag and turns on the
		// create-travel reminder.
		assertFalse(AppConfig.preferences.getBoolean(AppConfig.firstOpenPrefKey, true));
		assertTrue(AppConfig.preferences.getBoolean(AppConfig.remindCreateTravelPrefKey, false));
		GuideView guide = (GuideView) login.findViewById(R.id.vp_guide);
		// The guide has five pages. Three swipes move it to pages 1, 2 and 3 and it stays visible,
		// and a fourth swipe hides it.
		assertEquals(5, guide.getAdapter().getCount());
		for (int page = 1; page <= 3; page++) {
			swipe(login, guide);
			assertEquals(page, guide.getCurrentItem());
			assertEquals(View.VISIBLE, guide.getVisibility());
		}
		swipe(login, guide);
		assertEquals(View.GONE, guide.getVisibility());

		// The flag is now false, so a fresh login screen without the start intent never shows the
		// guide.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.vp_guide).getVisibility());
	}

	@Test
	public void laterOpenWithAStoredUserLogsInAgainAndReachesIndex() throws Exception {
		String uid = register("bob_travel");
		// The travel runs from a day ago to a day ahead, so it is current when the stored user
		// logs in again, and its name is checked on the stored row afterwards.
		call("method_name", "cOrg", "uid", uid, "orgName", "西藏之旅", "start_date", time(-1), "end_date", time(1));
		storeUser(uid, "bob_travel", "secret1", "1");
		final LoadingActivity loading = laterOpen();
		// The loading screen finishes only after its background login returns, so the looper is
		// idled until then.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		started(IndexActivity.class);
		// The repeated login starts exactly one screen, the index.
		assertNull(shadowOf(app).peekNextStartedActivity());
		UserBean stored = activeUser();
		assertEquals(uid, stored.u_id);
		assertEquals("西藏之旅", stored.u_travel_name);
	}

	@Test
	public void laterOpenWhoseLoginFailsStillReachesIndex() throws Exception {
		// The row holds the password "changed" while the server account was registered with
		// "secret1", so the automatic login is refused.
		storeUser(register("bob_travel"), "bob_travel", "changed", "1");
		laterOpen();
		// A refused automatic login still leads to the index, and the refusal is shown as a toast.
		assertEquals(IndexActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterOpenWithoutAUserShowsTheSplashThenIndex() throws Exception {
		LoadingActivity loading = laterOpen();
		// With no stored user, the loading screen starts nothing at once. The index arrives only
		// later, and the loading screen has not finished by then.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(IndexActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertFalse(loading.isFinishing());
	}

	// ---- sign in and register

	@Test
	public void passwordLoginRefusesEmptyFieldsAndWrongPasswordsAndSendsADefaultAvatarToUpload() throws Exception {
		String uid = register("amy_travel");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fields are checked in order: an empty name first, then a password of only a space,
		// which counts as empty. A wrong password and an unknown name both get the same refusal.
		clickLogin(login, "", "secret1");
		assertEquals("用户名不能为空", awaitToast());
		clickLogin(login, "amy_travel", " ");
		assertEquals("密码不能为空", awaitToast());
		clickLogin(login, "amy_travel", "secret2");
		assertEquals("用户名或密码错误", awaitToast());
		clickLogin(login, "nobody", "secret1");
		assertEquals("用户名或密码错误", awaitToast());
		// No refused attempt leaves an active row behind.
		assertNull(activeUser());

		// A user who still has the default avatar is sent to the upload screen, and the login
		// screen closes. The stored row keeps the typed password and the default avatar URL that
		// TestServer.start set.
		clickLogin(login, "amy_travel", "secret1");
		assertEquals(UploadAvatarActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserBean stored = activeUser();
		assertEquals(uid, stored.u_id);
		assertEquals("secret1", stored.u_password);
		assertEquals(AppConfig.defaultAvatarUrl, stored.u_avatar_url);
	}

	@Test
	public void passwordLoginOfAUserWithAnAvatarOpensIndex() throws Exception {
		String uid = register("amy_travel");
		File png = File.createTempFile("avatar", ".png");
		// A 40 by 40 PNG posted as multipart to uploadUserAvatar gives this account an avatar of
		// its own, so the next login skips the upload screen.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method_name", "uploadUserAvatar");
		params.put("uid", uid);
		assertEquals("ok", new JSONObject(HttpHelper.postMultipart(app, AppConfig.apiBaseUrl, params, png, null)).getString("image_upload"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickLogin(login, "amy_travel", "secret1");
		assertEquals(IndexActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertFalse(activeUser().u_avatar_url.equals(AppConfig.defaultAvatarUrl));
	}

	@Test
	public void registerThenLoginWithTheFilledInFieldsReachesIndex() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_register).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// The register screen is started for a result with request code 0, and the login screen
		// needs that request to take the result back.
		assertEquals(0, request.requestCode);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
		assertEquals("注册成功!点击登录按钮进行登录", clickRegister(register, "carol", "secret1", "secret1", "carol@example.com"));
		assertTrue(register.isFinishing());
		// Passing the register screen's result back makes the login screen fill in the new name
		// and password.
		shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("carol", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

		// Starts left over from the register step are dropped, so awaitStarted sees the start made
		// by this login click.
		shadowOf(app).clearNextStartedActivities();
		login.findViewById(R.id.bt_login).performClick();
		UploadAvatarActivity upload = Robolectric.buildActivity(UploadAvatarActivity.class, awaitStarted()).setup().get();
		// Backing out of the upload screen starts the index, which then shows the new user's name.
		upload.onBackPressed();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, started(IndexActivity.class)).setup().get();
		assertEquals("carol", ((TextView) index.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void registerChecksItsFieldsInOrderAndShowsTheServersRefusals() throws Exception {
		register("dave");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each call fixes the previous error and exposes the next one: empty name, a 3-letter
		// name, a leading digit, a hyphen, then empty and 5-character passwords, a missing and
		// then a mismatched confirmation, a missing email and "a@b". The last two pass every local
		// check and are refused by the server.
		assertEquals("用户名不能为空", clickRegister(register, "", "", "", ""));
		assertEquals("用户名太短", clickRegister(register, "abc", "", "", ""));
		assertEquals("用户名不能以数字开头", clickRegister(register, "1abcd", "", "", ""));
		assertEquals("用户名格式错误", clickRegister(register, "ab-cd", "", "", ""));
		assertEquals("密码不能为空", clickRegister(register, "carol", "", "", ""));
		assertEquals("密码太短", clickRegister(register, "carol", "12345", "", ""));
		assertEquals("请确认密码", clickRegister(register, "carol", "secret1", "", ""));
		assertEquals("两次输入的密码不一致", clickRegister(register, "carol", "secret1", "secret2", ""));
		assertEquals("请输入邮箱地址", clickRegister(register, "carol", "secret1", "secret1", ""));
		assertEquals("邮箱格式错误", clickRegister(register, "carol", "secret1", "secret1", "a@b"));
		assertEquals("用户名已经存在", clickRegister(register, "dave", "secret1", "secret1", "carol@example.com"));
		assertEquals("email地址重复", clickRegister(register, "carol", "secret1", "secret1", "dave@example.com"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void sinaSignInBindsAnUnboundAccountThenLogsInStraightAway() throws Exception {
		// Registering "bob_travel" makes that nickname taken for the bind step below.
		register("bob_travel");
		// Added from account management, while another account is the current one.
		storeUser("1", "old_user", "secret1", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("add_new_account", true)).setup().get();
		login.findViewById(R.id.bt_login_sina).performClick();
		Intent bindIntent = awaitStarted();
		assertEquals(BindToMeActivity.class.getName(), bindIntent.getComponent().getClassName());
		assertEquals("该帐号未绑定", ShadowToast.getTextOfLatestToast());
		BindToMeActivity bind = Robolectric.buildActivity(BindToMeActivity.class, bindIntent).setup().get();
		// The bind screen suggests a nickname that starts with "weibo_", and the bind that
		// succeeds reuses it.
		String nickName = bind.usernameEdit.getText().toString();
		assertTrue(nickName.startsWith("weibo_"));
		clickBind(bind, "", "secret1", "secret1");
		assertEquals("昵称不能为空", awaitToast());
		clickBind(bind, "新浪旅人", "secret1", "secret2");
		assertEquals("两次输入的密码不同", awaitToast());
		clickBind(bind, "bob_travel", "secret1", "secret1");
		assertEquals("昵称已存在", awaitToast());

		// A successful bind logs in at once. The new row has type "1", and only one active row is
		// left, so old_user is no longer active.
		clickBind(bind, nickName, "secret1", "secret1");
		assertEquals(UploadAvatarActivity.class.getName(), awaitStarted().getComponent().getClassName());
		UserBean stored = activeUser();
		assertEquals(nickName, stored.u_name);
		assertEquals("1", stored.u_type);
		assertEquals(1, activeRows());

		// A second Sina sign-in on a plain login screen is already bound, so it goes straight to
		// the upload screen with the same uid.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_login_sina).performClick();
		assertEquals(UploadAvatarActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(stored.u_id, activeUser().u_id);
	}

	@Test
	public void tencentSignInLogsInWithTheAuthorisationReply() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_login_tencent).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// The authorise web view is built from the login screen's request, and its result is
		// handed back to the login screen, which logs in with that reply.
		Activity authorize = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, request.intent).setup().get();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(login).receiveResult(request.intent, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
		UploadAvatarActivity upload = Robolectric.buildActivity(UploadAvatarActivity.class, awaitStarted()).setup().get();
		UserBean stored = activeUser();
		// A Tencent login is stored with type "3", and its user name is the weibo name.
		assertEquals("3", stored.u_type);
		assertEquals(stored.u_weibo_name, stored.u_name);
		upload.onBackPressed();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, started(IndexActivity.class)).setup().get();
		assertEquals(stored.u_name, ((TextView) index.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void guestBrowseReachesIndexWhereButtonsNeedingAUserOpenLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_free_browse).performClick();
		assertTrue(login.isFinishing());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, started(IndexActivity.class)).setup().get();
		// A guest has no user name, so the name label is hidden.
		assertEquals(View.GONE, index.findViewById(R.id.tv_username).getVisibility());
		// Each of these four buttons needs a user and starts the login screen instead. The
		// settings button opens settings without a user.
		int[] needUser = { R.id.bt_jilu, R.id.bt_message, R.id.bt_gerenxinxi, R.id.bt_fankuijianyi };
		for (int id : needUser) {
			index.findViewById(id).performClick();
			started(LoginActivity.class);
		}
		index.findViewById(R.id.bt_shezhi).performClick();
		started(SettingsActivity.class);
	}

	// ---- avatar and profile banner

	@Test
	public void anAvatarCropWhoseFolderHasGoneLeavesTheUploadScreenOpen() throws Exception {
		// The crop flow needs mounted storage and the media provider that DiaryJobsTest registers
		// under the "media" authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DiaryJobsTest.MediaStoreProvider.class, "media");
		register("amy_travel");
		clickLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "amy_travel", "secret1");
		UploadAvatarActivity upload = Robolectric.buildActivity(UploadAvatarActivity.class, awaitStarted()).setup().get();
		upload.findViewById(R.id.bt_choose_avatar).performClick();
		// Item 1 of the chooser starts the camera for a result. The camera's reply leads to an
		// edit screen, whose "ok" reply leads to the crop screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		Intent edit = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ok", true));
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The TravelDiary folder is moved away while the crop screen is open.
		File folder = new File(upload.tempImagePath).getParentFile();
		assertTrue(folder.renameTo(new File(folder.getPath() + ".old")));
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// The latest dialog is the one shown while sending. Once it closes, the upload screen must
		// still be open.
		final Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !sending.isShowing();
			}
		});
		assertFalse(upload.isFinishing());
	}

	@Test
	public void aBannerPickedFromTheAlbumIsKeptForTheProfile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// TestServer.login writes an active row directly, so the profile screen has a user without
		// a server login.
		TestServer.login(register("amy_travel"), "amy_travel");
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Clearing the rows first leaves this photo as the only row the provider serves, and the
		// provider is set up only after that row is added.
		DiaryJobsTest.MediaStoreProvider.rows.clear();
		DiaryJobsTest.media("0", "Camera", photo);
		Robolectric.setupContentProvider(DiaryJobsTest.MediaStoreProvider.class, "media");
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.iv_top).performClick();
		// Item 0 of the list dialog picks from the album with ACTION_GET_CONTENT. The returned
		// content URI is resolved to the photo's file path, and that path is stored in the banner
		// preference.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(0);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(photo.getPath(), AppConfig.preferences.getString(AppConfig.userTopPathPrefKey, ""));
	}

	// ---- home and account

	@Test
	public void indexShowsTheTravelAndUnreadBadgeAndItsButtonsOpenTheirScreens() throws Exception {
		final String uid = register("carol");
		String dave = register("dave");
		call("method_name", "cOrg", "uid", uid, "orgName", "西藏之旅", "start_date", time(-1), "end_date", time(1));
		String did = call("method_name", "diary", "uid", uid, "content", "拉萨").getString("did");
		call("method_name", "commentDiary", "uid", dave, "did", did, "content", "真美");
		// Together with dave's comment, the two messages give the counts that the badge and the
		// message screen show below.
		call("method_name", "sendMsg", "uid", dave, "tousername", "carol", "message", "你好");
		call("method_name", "sendMsg", "uid", dave, "tousername", "carol", "message", "在吗");
		storeUser(uid, "carol", "secret1", "1");

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final TextView badge = (TextView) index.findViewById(R.id.tv_tip_number);
		// The badge and the travel name are both filled in from background replies, so the wait
		// covers both.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && "西藏之旅".equals(activeUser().u_travel_name);
			}
		});
		// The badge shows 3, which is the 1 and 2 handed to the message screen below, from the one
		// comment and two messages set up above.
		assertEquals("3", badge.getText().toString());
		assertEquals(R.drawable.bg_tip_purple, shadowOf(badge.getBackground()).getCreatedFromResId());

		// Both arrays have to stay in the same order, because button i must start screen i.
		int[] ids = { R.id.bt_jilu, R.id.bt_diary_travel_traveller_more, R.id.bt_forum, R.id.bt_gerenxinxi,
				R.id.bt_shezhi, R.id.bt_huodong, R.id.bt_fankuijianyi, R.id.bt_gengduo };
		Class[] screens = { DiaryPublishActivity.class, MyActivityGroup.class, ForumActivityGroup.class, UserInfoActivity.class,
				SettingsActivity.class, OfficialActivitiesActivity.class, SuggestionsActivity.class, MoreRootActivity.class };
		for (int i = 0; i < ids.length; i++) {
			index.findViewById(ids[i]).performClick();
			started(screens[i]);
		}
		index.findViewById(R.id.bt_message).performClick();
		ShadowActivity.IntentForResult messages = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(MessageActivity.class.getName(), messages.intent.getComponent().getClassName());
		// The message screen is started for a result with request code 100 and type 0.
		assertEquals(100, messages.requestCode);
		assertEquals(0, messages.intent.getIntExtra("type", -1));
		assertEquals(1, messages.intent.getIntExtra("number1", -1));
		assertEquals(2, messages.intent.getIntExtra("number2", -1));
	}

	@Test
	public void accountPopupSwitchesAccountsAddsOneThroughLoginAndLogsOut() throws Exception {
		// erin is stored inactive and frank active, and gina exists only on the server until she
		// is added through login.
		storeUser(register("erin"), "erin", "secret1", "0");
		String frank = register("frank");
		storeUser(frank, "frank", "secret1", "1");
		register("gina");

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView popup = openAccountPopup(index);
		assertEquals("切换账号", popup.getAdapter().getItem(0));
		shadowOf(popup).performItemClick(0);
		ActivityController<AccountManageActivity> controller = Robolectric.buildActivity(AccountManageActivity.class, started(AccountManageActivity.class)).setup();
		AccountManageActivity accounts = controller.get();
		ListView list = (ListView) accounts.findViewById(R.id.lv_accounts);
		assertEquals("frank", currentAccount(list));
		// Row 1 is frank, the current account, so tapping it only shows a toast. The reset lets
		// awaitToast wait for the next toast.
		shadowOf(list).performItemClick(1);
		assertEquals("此账号已登录", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Tapping erin logs her in through the server. She becomes the green-dot row and the only
		// active row.
		shadowOf(list).performItemClick(0);
		assertEquals("登录成功", awaitToast());
		assertEquals("erin", currentAccount(list));
		assertEquals("erin", activeUser().u_name);
		assertEquals(1, activeRows());

		accounts.findViewById(R.id.bt_add_account).performClick();
		Intent add = started(LoginActivity.class);
		assertTrue(add.getBooleanExtra("add_new_account", false));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, add).setup().get();
		// When the login screen was opened to add an account, a successful login just closes it
		// and starts nothing.
		clickLogin(login, "gina", "secret1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Pausing and resuming reloads the list, which now holds three accounts with gina as the
		// current one.
		controller.pause().resume();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("gina", currentAccount(list));

		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		shadowOf(openAccountPopup(index)).performItemClick(1);
		// Popup item 1 asks for confirmation, and bt1 confirms the logout. The name label is then
		// hidden, no row is active, and the first broadcast announces the account change.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, index.findViewById(R.id.tv_username).getVisibility());
		assertNull(activeUser());
		assertEquals(BroadcastActions.ACTION_ACCOUNT_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void settingsFlipTheSwitchesChooseTheImageQualityAndClearTheImageCache() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox onlyWifi = (CheckBox) settings.findViewById(R.id.cb_only_wifi);
		// Clicking the row toggles the check box and writes the preference, and clicking the box
		// itself toggles it back.
		settings.findViewById(R.id.rl_only_wifi).performClick();
		assertTrue(onlyWifi.isChecked());
		assertTrue(AppConfig.preferences.getBoolean(AppConfig.onlyWifiPrefKey, false));
		onlyWifi.performClick();
		assertFalse(onlyWifi.isChecked());
		assertFalse(AppConfig.preferences.getBoolean(AppConfig.onlyWifiPrefKey, true));
		settings.findViewById(R.id.cb_open_camera).performClick();
		assertTrue(AppConfig.preferences.getBoolean(AppConfig.openCameraOnStartPrefKey, false));
		assertEquals("登录后生效", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.rl_remind_of_create_travel).performClick();
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_remind_of_create_travel)).isChecked());
		assertTrue(AppConfig.preferences.getBoolean(AppConfig.remindCreateTravelPrefKey, false));

		TextView quality = (TextView) settings.findViewById(R.id.tv_image_quality);
		// The quality label starts at "中" with choice 2 checked. Choosing 0 stores 0 and changes
		// the label to "原".
		assertEquals("中", quality.getText().toString());
		settings.findViewById(R.id.rl_image_quality).performClick();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, choices.getCheckedItemPosition());
		shadowOf(choices).performItemClick(0);
		assertEquals(0, AppConfig.preferences.getInt(AppConfig.imageQualityPrefKey, -1));
		assertEquals("原", quality.getText().toString());

		File cache = new File(Environment.getExternalStorageDirectory(), "TravelDiary/image_cache");
		cache.mkdirs();
		new File(cache, "123").createNewFile();
		new File(cache, "456").createNewFile();
		// With storage removed, clearing the cache is refused and both files stay. Once storage is
		// mounted again, clearing empties the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		clearImageCache(settings);
		assertEquals("存储卡不可用，请检查存储卡连接状态", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cache.list().length);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		clearImageCache(settings);
		assertEquals("清除成功", awaitToast());
		assertEquals(0, cache.list().length);
	}

	// ---- helpers

	private static void clearImageCache(SettingsActivity settings) {
		settings.findViewById(R.id.rl_clear_image_cache).performClick();
		// bt1 is the confirm button of the dialog that the row click opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
	}

	private static ListView openAccountPopup(IndexActivity index) {
		index.findViewById(R.id.tv_username).performClick();
		// The popup opens from a click on the user name, and its list is the lv_pw view inside the
		// popup's content.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pw);
	}

	/** The name on the row that carries the green dot. */
	private static String currentAccount(ListView list) {
		String current = null;
		// populateItems lays out the adapter's rows so that the loop can read them as children.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row counts as current when its status image has a background. The assertion fails
			// if two rows have one, and null is returned when none does.
			if (row.findViewById(R.id.iv_account_status).getBackground() != null) {
				assertNull(current);
				current = ((TextView) row.findViewById(R.id.tv_account_name)).getText().toString();
			}
		}
		return current;
	}

	/** Drags the guide a page to the left as a finger would, then runs frames until it settles. */
	private static void swipe(Activity activity, GuideView guide) {
		View decor = activity.getWindow().getDecorView();
		// Drawing the decor onto a canvas of its own size each frame runs the pager's scroll
		// computation, which moves it to the next page.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		guide.beginFakeDrag();
		// Eight moves, each a tenth of the width to the left, drag the page 0.8 of a width with 10
		// ms between moves. That is far enough for the drag to end on the next page.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			guide.fakeDragBy(-guide.getWidth() / 10f);
		}
		guide.endFakeDrag();
		// Forty frames of 16 ms, 640 ms in all, give the settle animation time to finish.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	private static void clickLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// The toast is reset before the click, so awaitToast returns the toast from this click and
		// not an earlier one.
		ShadowToast.reset();
		login.findViewById(R.id.bt_login).performClick();
	}

	private static String clickRegister(RegisterActivity register, String name, String password, String again, String email) throws Exception {
		register.usernameView.setText(name);
		register.passwordView.setText(password);
		register.rePasswordView.setText(again);
		register.emailView.setText(email);
		ShadowToast.reset();
		register.findViewById(R.id.register).performClick();
		// The returned text is the first toast that this click produced.
		return awaitToast();
	}

	private static void clickBind(BindToMeActivity bind, String name, String password, String again) {
		bind.usernameEdit.setText(name);
		bind.passwordEdit.setText(password);
		bind.confirmPasswordEdit.setText(again);
		ShadowToast.reset();
		bind.findViewById(R.id.bt_bind).performClick();
	}

	private static String awaitToast() throws Exception {
		// This waits for any toast at all, so callers must reset ShadowToast before acting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The most recently started screen, once there is one. */
	private Intent awaitStarted() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The start is taken, and the rest of the queue is dropped, so a later started() check
		// sees only newer starts.
		Intent intent = shadowOf(app).getNextStartedActivity();
		shadowOf(app).clearNextStartedActivities();
		return intent;
	}

	/** The screen just started, which must be of the given class. */
	private Intent started(Class screen) {
		// This does not wait: the start must already be queued, and the intent is consumed.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private LoadingActivity laterOpen() {
		// Committing first-open as false sends the loading screen down the later-open path.
		AppConfig.preferences.edit().putBoolean(AppConfig.firstOpenPrefKey, false).commit();
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	/** A row as a name/password login leaves it. */
	private void storeUser(String uid, String name, String password, String active) {
		UserBean user = new UserBean();
		user.u_id = uid;
		user.u_name = name;
		user.u_password = password;
		// Type "0" marks a name and password account, and active takes "1" or "0".
		user.u_type = "0";
		user.u_active = active;
		DatabaseHelper helper = new DatabaseHelper(app);
		helper.insert(DbTables.USER, user);
		helper.database.close();
	}

	private UserBean activeUser() {
		DatabaseHelper helper = new DatabaseHelper(app);
		// This gives the single active row, or null when none is active, as the tests check after
		// logout.
		UserBean user = (UserBean) helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
		helper.database.close();
		return user;
	}

	private int activeRows() {
		DatabaseHelper helper = new DatabaseHelper(app);
		ArrayList rows = helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1", null);
		helper.database.close();
		// A query that finds no rows is counted as zero.
		return rows == null ? 0 : rows.size();
	}

	private static String time(int days) {
		// Multiplying by a long avoids int overflow. For example, days = -1 gives the time exactly
		// 24 hours ago, formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
