// Stand-in for the app's API server: the in-memory state and the replies to every method_name the app sends.
package com.quararia.travel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Every reply is computed from the state and the request, under the rules of the app's parsers:
 * replies are objects, lists are objects (keyed "1".."n" where the app counts keys), ids and most
 * scalars are strings, and no value is null. Called with the server's lock held.
 */
final class ApiMethods {
	static final String NO_TRAVEL = "新鲜事";
	static final String FEEDBACK_USER = "demo_user";
	static final int PAGE_SIZE = 20;

	static final class User {
		int uid, gender;
		String name, password, email = "", city = "";
		ApiServer.Pic avatar;
	}

	static final class Travel {
		int oid, uid;
		String name, start, end, status;
		ApiServer.Pic cover;
	}

	static final class Diary {
		int did, uid, oid;
		String content, time, address = "";
		Double lat, lon;
		ApiServer.Pic pic;
		Set<Integer> praise = new LinkedHashSet<Integer>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		int uid;
		String message, time;
	}

	static final class Notice {
		int to, from, did, type;
		String note, byContent, time;
		boolean read;
	}

	static final class Letter {
		int pmid, plid, from, to;
		String message, time;
		boolean read;
	}

	static final class Post {
		int pid, uid;
		String message, time;
		ApiServer.Pic pic;
	}

	static final class ForumThread {
		int tid, fid, views;
		String subject;
		Post first;
		List<Post> replies = new ArrayList<Post>();
	}

	final ApiServer server;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> bindings = new HashMap<String, Integer>();
	final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	final Map<Integer, Travel> travels = new LinkedHashMap<Integer, Travel>();
	final Map<Integer, Diary> diaries = new LinkedHashMap<Integer, Diary>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<Integer, int[]> conversations = new LinkedHashMap<Integer, int[]>();
	final List<Letter> letters = new ArrayList<Letter>();
	final Map<Integer, ForumThread> threads = new LinkedHashMap<Integer, ForumThread>();
	int nextDid = 1, nextPid = 1;

	private Map<String, String> params;
	private Map<String, byte[]> files;
	private String base;

	ApiMethods(ApiServer server) {
		this.server = server;
		addUser(FEEDBACK_USER, null, "");
	}

	JsonObject call(Map<String, String> params, Map<String, byte[]> files, String base) throws IOException {
		this.params = params;
		this.files = files;
		this.base = base;
		String m = p("method_name");
		if (m.equals("register")) return register();
		if (m.equals("login")) return login();
		if (m.equals("bind")) return bind();
		if (m.equals("login_qq")) return loginQq();
		if (m.equals("bindinfo")) return bindinfo();
		if (m.equals("profile")) return profile();
		if (m.equals("profileUpdate")) return profileUpdate();
		if (m.equals("uploadUserAvatar")) return uploadUserAvatar();
		if (m.equals("member")) return member();
		if (m.equals("orgUser")) return orgUser();
		if (m.equals("getUnreadNotificNumber")) return unreadNumbers();
		if (m.equals("addInterest")) return follow(num(p("add_uid")), true);
		if (m.equals("removeInterest")) return follow(num(p("remove_uid")), false);
		if (m.equals("bothinterest")) return bothInterest();
		if (m.equals("interestListIphone") || m.equals("fansList") || m.equals("traveler") || m.equals("seauser")) return travellers(m);
		if (m.equals("cOrg")) return createTravel();
		if (m.equals("modTravel")) return modTravel();
		if (m.equals("seaUserAddOrg") || m.equals("recommendOrg") || m.equals("seaOrg") || m.equals("followerOrg")) return travelList(m);
		if (m.equals("showTravelDetail")) return showTravelDetail();
		if (m.equals("personDiary")) return personDiary();
		if (m.equals("diary")) return publishDiary();
		if (m.equals("travelDiary")) return travelDiary();
		if (m.equals("readdiary")) return readDiary();
		if (m.equals("moddiary")) return modDiary();
		if (m.equals("deldiary")) return delDiary();
		if (m.equals("xihuan")) return praise();
		if (m.equals("readComment")) return readComment();
		if (m.equals("commentDiary")) return commentDiary();
		if (m.equals("article_list")) return articleList();
		if (m.equals("article_info")) return articleInfo();
		if (m.equals("reply_list")) return replyList();
		if (m.equals("publish_thread")) return publishThread();
		if (m.equals("reply_thread")) return replyThread();
		if (m.equals("sendMsg")) return sendMsg();
		if (m.equals("showMessage")) return showMessage();
		if (m.equals("msgListDetail")) return msgListDetail();
		if (m.equals("getUnreadNotifiction")) return notifications();
		return obj("status", 0);
	}

	// ---- accounts

	private JsonObject register() {
		String name = p("user_name"), email = p("email");
		int length = name.codePointCount(0, name.length());
		if (length < 4 || length > 15) return obj("status", 0);
		if (userByName(name) != null) return obj("status", -2);
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return obj("status", -6);
		}
		User u = addUser(name, p("password"), email);
		return obj("status", 1, "uid", s(u.uid));
	}

	private JsonObject login() {
		User u = userByName(p("user_name"));
		if (u == null) return obj("status", -1);
		if (u.password == null || !u.password.equals(p("password"))) return obj("status", -2);
		return loginReply(u);
	}

	private JsonObject bind() {
		String key = "1:" + p("site_id");
		Integer uid = bindings.get(key);
		if (uid == null) return obj("status", -6);
		return loginReply(users.get(uid));
	}

	private JsonObject loginQq() {
		String key = "3:" + p("snsUname");
		Integer uid = bindings.get(key);
		if (uid == null) {
			String name = p("snsUnick").length() > 0 ? p("snsUnick") : p("snsUname");
			String free = name;
			for (int i = 2; userByName(free) != null; i++) free = name + "_" + i;
			uid = addUser(free, null, "").uid;
			bindings.put(key, uid);
		}
		return loginReply(users.get(uid));
	}

	private JsonObject bindinfo() {
		String key = "1:" + p("site_id");
		if (bindings.containsKey(key)) return obj("status", -6);
		if (userByName(p("username")) != null) return obj("status", -2);
		User u = addUser(p("username"), p("password"), "");
		bindings.put(key, u.uid);
		return loginReply(u);
	}

	private JsonObject loginReply(User u) {
		Travel t = currentTravel(u.uid, now());
		return obj("status", 1, "uid", s(u.uid), "username", u.name, "travelname", t == null ? NO_TRAVEL : t.name,
				"oid", t == null ? "0" : s(t.oid), "avatar_url", avatar(u));
	}

	private JsonObject orgUser() {
		Travel t = currentTravel(num(p("uID")), p("curDate"));
		if (t == null) return obj("status", -1);
		return obj("status", 1, "travel", obj("name", t.name, "oid", s(t.oid)));
	}

	private JsonObject unreadNumbers() {
		int uid = num(p("uid")), notes = 0, unread = 0;
		for (Notice n : notices) {
			if (n.to == uid && !n.read) notes++;
		}
		for (Letter l : letters) {
			if (l.to == uid && !l.read) unread++;
		}
		return obj("status", users.containsKey(uid) ? 1 : 0, "notification_number", s(notes), "message_number", s(unread));
	}

	private JsonObject profile() {
		User u = users.get(num(p("uid")));
		if (u == null) return obj("status", 0, "address", "");
		return obj("status", 1, "address", u.city, "gender", u.gender);
	}

	private JsonObject profileUpdate() {
		User u = users.get(num(p("uid")));
		if (u == null || p("address").length() > 30) return obj("status", 0);
		u.city = p("address");
		u.gender = num(p("gender"));
		return obj("status", 1);
	}

	private JsonObject uploadUserAvatar() throws IOException {
		User u = users.get(num(p("uid")));
		byte[] image = files.get("Filedata");
		if (u == null || image == null) return obj("image_upload", "error");
		u.avatar = server.storePic(image);
		return obj("image_upload", "ok", "avatar_url_middle", picUrl(u.avatar, "middle"));
	}

	private JsonObject member() {
		User u = users.get(num(p("uid")));
		int uid = u == null ? 0 : u.uid;
		return obj("diaryCount", s(diariesOf(uid).size()), "tripCount", s(travelsOf(uid).size()),
				"personCount", s(followed(uid).size()), "fansCount", s(fans(uid).size()), "address", u == null ? "" : u.city);
	}

	// ---- follows and travellers

	private JsonObject follow(int other, boolean add) {
		int uid = num(p("uid"));
		if (!users.containsKey(uid) || !users.containsKey(other) || uid == other) return obj("status", 0);
		if (add) followed(uid).add(other);
		else followed(uid).remove(other);
		return obj("status", 1);
	}

	private JsonObject bothInterest() {
		int me = num(p("uid_s")), other = num(p("uid_r"));
		if (!users.containsKey(me) || !users.containsKey(other)) return obj("status", 0);
		int key = (followed(other).contains(me) ? 1 : 0) + (followed(me).contains(other) ? 2 : 0);
		return obj("status", 1, "key", key);
	}

	private JsonObject travellers(String m) {
		List<User> list = new ArrayList<User>();
		if (m.equals("interestListIphone")) {
			for (int uid : followed(num(p("uid")))) list.add(users.get(uid));
		} else if (m.equals("fansList")) {
			for (int uid : fans(num(p("uid")))) list.add(users.get(uid));
		} else if (m.equals("traveler")) {
			for (User u : users.values()) {
				if (!diariesOf(u.uid).isEmpty()) list.add(u);
			}
			Collections.sort(list, new Comparator<User>() {
				public int compare(User a, User b) {
					return diariesOf(b.uid).size() - diariesOf(a.uid).size();
				}
			});
		} else {
			String name = p("username").toLowerCase();
			for (User u : users.values()) {
				if (u.name.toLowerCase().contains(name)) list.add(u);
			}
		}
		JsonObject reply = obj("status", 1, "count", s(list.size()));
		List<User> page = page(list);
		for (int i = 0; i < page.size(); i++) {
			User u = page.get(i);
			reply.add(s(i), obj("uid", s(u.uid), "username", u.name, "avatar_url", avatar(u), "diary_number", s(diariesOf(u.uid).size()),
					"travel_number", s(travelsOf(u.uid).size()), "interest_number", s(followed(u.uid).size()), "follower_number", s(fans(u.uid).size())));
		}
		return reply;
	}

	// ---- travels

	private JsonObject createTravel() {
		User u = users.get(num(p("uid")));
		String name = p("orgName");
		if (u == null) return obj("status", 0, "msg", "请先登录");
		for (Travel t : travelsOf(u.uid)) {
			if (t.name.equals(name)) return obj("status", 0, "msg", "名称已存在");
		}
		Travel t = new Travel();
		t.oid = travels.size() + 1;
		t.uid = u.uid;
		t.name = name;
		t.start = p("start_date");
		t.end = p("end_date");
		t.status = p("status").equals("1") ? "1" : "0";
		travels.put(t.oid, t);
		return obj("status", t.oid);
	}

	/** Params: uid, oid and cover, a picture URL this server gave out. */
	private JsonObject modTravel() {
		Travel t = travels.get(num(p("oid")));
		Matcher m = ApiServer.PIC_URL.matcher(p("cover"));
		ApiServer.Pic cover = m.find() ? server.pics.get(Integer.valueOf(m.group(1))) : null;
		if (t == null || t.uid != num(p("uid")) || cover == null) return obj("status", 0);
		t.cover = cover;
		return obj("status", 1);
	}

	private JsonObject travelList(String m) {
		int uid = num(p("uid"));
		List<Travel> list = new ArrayList<Travel>();
		for (Travel t : travels.values()) {
			boolean open = t.status.equals("0");
			if (m.equals("seaUserAddOrg") ? t.uid == uid && (open || uid == num(p("login_uid")))
					: m.equals("recommendOrg") ? open && server.recommendedTravels.contains(t.oid)
					: m.equals("followerOrg") ? open && followed(uid).contains(t.uid)
					: open && t.name.toLowerCase().contains(p("orgName").toLowerCase())) list.add(0, t);
		}
		if (!m.equals("seaUserAddOrg")) list = page(list);
		else if (num(p("page")) > 1) list.clear();
		JsonObject reply = obj("status", 1);
		if (list.isEmpty()) return reply;
		JsonObject organize = new JsonObject();
		for (int i = 0; i < list.size(); i++) {
			Travel t = list.get(i);
			User u = users.get(t.uid);
			ApiServer.Pic cover = cover(t);
			organize.add(s(i), sized(obj("oid", s(t.oid), "name", t.name, "organizer", u.name, "organizer_id", s(u.uid),
					"start_date", t.start.substring(0, 10), "end_date", t.end.substring(0, 10), "days", days(t),
					"diary_count", s(diariesOf(t).size()), "is_recommend", server.recommendedTravels.contains(t.oid) ? "1" : "0",
					"orgin_status", during(t, now()) ? "1" : "0",
					"pic", picUrl(cover, "616"), "cover", picUrl(cover, "616"), "avatar_url", avatar(u)), cover));
		}
		reply.add("organize", organize);
		return reply;
	}

	private JsonObject showTravelDetail() {
		Travel t = travels.get(num(p("oid")));
		if (t == null) return obj("status", 0);
		User u = users.get(t.uid);
		List<Diary> all = diariesOf(t);
		Collections.reverse(all);
		List<Diary> located = located(all);
		JsonObject route = obj("count", located.size());
		for (int i = 0; i < located.size(); i++) route.add(s(i), routeEntry(located.get(i)));
		JsonObject reply = obj("status", 1, "organize", obj("name", t.name, "uid", s(u.uid), "organizer", u.name,
				"start_date", t.start.substring(0, 10), "end_date", t.end.substring(0, 10), "days", days(t),
				"diary_count", s(all.size()), "avatar_url", avatar(u), "google_static_map", mapUrl(located),
				"cover", picUrl(cover(t), "616")), "route", route);
		List<Diary> page = page(all);
		if (page.isEmpty()) return reply;
		JsonObject groups = new JsonObject();
		JsonObject detail = null;
		String date = null;
		for (Diary d : page) {
			if (!d.time.substring(0, 10).equals(date)) {
				date = d.time.substring(0, 10);
				detail = new JsonObject();
				groups.add(s(groups.size()), obj("date", date, "detail", detail));
			}
			detail.add(s(detail.size()), diary(d));
		}
		reply.add("diarys", obj("diary", groups));
		return reply;
	}

	private JsonObject personDiary() {
		List<Diary> list = diariesOf(num(p("uid")));
		Collections.reverse(list);
		list = located(list);
		if (list.isEmpty()) return obj("status", 1);
		JsonObject diary = new JsonObject();
		for (int i = 0; i < list.size(); i++) diary.add(s(i), routeEntry(list.get(i)));
		return obj("status", 1, "diary", diary);
	}

	// ---- diaries and comments

	private JsonObject publishDiary() throws IOException {
		User u = users.get(num(p("uid")));
		if (u == null) return obj("status", -1);
		byte[] image = files.get("image[]");
		String content = p("content"), time = p("datetime").length() > 0 ? p("datetime") : now();
		if (content.length() == 0 && image == null) return obj("status", 0);
		if (p("datetime").length() > 0) {
			for (Diary d : diaries.values()) {
				if (d.uid == u.uid && d.time.equals(time) && d.content.equals(content)) return obj("status", 1);
			}
		}
		Diary d = new Diary();
		d.did = nextDid++;
		d.uid = u.uid;
		d.oid = travels.containsKey(num(p("oid"))) ? num(p("oid")) : 0;
		d.content = content;
		d.time = time;
		if (p("lat").length() > 0) {
			d.lat = Double.valueOf(p("lat"));
			d.lon = Double.valueOf(p("lon"));
		}
		if (!p("address").equals("正在获取您的位置...") && !p("address").equals("无法获得地址信息")) d.address = p("address");
		if (image != null) d.pic = server.storePic(image);
		diaries.put(d.did, d);
		return obj("status", 1, "did", s(d.did));
	}

	private JsonObject travelDiary() {
		String type = p("type");
		int uid = num(p("uid"));
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : diaries.values()) {
			if (type.equals("3") ? d.uid == uid : type.equals("2") ? followed(uid).contains(d.uid)
					: type.equals("5") ? d.praise.size() + d.comments.size() > 0 : type.equals("4")) list.add(0, d);
		}
		if (type.equals("5")) {
			Collections.sort(list, new Comparator<Diary>() {
				public int compare(Diary a, Diary b) {
					return b.praise.size() + b.comments.size() - a.praise.size() - a.comments.size();
				}
			});
		}
		list = page(list);
		if (list.isEmpty()) return obj("status", 1);
		JsonObject diary = new JsonObject();
		for (int i = 0; i < list.size(); i++) diary.add(s(i), diary(list.get(i)));
		return obj("status", 1, "diary", diary);
	}

	private JsonObject readDiary() {
		Diary d = diaries.get(num(p("message_id")));
		if (d == null) return obj("status", 0);
		JsonObject reply = diary(d);
		reply.addProperty("status", 1);
		return reply;
	}

	private JsonObject modDiary() {
		Diary d = diaries.get(num(p("did")));
		if (d == null || d.uid != num(p("uid"))) return obj("status", 0);
		d.content = p("content");
		return obj("status", 1);
	}

	private JsonObject delDiary() {
		Diary d = diaries.get(num(p("message_id")));
		if (d == null) return obj("status", 0, "msg", "笔记不存在");
		if (d.uid != num(p("uid"))) return obj("status", 0, "msg", "只能删除自己的笔记");
		diaries.remove(d.did);
		return obj("status", 1, "msg", "删除成功");
	}

	private JsonObject praise() {
		Diary d = diaries.get(num(p("did")));
		int uid = num(p("uid"));
		if (!users.containsKey(uid)) return obj("status", 0, "msg", "请先登录");
		if (d == null) return obj("status", 0, "msg", "笔记不存在");
		if (!d.praise.add(uid)) return obj("status", 0, "msg", "已经喜欢过了");
		return obj("status", 1, "msg", "喜欢成功");
	}

	private JsonObject readComment() {
		Diary d = diaries.get(num(p("did")));
		if (d == null) return obj("status", 0);
		if (d.comments.isEmpty()) return obj("status", -1);
		List<Comment> list = new ArrayList<Comment>(d.comments);
		Collections.reverse(list);
		JsonObject comment = new JsonObject();
		for (Comment c : page(list)) {
			comment.add(s(comment.size()), obj("authorid", s(c.uid), "author", users.get(c.uid).name, "dateline", shown(c.time),
					"from_site", "0", "message", c.message));
		}
		return obj("status", 1, "comment_count", d.comments.size(), "comment", comment);
	}

	private JsonObject commentDiary() {
		User u = users.get(num(p("uid")));
		Diary d = diaries.get(num(p("did")));
		String content = p("content"), byAuthor = p("commentbyauthor");
		if (u == null || d == null || content.length() == 0) return obj("status", 0);
		Comment c = new Comment();
		c.uid = u.uid;
		c.message = byAuthor.length() > 0 ? "回复" + byAuthor + ":" + content : content;
		c.time = now();
		d.comments.add(c);
		User to = byAuthor.length() > 0 ? userByName(byAuthor) : users.get(d.uid);
		if (to != null && to.uid != u.uid) {
			Notice n = new Notice();
			n.to = to.uid;
			n.from = u.uid;
			n.did = d.did;
			n.type = byAuthor.length() > 0 ? 1 : 0;
			n.note = content;
			n.byContent = byAuthor.length() > 0 ? p("commentbycontent") : d.content;
			n.time = c.time;
			notices.add(n);
		}
		return obj("status", 1);
	}

	// ---- forum

	private JsonObject articleList() {
		int fid = num(p("forum_id"));
		boolean digest = p("is_digest").equals("1");
		List<ForumThread> list = new ArrayList<ForumThread>();
		for (ForumThread t : threads.values()) {
			if ((fid == 0 || t.fid == fid) && (!digest || server.digestThreads.contains(t.tid))) list.add(t);
		}
		Collections.sort(list, new Comparator<ForumThread>() {
			public int compare(ForumThread a, ForumThread b) {
				int c = latest(b).time.compareTo(latest(a).time);
				return c != 0 ? c : b.tid - a.tid;
			}
		});
		JsonObject group = new JsonObject();
		for (ForumThread t : page(list)) {
			group.add(s(group.size()), obj("id", s(t.tid), "title", t.subject, "user", users.get(t.first.uid).name,
					"reply_user", t.replies.isEmpty() ? "" : users.get(latest(t).uid).name, "reply", s(t.replies.size()), "view", s(t.views),
					"publish_date", shown(t.first.time), "reply_date", shown(latest(t).time)));
		}
		return obj("status", 1, "article_count", list.size(), "group", group);
	}

	private JsonObject articleInfo() {
		ForumThread t = threads.get(num(p("tid")));
		if (t == null) return obj("status", 0);
		t.views++;
		return obj("status", 1, "subject", t.subject, "author", users.get(t.first.uid).name, "dateline", shown(t.first.time),
				"replies", t.replies.size(), "message", html(t.first));
	}

	private JsonObject replyList() {
		ForumThread t = threads.get(num(p("tid")));
		if (t == null) return obj("status", 0);
		if (t.replies.isEmpty()) return obj("status", -1);
		List<Post> page = page(t.replies);
		if (page.isEmpty()) return obj("status", 0);
		JsonObject reply = obj("status", 1);
		for (Post post : page) {
			reply.add(s(reply.size()), obj("pid", s(post.pid), "user", users.get(post.uid).name, "reply_date", shown(post.time),
					"content", html(post)));
		}
		return reply;
	}

	private JsonObject publishThread() throws IOException {
		User u = users.get(num(p("uid")));
		if (u == null) return obj("status", -1);
		for (ForumThread t : threads.values()) {
			if (t.first.uid == u.uid && t.subject.equals(p("subject")) && t.first.message.equals(p("message"))) return obj("status", -2);
		}
		ForumThread t = new ForumThread();
		t.tid = threads.size() + 1;
		t.fid = num(p("fid"));
		t.subject = p("subject");
		t.first = post(u);
		threads.put(t.tid, t);
		return obj("status", 1, "tid", s(t.tid));
	}

	private JsonObject replyThread() throws IOException {
		User u = users.get(num(p("uid")));
		ForumThread t = threads.get(num(p("tid")));
		if (u == null) return obj("status", -1);
		if (t == null) return obj("status", 0);
		if (latest(t).uid == u.uid && latest(t).message.equals(p("message")) && !files.containsKey("Filedata0")) return obj("status", -2);
		Post post = post(u);
		t.replies.add(post);
		return obj("status", 1, "pid", s(post.pid));
	}

	private Post post(User u) throws IOException {
		Post post = new Post();
		post.pid = nextPid++;
		post.uid = u.uid;
		post.message = p("message");
		post.time = now();
		if (files.containsKey("Filedata0")) post.pic = server.storePic(files.get("Filedata0"));
		return post;
	}

	// ---- letters and notifications

	private JsonObject sendMsg() {
		int from = num(p("uid"));
		User to = userByName(p("tousername"));
		if (to == null || p("message").length() == 0 || from == to.uid) return obj("status", 0);
		if (from == 0 ? !to.name.equals(FEEDBACK_USER) : !users.containsKey(from)) return obj("status", 0);
		int plid = 0;
		for (Map.Entry<Integer, int[]> c : conversations.entrySet()) {
			int[] pair = c.getValue();
			if ((pair[0] == from && pair[1] == to.uid) || (pair[1] == from && pair[0] == to.uid)) plid = c.getKey();
		}
		if (plid == 0) {
			plid = conversations.size() + 1;
			conversations.put(plid, new int[] {from, to.uid});
		}
		Letter l = new Letter();
		l.pmid = letters.size() + 1;
		l.plid = plid;
		l.from = from;
		l.to = to.uid;
		l.message = p("message");
		l.time = now();
		letters.add(l);
		return obj("status", 1);
	}

	private JsonObject showMessage() {
		int uid = num(p("uid"));
		List<Letter> latest = new ArrayList<Letter>();
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Letter l = letters.get(i);
			if (l.from != uid && l.to != uid) continue;
			Integer count = counts.get(l.plid);
			if (count == null) latest.add(l);
			counts.put(l.plid, count == null ? 1 : count + 1);
		}
		List<Letter> page = page(latest);
		if (page.isEmpty()) return obj("status", 0);
		JsonObject pms = new JsonObject();
		for (Letter l : page) {
			int other = l.to == uid ? l.from : l.to;
			pms.add(s(pms.size() + 1), obj("plid", s(l.plid), "pmnum", counts.get(l.plid), "message", l.message,
					"authorid", s(l.from), "by_username", name(l.from), "to_uid", s(l.to), "to_username", name(l.to),
					"avatar_url", avatar(users.get(other)), "create_at", shown(l.time)));
		}
		return obj("status", 1, "pms_num", latest.size(), "pms", pms);
	}

	private JsonObject msgListDetail() {
		int viewer = num(p("login_uid"));
		List<Letter> list = new ArrayList<Letter>();
		for (Letter l : letters) {
			if (l.plid == num(p("plid"))) list.add(l);
		}
		list = page(list);
		if (list.isEmpty()) return obj("status", 0);
		JsonObject msgs = new JsonObject();
		for (Letter l : list) {
			if (l.to == viewer) l.read = true;
			msgs.add(s(msgs.size() + 1), obj("pmid", s(l.pmid), "authorid", s(l.from), "authorname", name(l.from),
					"message", l.message, "avatar_url", avatar(users.get(l.from)), "create_at", shown(l.time)));
		}
		return obj("status", 1, "pm_msg", msgs);
	}

	private JsonObject notifications() {
		int uid = num(p("uid"));
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.to == uid) list.add(0, n);
		}
		List<Notice> page = page(list);
		if (page.isEmpty()) return obj("status", 0);
		JsonObject origin = new JsonObject();
		for (Notice n : page) {
			n.read = true;
			User from = users.get(n.from), to = users.get(n.to);
			origin.add(s(origin.size() + 1), obj("dateline", shown(n.time), "did", s(n.did), "uid", s(from.uid), "author", from.name,
					"from_site", "0", "avatar_url", avatar(from), "note", n.note, "commentbycontent", n.byContent,
					"commentbyauthorid", s(to.uid), "commentbyauthor", to.name, "commenttype", s(n.type),
					"commentexist", diaries.containsKey(n.did) ? "1" : "0"));
		}
		return obj("status", 1, "count", list.size(), "origin", origin);
	}

	/** The page OfficialActivitiesActivity shows when the data folder has no activities.html. */
	String activitiesPage() {
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>官方活动</title></head><body><h3>推荐旅行</h3><ul>");
		for (Travel t : travels.values()) {
			if (server.recommendedTravels.contains(t.oid)) page.append("<li>").append(escape(t.name)).append(" (").append(escape(users.get(t.uid).name))
					.append(", ").append(t.start.substring(0, 10)).append(" -- ").append(t.end.substring(0, 10)).append(")</li>");
		}
		page.append("</ul><h3>精华帖</h3><ul>");
		for (ForumThread t : threads.values()) {
			if (server.digestThreads.contains(t.tid)) page.append("<li>").append(escape(t.subject)).append("</li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	// ---- shapes

	/** The diary object (DiaryBean): ids and counts as integer strings, location never null. */
	private JsonObject diary(Diary d) {
		User u = users.get(d.uid);
		Travel t = travels.get(d.oid);
		JsonObject o = obj("id", s(d.did), "did", s(d.did), "uid", s(u.uid), "username", u.name, "avatar_url", avatar(u),
				"oid", s(d.oid), "travelname", t == null ? NO_TRAVEL : t.name, "content", d.content, "create_at", shown(d.time),
				"comments", s(d.comments.size()), "favorites", s(d.praise.size()), "location", d.address,
				"pic_phone_616", picUrl(d.pic, "616"), "pic_phone_org", picUrl(d.pic, "org"),
				"google_static_map", d.lat == null ? "" : mapUrl(Collections.singletonList(d)));
		sized(o, d.pic);
		if (d.lat != null) {
			o.addProperty("latitude", String.valueOf(d.lat));
			o.addProperty("longitude", String.valueOf(d.lon));
		}
		return o;
	}

	/** The route entry (RouteBean) of a located diary: the diary object with RouteBean's picture keys. */
	private JsonObject routeEntry(Diary d) {
		JsonObject o = diary(d);
		o.addProperty("thumb_url_big", picUrl(d.pic, "616"));
		o.addProperty("thumb_url_small", picUrl(d.pic, "small"));
		o.addProperty("pic", picUrl(d.pic, "org"));
		return o;
	}

	/** pic_w and pic_h of a picture whose size is known; otherwise neither. */
	private static JsonObject sized(JsonObject o, ApiServer.Pic pic) {
		if (pic != null && pic.w > 0) {
			o.addProperty("pic_w", s(pic.w));
			o.addProperty("pic_h", s(pic.h));
		}
		return o;
	}

	/** A thread's latest post: its last reply, else its opening post. */
	private static Post latest(ForumThread t) {
		return t.replies.isEmpty() ? t.first : t.replies.get(t.replies.size() - 1);
	}

	private String html(Post post) {
		String text = escape(post.message).replace("\n", "<br/>");
		return post.pic == null ? text : text + "<br/><img src=\"" + picUrl(post.pic, "616") + "\"/>";
	}

	// ---- state queries

	User addUser(String name, String password, String email) {
		User u = new User();
		u.uid = users.size() + 1;
		u.name = name;
		u.password = password;
		u.email = email;
		users.put(u.uid, u);
		return u;
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name)) return u;
		}
		return null;
	}

	ApiServer.Pic avatarPic(int uid) {
		User u = users.get(uid);
		return u == null ? null : u.avatar;
	}

	private Travel currentTravel(int uid, String at) {
		Travel current = null;
		for (Travel t : travelsOf(uid)) {
			if (during(t, at)) current = t;
		}
		return current;
	}

	private static boolean during(Travel t, String at) {
		return t.start.compareTo(at) <= 0 && at.compareTo(t.end) <= 0;
	}

	private List<Travel> travelsOf(int uid) {
		List<Travel> list = new ArrayList<Travel>();
		for (Travel t : travels.values()) {
			if (t.uid == uid) list.add(t);
		}
		return list;
	}

	/** Diaries of a user, newest first. */
	private List<Diary> diariesOf(int uid) {
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : diaries.values()) {
			if (d.uid == uid) list.add(0, d);
		}
		return sorted(list);
	}

	/** Diaries of a travel, newest first. */
	private List<Diary> diariesOf(Travel t) {
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : diaries.values()) {
			if (d.oid == t.oid) list.add(0, d);
		}
		return sorted(list);
	}

	private static List<Diary> sorted(List<Diary> list) {
		Collections.sort(list, new Comparator<Diary>() {
			public int compare(Diary a, Diary b) {
				int c = b.time.compareTo(a.time);
				return c != 0 ? c : b.did - a.did;
			}
		});
		return list;
	}

	private static List<Diary> located(List<Diary> list) {
		List<Diary> located = new ArrayList<Diary>();
		for (Diary d : list) {
			if (d.lat != null) located.add(d);
		}
		return located;
	}

	/** The travel's chosen cover, else the picture of its newest diary that has one. */
	private ApiServer.Pic cover(Travel t) {
		if (t.cover != null) return t.cover;
		for (Diary d : diariesOf(t)) {
			if (d.pic != null) return d.pic;
		}
		return null;
	}

	private Set<Integer> followed(int uid) {
		Set<Integer> set = follows.get(uid);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			follows.put(uid, set);
		}
		return set;
	}

	private List<Integer> fans(int uid) {
		List<Integer> list = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> f : follows.entrySet()) {
			if (f.getValue().contains(uid)) list.add(f.getKey());
		}
		return list;
	}

	private String name(int uid) {
		return uid == 0 ? "游客" : users.get(uid).name;
	}

	// ---- urls and values

	private String avatar(User u) {
		return u == null || u.avatar == null ? base + ApiServer.DEFAULT_AVATAR_PATH.substring(1) : picUrl(u.avatar, "middle");
	}

	private String picUrl(ApiServer.Pic pic, String size) {
		return pic == null ? "" : base + "pic/" + pic.id + "_" + size + ".jpg";
	}

	/** URL of a plain picture of the diaries' places; the points behind a URL never change. */
	private String mapUrl(List<Diary> located) {
		if (located.isEmpty()) return "";
		List<double[]> points = new ArrayList<double[]>();
		StringBuilder key = new StringBuilder();
		for (Diary d : located) {
			points.add(new double[] {d.lat, d.lon});
			key.append(d.lat).append(',').append(d.lon).append(';');
		}
		try {
			String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.toString().getBytes("UTF-8"))).toString(16);
			server.maps.put(hash, points);
			return base + "map/" + hash + ".png";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String days(Travel t) {
		return s((int) ChronoUnit.DAYS.between(LocalDate.parse(t.start.substring(0, 10)), LocalDate.parse(t.end.substring(0, 10))) + 1);
	}

	private <T> List<T> page(List<T> all) {
		int from = (Math.max(1, num(p("page"))) - 1) * PAGE_SIZE;
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	private String p(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	private static int num(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String s(int value) {
		return String.valueOf(value);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String shown(String time) {
		return time.substring(0, 16);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JSON object from name/value pairs: numbers stay numbers, elements nest, anything else becomes a string ("" for null). */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value instanceof JsonElement) o.add((String) pairs[i], (JsonElement) value);
			else if (value instanceof Number) o.addProperty((String) pairs[i], (Number) value);
			else o.addProperty((String) pairs[i], value == null ? "" : value.toString());
		}
		return o;
	}
}
