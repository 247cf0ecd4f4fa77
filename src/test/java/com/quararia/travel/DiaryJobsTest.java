/*
 * Each test registers two users on a freshly started API server, drives the real activities
 * through Robolectric controllers, and then checks both what the screens show and what the server
 * holds, using direct api calls. Robolectric only records started Intents, so each target activity
 * is built from its Intent by hand, and results are passed back with receiveResult. Cached and
 * draft diaries live in the local no_published_diary table, which the helpers read and write
 * through DatabaseHelper. The helpers at the end also provide a fake media provider, GPS fixes,
 * network state and JPEG files.
 */
package com.quararia.travel;

import static com.quararia.travel.TestServer.api;
import static com.quararia.travel.TestServer.backgroundDone;
import static com.quararia.travel.TestServer.click;
import static com.quararia.travel.TestServer.drag;
import static com.quararia.travel.TestServer.login;
import static com.quararia.travel.TestServer.register;
import static com.quararia.travel.TestServer.settle;
import static com.quararia.travel.TestServer.startGroup;
import static com.quararia.travel.TestServer.tasksDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quararia.travel.bean.CommentBean;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.view.PullRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The diary jobs run from their screens against the stand-in API server: lists, one diary and its
 * comments, pictures, writing, sending several pictures, and cached diaries.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ApiServer server;
	private String amy, bob;

	@Before
	public void setUp() throws Exception {
		// The server is started for each test and stopped in tearDown, so every test registers its
		// users anew; register returns the new user's id, which is used as uid.
		server = TestServer.start();
		amy = register("amy_walker");
		bob = register("bob_hiker");
		// Mounted storage lets the app write camera pictures and downloads under the external
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// rows is static, so it must be cleared here; otherwise photos added by an earlier test
		// would show up in this test's albums.
		MediaStoreProvider.rows.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- the jobs

	@Test
	public void diaryListsPageRefreshSwitchTabsAndReloadAfterAChangedDiary() throws Exception {
		login(amy, "amy_walker");
		// amy follows bob, which is what puts bob's diaries on the friends tab later on.
		api(null, "method_name", "addInterest", "uid", amy, "add_uid", bob);
		diary(amy, "amy at home", 0);
		String liked = null;
		// bob gets 21 diaries with minutes 1 to 21, and amy's diary at minute 0 makes 22 in all;
		// that is one more than a page of 20, so the latest tab needs a second page.
		for (int i = 0; i < 21; i++) {
			String did = diary(bob, "bob " + i, i + 1);
			if (i == 3) liked = did;
		}
		// Liking bob 3 makes it the only diary on the recommended tab.
		api(null, "method_name", "xihuan", "uid", amy, "did", liked);

		// The group's current activity is the diary list; its tabs are 0 my diaries, 1
		// recommended, 2 latest and 3 friends, and it opens on tab 1.
		DiaryListActivity list = (DiaryListActivity) startGroup(MyActivityGroup.class).getLocalActivityManager().getCurrentActivity();
		settle();
		assertEquals("推荐笔记", list.titleView.getText().toString());
		assertEquals(Arrays.asList("bob 3"), contents(list, 1));
		assertEquals(Arrays.asList("amy at home"), contents(list, 0));
		// the neighbour's title in the strip, then a swipe
		list.tabStrip.getChildAt(2).performClick();
		settle();
		assertEquals("最新笔记", list.titleView.getText().toString());
		assertEquals(20, contents(list, 2).size());
		PullRefreshListView latest = pullList(list, 2);
		// The list is scrolled to its last row so that an upward drag near the bottom asks for the
		// next page.
		latest.setSelection(19);
		settle();
		drag(latest, latest.getHeight() - 5, -400);
		settle();
		// The second page is appended: 20 + 2 = 22 rows, with amy's minute-0 diary oldest and
		// therefore last.
		assertEquals(22, contents(list, 2).size());
		assertEquals("amy at home", contents(list, 2).get(21));
		// Minute 30 is newer than every other diary, so a refresh should put this one first.
		diary(bob, "bob fresh", 30);
		latest.setSelection(0);
		settle();
		// The count is taken before the pull, so backgroundDone(done) waits for the work that the
		// pull starts.
		long done = tasksDone();
		// A downward drag starting at the top is the pull-to-refresh gesture.
		drag(latest, 5, 400);
		// the page is in, the UI thread not yet told: the adapter still holds the rows the list was told of
		backgroundDone(done);
		// A ListView whose adapter count changed without a notify throws on its next layout, so
		// the two counts must still agree before the UI thread applies the page.
		assertEquals(innerList(list, 2).getCount(), innerList(list, 2).getAdapter().getCount());
		settle();
		// A refresh replaces the rows with a new first page of 20 instead of adding to them, and
		// the minute-30 diary leads it.
		assertEquals(20, contents(list, 2).size());
		assertEquals("bob fresh", contents(list, 2).get(0));
		list.viewPager.setCurrentItem(3);
		settle();
		assertEquals("好友笔记", list.titleView.getText().toString());
		// loaded beside the latest tab, before bob's fresh diary
		assertEquals("bob 20", contents(list, 3).get(0));
		// The friends tab leaves out the user's own diaries.
		assertFalse(contents(list, 3).contains("amy at home"));
		// Clicking row 1 sends that index and the whole loaded page, as db_list, to the content
		// screen.
		click(innerList(list, 3), 1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(DiaryContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("index", -1));
		assertEquals(20, opened.getParcelableArrayListExtra("db_list").size());

		// one user's diaries, from the profile; a comment there reloads the list on return
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(context, UserInfoActivity.class).putExtra("uid", bob).putExtra("user_name", "bob_hiker")).setup().get();
		settle();
		profile.findViewById(R.id.bt_diaries).performClick();
		// The profile button only records an Intent; the diary list is built from that Intent by
		// hand.
		ActivityController<DiaryListActivity> bobs = Robolectric.buildActivity(DiaryListActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
		settle();
		assertEquals("bob_hiker 的笔记", bobs.get().titleView.getText().toString());
		// A single user's list hides the tab strip, since there is only one list to show.
		assertEquals(View.GONE, bobs.get().tabStrip.getVisibility());
		click(innerList(bobs.get(), 0), 0);
		Intent read = shadowOf(bobs.get()).getNextStartedActivity();
		DiaryContentActivity content = Robolectric.buildActivity(DiaryContentActivity.class, read).setup().get();
		settle();
		comment(content, "好美");
		settle();
		content.onBackPressed();
		// The content screen returns result code 200 on back; the list reloads only after
		// receiving that result, and the reload shows up after the next resume.
		assertEquals(200, shadowOf(content).getResultCode());
		shadowOf(bobs.get()).receiveResult(read, 200, shadowOf(content).getResultIntent());
		bobs.pause().resume();
		settle();
		// The row's comment count reads 1 only if the list fetched the diary again after the
		// comment was made.
		assertEquals("1", ((TextView) innerList(bobs.get(), 0).getChildAt(0).findViewById(R.id.tv_pinglun_count)).getText().toString());
	}

	@Test
	public void aDiaryPagesCommentsTakesCommentsPraiseEditDeleteAndOpensItsParts() throws Exception {
		login(amy, "amy_walker");
		// The status field of cOrg's reply is used as the new travel's id.
		String oid = api(null, "method_name", "cOrg", "uid", amy, "orgName", "西湖之旅", "start_date", "2024-03-01 00:00:01",
				"end_date", "2030-03-09 23:59:59", "status", "0", "password", "").get("status").getAsString();
		// The first diary has a picture, a place and a travel, so the parts of its row can be
		// opened later in the test.
		String first = api(photo("lake.jpg", 0xFF3366CC), "method_name", "diary", "uid", amy, "oid", oid, "content", "amy first",
				"lat", "30.25", "lon", "120.15", "address", "西湖", "datetime", "2024-03-02 10:00:00").get("did").getAsString();
		String second = diary(amy, "amy second", 1);
		diary(amy, "amy third", 2);
		// The second diary gets 22 comments from bob, more than one page, so the footer offers to
		// load more.
		for (int i = 0; i < 22; i++) api(null, "method_name", "commentDiary", "uid", bob, "did", second, "content", "nice " + i);
		ActivityController<DiaryListActivity> mine = Robolectric.buildActivity(DiaryListActivity.class,
				new Intent(context, DiaryListActivity.class).putExtra("userId", amy).putExtra("username", "amy_walker")).setup();
		settle();
		assertEquals("我的笔记", mine.get().titleView.getText().toString());
		// amy's list is newest first, so row 1 is her second diary.
		click(innerList(mine.get(), 0), 1);
		Intent read = shadowOf(mine.get()).getNextStartedActivity();
		DiaryContentActivity c = Robolectric.buildActivity(DiaryContentActivity.class, read).setup().get();
		settle();
		assertEquals("amy second", c.currentDiary.content);
		assertEquals(21, c.commentCount);
		assertEquals("点击查看更多", c.footerView.getText().toString());
		c.footerView.performClick();
		settle();
		// 23 after the footer is one more than the 22 comments, the same offset as 21 against a
		// first page of 20.
		assertEquals(23, c.commentCount);
		assertEquals("已到评论结尾", c.footerView.getText().toString());

		c.findViewById(R.id.ib_comment).performClick();
		// An empty comment box is refused with a toast before any request is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_publish).performClick();
		assertEquals("请输入发表内容", ShadowToast.getTextOfLatestToast());
		comment(c, "my own words");
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A new comment goes in at position 1, directly under the diary, while commentCount stays
		// at 21.
		assertEquals("my own words", ((CommentBean) c.comments.get(1)).message);
		assertEquals(21, c.commentCount);
		// a reply to bob's comment, then bob's profile
		ListView rows = (ListView) c.findViewById(R.id.lv_content);
		// Row 2 is now bob's most recent comment; choice 0 of its dialog replies to it.
		click(rows, 2);
		click(dialogList(), 0);
		EditText reply = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
		reply.setText("thanks");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_publish).performClick();
		settle();
		// A reply is sent as an ordinary comment whose text starts with the name of the user being
		// answered.
		assertEquals("回复bob_hiker:thanks", ((CommentBean) c.comments.get(1)).message);
		// The server now holds 24 comments: bob's 22, amy's plain comment and the reply.
		assertEquals("24", comments(second).get("comment_count").getAsString());
		// Choice 1 of the same dialog opens the comment author's profile instead.
		click(rows, 3);
		click(dialogList(), 1);
		Intent author = shadowOf(c).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(bob, author.getStringExtra("uid"));
		c.findViewById(R.id.ib_praise).performClick();
		settle();
		assertEquals("喜欢成功", ShadowToast.getTextOfLatestToast());
		// The server accepts only one like per user, and the screen reports a second like with a
		// different toast.
		c.findViewById(R.id.ib_praise).performClick();
		settle();
		assertEquals("已经喜欢过了", ShadowToast.getTextOfLatestToast());

		// Next moves to the older diary. It is the last one in the list, so next becomes disabled
		// and, with no comments, the empty-comment text shows.
		c.findViewById(R.id.ib_next).performClick();
		settle();
		assertEquals("amy first", c.currentDiary.content);
		assertFalse(c.nextButton.isEnabled());
		assertEquals("还没有人评论，快点抢沙发！", c.footerView.getText().toString());
		View diaryRow = rows.getChildAt(0);
		// The address is shown with a leading space.
		assertEquals(" 西湖", ((TextView) diaryRow.findViewById(R.id.tv_address)).getText().toString());
		// Each part of the diary row opens its own screen: the picture opens the viewer, the route
		// carries the diary itself, the travel name carries the travel id, and the top bar opens
		// the author.
		diaryRow.findViewById(R.id.iv_content).performClick();
		assertEquals(ShowImageActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		diaryRow.findViewById(R.id.iv_route).performClick();
		assertEquals(first, ((DiaryBean) shadowOf(c).getNextStartedActivity().getParcelableExtra("db_data")).getId());
		diaryRow.findViewById(R.id.tv_travel_name).performClick();
		assertEquals(oid, shadowOf(c).getNextStartedActivity().getStringExtra("oid"));
		diaryRow.findViewById(R.id.rl_top).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.findViewById(R.id.bt_index).performClick();
		Intent home = shadowOf(c).getNextStartedActivity();
		assertEquals(MyActivityGroup.class.getName(), home.getComponent().getClassName());
		assertEquals("0,", home.getAction());

		c.findViewById(R.id.ib_more).performClick();
		// The popup's choices are 0 delete, 1 edit and 2 share.
		click(popupList(), 2);
		// The share Intent is wrapped in a chooser, so the actual share Intent is its
		// EXTRA_INTENT.
		Intent share = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the content followed directly by the diary's page address, with no
		// separator between them.
		assertEquals("amy firsthttp://www.travel-notes.example/home_travel_diary-" + first + "-1.html", share.getStringExtra(Intent.EXTRA_TEXT));
		c.findViewById(R.id.ib_more).performClick();
		click(popupList(), 1);
		Intent edit = shadowOf(c).getNextStartedActivity();
		AlterDiaryContentActivity alter = Robolectric.buildActivity(AlterDiaryContentActivity.class, edit).setup().get();
		assertEquals("amy first", alter.contentInput.getText().toString());
		alter.contentInput.setText("amy first, edited");
		alter.findViewById(R.id.bt_send).performClick();
		settle();
		// The editor closes itself on success; its result is handed back to the content screen by
		// hand.
		assertTrue(alter.isFinishing());
		shadowOf(c).receiveResult(edit, shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
		settle();
		assertEquals("amy first, edited", c.currentDiary.content);
		// The edit is checked on the server as well as on the screen.
		assertEquals("amy first, edited", api(null, "method_name", "readdiary", "message_id", first).get("content").getAsString());

		// deleting the middle one leaves the last one shown, with nothing after it
		c.findViewById(R.id.ib_previous).performClick();
		settle();
		c.findViewById(R.id.ib_more).performClick();
		// Previous went back to the second diary, and popup choice 0 deletes it.
		click(popupList(), 0);
		// bt1 is the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Reading a deleted diary returns status 0.
		assertEquals(0, api(null, "method_name", "readdiary", "message_id", second).get("status").getAsInt());
		assertEquals("amy first, edited", c.currentDiary.content);
		assertFalse(c.nextButton.isEnabled());
		c.findViewById(R.id.ib_back).performClick();
		assertEquals(200, shadowOf(c).getResultCode());
		// Two of the three diaries are left after the delete, and the returned list holds exactly
		// those two.
		assertEquals(2, shadowOf(c).getResultIntent().getParcelableArrayListExtra("db_list").size());
		shadowOf(mine.get()).receiveResult(read, 200, shadowOf(c).getResultIntent());
		mine.pause().resume();
		settle();
		// The reloaded list is newest first and shows the edited text.
		assertEquals(Arrays.asList("amy third", "amy first, edited"), contents(mine.get(), 0));
	}

	@Test
	public void picturesPageShowAGridTakeACommentOpenTheTravelAndDownloadTheOriginal() throws Exception {
		login(amy, "amy_walker");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
		String oid = api(null, "method_name", "cOrg", "uid", amy, "orgName", "西湖之旅", "start_date", "2024-03-01 00:00:01",
				"end_date", "2030-03-09 23:59:59", "status", "0", "password", "").get("status").getAsString();
		// There are four diaries: red and blue belong to the travel, green has none, and one has
		// no picture at all.
		String red = api(photo("a.jpg", 0xFFCC0000), "method_name", "diary", "uid", amy, "oid", oid, "content", "red", "datetime", "2024-03-02 10:00:00").get("did").getAsString();
		diary(amy, "text only", 1);
		api(photo("b.jpg", 0xFF00CC00), "method_name", "diary", "uid", amy, "content", "green", "datetime", "2024-03-02 12:00:00");
		api(photo("c.jpg", 0xFF0000CC), "method_name", "diary", "uid", amy, "oid", oid, "content", "blue", "datetime", "2024-03-02 13:00:00");
		DiaryListActivity mine = Robolectric.buildActivity(DiaryListActivity.class,
				new Intent(context, DiaryListActivity.class).putExtra("userId", amy).putExtra("username", "amy_walker")).setup().get();
		settle();
		// Newest first, the order is blue (13:00), green (12:00), text only (10:01) and red
		// (10:00), so row 1 is green.
		click(innerList(mine, 0), 1);
		Intent read = shadowOf(mine).getNextStartedActivity();
		DiaryContentActivity c = Robolectric.buildActivity(DiaryContentActivity.class, read).setup().get();
		settle();
		((ListView) c.findViewById(R.id.lv_content)).getChildAt(0).findViewById(R.id.iv_content).performClick();
		Intent shown = shadowOf(c).getNextStartedActivity();
		ShowImageActivity s = Robolectric.buildActivity(ShowImageActivity.class, shown).setup().get();
		settle();
		// the text-only diary is left out
		assertEquals("2 / 3", s.titleView.getText().toString());
		assertEquals("green", s.diary.content);
		// green belongs to no travel, so the travel button is disabled.
		assertFalse(s.travelButton.isEnabled());
		s.findViewById(R.id.ib_next).performClick();
		settle();
		// Next moves toward older pictures: blue is 1, green is 2 and red is 3. red has a travel,
		// so the button is enabled again.
		assertEquals("3 / 3", s.titleView.getText().toString());
		assertFalse(s.nextButton.isEnabled());
		assertTrue(s.travelButton.isEnabled());
		s.findViewById(R.id.ib_view_as_grid).performClick();
		Intent grid = shadowOf(s).getNextStartedActivity();
		ShowImageThumbnailActivity t = Robolectric.buildActivity(ShowImageThumbnailActivity.class, grid).setup().get();
		settle();
		GridView cells = (GridView) t.findViewById(R.id.gv);
		assertEquals(3, cells.getChildCount());
		// Cell 0 is blue; the grid answers with that position and the viewer jumps to it.
		click(cells, 0);
		shadowOf(s).receiveResult(grid, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		settle();
		assertEquals("1 / 3", s.titleView.getText().toString());
		assertEquals("blue", s.diary.content);
		s.findViewById(R.id.ib_travel).performClick();
		assertEquals("西湖之旅", shadowOf(s).getNextStartedActivity().getStringExtra("travel_name"));

		// Two presses of next from blue, at picture 1, reach red at picture 3.
		s.findViewById(R.id.ib_next).performClick();
		s.findViewById(R.id.ib_next).performClick();
		settle();
		assertEquals("red", s.diary.content);
		s.findViewById(R.id.ib_comment).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(R.id.bt_publish).performClick();
		// This screen's empty-comment toast differs from the one on the diary screen.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.et_content)).setText("lovely red");
		box.findViewById(R.id.bt_publish).performClick();
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", comments(red).get("comment_count").getAsString());
		s.findViewById(R.id.ib_more).performClick();
		// Popup choice 0 downloads the original picture.
		click(popupList(), 0);
		settle();
		assertEquals("图片下载完成", ShadowToast.getTextOfLatestToast());
		// The file name is the hashCode of the original picture's URL.
		File saved = new File(Environment.getExternalStorageDirectory(), "TravelDiary/download/" + s.diary.pic_phone_org.hashCode() + ".jpg");
		// The saved file has the same length as the uploaded one, so the original was stored, not
		// a scaled copy.
		assertEquals(new File(context.getCacheDir(), "a.jpg").length(), saved.length());
		s.onBackPressed();
		// Back returns the diary's id as the result code.
		assertEquals(Integer.parseInt(red), shadowOf(s).getResultCode());

		// a list in which no diary has a picture shows the one diary passed in
		DiaryBean text = (DiaryBean) c.diaryList.get(2);
		assertEquals("text only", text.content);
		// Passing in a single diary with no picture still gives a 1 / 1 viewer with next disabled.
		ShowImageActivity none = Robolectric.buildActivity(ShowImageActivity.class, new Intent(context, ShowImageActivity.class)
				.putExtra("db", text).putParcelableArrayListExtra("list", new ArrayList<DiaryBean>(Arrays.asList(text)))).setup().get();
		assertEquals("1 / 1", none.titleView.getText().toString());
		assertFalse(none.nextButton.isEnabled());
	}

	@Test
	public void writingADiaryTakesFacesAFixAndATurnedCameraPictureAndKeepsADraftAndTheWifiOnlyRule() throws Exception {
		login(amy, "amy_walker");
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Turns on the create-a-travel question, which then appears on publishing.
		AppConfig.preferences.edit().putBoolean(AppConfig.remindCreateTravelPrefKey, true).commit();
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		assertEquals("新鲜事", ((TextView) p.findViewById(R.id.tv_travel_name)).getText().toString());
		// Until a fix arrives, the address field shows a waiting text.
		assertEquals("正在获取您的位置...", p.addressView.getText().toString());
		p.findViewById(R.id.bt_publish).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The shown address, 西湖断桥, comes from the desc extra 靠近 西湖 断桥, with the leading word and
		// the spaces dropped.
		fix("靠近 西湖 断桥");
		settle();
		assertEquals("西湖断桥", p.addressView.getText().toString());
		p.diaryContent.setText("到西湖了");
		// The cursor is placed at the end so that the face is inserted after the text.
		p.diaryContent.setSelection(p.diaryContent.length());
		p.findViewById(R.id.ib_face).performClick();
		click((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_show_faces), 0);
		assertEquals("到西湖了[爱你]", p.diaryContent.getText().toString());
		// The face is inserted as its name in text and drawn as exactly one ImageSpan.
		assertEquals(1, p.diaryContent.getText().getSpans(0, p.diaryContent.length(), ImageSpan.class).length);
		// the camera writes its picture where it was asked to; it is turned once to the right
		p.findViewById(R.id.ib_add_image).performClick();
		click(dialogList(), 1);
		Intent camera = shadowOf(p).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result carries no data; the app reads the picture from tempImagePath, so an
		// 80x60 JPEG is written there first.
		photo(new File(p.tempImagePath), 0xFF884400, 80, 60);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent turn = shadowOf(p).getNextStartedActivity();
		HandleImageActivity h = Robolectric.buildActivity(HandleImageActivity.class, turn).setup().get();
		settle();
		// Turning once to the right makes the 80x60 picture 60x80, which the server records as
		// pic_w 60 and pic_h 80.
		h.findViewById(R.id.btn_turn_right).performClick();
		h.findViewById(R.id.ib_ok).performClick();
		settle();
		shadowOf(p).receiveResult(turn, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		assertEquals(View.VISIBLE, p.contentImageView.getVisibility());
		// the create-a-travel question: 下次提醒 publishes
		p.findViewById(R.id.bt_publish).performClick();
		click(dialogList(), 1);
		settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// The editor is emptied after a successful publish.
		assertEquals("", p.diaryContent.getText().toString());
		// The entries under diary are keyed by position as strings, and "0" is the first entry of
		// the list.
		JsonObject sent = myDiaries().getAsJsonObject("diary").getAsJsonObject("0");
		assertEquals("到西湖了[爱你]", sent.get("content").getAsString());
		assertEquals("西湖断桥", sent.get("location").getAsString());
		// The latitude comes from the simulated fix.
		assertEquals("30.25", sent.get("latitude").getAsString());
		assertEquals("60", sent.get("pic_w").getAsString());
		assertEquals("80", sent.get("pic_h").getAsString());

		// back keeps a draft, the next editor brings it back; clear empties it
		p.diaryContent.setText("草稿一");
		p.findViewById(R.id.ib_back).performClick();
		assertTrue(p.isFinishing());
		// Flag "1" marks a draft.
		assertEquals("草稿一", ((NoPublishedDiaryBean) rows("1").get(0)).npd_diary_content);
		DiaryPublishActivity again = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		assertEquals("草稿一", again.diaryContent.getText().toString());
		// Bringing a draft back deletes its row.
		assertNull(rows("1"));
		again.findViewById(R.id.ib_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		assertEquals("", again.diaryContent.getText().toString());
		// wifi only, on a mobile network: kept in the cache
		AppConfig.preferences.edit().putBoolean(AppConfig.onlyWifiPrefKey, true).commit();
		DiaryPublishActivity wifiOnly = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		wifiOnly.diaryContent.setText("等WIFI");
		wifiOnly.findViewById(R.id.bt_publish).performClick();
		assertEquals("仅WIFI下发送，笔记已缓存", ShadowToast.getTextOfLatestToast());
		assertEquals("等WIFI", ((NoPublishedDiaryBean) rows("0").get(0)).npd_diary_content);
		// The server still holds only the one earlier diary, because the wifi-only diary was
		// cached instead of sent.
		assertEquals(1, myDiaries().getAsJsonObject("diary").size());
	}

	@Test
	public void severalPicturesCheckedInTheAlbumsAreEachSentAsADiary() throws Exception {
		login(amy, "amy_walker");
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Three photos are in Camera (album 10) and one in Screenshots (album 20); media ids are
		// assigned 1 to 4 in the order they are added.
		media("10", "Camera", photo(new File(camera, "p1.jpg"), 0xFFFF0000, 80, 60));
		media("20", "Screenshots", photo(new File(Environment.getExternalStorageDirectory(), "Pictures/s1.jpg"), 0xFF0000FF, 80, 60));
		media("10", "Camera", photo(new File(camera, "p2.jpg"), 0xFF00FF00, 80, 60));
		media("10", "Camera", photo(new File(camera, "p3.jpg"), 0xFFFFFF00, 80, 60));
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		p.findViewById(R.id.ib_add_image).performClick();
		// Choice 2 opens the multi-picture album screen; choice 0 is the system picker and choice
		// 1 is the camera.
		click(dialogList(), 2);
		Intent pick = shadowOf(p).getNextStartedActivity();
		long done = tasksDone();
		// The activity is only created, so the album read starts but its UI-thread steps stay
		// pending until the lifecycle goes on.
		ActivityController<PhotoAlbumActivity> opened = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).create();
		PhotoAlbumActivity albums = opened.get();
		GridView grid = (GridView) albums.findViewById(R.id.gv);
		// the albums are read, the UI thread not yet told: the grid's count is still the one it was told of
		backgroundDone(done);
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		opened.start().postCreate(null).resume().visible();
		settle();
		// There are two albums, with Camera first and its count of 3.
		assertEquals(2, grid.getCount());
		assertEquals("Camera", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("3", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
		albums.findViewById(R.id.bt_ok).performClick();
		assertEquals("还没有选中图片", ShadowToast.getTextOfLatestToast());
		// Opening an album swaps the grid to that album's 3 pictures; the next clicks check
		// pictures 0 and 2.
		click(grid, 0);
		settle();
		assertEquals(3, grid.getCount());
		click(grid, 0);
		click(grid, 2);
		assertEquals("选中了 2 项", albums.titleView.getText().toString());
		albums.findViewById(R.id.bt_ok).performClick();
		// 401 is the result code that carries the checked pictures.
		assertEquals(401, shadowOf(albums).getResultCode());
		shadowOf(p).receiveResult(pick, 401, shadowOf(albums).getResultIntent());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你选择了2张图片，确定要现在上传吗？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		confirm.findViewById(R.id.bt1).performClick();
		settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JsonObject sent = myDiaries().getAsJsonObject("diary");
		assertEquals(2, sent.size());
		// Pictures sent from the albums become one diary each, with empty content.
		assertEquals("", sent.getAsJsonObject("0").get("content").getAsString());
		// Entry 1 keeps the original 80-pixel width.
		assertEquals("80", sent.getAsJsonObject("1").get("pic_w").getAsString());
	}

	@Test
	public void cachedDiariesAreOfferedListedDeletedSentAndCleared() throws Exception {
		login(amy, "amy_walker");
		// offline, with a fix that has no address
		NetworkInfo mobile = network(null);
		// network(null) above only saved the current state; this call sets the mobile network to
		// disconnected.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		// A fix without a desc extra leaves the address unknown.
		fix(null);
		settle();
		assertEquals("无法获得地址信息", p.addressView.getText().toString());
		for (int i = 1; i <= 3; i++) {
			// a cached diary is known by its second
			if (i > 1) Thread.sleep(1000);
			p.diaryContent.setText("离线 " + i);
			p.findViewById(R.id.bt_publish).performClick();
			assertEquals("无网络连接，笔记已缓存", ShadowToast.getTextOfLatestToast());
		}
		// Flag "0" marks a diary waiting to be sent; all three were kept.
		assertEquals(3, rows("0").size());
		network(mobile);
		// With the network back, a new editor offers to send the three cached diaries.
		DiaryPublishActivity online = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您有3条缓存笔记待发送，您要现在发送吗？", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
		offer.findViewById(R.id.bt1).performClick();
		settle();
		assertEquals("发送完成", ShadowToast.getTextOfLatestToast());
		assertNull(rows("0"));
		assertEquals(3, myDiaries().getAsJsonObject("diary").size());
		// The diaries are sent with the fix's latitude even though no address was known.
		assertEquals("30.25", myDiaries().getAsJsonObject("diary").getAsJsonObject("0").get("latitude").getAsString());

		// Three cached rows are added, each later than the one before, so 缓存 3 is the newest.
		for (int i = 1; i <= 3; i++) cache("缓存 " + i, "2024-03-0" + i + " 08:00:00");
		MoreRootActivity more = Robolectric.buildActivity(MoreRootActivity.class).setup().get();
		settle();
		// The settings screen shows how many diaries are cached.
		assertEquals("3", more.countView.getText().toString());
		more.findViewById(R.id.rl_cache_diary).performClick();
		CacheDiaryActivity k = Robolectric.buildActivity(CacheDiaryActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) k.findViewById(R.id.lv_cache_diary);
		assertEquals(3, rows.getCount());
		assertEquals("缓存 2", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_diary_content)).getText().toString());
		// Option 0 of a row deletes that one cached diary.
		rows.getChildAt(1).findViewById(R.id.ib_option).performClick();
		click(popupList(), 0);
		assertEquals(2, rows.getCount());
		assertEquals(2, rows("0").size());
		k.sendAllButton.performClick();
		// all sent, the UI thread not yet told: the adapter still holds the rows the list was told of
		for (long end = System.currentTimeMillis() + 20000; myDiaries().getAsJsonObject("diary").size() < 5; Thread.sleep(20)) {
			// The test fails if 5 diaries (the 3 sent earlier plus the 2 cached ones left) are not
			// on the server within 20 seconds.
			assertTrue(System.currentTimeMillis() < end);
		}
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		settle();
		assertEquals("发送完成", k.tipView.getText().toString());
		assertNull(rows("0"));
		assertEquals(5, myDiaries().getAsJsonObject("diary").size());
		// 缓存 3 has the latest datetime, so it comes first.
		assertEquals("缓存 3", myDiaries().getAsJsonObject("diary").getAsJsonObject("0").get("content").getAsString());

		cache("再缓存", "2024-03-05 08:00:00");
		// The screen is built without an Intent; its list reads the table directly.
		CacheDiaryActivity k2 = Robolectric.buildActivity(CacheDiaryActivity.class).setup().get();
		k2.clearAllButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		settle();
		assertEquals("清空完成", k2.tipView.getText().toString());
		// Clear all deletes the cached rows without sending them.
		assertNull(rows("0"));
	}

	// ---- rules and error paths these jobs rest on

	@Test
	public void anAlbumPictureOnAFreshInstallIsSentWithTheDiary() throws Exception {
		login(amy, "amy_walker");
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The picture goes in album "0"; the system picker answers with media id 1.
		media("0", "Camera", photo("album.jpg", 0xFF008800));
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		// On a fresh install the temp picture directory does not exist yet, and the album path
		// must still work without it.
		assertFalse(new File(p.tempImagePath).getParentFile().exists());
		p.findViewById(R.id.ib_add_image).performClick();
		click(dialogList(), 0);
		Intent album = shadowOf(p).getNextStartedActivity();
		// The picker's answer is a content Uri, which the app resolves through MediaStoreProvider.
		shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent edit = shadowOf(p).getNextStartedActivity();
		HandleImageActivity h = Robolectric.buildActivity(HandleImageActivity.class, edit).setup().get();
		settle();
		h.findViewById(R.id.ib_ok).performClick();
		settle();
		shadowOf(p).receiveResult(edit, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		p.findViewById(R.id.bt_publish).performClick();
		settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("80", myDiaries().getAsJsonObject("diary").getAsJsonObject("0").get("pic_w").getAsString());
	}

	@Test
	public void listTabsNeedALoginAndAFailedPageIsLoadedAgainOnATap() throws Exception {
		// No one logs in during this test.
		diary(bob, "bob 0", 0);
		String api = AppConfig.apiBaseUrl;
		// Requests are pointed at another path under the server so that the first loads fail; the
		// real path is restored below before the retry.
		AppConfig.apiBaseUrl = AppConfig.serverBaseUrl + "missing/";
		DiaryListActivity list = (DiaryListActivity) startGroup(MyActivityGroup.class).getLocalActivityManager().getCurrentActivity();
		settle();
		TextView myStatus = (TextView) list.pageViews.get(0).findViewById(R.id.tv);
		// Without a login, tab 0 says so and cannot be tapped.
		assertEquals("没有登录", myStatus.getText().toString());
		assertFalse(myStatus.isEnabled());
		TextView status = (TextView) list.pageViews.get(2).findViewById(R.id.tv);
		assertEquals("点击重新加载", status.getText().toString());
		AppConfig.apiBaseUrl = api;
		list.viewPager.setCurrentItem(2);
		// A tap on the failed tab's status text loads the tab again.
		status.performClick();
		settle();
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(Arrays.asList("bob 0"), contents(list, 2));
	}

	@Test
	public void aDiaryOpenedByIdFromAMessageIsReadAndTakesAnEdit() throws Exception {
		login(amy, "amy_walker");
		String did = diary(amy, "from a message", 0);
		// The diary is opened by did alone, with from naming the message screen, instead of
		// through a list and an index.
		DiaryContentActivity c = Robolectric.buildActivity(DiaryContentActivity.class,
				new Intent(context, DiaryContentActivity.class).putExtra("did", did).putExtra("from", "MessageActivity")).setup().get();
		settle();
		assertEquals("from a message", c.currentDiary.content);
		assertEquals(View.GONE, c.progressBarLayout.getVisibility());
		// A diary opened on its own has no next.
		assertFalse(c.nextButton.isEnabled());
		c.findViewById(R.id.ib_more).performClick();
		click(popupList(), 1);
		Intent edit = shadowOf(c).getNextStartedActivity();
		AlterDiaryContentActivity alter = Robolectric.buildActivity(AlterDiaryContentActivity.class, edit).setup().get();
		alter.contentInput.setText("changed by id");
		alter.findViewById(R.id.bt_send).performClick();
		settle();
		shadowOf(c).receiveResult(edit, shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
		settle();
		assertEquals("changed by id", c.currentDiary.content);
		assertEquals("changed by id", ((TextView) ((ListView) c.findViewById(R.id.lv_content)).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertNull(DiaryContentActivity.sharedText);
	}

	@Test
	public void anExpiredTencentSignInIsRenewedBeforeTheDiaryIsPublished() throws Exception {
		UserBean user = login(amy, "amy_walker");
		// u_type "2" with an expiry one second in the past makes the stored sign-in expired.
		user.u_type = "2";
		user.u_expires = String.valueOf(System.currentTimeMillis() - 1000);
		DatabaseHelper helper = new DatabaseHelper(context);
		// It is saved under the same u_id, so the UNIQUE column replaces the logged-in user's row.
		helper.insert(DbTables.USER, user);
		helper.database.close();
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		p.diaryContent.setText("授权后发表");
		p.findViewById(R.id.bt_publish).performClick();
		// Confirming the renewal opens the authorization page, which is built by hand from its
		// Intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		Intent auth = shadowOf(p).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(com.tencent.weibo.webview.OAuthV2AuthorizeWebView.class, auth).setup().get();
		shadowOf(p).receiveResult(auth, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isExpired());
		// With the sign-in renewed, publishing goes through.
		p.findViewById(R.id.bt_publish).performClick();
		settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("授权后发表", myDiaries().getAsJsonObject("diary").getAsJsonObject("0").get("content").getAsString());
	}

	@Test
	public void aPictureOnlyDiaryIsCachedOfflineAndASendTheServerRefusesStopsAndSaysSo() throws Exception {
		login(amy, "amy_walker");
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		NetworkInfo mobile = network(null);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		DiaryPublishActivity p = Robolectric.buildActivity(DiaryPublishActivity.class).setup().get();
		settle();
		p.findViewById(R.id.ib_add_image).performClick();
		click(dialogList(), 1);
		Intent camera = shadowOf(p).getNextStartedActivity();
		photo(new File(p.tempImagePath), 0xFF884400, 80, 60);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent turn = shadowOf(p).getNextStartedActivity();
		HandleImageActivity h = Robolectric.buildActivity(HandleImageActivity.class, turn).setup().get();
		settle();
		h.findViewById(R.id.ib_ok).performClick();
		settle();
		shadowOf(p).receiveResult(turn, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		p.findViewById(R.id.bt_publish).performClick();
		assertEquals("无网络连接，笔记已缓存", ShadowToast.getTextOfLatestToast());
		// One picture-only diary is cached.
		assertEquals(1, rows("0").size());

		// online again, with a server that takes nothing: each send stops, says so and keeps the diaries
		network(mobile);
		// A second, text-only diary joins the cache.
		cache("只有文字", "2024-03-01 08:00:00");
		String api = AppConfig.apiBaseUrl;
		AppConfig.apiBaseUrl = AppConfig.serverBaseUrl + "missing/";
		// The new editor offers the cache; confirming sends the diaries to the wrong path.
		Robolectric.buildActivity(DiaryPublishActivity.class).setup();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		settle();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// Both diaries stay cached after the failure.
		assertEquals(2, rows("0").size());
		CacheDiaryActivity k = Robolectric.buildActivity(CacheDiaryActivity.class).setup().get();
		k.sendAllButton.performClick();
		settle();
		assertEquals("发送失败", k.tipView.getText().toString());
		// Send all fails in the same way and keeps both rows.
		assertEquals(2, ((ListView) k.findViewById(R.id.lv_cache_diary)).getCount());
		AppConfig.apiBaseUrl = api;
		k.sendAllButton.performClick();
		settle();
		assertEquals("发送完成", k.tipView.getText().toString());
		assertNull(rows("0"));
		// Entry 1 is the picture diary, sent with its 80-pixel width.
		assertEquals("80", myDiaries().getAsJsonObject("diary").getAsJsonObject("1").get("pic_w").getAsString());
	}

	// ---- helpers

	/** Stands in for the device's media store: photos (id, path, album id, album name) and the camera's file scan. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The list is static so that rows added by media() are seen by the provider instance
		 * Robolectric creates; each row is id, path, album id and album name.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection is a single-picture lookup: only the row whose id equals the Uri's
			// last segment is returned, with its id, name and path.
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String[] row : rows) {
				if (projection == null && !uri.getLastPathSegment().equals(row[0])) continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					String column = columns[i];
					// Each requested column is filled from the row, and any column not named here
					// gets the album name.
					values[i] = column.equals(MediaStore.Images.Media._ID) ? row[0] : column.equals(MediaStore.Images.Media.DATA) ? row[1]
							: column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? new File(row[1]).getName()
							: column.equals(MediaStore.Images.Media.BUCKET_ID) ? row[2] : row[3];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// A call adds the scanned file to album "0" and answers with its Uri. Ids start at 1,
			// so rows.size() after the add is the new id.
			media("0", "Camera", new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + rows.size()));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void media(String albumId, String album, File file) {
		// Ids are 1-based positions: the first photo added gets "1", the third gets "3".
		MediaStoreProvider.rows.add(new String[] { String.valueOf(MediaStoreProvider.rows.size() + 1), file.getPath(), albumId, album });
	}

	private static PullRefreshListView pullList(DiaryListActivity list, int tab) {
		return (PullRefreshListView) list.pageViews.get(tab).findViewById(R.id.lv);
	}

	private static ListView innerList(DiaryListActivity list, int tab) {
		// The pull-to-refresh view wraps the real ListView as its child 0.
		return (ListView) pullList(list, tab).getChildAt(0);
	}

	private static List<String> contents(DiaryListActivity list, int tab) {
		List<String> contents = new ArrayList<String>();
		// Reads the adapter's items rather than the visible rows, so rows scrolled off screen
		// count too.
		DiaryListAdapter adapter = (DiaryListAdapter) pullList(list, tab).getAdapter();
		for (Object diary : adapter.getItems()) contents.add(((DiaryBean) diary).content);
		return contents;
	}

	private static void comment(DiaryContentActivity c, String text) {
		c.findViewById(R.id.ib_comment).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText(text);
		box.findViewById(R.id.bt_publish).performClick();
	}

	private static ListView dialogList() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
	}

	/** The latest popup's list, once the popup has been laid out and placed. */
	private static ListView popupList() throws Exception {
		// Advances the main looper's clock by 100 ms so that work posted for that time runs before
		// the popup is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		settle();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pw);
	}

	/** A platform fix from the gps provider; its extras may carry the address ("desc"). */
	private void fix(String address) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.15);
		fix.setTime(System.currentTimeMillis());
		// Stamped with the current wall-clock and elapsed time so it reads as a fresh fix.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		if (address != null) {
			Bundle extras = new Bundle();
			extras.putString("desc", address);
			fix.setExtras(extras);
		}
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Sets the mobile network's state and returns the one it replaced. */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo old = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null info changes nothing, so network(null) only reads the current state.
		if (info != null) shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		return old;
	}

	private File photo(String name, int color) throws Exception {
		return photo(new File(context.getCacheDir(), name), color, 80, 60);
	}

	/**
	 * Writes a solid-colour JPEG of the given size, creating parent directories first; it is used
	 * both for uploads and as the camera's output file.
	 */
	private static File photo(File file, int color, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The cached diaries with this flag: "1" a draft, "0" one waiting to be sent. */
	private ArrayList rows(String flag) {
		DatabaseHelper helper = new DatabaseHelper(context);
		// query returns null, not an empty list, when no row matches, which is why the tests check
		// for no rows with assertNull.
		ArrayList rows = helper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=?", new String[] { flag });
		helper.database.close();
		return rows;
	}

	private void cache(String content, String datetime) {
		// Builds a row waiting to be sent (flag "0") for amy, with travel "0" and the given
		// datetime.
		NoPublishedDiaryBean row = new NoPublishedDiaryBean();
		row.npd_user_id = amy;
		row.npd_user_name = "amy_walker";
		row.npd_travel_id = "0";
		row.npd_diary_content = content;
		row.npd_datetime = datetime;
		row.npd_flag = "0";
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.insert(DbTables.NO_PUBLISHED_DIARY, row);
		helper.database.close();
	}

	private JsonObject myDiaries() throws Exception {
		// Returns the first page of amy's diaries as the server lists them; the entries sit under
		// "diary".
		return api(null, "method_name", "travelDiary", "type", "3", "uid", amy, "page", "1");
	}

	private JsonObject comments(String did) throws Exception {
		return api(null, "method_name", "readComment", "did", did, "page", "1");
	}

	private String diary(String uid, String content, int minute) throws Exception {
		// The minute sets mm in the diary's time, so 5 gives 10:05:00 and a larger minute is a
		// newer diary.
		return api(null, "method_name", "diary", "uid", uid, "content", content,
				"datetime", String.format("2024-03-02 10:%02d:00", minute)).get("did").getAsString();
	}
}
