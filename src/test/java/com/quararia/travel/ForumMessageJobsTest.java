/*
 * Drives the forum, feedback, message-centre and letter screens end to end under Robolectric,
 * against an API server that setUp starts and tearDown stops for every test. Each test first seeds
 * data through the API with register, call and the publish and send helpers. It then builds the
 * screens, taps their views and polls with the waitFor helpers, which sleep and idle the main
 * looper until the wanted text, rows, page or toast appears or TIMEOUT runs out. Results are
 * checked on screen and again by reading back through the API or the local draft table. Some tests
 * point the static AppConfig.apiBaseUrl elsewhere to force a failure, so where that swap and its
 * restore happen matters.
 */
package com.quararia.travel;

import static com.quararia.travel.TestServer.backgroundDone;
import static com.quararia.travel.TestServer.call;
import static com.quararia.travel.TestServer.login;
import static com.quararia.travel.TestServer.register;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.bean.NoPublishedSubjectBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The forum, feedback, message-centre and letter jobs, run from their screens against the
 * stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumMessageJobsTest {
	/**
	 * Milliseconds each waitFor loop may poll before tick fails the test with the thing it was
	 * waiting for.
	 */
	private static final long TIMEOUT = 20000;
	private final Context context = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so data seeded by one test never shows up in another.
		server = TestServer.start();
		// Reports external storage as mounted, so the picture files that attachPicture writes and
		// the drafts read back have somewhere to live.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- jobs

	@Test
	public void forumTabsListRefreshLoadMoreAndOpenAThread() throws Exception {
		String alice = register("alice");
		String[] boards = { "2", "37", "38", "36" };
		String[][] newest = new String[boards.length][];
		// Publishes 21 threads on each of the four boards, one more than the 20 rows of a first
		// page, so each list has exactly one row left for load-more.
		for (int b = 0; b < boards.length; b++) {
			for (int i = 1; i <= 21; i++) {
				String tid = publishThread(alice, boards[b], "帖" + boards[b] + "-" + i, "正文" + i);
				// Ends up holding the 21st thread of each board, which the lists show first
				// because they are newest first.
				newest[b] = new String[] { tid, "帖" + boards[b] + "-" + i };
				// Only board 2's threads are marked digest, so the essence tab shows the same
				// newest thread as the photography tab, which is also board 2.
				if (b == 0) server.setDigestThread(Integer.parseInt(tid), true);
			}
		}
		// essence lists the digest threads (board 2's); then strategy 37, photography 2, pal 38, suggestion 36
		int[] tabs = { R.id.ib_essence, R.id.ib_strategy, R.id.ib_photograhpy, R.id.ib_pal, R.id.ib_suggestion };
		// Runs parallel to tabs: the essence and photography entries both point at board 2's
		// newest thread.
		String[][] expected = { newest[0], newest[1], newest[0], newest[2], newest[3] };
		ForumActivityGroup forum = startGroup(ForumActivityGroup.class);
		for (int t = 0; t < tabs.length; t++) {
			View tab = forum.findViewById(tabs[t]);
			// The first tab is already selected when the group starts, so it is checked as it
			// stands rather than clicked.
			if (t > 0) tab.performClick();
			// The selected tab is disabled, which keeps it from being tapped again while current.
			assertFalse(tab.isEnabled());
			Activity screen = forum.getLocalActivityManager().getCurrentActivity();
			ListView list = (ListView) screen.findViewById(R.id.listView);
			// The first page holds 20 of the 21 threads, and the footer row is left out of the
			// count.
			waitForRows(list, 20);
			TextView footer = footer(list);
			assertEquals("点击查看更多", footer.getText().toString());
			assertEquals(expected[t][1], rowText(list, 0, R.id.tv_header));
			assertEquals("作者:alice", rowText(list, 0, R.id.tv_creater));
			// Loading more fetches page 2 with its single thread, giving 21 rows and the
			// end-of-list footer text.
			footer.performClick();
			waitForText(footer, "已到尾页");
			assertEquals(21, rows(list));
			// Refresh drops back to the first page only, so the count returns from 21 to 20 and
			// the footer offers more again.
			screen.findViewById(R.id.ib_refresh).performClick();
			waitForText(footer, "点击查看更多");
			assertEquals(20, rows(list));
			// Tapping the top row opens that thread, and its id travels as the "tid" extra.
			shadowOf(list).performItemClick(0);
			Intent open = shadowOf(forum).getNextStartedActivity();
			assertEquals(ForumContentActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(expected[t][0], open.getStringExtra("tid"));
		}
		// Once another tab is current, essence is enabled again.
		assertTrue(forum.findViewById(R.id.ib_essence).isEnabled());
		// Back from the forum group goes to the index screen rather than just closing.
		forum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(IndexActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threadTextCommentsPageByPageAndReplyWithFaceAndPicture() throws Exception {
		String alice = register("alice");
		String bob = register("bobby");
		String tid = publishThread(bob, "37", "去西藏", "路线如下");
		// 45 replies give three pages of 20: floors 1–20, 21–40 and 41–45.
		for (int i = 1; i <= 45; i++) {
			assertEquals(1, call("method_name", "reply_thread", "uid", bob, "tid", tid, "type", "2", "message", "第" + i + "楼。").getInt("status"));
		}
		login(alice, "alice");
		ForumContentActivity content = Robolectric.buildActivity(ForumContentActivity.class,
				new Intent(context, ForumContentActivity.class).putExtra("tid", tid)).setup().get();
		waitForPage(content.webView, "路线如下");
		// The thread page carries the title and the reply count of 45.
		assertTrue(page(content.webView).contains("去西藏") && page(content.webView).contains("回复:45"));

		content.findViewById(R.id.bt_view_comments).performClick();
		Intent open = shadowOf(content).getNextStartedActivity();
		// The comments screen is handed the reply count, from which it works out the page count.
		assertEquals(45, open.getIntExtra("replies", 0));
		ForumCommentsActivity comments = Robolectric.buildActivity(ForumCommentsActivity.class, open).setup().get();
		waitForPage(comments.webView, "第1楼。");
		// Page 1 ends at floor 20, and previous is disabled because there is no page before it.
		assertTrue(page(comments.webView).contains("第20楼。") && !page(comments.webView).contains("第21楼。"));
		assertFalse(comments.findViewById(R.id.bt_pre_page).isEnabled());
		// Last page jumps straight to page 3, floors 41–45, and next is then disabled.
		clickEnabled(comments, R.id.bt_last_page);
		waitForPage(comments.webView, "第45楼。");
		assertTrue(page(comments.webView).contains("第41楼。"));
		assertFalse(comments.findViewById(R.id.bt_next_page).isEnabled());
		// Two steps back go from page 3 to 2 (floor 21) and then to 1, and next from page 1 shows
		// page 2 again, ending at floor 40.
		clickEnabled(comments, R.id.bt_pre_page);
		waitForPage(comments.webView, "第21楼。");
		clickEnabled(comments, R.id.bt_pre_page);
		waitForPage(comments.webView, "第1楼。");
		clickEnabled(comments, R.id.bt_next_page);
		waitForPage(comments.webView, "第40楼。");
		// a refresh on a middle page reloads that page alone
		comments.findViewById(R.id.ib_refresh).performClick();
		waitForPage(comments.webView, "第40楼。");
		// First page returns to floors 1–20 from the middle page.
		clickEnabled(comments, R.id.bt_first_page);
		waitForPage(comments.webView, "第20楼。");

		content.findViewById(R.id.bt_reply).performClick();
		ForumSubjectReplyActivity reply = Robolectric.buildActivity(ForumSubjectReplyActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		// Publishing with empty text is refused with a toast and nothing is sent.
		reply.findViewById(R.id.bt_publish).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		reply.contentEdit.setText("同去！");
		// The cursor sits after the three typed characters, so the face code is inserted at the
		// end of the text.
		reply.contentEdit.setSelection(3);
		addFace(reply);
		assertEquals("同去！{:face_0:}", reply.contentEdit.getText().toString());
		attachPicture(reply);
		reply.findViewById(R.id.bt_publish).performClick();
		waitForToast("发表成功");
		// A successful reply clears the text and hides the attached picture.
		assertEquals("", reply.contentEdit.getText().toString());
		assertEquals(View.GONE, reply.imageView.getVisibility());
		// The new reply is the 46th, so it lands on page 3, sixth on that page counting floor 41
		// as the first, hence key "6".
		JSONObject last = call("method_name", "reply_list", "tid", tid, "page", "3").getJSONObject("6");
		assertEquals("alice", last.getString("user"));
		// The stored reply is the text with its face code followed by a line break and an img tag
		// for the uploaded picture.
		assertTrue(last.getString("content").startsWith("同去！{:face_0:}<br/><img src=\""));
	}

	@Test
	public void startAThreadWithFaceAndPictureKeepADraftAndPublish() throws Exception {
		String alice = register("alice");
		login(alice, "alice");
		ForumStrategyListActivity list = Robolectric.buildActivity(ForumStrategyListActivity.class).setup().get();
		// Waits for the empty strategy list to finish loading before the publish button is used.
		waitForText(list.loadMoreView, "已到尾页");
		list.findViewById(R.id.bt_publish_subject).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		// The strategy list opens the composer for board 37.
		assertEquals("37", open.getStringExtra("fid"));

		ForumSubjectPublishActivity composer = Robolectric.buildActivity(ForumSubjectPublishActivity.class, open).setup().get();
		// Validation runs in order: the title is checked before the content, so each tap shows one
		// toast.
		composer.findViewById(R.id.bt_publish).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		composer.subjectEdit.setText("川西自驾");
		composer.findViewById(R.id.bt_publish).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		composer.contentEdit.setText("不要了");
		attachPicture(composer);
		// Clear asks for confirmation first; bt1 of that dialog confirms it and empties the title,
		// the content and the picture.
		composer.findViewById(R.id.ib_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		assertEquals("", composer.subjectEdit.getText().toString());
		assertEquals("", composer.contentEdit.getText().toString());
		assertNull(composer.imageFile);
		assertEquals(View.GONE, composer.imageView.getVisibility());

		composer.subjectEdit.setText("川西自驾");
		composer.contentEdit.setText("七天路线");
		composer.contentEdit.setSelection(4);
		addFace(composer);
		attachPicture(composer);
		// Leaving with a title, content and picture saves them as a draft for this board instead
		// of dropping them.
		composer.findViewById(R.id.ib_back).performClick();
		assertTrue(composer.isFinishing());
		DatabaseHelper db = new DatabaseHelper(context);
		// The draft row is looked up by forum id 37; its content keeps the face code and its image
		// path points at a file that exists.
		NoPublishedSubjectBean draft = (NoPublishedSubjectBean) db.query(DbTables.NO_PUBLISHED_SUBJECT, DbColumns.NPS_FORUM_ID + "=?", new String[] { "37" }).get(0);
		// Each DatabaseHelper opened here is closed straight away, before the screen opens the
		// database again.
		db.database.close();
		assertEquals("七天路线{:face_0:}", draft.nps_subject_content);
		assertTrue(new File(draft.nps_image_path).isFile());

		// Opening the composer again for board 37 loads the draft into the fields.
		composer = Robolectric.buildActivity(ForumSubjectPublishActivity.class, open).setup().get();
		// The picture shows up only on a later turn of the main looper, so its visibility is
		// polled.
		waitForVisible(composer.imageView);
		assertEquals("川西自驾", composer.subjectEdit.getText().toString());
		assertEquals("七天路线{:face_0:}", composer.contentEdit.getText().toString());
		db = new DatabaseHelper(context);
		// Loading a draft removes it, and query gives null, not an empty list, when no row
		// matches.
		assertNull(db.query(DbTables.NO_PUBLISHED_SUBJECT, DbColumns.NPS_FORUM_ID + "=?", new String[] { "37" }));
		db.database.close();
		composer.findViewById(R.id.bt_publish).performClick();
		waitForToast("发表成功");
		assertEquals("", composer.subjectEdit.getText().toString());
		// The newest thread of board 37 is entry "0" of the list's group.
		JSONObject thread = call("method_name", "article_list", "forum_id", "37", "page", "1").getJSONObject("group").getJSONObject("0");
		assertEquals("川西自驾", thread.getString("title"));
		String message = call("method_name", "article_info", "tid", thread.getString("id")).getString("message");
		assertTrue(message.startsWith("七天路线{:face_0:}<br/><img src=\""));
	}

	@Test
	public void feedbackIsSentAsALetter() throws Exception {
		String alice = register("alice");
		login(alice, "alice");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.bt_fankuijianyi).performClick();
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(SuggestionsActivity.class.getName(), open.getComponent().getClassName());
		SuggestionsActivity suggestions = Robolectric.buildActivity(SuggestionsActivity.class, open).setup().get();
		// Text of only spaces counts as nothing typed.
		suggestions.adviceInput.setText("  ");
		suggestions.findViewById(R.id.bt_publish).performClick();
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		// The trailing space is trimmed before sending, as the read-back message shows.
		suggestions.adviceInput.setText("希望能离线看地图 ");
		suggestions.findViewById(R.id.bt_publish).performClick();
		waitForToast("发送成功");
		// the feedback inbox is the user demo_user, uid 1
		JSONObject letter = call("method_name", "showMessage", "uid", "1", "page", "1").getJSONObject("pms").getJSONObject("1");
		assertEquals("希望能离线看地图", letter.getString("message"));
		assertEquals("alice", letter.getString("by_username"));
	}

	@Test
	public void messageCentreShowsCommentsAndLettersPageByPageAndClearsTheBadge() throws Exception {
		String alice = register("alice");
		String bob = register("bobby");
		String carol = register("carol");
		String did = publishDiary(alice, "拉萨的早晨");
		// 21 comments on one diary plus two letters below add up to the 23 that the badge waits
		// for.
		for (int i = 1; i <= 21; i++) {
			assertEquals(1, call("method_name", "commentDiary", "uid", bob, "did", did, "content", "评论" + i).getInt("status"));
		}
		sendLetter(bob, "alice", "你好");
		sendLetter(carol, "alice", "嗨");
		login(alice, "alice");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TextView badge = (TextView) index.findViewById(R.id.tv_tip_number);
		waitForText(badge, "23");
		index.findViewById(R.id.bt_message).performClick();
		Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
		// From the index the message centre opens on the comments tab (type 0), and number2
		// carries the 2 unread letters.
		assertEquals(0, open.getIntExtra("type", -1));
		assertEquals(2, open.getIntExtra("number2", 0));

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listView);
		waitForText(messages.moreButton, "点击查看更多");
		assertEquals(20, rows(list));
		assertEquals("bobby", rowText(list, 0, R.id.tv_username));
		// Comments are newest first, each row naming the commenter and the commented diary.
		assertEquals("评论我的笔记：拉萨的早晨", rowText(list, 0, R.id.tv_my_diary_or_comment_content));
		// While unread comments are shown, the screen's result code is 1.
		assertEquals(1, shadowOf(messages).getResultCode());
		messages.moreButton.performClick();
		waitForText(messages.moreButton, "已到结尾");
		assertEquals(21, rows(list));
		// After load-more the oldest comment, number 1, is the last of the 21 rows.
		assertEquals("评论1", rowText(list, 20, R.id.tv_reply_content));

		messages.findViewById(R.id.bt_letter).performClick();
		// The two letters come from two senders, so the letters tab shows two rows, the latest
		// sender first.
		waitForRows(list, 2);
		// Row labels keep a trailing space after the sender and a leading space before the
		// receiver.
		assertEquals("carol ", rowText(list, 0, R.id.tv_from_username));
		assertEquals(" 我", rowText(list, 0, R.id.tv_to_username));
		assertEquals("嗨", rowText(list, 0, R.id.tv_letter_content));
		messages.findViewById(R.id.ib_back).performClick();
		assertTrue(messages.isFinishing());
		// After both tabs were shown, backing out sets the result to 0.
		assertEquals(0, shadowOf(messages).getResultCode());
		// Hands the result to the index by hand, which then hides the badge.
		shadowOf(index).receiveResult(open, shadowOf(messages).getResultCode(), null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void commentNoticeIsRepliedToAndOpensTheDiaryAndTheUser() throws Exception {
		String alice = register("alice");
		String bob = register("bobby");
		String did = publishDiary(alice, "拉萨的早晨");
		call("method_name", "commentDiary", "uid", bob, "did", did, "content", "好美");
		login(alice, "alice");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listView);
		waitForRows(list, 1);

		// Option 0 of a comment row's dialog opens the reply form.
		chooseOption(list, 0);
		View[] form = publishForm();
		form[1].performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form[0]).setText("谢谢");
		form[1].performClick();
		waitForToast("回复成功");
		JSONObject comment = call("method_name", "readComment", "did", did, "page", "1").getJSONObject("comment").getJSONObject("0");
		// The reply is stored as a diary comment with the replied-to user's name as a prefix.
		assertEquals("回复bobby:谢谢", comment.getString("message"));
		// The commenter gets a notice typed 1 that quotes the comment being replied to.
		JSONObject notice = call("method_name", "getUnreadNotifiction", "uid", bob, "page", "1").getJSONObject("origin").getJSONObject("1");
		assertEquals("1", notice.getString("commenttype"));
		assertEquals("好美", notice.getString("commentbycontent"));

		// Option 1 opens the commented diary for a result, with request code 100.
		chooseOption(list, 1);
		ShadowActivity.IntentForResult diary = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(DiaryContentActivity.class.getName(), diary.intent.getComponent().getClassName());
		assertEquals(did, diary.intent.getStringExtra("did"));
		assertEquals(100, diary.requestCode);
		// Option 2 opens the commenter's profile with uid and name.
		chooseOption(list, 2);
		Intent user = shadowOf(messages).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(bob, user.getStringExtra("uid"));
		assertEquals("bobby", user.getStringExtra("user_name"));
	}

	@Test
	public void letterConversationLoadsMoreTakesAReplyAndOpensTheUser() throws Exception {
		String alice = register("alice");
		String bob = register("bobby");
		for (int i = 1; i <= 21; i++) {
			sendLetter(bob, "alice", "信" + i);
		}
		login(alice, "alice");
		// Type 2 opens the letters tab directly, and number2 is the unread count of 21.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				new Intent(context, MessageActivity.class).putExtra("type", 2).putExtra("number1", 0).putExtra("number2", 21)).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listView);
		// All 21 letters come from one sender, so they show as a single conversation row.
		waitForRows(list, 1);
		assertEquals("bobby ", rowText(list, 0, R.id.tv_from_username));

		chooseOption(list, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		// The conversation screen gets the letter count and the other party's name.
		assertEquals(21, open.getIntExtra("count", 0));
		assertEquals("bobby", open.getStringExtra("to_username"));
		MyLetterDetailActivity letters = Robolectric.buildActivity(MyLetterDetailActivity.class, open).setup().get();
		ListView conversation = (ListView) letters.findViewById(R.id.listView);
		waitForText(letters.loadMoreButton, "点击获取更多");
		assertEquals(20, rows(conversation));
		// Inside a conversation letters run oldest first, the reverse of the message-centre lists.
		assertEquals("信1", rowText(conversation, 0, R.id.tv_letter_content));
		letters.loadMoreButton.performClick();
		waitForText(letters.loadMoreButton, "已到结尾");
		assertEquals(21, rows(conversation));
		assertEquals("信21", rowText(conversation, 20, R.id.tv_letter_content));

		letters.findViewById(R.id.bt_reply).performClick();
		View[] form = publishForm();
		form[1].performClick();
		// The letter form refuses empty text with its own toast, different from the comment
		// form's.
		assertEquals("您还没有写内容", ShadowToast.getTextOfLatestToast());
		((EditText) form[0]).setText("收到");
		form[1].performClick();
		waitForToast("发送成功");
		JSONObject latest = call("method_name", "showMessage", "uid", bob, "page", "1").getJSONObject("pms").getJSONObject("1");
		assertEquals("收到", latest.getString("message"));
		// The reply is the 22nd letter between the two users: 21 received plus this one.
		assertEquals(22, latest.getInt("pmnum"));

		// list is still the message centre's list; option 1 on a letter row opens the sender's
		// profile.
		chooseOption(list, 1);
		Intent user = shadowOf(messages).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(bob, user.getStringExtra("uid"));
		assertEquals("bobby", user.getStringExtra("user_name"));
	}

	// ---- rules and error paths these jobs rest on

	@Test
	public void forumScreensRecoverFromAFailedLoadAndGuardWhatIsNotLoaded() throws Exception {
		String alice = register("alice");
		String tid = publishThread(alice, "38", "找旅伴", "五月去云南");
		String api = AppConfig.apiBaseUrl;
		// A path the server does not serve makes every API call fail; the real base URL is saved
		// to be put back.
		AppConfig.apiBaseUrl = AppConfig.serverBaseUrl + "missing/";
		ForumPalListActivity pal = Robolectric.buildActivity(ForumPalListActivity.class).setup().get();
		// A failed load turns the footer into a retry prompt instead of leaving the list stuck.
		waitForText(pal.loadMoreView, "点击重新加载");
		// The base URL is restored before refresh, so the retry reaches the server.
		AppConfig.apiBaseUrl = api;
		pal.findViewById(R.id.ib_refresh).performClick();
		waitForText(pal.loadMoreView, "已到尾页");
		assertEquals(1, rows(pal.listView));
		// a guest reads but does not post
		pal.findViewById(R.id.bt_publish_subject).performClick();
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pal).getNextStartedActivity());

		// a thread that fails to load: no comment page before the thread has loaded
		ForumContentActivity missing = Robolectric.buildActivity(ForumContentActivity.class,
				new Intent(context, ForumContentActivity.class).putExtra("tid", "99")).setup().get();
		waitForPage(missing.webView, "加载页面出错，请重试。");
		// With no thread loaded, the comments button opens nothing.
		missing.findViewById(R.id.bt_view_comments).performClick();
		assertNull(shadowOf(missing).getNextStartedActivity());
		missing.findViewById(R.id.bt_reply).performClick();
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());

		ForumContentActivity content = Robolectric.buildActivity(ForumContentActivity.class,
				new Intent(context, ForumContentActivity.class).putExtra("tid", tid)).setup().get();
		waitForPage(content.webView, "五月去云南");
		content.findViewById(R.id.bt_view_comments).performClick();
		ForumCommentsActivity comments = Robolectric.buildActivity(ForumCommentsActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		// A thread with no replies shows the empty message, and both first and last are disabled.
		waitForPage(comments.webView, "还没有人评论，快点抢沙发！");
		assertFalse(comments.findViewById(R.id.bt_first_page).isEnabled());
		assertFalse(comments.findViewById(R.id.bt_last_page).isEnabled());
	}

	@Test
	public void aThreadNeedsContentForADraftAndIsNotPublishedTwice() throws Exception {
		login(register("alice"), "alice");
		Intent open = new Intent(context, ForumSubjectPublishActivity.class).putExtra("fid", "36");
		ForumSubjectPublishActivity composer = Robolectric.buildActivity(ForumSubjectPublishActivity.class, open).setup().get();
		// A title alone is not kept as a draft: content is required.
		composer.subjectEdit.setText("只有标题");
		composer.findViewById(R.id.ib_back).performClick();
		assertTrue(composer.isFinishing());
		DatabaseHelper db = new DatabaseHelper(context);
		assertNull(db.query(DbTables.NO_PUBLISHED_SUBJECT, DbColumns.NPS_FORUM_ID + "=?", new String[] { "36" }));
		db.database.close();

		composer = Robolectric.buildActivity(ForumSubjectPublishActivity.class, open).setup().get();
		// The same title and content twice: the first is published and the second is refused as a
		// duplicate.
		for (int i = 0; i < 2; i++) {
			composer.subjectEdit.setText("闪退");
			composer.contentEdit.setText("打开地图就闪退");
			composer.findViewById(R.id.bt_publish).performClick();
			waitForToast(i == 0 ? "发表成功" : "内容重复");
		}
		// Only the first publish reached the board.
		assertEquals(1, call("method_name", "article_list", "forum_id", "36", "page", "1").getInt("article_count"));
	}

	@Test
	public void lettersOnlyPendingClearTheBadgeAfterBothTabsWereSeen() throws Exception {
		String alice = register("alice");
		// Only a letter is waiting, so the badge shows 1.
		sendLetter(register("bobby"), "alice", "你好");
		login(alice, "alice");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TextView badge = (TextView) index.findViewById(R.id.tv_tip_number);
		waitForText(badge, "1");
		index.findViewById(R.id.bt_message).performClick();
		Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// Showing the comments tab as well before leaving is enough for the result to clear the
		// badge.
		messages.findViewById(R.id.bt_comment).performClick();
		messages.findViewById(R.id.ib_back).performClick();
		shadowOf(index).receiveResult(open, shadowOf(messages).getResultCode(), null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void messageCentreRetriesAFailedLoadAndSaysWhenThereIsNothing() throws Exception {
		String alice = register("alice");
		sendLetter(register("bobby"), "alice", "在吗");
		login(alice, "alice");
		String api = AppConfig.apiBaseUrl;
		AppConfig.apiBaseUrl = AppConfig.serverBaseUrl + "missing/";
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// With the API unreachable the message centre offers a retry on its more button.
		waitForText(messages.moreButton, "点击重新加载");
		AppConfig.apiBaseUrl = api;
		messages.moreButton.performClick();
		// After the retry an empty comments tab says so and disables the button; the pending
		// letter is not counted here.
		waitForText(messages.moreButton, "没有评论");
		assertFalse(messages.moreButton.isEnabled());
		messages.findViewById(R.id.bt_letter).performClick();
		waitForRows((ListView) messages.findViewById(R.id.listView), 1);
		// A single letter row ends the letters list with its end text.
		assertEquals("已到结尾", messages.moreButton.getText().toString());

		// a status 1 reply that carries no comments
		HttpServer empty = answerAll("{\"status\":1,\"count\":0}");
		// A status 1 reply with count 0 and no entries is still shown as no comments.
		MessageActivity none = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitForText(none.moreButton, "没有评论");
		// Stops the one-reply server at once, with no grace delay.
		empty.stop(0);
	}

	@Test
	public void loadMoreAddsItsRowsOnTheUiThread() throws Exception {
		String alice = register("alice");
		String bob = register("bobby");
		String did = publishDiary(alice, "拉萨的早晨");
		for (int i = 1; i <= 21; i++) {
			// Gives each board, the comments tab and the conversation one row more than a page, so
			// each load-more adds exactly one row.
			for (String board : new String[] { "2", "37", "38", "36" }) publishThread(alice, board, "帖" + board + "-" + i, "正文" + i);
			sendLetter(bob, "alice", "信" + i);
			call("method_name", "commentDiary", "uid", bob, "did", did, "content", "评论" + i);
		}
		login(alice, "alice");
		List<Class<? extends Activity>> boards = Arrays.asList(ForumPhotograhpyListActivity.class, ForumStrategyListActivity.class,
				ForumPalListActivity.class, ForumSuggestionListActivity.class);
		for (Class<? extends Activity> board : boards) {
			// Each board list is opened on its own and checked for the same load-more behaviour.
			ListView list = (ListView) Robolectric.buildActivity(board).setup().get().findViewById(R.id.listView);
			waitForRows(list, 20);
			loadMoreOnTheUiThread(list, footer(list), 21);
		}
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listView);
		waitForRows(list, 20);
		loadMoreOnTheUiThread(list, messages.moreButton, 21);
		messages.findViewById(R.id.bt_letter).performClick();
		waitForRows(list, 1);
		// Option 0 of the single letter row opens the conversation with its 21 letters.
		chooseOption(list, 0);
		MyLetterDetailActivity letters = Robolectric.buildActivity(MyLetterDetailActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
		ListView conversation = (ListView) letters.findViewById(R.id.listView);
		waitForRows(conversation, 20);
		loadMoreOnTheUiThread(conversation, letters.loadMoreButton, 21);
	}

	// ---- helpers: server data and the screens

	private String publishThread(String uid, String fid, String subject, String message) throws Exception {
		// Asks the API to publish a thread and returns the new thread's id from the reply's "tid".
		return call("method_name", "publish_thread", "uid", uid, "fid", fid, "subject", subject, "message", message).getString("tid");
	}

	private String publishDiary(String uid, String content) throws Exception {
		// Publishes a diary and returns its "did", which comments and notices refer to.
		return call("method_name", "diary", "uid", uid, "content", content).getString("did");
	}

	private void sendLetter(String uid, String to, String message) throws Exception {
		// Status 1 marks a delivered letter; any other status fails the test where the letter is
		// sent.
		assertEquals(1, call("method_name", "sendMsg", "uid", uid, "tousername", to, "message", message).getInt("status"));
	}

	/** Taps the face button and the first face of the dialog. */
	private static void addFace(Activity composer) {
		// The faces dialog becomes the latest dialog, so its grid is looked up there.
		composer.findViewById(R.id.ib_face).performClick();
		GridView faces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_show_faces);
		shadowOf(faces).performItemClick(0);
	}

	/** Takes a photo through the camera choice, confirms it in HandleImageActivity and hands the result back. */
	private static void attachPicture(Activity composer) throws Exception {
		// Registers MediaScanner under the "media" authority before the camera choice runs.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		composer.findViewById(R.id.ib_add_image).performClick();
		// Item 1 of the image-source dialog is the camera, which must start an image-capture
		// intent.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(1);
		Intent camera = shadowOf(composer).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 320×240 solid-colour bitmap is written as a JPEG where the screen reads the captured
		// photo, since no camera runs.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 120, 200));
		FileOutputStream out = new FileOutputStream(((BaseActivity) composer).storageDir + "TravelDiary/temp.jpg");
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Reports the capture as done; the screen then reads the file written above and opens
		// HandleImageActivity.
		shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);
		Intent handle = shadowOf(composer).getNextStartedActivity();
		HandleImageActivity editor = Robolectric.buildActivity(HandleImageActivity.class, handle).setup().get();
		// The editor loads the image in the background, so its drawable is polled before ok is
		// tapped.
		waitForImage(editor.rotateView);
		editor.findViewById(R.id.ib_ok).performClick();
		// The editor finishes only after saving the edited picture, so the main looper is idled
		// until then.
		for (long end = System.currentTimeMillis() + TIMEOUT; !editor.isFinishing(); ) {
			tick(end, "the edited picture");
		}
		// Hands the editor's result code and intent back by hand, as the composer would get them
		// from the system.
		shadowOf(composer).receiveResult(handle, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(View.VISIBLE, composer.findViewById(R.id.iv_content_image).getVisibility());
	}

	/** Stands in for the device's media store, which gives the file a camera intent names a content Uri. */
	public static final class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Returns true so the provider counts as created.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Unused by these tests: no rows, no type, no inserts, nothing changed.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps a message row and the given option of the dialog it opens. */
	private static void chooseOption(ListView list, int option) {
		// Always taps row 0, so the option acts on the first row of the list.
		shadowOf(list).performItemClick(0);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(option);
	}

	/** The input and the send button of the latest publish dialog. */
	private static View[] publishForm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Index 0 is the text input and index 1 the send button, in the order the tests use them.
		return new View[] { dialog.findViewById(R.id.et_content), dialog.findViewById(R.id.bt_publish) };
	}

	/** Starts a server that gives every request the reply, and points the app's API at it. */
	private static HttpServer answerAll(String reply) throws Exception {
		// Port 0 takes a free local port; backlog 0 leaves the default.
		HttpServer one = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		one.createContext("/", exchange -> {
			// The length header is the byte count of the UTF-8 body, not its character count.
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		one.start();
		// The new base URL is never put back here, so later calls in the same test keep using this
		// server.
		AppConfig.apiBaseUrl = "http://127.0.0.1:" + one.getAddress().getPort() + "/";
		return one;
	}

	/**
	 * Taps more and waits until the page has been read in the background, without running the UI thread:
	 * the adapter still holds what the list was last told. Then lets the UI thread take the rows.
	 */
	private static void loadMoreOnTheUiThread(ListView list, View more, int rows) throws InterruptedException {
		// Records how many background tasks had finished before the tap, for backgroundDone to
		// wait past.
		long done = tasksDone();
		more.performClick();
		backgroundDone(done);
		// Equal counts show the list has not been told of the new rows yet, so the background
		// thread did not add them itself.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Idling the main looper now lets the new page reach the list.
		waitForRows(list, rows);
	}

	private static int rows(ListView list) {
		// Leaves out footer views such as the load-more row, so only data rows are counted.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static TextView footer(ListView list) {
		// The footer is the list's last position; asking for it without a view to reuse returns
		// the footer itself.
		return (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a new row view for the position and reads one TextView in it, without needing the
		// list laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String page(WebView view) {
		// The HTML last given to loadDataWithBaseURL, which is how these screens fill their
		// WebViews.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static void waitForText(TextView view, String text) throws InterruptedException {
		// Loops until the text matches exactly; each turn lets posted work run through tick.
		for (long end = System.currentTimeMillis() + TIMEOUT; !text.equals(view.getText().toString()); ) {
			tick(end, text);
		}
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Compares with the latest toast only, so an earlier toast with the same text also ends
		// the wait.
		for (long end = System.currentTimeMillis() + TIMEOUT; !text.equals(ShadowToast.getTextOfLatestToast()); ) {
			tick(end, text);
		}
	}

	private static void waitForRows(ListView list, int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + TIMEOUT; rows(list) != count; ) {
			tick(end, count + " rows");
		}
	}

	private static void waitForPage(WebView view, String part) throws InterruptedException {
		// Waits for the view to be visible and to have page data before reading it, since page
		// would fail with no data loaded.
		for (long end = System.currentTimeMillis() + TIMEOUT; view.getVisibility() != View.VISIBLE
				|| shadowOf(view).getLastLoadDataWithBaseURL() == null || !page(view).contains(part); ) {
			tick(end, part);
		}
	}

	private static void waitForVisible(View view) throws InterruptedException {
		for (long end = System.currentTimeMillis() + TIMEOUT; view.getVisibility() != View.VISIBLE; ) {
			tick(end, "a visible view");
		}
	}

	private static void waitForImage(ImageView view) throws InterruptedException {
		for (long end = System.currentTimeMillis() + TIMEOUT; view.getDrawable() == null; ) {
			tick(end, "an image");
		}
	}

	private static void tick(long end, String what) throws InterruptedException {
		// Fails with the awaited thing named once the deadline passes.
		assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		// The short sleep gives background threads time to finish before the main looper runs what
		// they posted.
		Thread.sleep(10);
		ShadowLooper.idleMainLooper();
	}

	private static void clickEnabled(Activity activity, int id) {
		View button = activity.findViewById(id);
		// Checks the button is enabled first, because a click on a disabled view can pass
		// unnoticed.
		assertTrue(button.isEnabled());
		button.performClick();
	}
}
