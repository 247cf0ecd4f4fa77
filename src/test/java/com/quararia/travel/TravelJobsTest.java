/*
 * Drives the app's travel, traveller, profile, travel-creation and map screens under Robolectric,
 * with every screen talking over HTTP to an ApiServer that each test starts fresh and seeds
 * through the same API calls the app makes. Tests build activities, act on their views, then call
 * settle so queued loads finish before asserting on adapters, toasts and started intents. The
 * intent one screen starts is fed to the next screen's builder, which chains screens together the
 * way a user would. Shared helpers pull lists to refresh or load more, read row texts and count
 * what the map fragment has drawn.
 */
package com.quararia.travel;

import static com.quararia.travel.TestServer.api;
import static com.quararia.travel.TestServer.backgroundDone;
import static com.quararia.travel.TestServer.click;
import static com.quararia.travel.TestServer.drag;
import static com.quararia.travel.TestServer.login;
import static com.quararia.travel.TestServer.register;
import static com.quararia.travel.TestServer.settle;
import static com.quararia.travel.TestServer.tasksDone;
import static com.quararia.travel.TestServer.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.RouteBean;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.bean.TravellerBean;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.view.PullRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Travels, travellers and maps, run from their screens against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Started before any data is created in setUp and stopped after each test, so no test sees
	 * another's users, travels or diaries.
	 */
	private ApiServer server;
	/**
	 * User ids returned by register, in the order the two users were created; amy is the one
	 * logged in, so screens without a uid act as amy.
	 */
	private String amy, bob;

	@Before
	public void setUp() throws Exception {
		// Must come first, because register and login go through this server's API.
		server = TestServer.start();
		amy = register("amy_walker");
		bob = register("bob_hiker");
		// Without this login, screens that read the current user, such as the own-travels tab and
		// diary publishing, would have no uid.
		login(amy, "amy_walker");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- one test a job

	@Test
	public void travelTabsRefreshLoadMoreSearchAndAProfilesTravels() throws Exception {
		// The private travel is created so that the latest tab can be shown to leave it out, while
		// amy's own tab still lists it.
		travel(amy, "西湖之旅", true);
		travel(amy, "私房路线", false);
		// With 21 numbered open travels from bob, plus the recommended one and amy's open one, 23
		// travels are public, which is more than one page of 20.
		for (int i = 0; i < 21; i++) travel(bob, "路线" + i, true);
		server.setRecommendedTravel(Integer.parseInt(travel(bob, "长城", true)), true);
		api(null, "method_name", "addInterest", "uid", amy, "add_uid", bob);
		TravelListActivity a = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		settle();
		assertEquals("推荐旅行", a.titleView.getText().toString());
		// Only the travel flagged through setRecommendedTravel appears on the recommended page.
		assertEquals("[长城]", names(a.pageViews.get(1)).toString());
		assertEquals("[私房路线, 西湖之旅]", names(a.pageViews.get(0)).toString());
		// The first load of a page stops at 20 rows, even though 23 public travels exist.
		assertEquals(20, names(a.pageViews.get(2)).size());

		a.tabStrip.getChildAt(2).performClick();
		settle();
		assertEquals("最新旅行", a.titleView.getText().toString());
		assertEquals(20, names(a.pageViews.get(3)).size());
		// Page 3 holds 20 travels that leave out amy's own, matching the follow of bob made above.
		assertFalse(names(a.pageViews.get(3)).contains("西湖之旅"));
		PullRefreshListView latest = list(a.pageViews.get(2));
		pullUp(latest);
		// The second page adds the 3 remaining public travels: 20 + 3 = 23, and the private one
		// stays out.
		assertEquals(23, names(a.pageViews.get(2)).size());
		assertEquals("加载成功", text(latest, R.id.tv_load_next));
		pullUp(latest);
		assertEquals("已到结尾", text(latest, R.id.tv_load_next));
		travel(bob, "新路线", true);
		// A pull-down reloads from the first page, so the count drops back to 20 and the newest
		// travel leads.
		pullDown(latest);
		assertEquals("新路线", names(a.pageViews.get(2)).get(0));
		assertEquals(20, names(a.pageViews.get(2)).size());
		assertEquals("刷新成功", text(latest, R.id.tv_refresh));

		a.findViewById(R.id.ib_search).performClick();
		a.searchInput.setText("  ");
		// A blank query is ignored, and the pager stays on the tab that was current.
		a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(2, a.viewPager.getCurrentItem());
		a.searchInput.setText("路线1");
		a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(View.GONE, a.searchBar.getVisibility());
		assertEquals("搜索旅行", a.titleView.getText().toString());
		// The query matches 路线1 and 路线10 through 路线19, which is 11 travels; 私房路线 and 新路线 do not
		// contain it.
		assertEquals(11, names(a.pageViews.get(4)).size());
		click(inner(list(a.pageViews.get(4))), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(TravelContentActivity.class.getName(), open.getComponent().getClassName());
		// The first hit is the newest matching travel, and the row click passes its TravelBean
		// under the key tb.
		assertEquals("路线19", ((TravelBean) open.getParcelableExtra("tb")).name);

		// The profile screen is opened directly with bob's uid and name, the two extras the
		// traveller list also sends.
		Intent profile = new Intent(context, UserInfoActivity.class).putExtra("uid", bob).putExtra("user_name", "bob_hiker");
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
		settle();
		user.travelCountButton.performClick();
		TravelListActivity bobs = Robolectric.buildActivity(TravelListActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("bob_hiker 的旅行", bobs.titleView.getText().toString());
		// Bob owns 23 travels: 21 numbered ones, 长城 and 新路线.
		assertEquals(23, names(bobs.pageViews.get(0)).size());
		assertEquals("已到结尾", text(list(bobs.pageViews.get(0)), R.id.tv_load_next));
	}

	@Test
	public void travellerTabsRefreshLoadMoreSearchAndAProfilesFans() throws Exception {
		String cat = register("cat_rider");
		// Twenty walker_ names plus amy_walker give 21 users matching walker, one more than a
		// page.
		for (int i = 0; i < 20; i++) register("walker_" + i);
		api(null, "method_name", "addInterest", "uid", amy, "add_uid", bob);
		api(null, "method_name", "addInterest", "uid", cat, "add_uid", bob);
		// Oid 0 posts a diary outside any travel; posting diaries is what lands bob on the
		// recommended traveller page.
		diary(bob, "0", "出发", "2024-03-01 09:00:00", null, false);
		diary(bob, "0", "到了", "2024-03-01 19:00:00", null, false);
		TravellerListActivity t = Robolectric.buildActivity(TravellerListActivity.class).setup().get();
		settle();
		assertEquals("推荐旅友", t.titleView.getText().toString());
		assertEquals("[bob_hiker]", travellers(t.pageViews.get(1)).toString());
		// Page 0 lists the users amy follows, which here is only bob.
		assertEquals("[bob_hiker]", travellers(t.pageViews.get(0)).toString());
		diary(cat, "0", "你好", "2024-03-02 09:00:00", null, false);
		pullDown(list(t.pageViews.get(1)));
		// Cat shows up only after a refresh, because her diary is posted after the page first
		// loaded.
		assertEquals("[bob_hiker, cat_rider]", travellers(t.pageViews.get(1)).toString());

		t.findViewById(R.id.ib_search).performClick();
		// Searching with an empty query leaves the pager on its current tab.
		t.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(1, t.viewPager.getCurrentItem());
		t.searchInput.setText("walker");
		t.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("搜索旅友", t.titleView.getText().toString());
		assertEquals(20, travellers(t.pageViews.get(2)).size());
		pullUp(list(t.pageViews.get(2)));
		// The second page holds the one user left over from the 21 matches.
		assertEquals(21, travellers(t.pageViews.get(2)).size());
		pullUp(list(t.pageViews.get(2)));
		assertEquals("已到结尾", text(list(t.pageViews.get(2)), R.id.tv_load_next));

		// Row 0 of the recommended page is bob, and the click hands his TravellerBean on under tb.
		click(inner(list(t.pageViews.get(1))), 0);
		Intent profile = shadowOf(t).getNextStartedActivity();
		assertEquals("bob_hiker", ((TravellerBean) profile.getParcelableExtra("tb")).getUsername());
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
		settle();
		user.fansCountButton.performClick();
		TravellerListActivity fans = Robolectric.buildActivity(TravellerListActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("bob_hiker 的粉丝", fans.titleView.getText().toString());
		// The fans list is amy and cat, the two users who followed bob above.
		assertEquals("[amy_walker, cat_rider]", travellers(fans.pageViews.get(0)).toString());
	}

	@Test
	public void followAndUnfollowChangeTheProfilesFansCount() throws Exception {
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(context, UserInfoActivity.class).putExtra("uid", bob).putExtra("user_name", "bob_hiker")).setup().get();
		settle();
		// The button text is a label, a line break and the count; bob starts with no fans because
		// this test follows no one in setup.
		assertEquals("粉丝\n0", user.fansCountButton.getText().toString());
		user.followButton.performClick();
		settle();
		assertEquals("粉丝\n1", user.fansCountButton.getText().toString());
		// A second click on the same button undoes the follow, so the count goes back down.
		user.followButton.performClick();
		settle();
		assertEquals("粉丝\n0", user.fansCountButton.getText().toString());
	}

	@Test
	public void travelContentPagesDiariesUnderDatesAndReloadsAfterADiaryChanged() throws Exception {
		String west = travel(amy, "西湖之旅", true);
		// Diary i is dated day 1 + i/8 at hour 10 + i%8, so 22 diaries fall on three days (8, 8
		// and 6); only the first two are given a position.
		for (int i = 0; i < 22; i++) diary(amy, west, "笔记" + i, "2024-03-0" + (1 + i / 8) + " 1" + (i % 8) + ":00:00", i < 2 ? "30." + i : null, false);
		TravelListActivity travels = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		settle();
		click(inner(list(travels.pageViews.get(0))), 0);
		TravelContentActivity c = Robolectric.buildActivity(TravelContentActivity.class, shadowOf(travels).getNextStartedActivity()).setup().get();
		settle();
		ListView rows = inner(c.travelListView);
		// One header row, one date row for each of the 3 days and the first 20 diaries, for 24
		// rows in all.
		assertEquals(1 + 3 + 20, rows.getCount());
		// The header row at position 0 shows the creator and the total diary count, not the loaded
		// count.
		assertEquals("amy_walker", text(rows.getChildAt(0), R.id.tv_travel_creater));
		assertEquals("22篇", text(rows.getChildAt(0), R.id.tv_diary_count));
		assertEquals("2024-03-01", text(rows.getChildAt(1), R.id.tv_date_flag));
		assertEquals("笔记0", text(rows.getChildAt(2), R.id.tv_content));
		pullUp(c.travelListView);
		// The second page adds the last 2 diaries, and no new date row is needed because day 3
		// already has one.
		assertEquals(1 + 3 + 22, rows.getCount());
		pullUp(c.travelListView);
		assertEquals("已到结尾", text(c.travelListView, R.id.tv_load_next));

		// Scrolls back to the top so that child indexes match adapter positions again before the
		// click.
		rows.setSelection(0);
		settle();
		click(rows, 2);
		// The diary screen is started for a result with request code 100, and with the loaded
		// diary list and the clicked index.
		ShadowActivity.IntentForResult open = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(100, open.requestCode);
		assertEquals("TravelContentActivity", open.intent.getStringExtra("from"));
		assertEquals("笔记0", ((DiaryBean) open.intent.getParcelableArrayListExtra("db_list").get(open.intent.getIntExtra("index", 0))).content);
		// Diary 1 is deleted behind the screen's back, and only the result code 200 below makes
		// the screen reload.
		api(null, "method_name", "deldiary", "uid", amy, "message_id", "1");
		shadowOf(c).receiveResult(open.intent, 200, new Intent());
		settle();
		// After the reload, the count is again 1 + 3 + 20 and the first diary row is 笔记1, which
		// shows 笔记0 is gone.
		assertEquals(1 + 3 + 20, rows.getCount());
		assertEquals("笔记1", text(rows.getChildAt(2), R.id.tv_content));

		rows.getChildAt(0).findViewById(R.id.iv_roadmap).performClick();
		Intent route = shadowOf(c).getNextStartedActivity();
		assertEquals(MapRouteActivity.class.getName(), route.getComponent().getClassName());
		// Only one located diary remains, since of 笔记0 and 笔记1 (the two given a position), 笔记0 was
		// deleted.
		assertEquals(1, route.getParcelableArrayListExtra("data").size());
		rows.getChildAt(0).findViewById(R.id.bt_alter_travel).performClick();
		Intent alter = shadowOf(c).getNextStartedActivity();
		assertEquals(AlterTravelActivity.class.getName(), alter.getComponent().getClassName());
		assertEquals(west, ((TravelBean) alter.getParcelableExtra("tb")).oid);
	}

	@Test
	public void alterTravelSavesACoverChosenFromItsDiariesPictures() throws Exception {
		String west = travel(amy, "西湖之旅", true);
		diary(amy, west, "无图", "2024-03-01 08:00:00", null, false);
		// One diary without a picture and 25 with one give 25 candidate covers; the minute field
		// keeps their times distinct and ordered.
		for (int i = 0; i < 25; i++) diary(amy, west, "图" + i, String.format("2024-03-02 10:%02d:00", i), null, true);
		Intent open = new Intent(context, TravelContentActivity.class).putExtra("travel_name", "西湖之旅").putExtra("oid", west);
		TravelContentActivity c = Robolectric.buildActivity(TravelContentActivity.class, open).setup().get();
		settle();
		inner(c.travelListView).getChildAt(0).findViewById(R.id.bt_alter_travel).performClick();
		AlterTravelActivity alter = Robolectric.buildActivity(AlterTravelActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		View save = alter.findViewById(R.id.bt_save);
		// Save starts disabled and stays so until a cover has been chosen.
		assertFalse(save.isEnabled());

		alter.findViewById(R.id.bt_choose_cover).performClick();
		Intent choose = shadowOf(alter).getNextStartedActivity();
		// A cancelled chooser result must not enable save.
		shadowOf(alter).receiveResult(choose, Activity.RESULT_CANCELED, null);
		assertFalse(save.isEnabled());
		ChooseTravelCoverActivity covers = Robolectric.buildActivity(ChooseTravelCoverActivity.class, choose).setup().get();
		settle();
		GridView grid = (GridView) covers.findViewById(R.id.gv);
		// The grid first holds 19 covers and loads the rest once it is scrolled to position 18.
		assertEquals(19, grid.getCount());
		grid.setSelection(18);
		settle();
		assertEquals(25, grid.getCount());
		// performItemClick needs the child view, whose index is the position minus the first
		// visible position.
		grid.performItemClick(grid.getChildAt(21 - grid.getFirstVisiblePosition()), 21, 0);
		String url = shadowOf(covers).getResultIntent().getStringExtra("url");
		assertEquals(covers.covers.get(21), url);
		assertTrue(covers.isFinishing());
		// Hands the chooser's own result code and intent back to the alter screen, as the
		// framework would when the chooser finishes.
		shadowOf(alter).receiveResult(choose, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
		assertTrue(save.isEnabled());
		save.performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server's first travel for amy now has the chosen url as its pic.
		assertEquals(url, api(null, "method_name", "seaUserAddOrg", "uid", amy, "page", "1").getAsJsonObject("organize").getAsJsonObject("0").get("pic").getAsString());
	}

	@Test
	public void createdTravelBecomesTheUsersCurrentTravel() throws Exception {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The publish screen looks for the network provider when it starts; with the provider off
		// it would take another path.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With this reminder preference on, publishing with no current travel shows the dialog
		// that leads to creating one.
		AppConfig.preferences.edit().putBoolean(AppConfig.remindCreateTravelPrefKey, true).commit();
		ActivityController<DiaryPublishActivity> publishing = Robolectric.buildActivity(DiaryPublishActivity.class).setup();
		DiaryPublishActivity publish = publishing.get();
		((TextView) publish.findViewById(R.id.et_diary_content)).setText("第一篇");
		publish.findViewById(R.id.bt_publish).performClick();
		settle();
		// Item 0 of the dialog's list opens TravelCreateActivity.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), 0);
		TravelCreateActivity create = Robolectric.buildActivity(TravelCreateActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
		((TextView) create.findViewById(R.id.et_travel_name)).setText("江南游");
		((TextView) create.findViewById(R.id.et_password)).setText("abc");
		((TextView) create.findViewById(R.id.et_password2)).setText("");
		create.findViewById(R.id.bt_create_travel).performClick();
		// The checks run in order, so an empty repeat password is reported before the missing
		// dates.
		assertEquals("请重复密码", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.et_password2)).setText("abc");
		create.findViewById(R.id.bt_create_travel).performClick();
		assertEquals("您还未设置旅行时间", ShadowToast.getTextOfLatestToast());
		// Picks today through two days ahead; the returned end date is checked against the server
		// below.
		Calendar end = pickDates(create, Calendar.getInstance(), 2);
		assertEquals(View.VISIBLE, create.findViewById(R.id.tv_date_range).getVisibility());
		create.findViewById(R.id.bt_create_travel).performClick();
		settle();
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());

		// A fresh login returns the new travel's name and oid as the user's current travel.
		JsonObject login = api(null, "method_name", "login", "user_name", "amy_walker", "password", "secret1");
		assertEquals("江南游", login.get("travelname").getAsString());
		DatabaseHelper helper = new DatabaseHelper(context);
		// The active user row in the local database must carry the same travel id and name as the
		// login reply.
		UserBean user = (UserBean) helper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
		// Closing the helper's database keeps it from staying open across later queries.
		helper.database.close();
		assertEquals(login.get("oid").getAsString(), user.u_travel_id);
		assertEquals("江南游", user.u_travel_name);
		String travels = api(null, "method_name", "seaUserAddOrg", "uid", amy, "page", "1").toString();
		// %tF formats the end date as year-month-day, the form the server stores end_date in.
		assertTrue(travels.contains("\"end_date\":\"" + String.format("%tF", end) + "\""));
		// Pausing and resuming the publish screen makes it pick up the new current travel without
		// being rebuilt.
		publishing.pause().resume();
		assertEquals(user.u_travel_id, publish.travelId);
		assertEquals("江南游", text(publish.getWindow().getDecorView(), R.id.tv_travel_name));
	}

	@Test
	public void footprintsShowAUsersLocatedDiariesAndOpenOne() throws Exception {
		String wall = travel(bob, "长城", true);
		// Located diaries sit on one line to the north-east, so the middle one lands at the centre
		// of the fitted map.
		diary(bob, wall, "第一天", "2024-03-01 09:00:00", "40.00", false);
		diary(bob, wall, "没有位置", "2024-03-01 10:00:00", null, false);
		diary(bob, wall, "第二天", "2024-03-02 09:00:00", "40.01", true);
		diary(bob, wall, "第三天", "2024-03-03 09:00:00", "40.02", false);
		Intent profile = new Intent(context, UserInfoActivity.class).putExtra("uid", bob).putExtra("user_name", "bob_hiker");
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
		settle();
		user.findViewById(R.id.bt_my_footprints).performClick();
		FootprintsActivity f = Robolectric.buildActivity(FootprintsActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		settle();
		// Only the three located diaries become markers; the unlocated one is left out.
		assertEquals(3, drawn(f, "markers"));
		View map = mapView(f);
		// A tap at the map's centre hits the middle marker and opens its bubble in the map view.
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		assertEquals("bob_hiker", text(map, R.id.tv_username));
		assertEquals("第二天", text(map, R.id.tv_content));
		map.findViewById(R.id.ib_goto).performClick();
		ShadowActivity.IntentForResult open = shadowOf(f).getNextStartedActivityForResult();
		assertEquals("FootprintsActivity", open.intent.getStringExtra("from"));
		assertEquals("第二天", ((DiaryBean) open.intent.getParcelableArrayListExtra("db_list").get(open.intent.getIntExtra("index", 0))).content);
		// A tap near the corner hits no marker and closes the bubble.
		tap(map, 2, 2);
		assertNull(map.findViewById(R.id.tv_username));

		// Amy has no located diaries, so her footprints screen draws nothing and shows a toast.
		Intent none = new Intent(context, FootprintsActivity.class).putExtra("userId", amy);
		FootprintsActivity empty = Robolectric.buildActivity(FootprintsActivity.class, none).setup().get();
		settle();
		assertEquals("没有记录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, drawn(empty, "markers"));
	}

	@Test
	public void routeMapJoinsATravelsDiariesAndHowToGoRoutesFromAFix() throws Exception {
		String wall = travel(amy, "长城", true);
		diary(amy, wall, "第一天", "2024-03-01 09:00:00", "40.00", false);
		diary(amy, wall, "第二天", "2024-03-02 09:00:00", "40.01", false);
		diary(amy, wall, "第三天", "2024-03-03 09:00:00", "40.02", false);
		Intent open = new Intent(context, TravelContentActivity.class).putExtra("travel_name", "长城").putExtra("oid", wall);
		TravelContentActivity c = Robolectric.buildActivity(TravelContentActivity.class, open).setup().get();
		settle();
		inner(c.travelListView).getChildAt(0).findViewById(R.id.iv_roadmap).performClick();
		MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		// One marker for each located diary and a single polyline joining them in order.
		assertEquals(3, drawn(route, "markers"));
		assertEquals(1, drawn(route, "polylines"));
		View map = mapView(route);
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		assertEquals("第二天", text(map, R.id.tv_content));
		map.findViewById(R.id.ib_goto).performClick();
		Intent diary = shadowOf(route).getNextStartedActivity();
		assertEquals("MapRouteActivity", diary.getStringExtra("from"));

		DiaryContentActivity d = Robolectric.buildActivity(DiaryContentActivity.class, diary).setup().get();
		settle();
		// From one diary's content screen, its route button opens a map of that single diary.
		inner(d.findViewById(R.id.lv_content)).getChildAt(0).findViewById(R.id.iv_route).performClick();
		MapRouteActivity one = Robolectric.buildActivity(MapRouteActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		View howGo = one.findViewById(R.id.bt_how_go);
		// The button is visible when the route map shows a single diary.
		assertEquals(View.VISIBLE, howGo.getVisibility());
		assertEquals(1, drawn(one, "markers"));
		howGo.performClick();
		settle();
		// With the network provider still disabled, the first click only shows a toast.
		assertEquals("需要连接网络", ShadowToast.getTextOfLatestToast());
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		howGo.performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// Set so that the shadow location manager accepts the fix as current when it delivers it.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		settle();
		// The fix adds a second marker, and one polyline runs from it to the diary.
		assertEquals(2, drawn(one, "markers"));
		assertEquals(1, drawn(one, "polylines"));
		map = mapView(one);
		// The bubble's texts, in view order, must be a walking heading, an empty text and a
		// distance in whole kilometres; on failure the message is the actual texts.
		assertTrue(texts(map), texts(map).matches("\\[步行去往目的地\\]\\[\\]\\[大约\\d+公里\\]"));
		// the bubble's second line is shown, not cut off
		ArrayList<View> detail = new ArrayList<View>();
		map.findViewsWithText(detail, "大约", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(detail.get(0).getGlobalVisibleRect(new Rect()));

		Intent empty = new Intent(context, MapRouteActivity.class).putParcelableArrayListExtra("data", new ArrayList<RouteBean>());
		// An empty route list must still build the screen, with no markers.
		assertEquals(0, drawn(Robolectric.buildActivity(MapRouteActivity.class, empty).setup().get(), "markers"));
	}

	// ---- rules and error paths the jobs rest on

	@Test
	public void aLoadedPageReachesTheListsAdapterOnlyWhenTheListIsTold() throws Exception {
		// Gives both lists one item before they load, so a single new item raises each count from
		// 1 to 2.
		server.setRecommendedTravel(Integer.parseInt(travel(bob, "长城", true)), true);
		diary(bob, "0", "出发", "2024-03-01 09:00:00", null, false);
		TravelListActivity a = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		TravellerListActivity t = Robolectric.buildActivity(TravellerListActivity.class).setup().get();
		settle();
		server.setRecommendedTravel(Integer.parseInt(travel(bob, "西湖", true)), true);
		// Registers a new user whose diary makes them a second recommended traveller.
		diary(register("cat_rider"), "0", "你好", "2024-03-02 09:00:00", null, false);
		pullDownUntold(list(a.pageViews.get(1)));
		pullDownUntold(list(t.pageViews.get(1)));
		// After settle runs the UI thread, each list has taken in its new page.
		assertEquals(2, names(a.pageViews.get(1)).size());
		assertEquals(2, travellers(t.pageViews.get(1)).size());
	}

	@Test
	public void failedLoadsOfferARetryAndAFailedLaterPageIsAskedForAgain() throws Exception {
		String west = travel(amy, "西湖之旅", true);
		// Diary i is dated hour 10 + i%10 on one day, so 21 diaries sit under one date row.
		for (int i = 0; i < 21; i++) diary(amy, west, "笔记" + i, "2024-03-01 1" + (i % 10) + ":00:00", null, false);
		server.setRecommendedTravel(Integer.parseInt(west), true);
		for (int i = 0; i < 21; i++) server.setRecommendedTravel(Integer.parseInt(travel(bob, "路线" + i, true)), true);
		String apiBaseUrl = AppConfig.apiBaseUrl;
		// Points every request at an address that fails, so both screens' first loads fail.
		AppConfig.apiBaseUrl = "http://127.0.0.1:1/api/travel/";
		TravelListActivity a = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		Intent open = new Intent(context, TravelContentActivity.class).putExtra("travel_name", "西湖之旅").putExtra("oid", west);
		TravelContentActivity c = Robolectric.buildActivity(TravelContentActivity.class, open).setup().get();
		settle();
		// The recommended page's failed load leaves a retry view holding the retry text.
		View retry = a.pageViews.get(1).findViewById(R.id.tv);
		assertEquals("点击重新加载", ((TextView) retry).getText().toString());
		assertEquals("点击重新加载", c.progressText.getText().toString());
		// The address is restored before the retry clicks, so the second attempts reach the
		// server.
		AppConfig.apiBaseUrl = apiBaseUrl;
		retry.performClick();
		c.progressLayout.performClick();
		settle();
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.GONE, c.progressLayout.getVisibility());
		// One header, one date row and the first 20 of 21 diaries.
		assertEquals(1 + 1 + 20, inner(c.travelListView).getCount());

		// Breaks the address again, so only the second page of each list fails.
		AppConfig.apiBaseUrl = "http://127.0.0.1:1/api/travel/";
		pullUp(list(a.pageViews.get(1)));
		pullUp(c.travelListView);
		assertEquals("加载失败", text(list(a.pageViews.get(1)), R.id.tv_load_next));
		assertEquals("加载失败", text(c.travelListView, R.id.tv_load_next));
		AppConfig.apiBaseUrl = apiBaseUrl;
		pullUp(list(a.pageViews.get(1)));
		pullUp(c.travelListView);
		// Retrying after the failure loads the same second page: 20 + 2 = 22 recommended travels
		// and the 21st diary, with none skipped or doubled.
		assertEquals(22, names(a.pageViews.get(1)).size());
		assertEquals(1 + 1 + 21, inner(c.travelListView).getCount());
	}

	@Test
	public void createTravelChecksNameAndDatesAndShowsTheServersRefusal() throws Exception {
		// An existing travel with the name used below makes the server refuse the final create.
		travel(amy, "江南游", true);
		TravelCreateActivity create = Robolectric.buildActivity(TravelCreateActivity.class).setup().get();
		// Each case is name, password, repeat password and the expected toast: an empty name, 16
		// characters, a leading underscore, a space, a blank password and a mismatch.
		String[][] cases = { { "", "abc", "abc", "名称长度不符合要求" }, { "一二三四五六七八九十一二三四五六", "abc", "abc", "名称长度不符合要求" },
				{ "_江南", "abc", "abc", "名称不合法" }, { "江南 游", "abc", "abc", "名称不合法" }, { "江南游", " ", "abc", "密码不能为空" },
				{ "江南游", "abc", "abd", "两次输入密码不一致" } };
		for (String[] c : cases) {
			((TextView) create.findViewById(R.id.et_travel_name)).setText(c[0]);
			((TextView) create.findViewById(R.id.et_password)).setText(c[1]);
			((TextView) create.findViewById(R.id.et_password2)).setText(c[2]);
			create.findViewById(R.id.bt_create_travel).performClick();
			// The name is the failure message, which shows which case broke.
			assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A range starting and ending yesterday is refused, and the dialog stays open.
		pickDates(create, yesterday, 0);
		assertEquals("结束时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 5);
		// An end two days before the start is refused.
		pickDates(create, later, -2);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		pickDates(create, later, 2);
		// The accepted range is shown starting from the start date at 00:00:01.
		assertTrue(text(create.getWindow().getDecorView(), R.id.tv_date_range).startsWith(String.format("%tF 00:00:01 - ", later)));
		((TextView) create.findViewById(R.id.et_password2)).setText("abc");
		create.findViewById(R.id.bt_create_travel).performClick();
		settle();
		assertEquals("名称已存在", ShadowToast.getTextOfLatestToast());
		// After a server refusal the screen stays open so the user can change the name.
		assertFalse(create.isFinishing());
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnBadgeIconAndText() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Travels are made here rather than through travel, so that travels 2 and 8 can end
			// far in the future; the oid comes back in the status field.
			String oid = api(null, "method_name", "cOrg", "uid", bob, "orgName", "路线" + i, "start_date", "2024-03-01 00:00:01",
					"end_date", i == 2 || i == 8 ? "2099-03-09 23:59:59" : "2024-03-09 23:59:59", "status", "0").get("status").getAsString();
			// Only travel 5 is flagged as recommended.
			if (i == 5) server.setRecommendedTravel(Integer.parseInt(oid), true);
		}
		String west = travel(amy, "西湖之旅", true);
		// A diary with a picture and empty content, followed by 12 with text, so rows of both
		// kinds are recycled while scrolling.
		diary(amy, west, "", "2024-03-01 08:00:00", null, true);
		for (int i = 0; i < 12; i++) diary(amy, west, "笔记" + i, "2024-03-01 1" + (i % 10) + ":00:00", null, false);
		TravelListActivity a = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		settle();
		ListView travels = inner(list(a.pageViews.get(2)));
		ArrayList<TravelBean> beans = ((TravelListAdapter) travels.getAdapter()).getBeans();
		// Thirty scrolls of 60 pixels move rows out and back in, so recycled row views are rebound
		// to other beans.
		for (int step = 0; step < 30; step++) {
			travels.scrollListBy(60);
			for (int i = 0; i < travels.getChildCount(); i++) {
				// Child i shows the bean at the first visible position plus i.
				TravelBean bean = beans.get(travels.getFirstVisiblePosition() + i);
				View row = travels.getChildAt(i);
				// The recommend badge must be visible exactly when is_recommend is 1, even in a
				// reused row.
				assertEquals(bean.name, bean.is_recommend.equals("1"), row.findViewById(R.id.iv_is_recommend).getVisibility() == View.VISIBLE);
				// The status icon must be set exactly when orgin_status is 1.
				assertEquals(bean.name, bean.orgin_status.equals("1"), ((ImageView) row.findViewById(R.id.iv_travel_status)).getDrawable() != null);
			}
		}
		Intent open = new Intent(context, TravelContentActivity.class).putExtra("travel_name", "西湖之旅").putExtra("oid", west);
		TravelContentActivity c = Robolectric.buildActivity(TravelContentActivity.class, open).setup().get();
		settle();
		ListView rows = inner(c.travelListView);
		for (int step = 0; step < 20; step++) {
			rows.scrollListBy(100);
			for (int i = 0; i < rows.getChildCount(); i++) {
				DiaryBean bean = c.diaries.get(rows.getFirstVisiblePosition() + i);
				// Only diaries with text are checked, since rows for empty content may hide their
				// text view.
				if (bean.content != null && bean.content.length() > 0) {
					assertEquals(bean.content, View.VISIBLE, rows.getChildAt(i).findViewById(R.id.tv_content).getVisibility());
				}
			}
		}
	}

	// ---- screen helpers

	private static PullRefreshListView list(View page) {
		// Each page of a tabbed list keeps its pull-to-refresh list under the id lv.
		return (PullRefreshListView) page.findViewById(R.id.lv);
	}

	/** The list inside a pull-to-refresh view, or a plain list. */
	private static ListView inner(View list) {
		// The pull-to-refresh view holds its ListView as its first child; a plain ListView is
		// returned as it is.
		return (ListView) (list instanceof ListView ? list : ((ViewGroup) list).getChildAt(0));
	}

	private static List<String> names(View page) {
		ArrayList<String> names = new ArrayList<String>();
		// Reads the adapter's beans, not the rows on screen, so items scrolled out of view are
		// counted too.
		TravelListAdapter adapter = (TravelListAdapter) list(page).getAdapter();
		for (TravelBean bean : adapter.getBeans()) names.add(bean.name);
		return names;
	}

	private static List<String> travellers(View page) {
		ArrayList<String> names = new ArrayList<String>();
		TravellerAdapter adapter = (TravellerAdapter) list(page).getAdapter();
		// The traveller adapter's list is untyped, so each item is cast to TravellerBean.
		for (Object bean : adapter.getList()) names.add(((TravellerBean) bean).getUsername());
		return names;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text under a view, each in brackets. */
	private static String texts(View view) {
		// A TextView yields its own text and nothing from deeper down.
		if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
		StringBuilder all = new StringBuilder();
		// The loop test also checks for a ViewGroup, so a view that is neither adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/** Sets the date dialog's range (start, start + days) and taps OK; returns the end. */
	private static Calendar pickDates(Activity create, Calendar start, int days) {
		// Works on a clone, so the caller's start calendar is not moved.
		Calendar end = (Calendar) start.clone();
		// A negative days value gives an end before the start, which the invalid-range case relies
		// on.
		end.add(Calendar.DAY_OF_MONTH, days);
		create.findViewById(R.id.bt_set_date_range).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dp_date_start)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		((DatePicker) dialog.findViewById(R.id.dp_date_end)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.bt_ok).performClick();
		return end;
	}

	/** Drags the list down from its top, or up from its bottom after scrolling to its end, and lets go. */
	private static void pullDown(PullRefreshListView list) throws InterruptedException {
		// A pull-down only starts from the top of the list.
		inner(list).setSelection(0);
		settle();
		// Drags 400 pixels down from 5 pixels below the list's top edge.
		drag(list, 5, 400);
		settle();
	}

	private static void pullUp(PullRefreshListView list) throws InterruptedException {
		// A pull-up only starts from the last row.
		inner(list).setSelection(inner(list).getCount() - 1);
		settle();
		// Drags 400 pixels up from 5 pixels above the list's bottom edge.
		drag(list, list.getHeight() - 5, -400);
		settle();
	}

	/** Pulls the list down and waits for the page to load without running the UI thread: the list holds what it was last told. */
	private static void pullDownUntold(PullRefreshListView list) throws InterruptedException {
		inner(list).setSelection(0);
		settle();
		// Notes how many background tasks had finished before the drag, so backgroundDone waits
		// for the load the drag starts.
		long done = tasksDone();
		drag(list, 5, 400);
		backgroundDone(done);
		// The page has loaded, but its rows have not been handed over, so the ListView still
		// matches the adapter's count.
		assertEquals(inner(list).getCount(), list.getAdapter().getCount());
		// Running the UI thread now delivers the page to the list.
		settle();
	}

	private static void tap(View view, float x, float y) {
		// A down and an up at the same point, with no move between them, count as a tap.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static View mapView(FragmentActivity activity) {
		// The map fragment sits under the id mapView, and bubbles are added inside its view.
		return activity.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
	}

	/** How many markers or lines the stand-in map holds. */
	private static int drawn(FragmentActivity activity, String what) throws Exception {
		AMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		// Reads the map's private list by name, markers or polylines, because this map exposes no
		// count.
		Field field = AMap.class.getDeclaredField(what);
		field.setAccessible(true);
		return ((List) field.get(map)).size();
	}

	// ---- data, set up through the server's API as the app would

	/** A travel over the first days of March 2024; returns its oid. */
	private String travel(String uid, String name, boolean open) throws Exception {
		// The cOrg reply carries the new oid in its status field; status 0 makes the travel open
		// and 1 makes it private.
		return api(null, "method_name", "cOrg", "uid", uid, "orgName", name, "start_date", "2024-03-01 00:00:01", "end_date", "2024-03-09 23:59:59",
				"status", open ? "0" : "1", "password", "x").get("status").getAsString();
	}

	/** A diary, located on a line to the north-east when lat is given (lon = lat + 76), with a picture or not. */
	private void diary(String uid, String oid, String content, String time, String lat, boolean picture) throws Exception {
		File image = null;
		if (picture) {
			image = File.createTempFile("pic", ".jpg");
			// A black 40 by 30 jpeg is enough to make the diary carry a picture.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
		}
		// Without lat the diary has no position and so draws no marker.
		if (lat == null) {
			api(image, "method_name", "diary", "uid", uid, "oid", oid, "content", content, "datetime", time);
		} else {
			// For example, lat 40.01 gives lon 116.01, which keeps each point on the same diagonal
			// line.
			String lon = String.valueOf(Double.parseDouble(lat) + 76);
			api(image, "method_name", "diary", "uid", uid, "oid", oid, "content", content, "datetime", time, "lat", lat, "lon", lon, "address", "长城脚下");
		}
	}
}
