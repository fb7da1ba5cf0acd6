// Stand-in for the app's server: its in-memory store, loaded from seed.json, and the work of every
// api/v2 call (answers in the JSON that com.drariza.parser.ParserHelper reads).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {

	static final DateTimeFormatter ITEM_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy, h:mm a", Locale.US);
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
	// the "on" of chat messages, as com.drariza.untils.MyDateTime reads it
	static final DateTimeFormatter ON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	public static class Category {
		public int id;
		public String name, desc;
	}

	public static class Topic {
		public int id, catId, views, downloads;
		public String name, desc, content;
		public boolean practice;
		public LocalDateTime date;
		public List<String[]> vocabulary = new ArrayList<String[]>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Comment {
		public int userId;
		public String name, text;
		public LocalDateTime on;
	}

	public static class User {
		public int id, status;
		public String email, name, password = "", code = "", token, gender = "", contact = "", img, org, facebookId = "", deviceId = "";
		public LocalDate dob;
		public LocalDateTime registered;
		public Set<Integer> bookmarks = new LinkedHashSet<Integer>();
	}

	static class Activity {
		int userId, keyId;
		String type, desc;
		Topic topic;
		LocalDateTime on;
	}

	public static class ChatMessage {
		public String userid, username, img, msg, on;
	}

	String base = "/";
	final JsonObject seed, config;
	final Mailbox mailbox;
	final List<Category> categories = new ArrayList<Category>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final List<User> users = new ArrayList<User>();
	final List<Activity> activities = new ArrayList<Activity>();
	// user id -> {epoch day, downloads that day, extra downloads earned that day}
	final Map<Integer, int[]> quota = new HashMap<Integer, int[]>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
	final List<String[]> feedback = new ArrayList<String[]>();
	final Map<String, List<ChatMessage>> rooms = new HashMap<String, List<ChatMessage>>();
	final Random random = new Random();

	Store(Mailbox mailbox) {
		this.mailbox = mailbox;
		// Everything lives in memory and is loaded at construction from the seed.json resource
		// next to this class. Nothing is written back, so a new Store starts again from the seed.
		seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		config = seed.getAsJsonObject("config");
		for (JsonElement ce : seed.getAsJsonArray("categories")) {
			JsonObject c = ce.getAsJsonObject();
			Category cat = new Category();
			cat.id = c.get("id").getAsInt();
			cat.name = s(c, "name");
			cat.desc = s(c, "desc");
			categories.add(cat);
			for (JsonElement te : c.getAsJsonArray("topics")) {
				JsonObject o = te.getAsJsonObject();
				Topic t = new Topic();
				t.id = o.get("id").getAsInt();
				t.catId = cat.id;
				t.name = s(o, "name");
				t.desc = s(o, "desc");
				t.content = s(o, "content");
				t.date = time(s(o, "date"));
				t.views = o.get("views").getAsInt();
				t.downloads = o.get("downloads").getAsInt();
				t.practice = o.get("practice").getAsBoolean();
				for (JsonElement v : o.getAsJsonArray("vocabulary")) {
					t.vocabulary.add(new String[] { v.getAsJsonArray().get(0).getAsString(), v.getAsJsonArray().get(1).getAsString() });
				}
				topics.put(t.id, t);
			}
		}
		for (JsonElement ue : seed.getAsJsonArray("users")) {
			JsonObject o = ue.getAsJsonObject();
			// Seeded users are created active (status 1) with ids 1, 2, … in file order. Each one
			// logs a join activity at its registered time.
			User u = newUser(s(o, "email"), s(o, "name"), 1, time(s(o, "registered")));
			u.password = s(o, "password");
		}
	}

	static String s(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	static LocalDateTime time(String s) {
		return LocalDateTime.parse(s.replace(' ', 'T'));
	}

	// ---- read-only accessors for tests

	public synchronized User userByEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public synchronized Topic topic(int id) {
		return topics.get(id);
	}

	public synchronized List<Topic> topics() {
		return new ArrayList<Topic>(topics.values());
	}

	public synchronized int downloadsToday(int userId) {
		return today(userId)[1];
	}

	public synchronized Set<Integer> bookmarks(int userId) {
		User u = user(userId);
		return u == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<Integer>(u.bookmarks);
	}

	public synchronized List<Comment> comments(int topicId) {
		Topic t = topics.get(topicId);
		return t == null ? new ArrayList<Comment>() : new ArrayList<Comment>(t.comments);
	}

	// {userID, feedback} of each feedback sent
	public synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(feedback);
	}

	public synchronized List<ChatMessage> messages(String room) {
		List<ChatMessage> l = rooms.get(room);
		return l == null ? new ArrayList<ChatMessage>() : new ArrayList<ChatMessage>(l);
	}

	// an uploaded user image by its path ("/users/..."), or null
	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	int downloadsPerDay() {
		return Integer.parseInt(s(config, "downloadsPerDay"));
	}

	// ---- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	static Map<String, Object> ok(Object data) {
		return m("errorCode", 0, "success", true, "message", "", "data", data);
	}

	static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static int n(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(p(p, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	String code(int len, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	static Map<String, Object> info(User u, int status) {
		if (u == null) {
			return m("userID", 0, "userName", "", "userStatus", 0, "userEncryptionID", "", "userImage", "");
		}
		return m("userID", u.id, "userName", u.name, "userStatus", status, "userEncryptionID", u.token, "userImage", u.img);
	}

	// success for a guest (userID "0")
	static Map<String, Object> guest() {
		Map<String, Object> r = info(null);
		r.put("userStatus", 1);
		return r;
	}

	static Map<String, Object> info(User u) {
		return info(u, u == null ? 0 : u.status);
	}

	User userByToken(String token) {
		for (User u : users) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	User newUser(String email, String name, int status, LocalDateTime when) {
		User u = new User();
		u.id = users.size() + 1;
		u.email = email;
		u.name = name;
		u.status = status;
		// Tokens are 16 random hex digits from an unseeded Random, so they differ on each start.
		u.token = code(16, "0123456789abcdef");
		u.img = "/avatars/a1.png";
		u.org = "a1.png";
		u.registered = when;
		users.add(u);
		log(u, "RGT", null, u.name + " has joined English Podcast", when);
		return u;
	}

	void log(User u, String type, Topic t, String desc, LocalDateTime when) {
		Activity a = new Activity();
		a.userId = u.id;
		a.keyId = t == null ? u.id : t.id;
		a.type = type;
		a.topic = t;
		a.desc = desc;
		a.on = when;
		activities.add(a);
	}

	int[] today(int userId) {
		// The day is the JVM's default-zone date as an epoch day. A count from an earlier day is
		// replaced lazily, on the next read for that user.
		int day = (int) LocalDate.now().toEpochDay();
		int[] q = quota.get(userId);
		if (q == null || q[0] != day) {
			q = new int[] { day, 0, 0 };
			quota.put(userId, q);
		}
		return q;
	}

	// the rows fromRow..toRow (1-based, inclusive; 0 counts as 1) of a list
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = Math.max(1, n(p, "fromRow"));
		int to = Math.min(all.size(), n(p, "toRow"));
		return from > to ? new ArrayList<T>() : all.subList(from - 1, to);
	}

	List<Topic> byCategory(int catId, Comparator<Topic> order) {
		List<Topic> r = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (catId == 0 || t.catId == catId) {
				r.add(t);
			}
		}
		r.sort(order);
		return r;
	}

	static final Comparator<Topic> LATEST = new Comparator<Topic>() {
		public int compare(Topic a, Topic b) {
			int c = b.date.compareTo(a.date);
			return c != 0 ? c : b.id - a.id;
		}
	};

	List<Map<String, Object>> topicRows(List<Topic> all, List<Topic> rows) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Topic t : rows) {
			r.add(m("ITEM_ID", t.id, "ITEM_NAME", t.name, "ITEM_THUMB", "/img/topic" + t.id + "_thumb.png",
					"ITEM_IMAGE", "/img/topic" + t.id + ".png", "ITEM_DATE", ITEM_DATE.format(t.date),
					"ITEM_TOTAL_ROW", all.size(), "ITEM_ORDER", all.indexOf(t) + 1, "CAT_ID", t.catId));
		}
		return r;
	}

	// the 10 first of a category (0: of all) in that order
	List<Map<String, Object>> top(int cat, Comparator<Topic> order) {
		List<Topic> all = byCategory(cat, order.thenComparing(LATEST));
		all = all.subList(0, Math.min(10, all.size()));
		return topicRows(all, all);
	}

	// activity log of a user (0: of everyone), newest first, one page of it
	List<Map<String, Object>> activityRows(int userId, Map<String, String> p) {
		List<Activity> all = new ArrayList<Activity>();
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (userId == 0 || activities.get(i).userId == userId) {
				all.add(activities.get(i));
			}
		}
		all.sort(Comparator.comparing((Activity a) -> a.on).reversed());
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Activity a : page(all, p)) {
			User u = user(a.userId);
			r.add(m("Item_Key_ID", a.keyId, "Item_Display_Name", u.name, "Item_Date_Text", ITEM_DATE.format(a.on), "Item_Type", a.type,
					"Item_Thumb", a.topic == null ? u.img : "/img/topic" + a.topic.id + "_thumb.png", "Item_Description", a.desc,
					"Item_Topic_Name", a.topic == null ? "" : a.topic.name, "Item_Topic_Description", a.topic == null ? "" : a.topic.desc,
					"ITEM_TOTAL_ROW", all.size()));
		}
		return r;
	}

	Map<String, Object> profile(User u) {
		return m("ACC_ID", u.id, "ACC_Name", u.name, "ACC_Email", u.email, "ACC_DOB", u.dob == null ? "01 Jan 1900" : DAY.format(u.dob),
				"ACC_RegDate", DAY.format(u.registered), "ACC_Gender", u.gender, "ACC_Contact", u.contact,
				"ACC_Active", String.valueOf(u.status > 0), "Acc_Img", u.img, "Org_Img", u.org);
	}

	static LocalDate dob(String s) {
		try {
			String[] d = s.split("-");
			LocalDate r = LocalDate.of(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()), Integer.parseInt(d[2].trim()));
			return r.getYear() <= 1900 ? null : r;
		} catch (Exception e) {
			return null;
		}
	}

	void sendCode(User u) {
		// The mail goes to the in-memory Mailbox for a test to read; nothing is delivered.
		mailbox.send(u.email, "Your English Podcast activation code", "Hello " + u.name + ",\n\nyour activation code is " + u.code + "\n");
	}

	// ---- the api/v2 calls: path without leading or trailing "/", parameters of the form or query

	synchronized Object call(String path, Map<String, String> p) {
		User u = user(n(p, "userID"));
		Topic t = topics.get(n(p, "topicID"));
		switch (path) {
		case "api/v2/setting": {
			List<Object> ads = new ArrayList<Object>(), conf = new ArrayList<Object>(), dicts = new ArrayList<Object>();
			for (JsonElement e : seed.getAsJsonArray("ads")) {
				ads.add(m("ITEM_IMG", s(e.getAsJsonObject(), "img"), "ITEM_URL", s(e.getAsJsonObject(), "url")));
			}
			String[][] c = { { base, "APP_URL" }, { s(config, "playUrl"), "APP_GURL" }, { s(config, "version"), "APP_VERSION" },
					{ s(config, "downloadsPerDay"), "DWN_ItemDownPerDate" }, { s(config, "randomMax"), "MAX_RAD_ADV" },
					{ base + "dict?lang=en&keyword={0}", "DICT_URL" }, { s(config, "randomMessage"), "RAD_SMG" },
					{ s(config, "adsId"), "Admob_ID" }, { base + "score?user={0}&topic={1}", "SCORE_URL" } };
			for (String[] e : c) {
				conf.add(m("ITEM_VAL", e[0], "ITEM_DESC", e[1]));
			}
			for (JsonElement e : seed.getAsJsonArray("dicts")) {
				dicts.add(m("ITEM_NAME", s(e.getAsJsonObject(), "name"), "ITEM_LOCATION", base + "dict?lang=" + s(e.getAsJsonObject(), "lang") + "&keyword="));
			}
			return ok(m("Advertisement", ads, "AppConfig", conf, "DictList", dicts));
		}
		case "api/v2/content/getCategories": {
			List<Object> r = new ArrayList<Object>();
			for (Category c : categories) {
				List<Topic> l = byCategory(c.id, LATEST);
				for (int i = 0; i < 2 && i < l.size(); i++) {
					r.add(m("CAT_ID", c.id, "CAT_NAME", c.name, "CAT_IMG", "/img/cat" + c.id + ".png", "CAT_DESC", c.desc, "ITEM_ID", l.get(i).id,
							"ITEM_NAME", l.get(i).name, "ITEM_THUMB", "/img/topic" + l.get(i).id + "_thumb.png",
							"ITEM_DATE", ITEM_DATE.format(l.get(i).date), "ITEM_COUNT", l.get(i).views));
				}
			}
			return ok(r);
		}
		case "api/v2/content/getLatestTopicByCategory": {
			List<Topic> all = byCategory(n(p, "catID"), LATEST);
			return ok(topicRows(all, page(all, p)));
		}
		case "api/v2/content/getPopularTopicByCategory":
			return ok(top(n(p, "catID"), Comparator.comparingInt((Topic x) -> -x.views)));
		case "api/v2/content/getTopDownTopicByCategory":
			return ok(top(n(p, "catID"), Comparator.comparingInt((Topic x) -> -x.downloads)));
		case "api/v2/content/getTopGrossingTopicByCategory":
			return ok(top(0, Comparator.comparingInt((Topic x) -> -(x.views + x.downloads))));
		case "api/v2/content/getTopicDetail": {
			List<Object> content = new ArrayList<Object>(), voc = new ArrayList<Object>(), com = new ArrayList<Object>();
			if (t != null) {
				t.views++;
				content.add(m("ITEM_ID", t.id, "ITEM_NAME", t.name, "ITEM_DESC", t.desc, "ITEM_THUMB", "/img/topic" + t.id + "_thumb.png",
						"ITEM_IMG", "/img/topic" + t.id + ".png", "ITEM_AUDIO", "/audio/topic" + t.id + ".wav", "ITEM_CONTENT", t.content,
						"ITEM_DATE", ITEM_DATE.format(t.date), "ITEM_COUNT", t.views, "ITEM_COUNT_DOWN", t.downloads, "ITEM_DOWNLOAD", true,
						"ITEM_PRACTICE_URL", base + "practice?topic=" + t.id, "IS_PRACTICE", t.practice,
						"ITEM_LIKE_URL", base + "topic?id=" + t.id, "ITEM_CODE", "room" + t.id));
				for (int i = 0; i < t.vocabulary.size(); i++) {
					String[] v = t.vocabulary.get(i);
					voc.add(m("ITEM_ID", t.id * 100 + i + 1, "ITEM_VOC", v[0], "ITEM_DFN", v[1], "ITEM_URL", base + "dict?lang=en&keyword=" + enc(v[0])));
				}
				for (int i = t.comments.size() - 1; i >= 0; i--) {
					Comment c = t.comments.get(i);
					com.add(m("ITEM_NAME", c.name, "ITEM_CONENT", c.text, "ITEM_DATE", ITEM_DATE.format(c.on), "ITEM_USER", String.valueOf(c.userId)));
				}
			}
			return ok(m("Content", content, "Vocabulary", voc, "Comments", com));
		}
		case "api/v2/content/getCategoriesWidget": {
			List<Object> r = new ArrayList<Object>();
			for (Category c : categories) {
				Topic x = byCategory(c.id, LATEST).get(0);
				r.add(m("CAT_ID", String.valueOf(c.id), "CAT_NAME", c.name, "ITEM_ID", String.valueOf(x.id), "ITEM_NAME", x.name, "ITEM_DESC", x.desc,
						"ITEM_IMAGE", base + "img/topic" + x.id + ".png", "ITEM_DATE", ITEM_DATE.format(x.date), "ITEM_ORDER", r.size() + 1));
			}
			return ok(r);
		}
		case "api/v2/content/getAvatarList": {
			List<Object> r = new ArrayList<Object>();
			for (JsonElement e : seed.getAsJsonArray("avatars")) {
				r.add(m("ITEM_ID", String.valueOf(r.size() + 1), "ITEM_THUMB", "/avatars/" + e.getAsString()));
			}
			return ok(r);
		}
		case "api/v2/content/getNewFeed":
			return ok(activityRows(0, p));
		case "api/v2/user/getUserActivities":
			return ok(u == null ? new ArrayList<Object>() : activityRows(u.id, p));
		case "api/v2/user/registerAccount": {
			if (p(p, "emailAddress").isEmpty() || userByEmail(p(p, "emailAddress")) != null) {
				return ok(info(null));
			}
			u = newUser(p(p, "emailAddress"), p(p, "userName"), 0, LocalDateTime.now());
			u.deviceId = p(p, "deviceID");
			u.password = p(p, "userPassword");
			// The new account stays inactive until activateAccount gets exactly this 6-digit code,
			// which is mailed only to the Mailbox.
			u.code = code(6, "0123456789");
			sendCode(u);
			return ok(info(u));
		}
		case "api/v2/user/registerAccountWithAndroid": {
			String email = p(p, "emailAddress");
			u = userByEmail(email);
			if (u == null && !email.isEmpty()) {
				// An account from Android is made active at once, and the part of the e-mail
				// before '@' becomes its name.
				u = newUser(email, email.replaceAll("@.*", ""), 1, LocalDateTime.now());
			}
			if (u != null) {
				u.deviceId = p(p, "deviceID");
			}
			return ok(info(u));
		}
		case "api/v2/user/registerAccountWithFacebook": {
			String fb = p(p, "facebookID");
			for (User x : users) {
				if (!fb.isEmpty() && x.facebookId.equals(fb)) {
					x.deviceId = p(p, "deviceID");
					return ok(info(x));
				}
			}
			if (fb.isEmpty() || userByEmail(p(p, "emailAddress")) != null) {
				return ok(info(null));
			}
			u = newUser(p(p, "emailAddress"), p(p, "userName"), 1, LocalDateTime.now());
			u.facebookId = fb;
			u.deviceId = p(p, "deviceID");
			u.dob = dob(p(p, "userDOB"));
			u.img = p(p, "userImageURL");
			u.org = "";
			return ok(info(u));
		}
		case "api/v2/user/accountLogin":
			u = userByEmail(p(p, "emailAddress"));
			return ok(info(u != null && !u.password.isEmpty() && u.password.equals(p(p, "userPassword")) ? u : null));
		case "api/v2/user/activateAccount":
			if (u == null || u.code.isEmpty() || !u.code.equals(p(p, "activationCode"))) {
				return ok(info(null));
			}
			u.status = 1;
			return ok(info(u));
		case "api/v2/user/resendActivationCode": {
			if (u == null) {
				return ok(info(null));
			}
			if (u.code.isEmpty()) {
				u.code = code(6, "0123456789");
			}
			sendCode(u);
			Map<String, Object> r = info(u);
			r.put("userName", u.email);
			return ok(r);
		}
		case "api/v2/user/requestResetPassword": {
			u = userByEmail(p(p, "userEmail"));
			if (u == null) {
				return ok(info(null));
			}
			// The password is replaced at once with 8 random characters and mailed to the Mailbox.
			u.password = code(8, "abcdefghijkmnpqrstuvwxyz23456789");
			mailbox.send(u.email, "Your new English Podcast password", "Hello " + u.name + ",\n\nyour new password is " + u.password + "\n");
			Map<String, Object> r = info(u);
			r.put("userName", u.email);
			return ok(r);
		}
		case "api/v2/user/requestEncryptID":
			return ok(info(u));
		case "api/v2/user/getProfile":
			return ok(u == null ? new ArrayList<Object>() : java.util.Collections.singletonList(profile(u)));
		case "api/v2/user/updateProfile": {
			if (u == null) {
				return ok(info(null));
			}
			String img = p(p, "userImage");
			if (!p(p, "userNewPwd").isEmpty()) {
				if (!u.password.equals(p(p, "userOldPwd"))) {
					return ok(info(u, 0));
				}
				u.password = p(p, "userNewPwd");
			} else if (!img.isEmpty()) {
				u.img = img.matches("(?i)https?://.*") ? img : img.startsWith("users/") ? "/" + img : "/avatars/" + img;
				u.org = img.substring(img.lastIndexOf('/') + 1);
			} else {
				if (!p(p, "userName").isEmpty()) {
					u.name = p(p, "userName");
				}
				if (dob(p(p, "userDOB")) != null) {
					u.dob = dob(p(p, "userDOB"));
				}
				u.gender = String.valueOf("1".equals(p(p, "userGender")));
				u.contact = p(p, "userContact");
			}
			return ok(info(u, 1));
		}
		case "api/v2/user/updateAvatar": {
			byte[] b;
			try {
				b = Base64.getMimeDecoder().decode(p(p, "bytes"));
			} catch (IllegalArgumentException e) {
				b = new byte[0];
			}
			if (u == null || b.length == 0) {
				return ok(info(u, 0));
			}
			// The upload is kept only in the files map, under a made-up path that RestServer
			// serves back. For example, user 3's upload into an empty map becomes /users/u3_1.png,
			// and org becomes u3_1.png.
			String file = "/users/u" + u.id + "_" + (files.size() + 1) + ".png";
			files.put(file, b);
			u.img = file;
			u.org = file.substring(7);
			Map<String, Object> r = info(u, 1);
			r.put("userName", file);
			return ok(r);
		}
		case "api/v2/user/downloadTopic": {
			if (u == null || t == null) {
				return ok(info(null));
			}
			int[] q = today(u.id);
			if (q[1] >= downloadsPerDay() + q[2]) {
				return ok(info(u, 0));
			}
			q[1]++;
			t.downloads++;
			log(u, "DWN", t, u.name + " downloaded " + t.name, LocalDateTime.now());
			return ok(info(u, 1));
		}
		case "api/v2/user/clickAds":
		case "api/v2/user/resetDownload":
			if (u == null) {
				return ok(info(null));
			}
			if (path.endsWith("clickAds")) {
				today(u.id)[2]++;
			} else {
				today(u.id)[1] = 0;
			}
			return ok(info(u, 1));
		case "api/v2/user/addBookmark":
		case "api/v2/user/removeBookmark":
			if (u == null || t == null) {
				return ok(info(null));
			}
			if (path.endsWith("addBookmark") && u.bookmarks.add(t.id)) {
				log(u, "BMK", t, u.name + " bookmarked " + t.name, LocalDateTime.now());
			} else if (path.endsWith("removeBookmark")) {
				u.bookmarks.remove(t.id);
			}
			return ok(info(u, 1));
		case "api/v2/user/postComment": {
			String text = p(p, "comment");
			if (u == null || t == null || text.isEmpty()) {
				return ok(info(u, 0));
			}
			Comment c = new Comment();
			c.userId = u.id;
			c.name = u.name;
			c.text = text;
			c.on = LocalDateTime.now();
			t.comments.add(c);
			log(u, "CMT", t, u.name + " commented on " + t.name + ": " + text, c.on);
			return ok(info(u, 1));
		}
		case "api/v2/user/sendFeedback": {
			String text = p(p, "feedback");
			if (text.isEmpty()) {
				return ok(info(u, 0));
			}
			feedback.add(new String[] { u == null ? "0" : String.valueOf(u.id), text });
			mailbox.send(s(config, "ownerEmail"), "Feedback from " + (u == null ? "a guest" : u.name + " <" + u.email + ">"), text);
			return ok(u == null ? guest() : info(u, 1));
		}
		case "api/v2/user/tellFriend": {
			String to = p(p, "friendEmail");
			if (!to.matches("[^@\\s]+@[^@\\s]+")) {
				return ok(info(u, 0));
			}
			mailbox.send(to, (u == null ? "A friend" : u.name) + " invites you to English Podcast",
					p(p, "message") + "\n\nGet the app: " + s(config, "playUrl") + "\n");
			return ok(u == null ? guest() : info(u, 1));
		}
		}
		return null;
	}

	// ---- chat history (the chat stand-in adds, getRoomMessage reads)

	synchronized void addMessage(String room, String userid, String username, String img, String msg) {
		ChatMessage c = new ChatMessage();
		c.userid = userid;
		c.username = username;
		c.img = img;
		c.msg = msg;
		c.on = ON.format(java.time.Instant.now());
		List<ChatMessage> l = rooms.get(room);
		if (l == null) {
			l = new ArrayList<ChatMessage>();
			rooms.put(room, l);
		}
		l.add(c);
	}

	static final int CHAT_PAGE = 20;

	// page 0 = the newest messages; each page newest first
	synchronized Map<String, Object> roomPage(String room, int pageNo) {
		List<ChatMessage> l = messages(room);
		List<Object> data = new ArrayList<Object>();
		for (int i = l.size() - 1 - pageNo * CHAT_PAGE; i >= 0 && i >= l.size() - (pageNo + 1) * CHAT_PAGE; i--) {
			ChatMessage c = l.get(i);
			data.add(m("userid", c.userid, "username", c.username, "img", c.img, "msg", c.msg, "on", c.on));
		}
		return m("message", "", "errorCode", 0, "maxPage", (l.size() + CHAT_PAGE - 1) / CHAT_PAGE, "data", data);
	}

	// ---- the test and score pages

	synchronized void saveScore(String token, int topicId, int score) {
		// Scores are kept in memory per token and topic, and only the best one is kept.
		String k = token + "|" + topicId;
		if (!scores.containsKey(k) || scores.get(k) < score) {
			scores.put(k, score);
		}
	}

	// rows {user name, topic name, score, is this user} of the best scores, highest first
	synchronized List<String[]> highScores(String token, int topicId) {
		List<String[]> r = new ArrayList<String[]>();
		for (Map.Entry<String, Integer> e : scores.entrySet()) {
			String[] k = e.getKey().split("\\|");
			Topic t = topics.get(Integer.parseInt(k[1]));
			User u = userByToken(k[0]);
			if (topicId == 0 || t.id == topicId) {
				r.add(new String[] { u == null ? "Guest" : u.name, t.name, String.valueOf(e.getValue()), String.valueOf(k[0].equals(token) && !token.isEmpty()) });
			}
		}
		r.sort(Comparator.comparingInt((String[] x) -> -Integer.parseInt(x[2])));
		return r.subList(0, Math.min(10, r.size()));
	}

	// definition of a word from the vocabulary of every topic, or null
	synchronized String define(String word) {
		// Only words from the seeded vocabulary of the topics are known, matched ignoring case;
		// anything else gives null.
		for (Topic t : topics.values()) {
			for (String[] v : t.vocabulary) {
				if (v[0].equalsIgnoreCase(word.trim())) {
					return v[1];
				}
			}
		}
		return null;
	}
}
