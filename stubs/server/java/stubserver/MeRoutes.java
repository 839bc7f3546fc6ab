// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;

/**
 * The routes of the "me" tab: level and VIP grade, identity authentication, income, ranking, sign-in, invite,
 * a task's earnings. Data: "levels" (by needed experience), "point_rule", "service_phones", "funds_records" (the
 * ledger: every change of a user's money goes through {@link #credit}: {uid, amount, act_type, add_date; a task's
 * click or reward also task_id and income_percent}), "sign_days"
 * ({uid, signDate, money}), "invite_reward" (what each invitee brings); on a user: point (experience), shareCode (the invite
 * code), inviter (set at register from that code) and the identity_* fields.
 */
public class MeRoutes {

	/** The app's "log in again" answer. */
	static JSONObject needLogin() throws JSONException {
		return new JSONObject().put("status", -3).put("msg", "请先登录");
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Adds amount (taken out when negative) to the user's money and, unless 0, writes it to funds_records; the record or null. */
	static JSONObject credit(Store store, JSONObject user, BigDecimal amount, String actType) throws JSONException {
		String money = user.optString("money", "0").isEmpty() ? "0" : user.optString("money", "0");
		user.put("money", new BigDecimal(money).add(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		if (amount.signum() == 0) {
			return null;
		}
		JSONObject record = new JSONObject().put("id", store.nextId("funds_records")).put("uid", user.optLong("uid"))
				.put("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).put("act_type", actType)
				.put("add_date", now());
		store.array("funds_records").put(record);
		return record;
	}

	/** The user's level entry: the highest in "levels" whose point the experience reaches. */
	static JSONObject level(Store store, JSONObject user) {
		JSONArray levels = store.array("levels");
		JSONObject got = levels.optJSONObject(0);
		for (int i = 0; i < levels.length(); i++) {
			if (user.optInt("point") >= levels.optJSONObject(i).optInt("point")) {
				got = levels.optJSONObject(i);
			}
		}
		return got;
	}

	/** The request's page (from 1) of pagesize records (10 unless sent). */
	static List<JSONObject> page(Request req, List<JSONObject> all) {
		int size = req.params.optInt("pagesize", 10);
		int from = (Math.max(req.params.optInt("page", 1), 1) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** The records of all by the user (every record when uid is null), newest first by the date field. */
	static List<JSONObject> records(JSONArray all, String uid, final String dateField) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (uid == null || uid.equals(o.optString("uid"))) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(dateField).compareTo(a.optString(dateField));
			}
		});
		return list;
	}

	/** "2016-5-3" or "2016-05-03" as "2016-05-03"; null when empty or not a date. */
	static String day(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			return f.format(f.parse(date.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	static void register(final Store store) {
		// VipGradeActivity: data.user_info (is_done -1 until the profile is complete), data.point_rule (4 comma-separated
		// fields each), data.level_info
		TuimaoServer.route("user/levelinfo", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				JSONObject level = level(store, user);
				JSONArray levels = store.array("levels");
				int index = 0;
				while (levels.optJSONObject(index) != level) {
					index++;
				}
				JSONObject next = levels.optJSONObject(Math.min(index + 1, levels.length() - 1));
				JSONObject info = new JSONObject().put("level", level.optInt("level")).put("level_name", level.optString("name"))
						.put("headimg", user.optString("headimg")).put("point", user.optInt("point"))
						.put("next_level_point", next.optInt("point")).put("is_done", user.optInt("perfect") == 1 ? 1 : -1);
				return TuimaoServer.ok(new JSONObject().put("user_info", info).put("point_rule", store.array("point_rule"))
						.put("level_info", levels));
			}
		});

		// LevelActivity: a page, its request in the query field x = Base64(DES(json))
		TuimaoServer.raw("user/userLevel", new RawRoute() {
			public Response handle(Request req) throws Exception {
				JSONObject json = new JSONObject(TMStringUtils.DES.decrypt(Base64.decode(req.param("x"))));
				Request inner = new Request(req.method, req.path, req.host);
				inner.params.put("uid", json.optString("uid")).put("token", json.optString("token"));
				JSONObject user = store.userByToken(inner);
				if (user == null) {
					return Response.html("<html><body><p>请先登录</p></body></html>");
				}
				JSONObject level = level(store, user);
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
				html.append("<h3>LV").append(level.optInt("level")).append(" ").append(level.optString("name")).append("</h3>");
				html.append("<p>经验值：").append(user.optInt("point")).append("</p><table>");
				JSONArray levels = store.array("levels");
				for (int i = 0; i < levels.length(); i++) {
					JSONObject l = levels.optJSONObject(i);
					html.append("<tr><td>LV").append(l.optInt("level")).append("</td><td>").append(l.optString("name"))
							.append("</td><td>").append(l.optInt("point")).append("</td><td>").append(l.optString("do")).append("</td></tr>");
				}
				return Response.html(html.append("</table></body></html>").toString());
			}
		});

		// AuthenticateActivity: data.phone1/phone2 (service phones); with edit=1 the number and the pictures
		// go to review (identity_auth -2, as funds/apply reads it: -3 none, -2 checking, -1 refused, 1 passed)
		TuimaoServer.route("user/indentity", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				if (!"1".equals(req.param("edit"))) {
					JSONObject data = new JSONObject(store.object("service_phones").toString());
					return TuimaoServer.ok(data.put("identity_auth", user.optInt("identity_auth", -3))
							.put("reason", user.optString("identity_reason")));
				}
				int auth = user.optInt("identity_auth", -3);
				if (auth == 1 || auth == -2) {
					return TuimaoServer.fail(auth == 1 ? "您已通过身份认证" : "身份认证审核中，请勿重复提交");
				}
				String num = req.param("identity_num");
				if (!num.matches("[0-9]{17}[0-9xX]|[0-9]{15}")) {
					return TuimaoServer.fail("身份证格式不正确");
				}
				String pic1 = req.param("identity_pic1"), pic2 = req.param("identity_pic2");
				if (store.file(pic1.substring(pic1.lastIndexOf('/') + 1)) == null
						|| store.file(pic2.substring(pic2.lastIndexOf('/') + 1)) == null) {
					return TuimaoServer.fail("请上传身份证正反面图片");
				}
				user.put("identity_num", num).put("identity_pic1", pic1).put("identity_pic2", pic2)
						.put("identity_auth", -2).put("identity_reason", "");
				return TuimaoServer.ok(null);
			}
		});

		// IncomeActivity: the user's records between starttime and endtime (days; by default this month), newest first
		TuimaoServer.route("user/fundslist", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				String start = day(req.param("starttime")), end = day(req.param("endtime"));
				if (start == null) {
					start = today().substring(0, 8) + "01";
				}
				if (end == null) {
					end = today();
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject r : records(store.array("funds_records"), user.optString("uid"), "add_date")) {
					String d = r.optString("add_date").substring(0, 10);
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0) {
						list.add(new JSONObject().put("add_date", r.optString("add_date")).put("amount", r.optString("amount"))
								.put("act_type", r.optString("act_type")));
					}
				}
				return TuimaoServer.ok(new JSONArray(page(req, list)));
			}
		});

		// RankingActivity: the users by their earnings of the day (eardayList) and of the month (totalList)
		TuimaoServer.route("main/earday", new Route() {
			public JSONObject handle(Request req) throws Exception {
				String day = today();
				final Map<String, Double> daySums = new LinkedHashMap<String, Double>();
				final Map<String, Double> monthSums = new LinkedHashMap<String, Double>();
				double dayTotal = 0, monthTotal = 0;
				for (JSONObject r : records(store.array("funds_records"), null, "add_date")) {
					double amount = r.optDouble("amount", 0);
					String uid = r.optString("uid");
					if (amount <= 0 || !r.optString("add_date").startsWith(day.substring(0, 7))) {
						continue;
					}
					monthSums.put(uid, amount + (monthSums.containsKey(uid) ? monthSums.get(uid) : 0));
					monthTotal += amount;
					if (r.optString("add_date").startsWith(day)) {
						daySums.put(uid, amount + (daySums.containsKey(uid) ? daySums.get(uid) : 0));
						dayTotal += amount;
					}
				}
				JSONObject totals = new JSONObject().put("title1", "今日收益").put("value1", money(dayTotal))
						.put("title2", "本月收益").put("value2", money(monthTotal))
						.put("title3", "今日上榜").put("value3", daySums.size() + "人");
				return TuimaoServer.ok(new JSONObject().put("totalArray", totals)
						.put("eardayList", rankList(store, daySums, req)).put("totalList", rankList(store, monthSums, req)));
			}
		});

		// SinginActivity: the days signed in this month, today's money and the month's sum
		TuimaoServer.route("main/everydaysign", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				String month = today().substring(0, 7);
				JSONArray days = new JSONArray();
				double sum = 0;
				for (JSONObject r : records(store.array("sign_days"), user.optString("uid"), "signDate")) {
					if (r.optString("signDate").startsWith(month)) {
						days.put(new JSONObject().put("signDate", r.optString("signDate")).put("money", r.optString("money")));
						sum += r.optDouble("money", 0);
					}
				}
				return TuimaoServer.ok(new JSONObject().put("month_money", money(sum)).put("everydaysign", days));
			}
		});

		// PopularizeActivity: the people who registered with the user's code (their "inviter"), the rewards, what to share
		TuimaoServer.route("user/invitelist", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				String code = user.optString("shareCode");
				String reward = store.root().optString("invite_reward", "0.00");
				// the older screen's 查询 asks for the friends who registered from starttime to endtime
				String start = day(req.param("starttime")), end = day(req.param("endtime"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray users = store.array("users");
				for (int i = 0; i < users.length(); i++) {
					String registered = users.optJSONObject(i).optString("reg_date");
					if (user.optString("uid").equals(users.optJSONObject(i).optString("inviter"))
							&& (start == null || registered.compareTo(start) >= 0)
							&& (end == null || registered.compareTo(end + " 23:59:59") <= 0)) {
						list.add(new JSONObject().put("userName", users.optJSONObject(i).optString("username")).put("amount", reward));
					}
				}
				JSONObject invite = new JSONObject().put("persons", list.size()).put("money", money(list.size() * Double.parseDouble(reward)));
				JSONObject data = new JSONObject().put("invite", invite).put("shareCode", code).put("shareTitle", "推猫：转发赚钱")
						.put("shareMsg", "注册推猫，转发广告就能赚钱").put("shareUrl", "http://www.sample-app.example/register?code=" + code)
						.put("shareImg", "http://appapi.example/images/screen_ad.png").put("list", new JSONArray(page(req, list)));
				return TuimaoServer.ok(data);
			}
		});

		// MyinfoActivity: one of the user's taken tasks ("user_tasks", as ads/tasks lists them) with its clicks' earnings
		TuimaoServer.route("ads/taskinfo", new Route() {
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return needLogin();
				}
				JSONObject task = store.find("user_tasks", "task_id", req.param("task_id"));
				JSONObject ad = task == null ? null : store.find("ads", "ads_id", task.optString("ads_id"));
				if (ad == null || !user.optString("uid").equals(task.optString("uid"))) {
					return TuimaoServer.fail("任务不存在");
				}
				List<JSONObject> clicks = new ArrayList<JSONObject>();
				for (JSONObject r : records(store.array("funds_records"), user.optString("uid"), "add_date")) {
					if (r.optString("task_id").equals(task.optString("task_id"))) {
						clicks.add(new JSONObject().put("money", r.optString("amount")).put("click_time", r.optString("add_date"))
								.put("income_percent", r.optString("income_percent")));
					}
				}
				return TuimaoServer.ok(new JSONObject().put("ads_name", ad.optString("ads_name")).put("ads_price", ad.optString("ads_price"))
						.put("times", task.optInt("times")).put("money", task.optString("money", "0.00")).put("click_info", new JSONArray(page(req, clicks))));
			}
		});
	}

	/** The users of sums, the largest first, as {username, money, headimg}. */
	static JSONArray rankList(Store store, final Map<String, Double> sums, Request req) throws JSONException {
		List<String> uids = new ArrayList<String>(sums.keySet());
		Collections.sort(uids, new Comparator<String>() {
			public int compare(String a, String b) {
				return Double.compare(sums.get(b), sums.get(a));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String uid : uids) {
			JSONObject user = store.find("users", "uid", uid);
			list.add(new JSONObject().put("username", user == null ? "推猫用户" + uid : user.optString("username"))
					.put("money", money(sums.get(uid))).put("headimg", user == null ? "" : user.optString("headimg")));
		}
		return new JSONArray(page(req, list));
	}
}
