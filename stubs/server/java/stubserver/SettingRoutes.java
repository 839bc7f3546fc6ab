// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.BravoZa.tuimao.utils.TMStringUtils;

/**
 * The routes of the settings: dynamics, business join, feedback, about, version, notices and messages, change phone,
 * and the web pages of every screen (both URL forms). Data: app_version, articles (the pages by name), notices and
 * messages (each with the uids that read it in "readers"; a message's "uid" 0 is for everyone), feedback,
 * business_join; the dynamics are built from the records: taken tasks (user_tasks), withdrawals, funds_records.
 */
public class SettingRoutes {

	static void register(final Store store) {
		// SettingFragment: data.downurl is "" when the app's version is the newest
		TuimaoServer.route("version", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject latest = store.object("app_version");
				JSONObject data = new JSONObject().put("version", latest.optString("version")).put("downurl", "");
				if (compareVersions(latest.optString("version"), req.param("version")) > 0) {
					data.put("downurl", latest.optString("downurl")).put("size", latest.optString("size"))
							.put("tips", latest.optString("tips")).put("updatemsg", latest.optString("updatemsg"));
				}
				return TuimaoServer.ok(data);
			}
		});

		// AboutActivity and AgreementActivity (article/index-article-NAME.html), the home screen's strategy pages
		// (article-index-article-NAME.html)
		RawRoute articles = new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				String name = req.path.replaceFirst("^article[/-](index-article-)?", "").replaceFirst("\\.html$", "");
				JSONObject article = store.object("articles").optJSONObject(name);
				if (article == null) {
					return Response.text(404, "no such article: " + name);
				}
				String title = article.optString("title");
				return Response.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
						+ title + "</h3>" + article.optString("content") + "</body></html>");
			}
		};
		TuimaoServer.raw("article/*", articles);
		TuimaoServer.raw("article-index-article-*", articles);

		TuimaoServer.route("user/feedback", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				String content = req.param("content").trim();
				if (content.isEmpty()) {
					return TuimaoServer.fail("请输入您的意见及建议！");
				}
				JSONObject user = store.userByToken(req);
				store.array("feedback").put(new JSONObject().put("id", store.nextId("feedback"))
						.put("uid", user == null ? 0 : user.optLong("uid")).put("content", content).put("time", MeRoutes.now()));
				return TuimaoServer.ok(null);
			}
		});

		// BusinessJoinActivity
		TuimaoServer.route("main/businessjoin", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				if (req.param("business_name").trim().isEmpty() || req.param("name").trim().isEmpty()) {
					return TuimaoServer.fail("请填写商家名称和联系人");
				}
				if (!TMStringUtils.isMobileNum(req.param("phone"))) {
					return TuimaoServer.fail("请输入正确的手机号码!");
				}
				JSONObject user = store.userByToken(req);
				store.array("business_join").put(new JSONObject().put("id", store.nextId("business_join"))
						.put("uid", user == null ? 0 : user.optLong("uid")).put("business_name", req.param("business_name"))
						.put("name", req.param("name")).put("phone", req.param("phone"))
						.put("describe", req.param("describe")).put("time", MeRoutes.now()));
				return TuimaoServer.ok(null);
			}
		});

		// OldChangePhoneActivity, NewPhoneActivity: the code sent to the bound phone (updatesms1) and the one sent to
		// the new phone (updatesms2); a user with no phone bound yet needs only the second
		TuimaoServer.route("user/editphone", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				String phone = req.param("newphone");
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				if (!TMStringUtils.isMobileNum(phone)) {
					return TuimaoServer.fail("请输入正确的手机号码");
				}
				if (store.find("users", "phone", phone) != null) {
					return TuimaoServer.fail("该手机号已注册");
				}
				JSONObject oldCodes = store.object("sms_codes").optJSONObject(user.optString("phone"));
				Object oldCode = oldCodes == null ? null : oldCodes.opt("updatesms1");
				String error = user.optString("phone").isEmpty() ? null
						: AccountRoutes.checkCode(store, user.optString("phone"), "updatesms1", req.param("validation_code_old"));
				if (error != null) {
					return TuimaoServer.fail(error.replace("验证码", "原手机验证码"));
				}
				error = AccountRoutes.checkCode(store, phone, "updatesms2", req.param("validation_code_new"));
				if (error != null) {
					// the old phone's code stays good for the next try
					if (oldCode != null) {
						oldCodes.put("updatesms1", oldCode);
					}
					return TuimaoServer.fail(error.replace("验证码", "新手机验证码"));
				}
				user.put("phone", phone);
				return TuimaoServer.ok(null);
			}
		});

		// UserFragment (taskList: the taken tasks), TiXianFragemnt (applyList: the withdrawals), ShouYiFragment
		// (profitList: the income records of the day "date")
		TuimaoServer.route("dynamic/userdynamic", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				if (store.userByToken(req) == null) {
					return TuimaoServer.fail("请先登录");
				}
				// the records are kept oldest first: read backwards, the newest stay first among equal times
				SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONArray taken = store.array("user_tasks"), tasks = new JSONArray();
				for (int i = taken.length() - 1; i >= 0; i--) {
					JSONObject r = taken.getJSONObject(i), who = person(store, r), ad = store.find("ads", "ads_id", r.optLong("ads_id"));
					tasks.put(new JSONObject().put("adsid", r.optLong("ads_id")).put("adsname", ad == null ? "" : ad.optString("ads_name"))
							.put("type", (r.optInt("isdone") == 1 ? "完成了" : "领取了") + typeName(store, r.optInt("ads_type")))
							.put("accepttime", seconds.format(new Date(r.optLong("time") * 1000)))
							.put("username", who.optString("username")).put("headimg", who.optString("headimg")));
				}
				JSONArray withdrawals = store.array("withdrawals"), applies = new JSONArray();
				for (int i = withdrawals.length() - 1; i >= 0; i--) {
					JSONObject r = withdrawals.getJSONObject(i), who = person(store, r);
					applies.put(new JSONObject().put("money", r.optString("money"))
							.put("type", r.has("alipay_num") ? "支付宝提现" : "银行卡提现").put("applydate", r.optString("apply_date"))
							.put("username", who.optString("username")).put("headimg", who.optString("headimg")));
				}
				// the day's earnings summed per user, the largest first
				String day = day(req.param("date").isEmpty() ? MeRoutes.now() : req.param("date"));
				Map<String, JSONObject> sums = new LinkedHashMap<String, JSONObject>();
				JSONArray profits = store.array("funds_records");
				for (int i = 0; i < profits.length(); i++) {
					JSONObject r = profits.getJSONObject(i);
					if (day.equals(day(r.optString("add_date"))) && r.optDouble("amount", 0) > 0) {
						String key = r.optString("uid");
						JSONObject sum = sums.get(key);
						if (sum == null) {
							JSONObject who = person(store, r);
							sum = new JSONObject().put("userName", who.optString("username"))
									.put("headimg", who.optString("headimg")).put("cents", 0L);
							sums.put(key, sum);
						}
						sum.put("cents", sum.getLong("cents") + Math.round(r.optDouble("amount", 0) * 100));
					}
				}
				List<JSONObject> ranked = new ArrayList<JSONObject>(sums.values());
				Collections.sort(ranked, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("cents"), a.optLong("cents"));
					}
				});
				JSONArray profitList = new JSONArray();
				for (JSONObject s : MeRoutes.page(req, ranked)) {
					long cents = (Long) s.remove("cents");
					profitList.put(s.put("money", String.format("%d.%02d", cents / 100, cents % 100)));
				}
				return TuimaoServer.ok(new JSONObject().put("taskList", new JSONArray(MeRoutes.page(req, MeRoutes.records(tasks, null, "accepttime"))))
						.put("applyList", new JSONArray(MeRoutes.page(req, MeRoutes.records(applies, null, "applydate")))).put("profitList", profitList));
			}
		});

		// NoticeFragment: noticeList {noticeID, title, releasedate, new: "1" unread, "-2" read}
		TuimaoServer.route("main/notice", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONArray list = new JSONArray();
				for (JSONObject n : MeRoutes.page(req, MeRoutes.records(store.array("notices"), null, "releasedate"))) {
					list.put(new JSONObject().put("noticeID", n.optLong("id")).put("title", n.optString("title"))
							.put("releasedate", n.optString("releasedate")).put("new", readBy(n, user) ? "-2" : "1"));
				}
				return TuimaoServer.ok(new JSONObject().put("noticeList", list));
			}
		});

		// NoticeInfoActivity: data.noticeinfo[0]; reading marks the notice read
		TuimaoServer.route("main/Noticeinfo", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject n = store.find("notices", "id", req.param("noticeid"));
				if (n == null) {
					return TuimaoServer.fail("该公告不存在");
				}
				markRead(n, store.userByToken(req));
				JSONObject info = new JSONObject().put("noticeID", n.optLong("id")).put("title", n.optString("title"))
						.put("releaseDate", n.optString("releasedate")).put("content", n.optString("content"));
				return TuimaoServer.ok(new JSONObject().put("noticeinfo", new JSONArray().put(info)));
			}
		});

		// MessageFragment: the user's messages, news {newsid, title, releaseDate, new}
		TuimaoServer.route("main/news", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject m : MeRoutes.records(store.array("messages"), null, "releasedate")) {
					if (forUser(m, user)) {
						mine.add(m);
					}
				}
				JSONArray list = new JSONArray();
				for (JSONObject m : MeRoutes.page(req, mine)) {
					list.put(new JSONObject().put("newsid", m.optLong("id")).put("title", m.optString("title"))
							.put("releaseDate", m.optString("releasedate")).put("new", readBy(m, user) ? "-2" : "1"));
				}
				return TuimaoServer.ok(new JSONObject().put("news", list));
			}
		});

		// MessageinfoActivity: data {title, releasedate, content}; reading marks the message read
		TuimaoServer.route("main/newsinfo", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				JSONObject m = store.find("messages", "id", req.param("newsid"));
				if (m == null || !forUser(m, user)) {
					return TuimaoServer.fail("该消息不存在");
				}
				markRead(m, user);
				return TuimaoServer.ok(new JSONObject().put("newsid", m.optLong("id")).put("title", m.optString("title"))
						.put("releasedate", m.optString("releasedate")).put("content", m.optString("content")));
			}
		});
	}

	/** Above 0 when a is the newer version ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "2024-5-1" and "2024-05-01 10:00" alike as "2024-05-01". */
	private static String day(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}

	/** The name of an ad type in ads_natures ("任务" for one it lacks). */
	private static String typeName(Store store, int type) {
		JSONArray natures = store.array("ads_natures");
		for (int i = 0; i < natures.length(); i++) {
			JSONArray types = natures.optJSONObject(i).optJSONArray("child");
			for (int j = 0; types != null && j < types.length(); j++) {
				if (types.optJSONObject(j).optInt("id") == type) {
					return types.optJSONObject(j).optString("name");
				}
			}
		}
		return "任务";
	}

	/** The user a record names by uid, or the record itself (its own username and headimg) for one not registered. */
	private static JSONObject person(Store store, JSONObject record) {
		JSONObject user = store.find("users", "uid", record.optString("uid"));
		return user == null ? record : user;
	}

	private static boolean forUser(JSONObject message, JSONObject user) {
		return message.optLong("uid") == 0 || message.optLong("uid") == user.optLong("uid");
	}

	private static boolean readBy(JSONObject record, JSONObject user) {
		JSONArray readers = record.optJSONArray("readers");
		for (int i = 0; user != null && readers != null && i < readers.length(); i++) {
			if (readers.optLong(i) == user.optLong("uid")) {
				return true;
			}
		}
		return false;
	}

	private static void markRead(JSONObject record, JSONObject user) throws Exception {
		if (user != null && !readBy(record, user)) {
			if (!record.has("readers")) {
				record.put("readers", new JSONArray());
			}
			record.getJSONArray("readers").put(user.optLong("uid"));
		}
	}
}
