// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;

/**
 * The routes of the missions (ads/*): lists, details, taking, sharing, answering, web, scan-code and shop tasks, vouchers.
 * Ads are in "ads" (found by ads_id; on as HomeRoutes.isOn decides). A user's taken and answered tasks are records in
 * "user_tasks" {task_id, uid, ads_id, ads_type, money, isdone, time, times} ({@link #newTask}, which the lists and red
 * packets share); rewards are paid through MeRoutes.credit. Likes in "ad_likes", praise counts in "praise_votes",
 * vouchers handed out in "user_tickets". Questions keep their right answer ("right"), which no reply shows.
 */
public class TaskRoutes {

	/** Types whose reward comes with the share after the task is taken (ads/take). */
	private static final String TAKE_TYPES = ",1,3,11,12,";

	static void register(final Store store) {
		// detail of an ad with the asking user's state: is_like, is_done, the questions without their answers
		TuimaoServer.route("ads/detail", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (ad == null) {
					return TuimaoServer.fail("任务不存在");
				}
				JSONObject user = store.userByToken(req);
				JSONObject data = new JSONObject(ad.toString());
				data.put("income_percent", user == null ? "1" : user.optString("income_percent", "1"));
				data.put("start_time_ymd", HomeRoutes.ymd(ad.optLong("start_time")))
						.put("close_time_ymd", HomeRoutes.ymd(ad.optLong("end_time")));
				JSONArray questions = data.optJSONArray("question_list");
				for (int i = 0; questions != null && i < questions.length(); i++) {
					questions.getJSONObject(i).remove("right");
				}
				data.put("like_times", likes(store, ad));
				data.put("is_like", user != null && match(store.array("ad_likes"), user, ad) != null ? 1 : -1);
				JSONObject task = user == null ? null : task(store, user, ad);
				data.put("is_done", task != null && task.optInt("isdone") == 1 ? 1 : -1);
				// AwardsActivity logs out on -1
				data.put("is_login", user == null ? -1 : 1);
				data.put("persons_list", OldRoutes.persons(store, ad, 1));
				// an ad runs by its end time and stock
				data.put("is_on", HomeRoutes.isOn(ad));
				return TuimaoServer.ok(data);
			}
		});

		// takes a share task once: the slot is counted once, a task done already can't be taken again
		TuimaoServer.route("ads/take", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (ad == null || HomeRoutes.isOn(ad) != 1) {
					return TuimaoServer.reply(-2, "任务已结束", null);
				}
				JSONObject task = task(store, user, ad);
				if (task != null && task.optInt("isdone") == 1) {
					return TuimaoServer.reply(13, "您已完成该任务，不能重复领取", null);
				}
				String area = ad.optString("ads_area", "全国");
				if (task == null && !"全国".equals(area) && !area.equals(user.optString("province_name", user.optString("province")))) {
					return TuimaoServer.reply(-1, "该任务仅限" + area + "用户参与，请先定位", null);
				}
				if (task == null) {
					ad.put("free_times", ad.optInt("free_times") - 1);
					newTask(store, user, ad);
				}
				JSONObject data = new JSONObject();
				data.put("wel_tle", ad.optString("wel_tle")).put("wel_desc", ad.optString("wel_desc"));
				data.put("wel_pic", ad.optString("wel_pic")).put("ads_url", ad.optString("ads_url"));
				data.put("ads_type", ad.optInt("ads_type"));
				return TuimaoServer.ok(data);
			}
		});

		// a share done: pays a taken task's reward once (money and experience point); other ads count no reward
		TuimaoServer.route("ads/sharesuccess", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if ("apply".equals(req.param("type"))) {
					// WithdrawActivity shares a paid-out withdrawal ("炫一下"): the record is marked shared
					JSONObject record = store.find("withdrawals", "id", req.param("ads_id"));
					if (record == null || !record.optString("uid").equals(user.optString("uid"))) {
						return TuimaoServer.fail("记录不存在");
					}
					record.put("is_share", "1");
					return TuimaoServer.ok(new JSONObject().put("point", "0"));
				} else if (ad == null) {
					return TuimaoServer.fail("任务不存在");
				}
				JSONObject task = task(store, user, ad);
				String point = "0";
				if (TAKE_TYPES.contains("," + ad.optInt("ads_type") + ",")) {
					if (task == null) {
						return TuimaoServer.fail("请先领取任务");
					} else if (task.optInt("isdone") != 1) {
						pay(store, user, ad, task);
						user.put("point", user.optInt("point") + ad.optInt("point"));
						point = String.valueOf(ad.optInt("point"));
					}
				} else if (ad.optInt("ads_type") == 5 && votes(store, user, ad) == null) {
					store.array("praise_votes").put(new JSONObject().put("uid", user.optLong("uid"))
							.put("ads_id", ad.optLong("ads_id")).put("nums", 0));
				}
				return TuimaoServer.ok(new JSONObject().put("point", point));
			}
		});

		// the answer task: one try a user; all answers right pays the reward, else money 0
		TuimaoServer.route("ads/readAnswer", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				}
				Object result = answer(store, user, ad, req.param("question_ids").split(","), req.param("answer_ids").split(","));
				if (result instanceof String) {
					return TuimaoServer.fail((String) result);
				}
				String money = ((BigDecimal) result).toPlainString();
				return TuimaoServer.reply(1, "0.00".equals(money) ? "回答错误" : "回答正确", new JSONObject().put("money", money));
			}
		});

		TuimaoServer.route("ads/adsLike", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (ad == null) {
					return TuimaoServer.fail("任务不存在");
				} else if (match(store.array("ad_likes"), user, ad) != null) {
					return TuimaoServer.fail("您已经赞过了");
				}
				store.array("ad_likes").put(new JSONObject().put("uid", user.optLong("uid")).put("ads_id", ad.optLong("ads_id")));
				return TuimaoServer.ok(new JSONObject().put("nums", likes(store, ad)));
			}
		});

		// WebMissionActivity's answer red packet page (x = DES {adsid, uid, token}); the form posts back here
		TuimaoServer.raw("ads/taskaction", new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				JSONObject x = x(req);
				JSONObject user = store.find("users", "token", x.optString("token"));
				JSONObject ad = store.find("ads", "ads_id", x.optString("adsid"));
				if (user == null || !user.optString("uid").equals(x.optString("uid"))) {
					return page("答题红包", "<p>请先登录</p>");
				} else if (ad == null) {
					return page("答题红包", "<p>任务不存在</p>");
				}
				JSONArray questions = ad.optJSONArray("question_list");
				if ("POST".equals(req.method)) {
					String[] qids = new String[questions.length()];
					String[] aids = new String[qids.length];
					for (int i = 0; i < qids.length; i++) {
						qids[i] = questions.getJSONObject(i).optString("an_id");
						aids[i] = req.param("q" + qids[i]);
					}
					Object result = answer(store, user, ad, qids, aids);
					return page("答题红包", "<p>" + (result instanceof String ? result
							: ((BigDecimal) result).signum() == 0 ? "啊哦，回答错误!" : "回答正确，获得" + result + "元") + "</p>");
				}
				JSONObject task = task(store, user, ad);
				if (task != null && task.optInt("isdone") == 1) {
					return page("答题红包", "<p>你已经答过了</p>");
				}
				StringBuilder form = new StringBuilder();
				for (int i = 0; i < questions.length(); i++) {
					JSONObject q = questions.getJSONObject(i);
					form.append("<p>").append(q.optString("question")).append("</p>");
					JSONArray answers = q.optJSONArray("answer_list");
					for (int j = 0; j < answers.length(); j++) {
						form.append("<label><input type=\"radio\" name=\"q").append(q.optInt("an_id")).append("\" value=\"")
								.append(answers.getJSONObject(j).optInt("id")).append("\">")
								.append(answers.getJSONObject(j).optString("name")).append("</label><br>");
					}
				}
				return page("答题红包", form(req, form));
			}
		});

		// WebMissionActivity's survey page (x = DES {ads_id, uid}): every question answered pays the reward once
		TuimaoServer.raw("ads/survey", new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				JSONObject x = x(req);
				JSONObject user = store.find("users", "uid", x.optString("uid"));
				JSONObject ad = store.find("ads", "ads_id", x.optString("ads_id"));
				if (user == null) {
					return page("问卷调查", "<p>请先登录</p>");
				} else if (ad == null || ad.optJSONArray("survey") == null) {
					return page("问卷调查", "<p>问卷不存在</p>");
				}
				JSONObject task = task(store, user, ad);
				if (task != null) {
					return page("问卷调查", "<p>您已提交过该问卷</p>");
				}
				JSONArray survey = ad.getJSONArray("survey");
				if ("POST".equals(req.method)) {
					JSONObject answers = new JSONObject();
					for (int i = 0; i < survey.length(); i++) {
						String id = survey.getJSONObject(i).optString("id");
						if (req.param("q" + id).isEmpty()) {
							return page("问卷调查", "<p>请回答所有问题</p>");
						}
						answers.put(id, req.param("q" + id));
					}
					if (HomeRoutes.isOn(ad) != 1) {
						return page("问卷调查", "<p>任务已结束</p>");
					}
					ad.put("free_times", ad.optInt("free_times") - 1);
					BigDecimal money = pay(store, user, ad, newTask(store, user, ad).put("answers", answers));
					return page("问卷调查", "<p>提交成功，获得" + money + "元</p>");
				}
				StringBuilder form = new StringBuilder();
				for (int i = 0; i < survey.length(); i++) {
					JSONObject q = survey.getJSONObject(i);
					form.append("<p>").append(q.optString("question")).append("</p>");
					JSONArray options = q.getJSONArray("options");
					for (int j = 0; j < options.length(); j++) {
						form.append("<label><input type=\"radio\" name=\"q").append(q.optString("id")).append("\" value=\"")
								.append(options.getString(j)).append("\">").append(options.getString(j)).append("</label><br>");
					}
				}
				return page("问卷调查", form(req, form));
			}
		});

		// the ad's page (preview, share link); a praise ad's page has the button that praises the sharer (uid)
		TuimaoServer.raw("ads/page", new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (ad == null) {
					return Response.text(404, "任务不存在");
				}
				JSONObject sharer = store.find("users", "uid", req.param("uid"));
				String body = "<img src=\"" + ad.optString("ads_pic") + "\" width=\"100%\"><p>" + ad.optString("wel_desc") + "</p>";
				if (ad.optInt("ads_type") == 5 && sharer != null) {
					JSONObject votes = votes(store, sharer, ad);
					if ("POST".equals(req.method)) {
						if (votes == null) {
							votes = new JSONObject().put("uid", sharer.optLong("uid")).put("ads_id", ad.optLong("ads_id"));
							store.array("praise_votes").put(votes);
						}
						votes.put("nums", votes.optInt("nums") + 1);
						body += "<p>点赞成功，谢谢！</p>";
					} else {
						body += "<form method=\"post\"><input type=\"submit\" value=\"赞\"></form>";
					}
					body += "<p>已有" + (votes == null ? 0 : votes.optInt("nums")) + "个赞</p>";
				}
				return page(ad.optString("ads_name"), body);
			}
		});

		// the shop of a praise ad: praise collected, its vouchers with their stock, the user's voucher
		TuimaoServer.route("ads/adsticket", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (ad == null || ad.optJSONArray("ticket") == null) {
					return TuimaoServer.fail("任务不存在");
				}
				JSONObject data = new JSONObject(ad.toString());
				JSONObject votes = votes(store, user, ad);
				data.put("vote_nums", votes == null ? 0 : votes.optInt("nums"));
				data.put("share_url", ad.optString("ads_url") + "&uid=" + user.optString("uid"));
				JSONObject got = ticketOf(store, user, ad);
				data.put("is_get", got == null ? -1 : got.optInt("tid"));
				data.put("user_ticket", got != null ? got : new JSONObject().put("qrcode", "").put("valid_date", "").put("status", -1));
				return TuimaoServer.ok(data);
			}
		});

		// a voucher from stock: once an ad, with enough praise, while stock lasts
		TuimaoServer.route("ads/getticket", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return MeRoutes.needLogin();
				}
				JSONArray ads = store.array("ads");
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					JSONArray tickets = ad.optJSONArray("ticket");
					for (int j = 0; tickets != null && j < tickets.length(); j++) {
						JSONObject ticket = tickets.getJSONObject(j);
						if (!ticket.optString("tid").equals(req.param("tid"))) {
							continue;
						}
						JSONObject votes = votes(store, user, ad);
						if (ticketOf(store, user, ad) != null) {
							return TuimaoServer.fail("您已领取过该商家的优惠券");
						} else if ((votes == null ? 0 : votes.optInt("nums")) < ad.optInt("need_persons")) {
							return TuimaoServer.fail("集满" + ad.optInt("need_persons") + "个赞才能领取");
						} else if (ticket.optInt("freenums") <= 0) {
							return TuimaoServer.fail("优惠券已领完");
						}
						ticket.put("freenums", ticket.optInt("freenums") - 1);
						long id = store.array("user_tickets").length() + 1;
						String valid = HomeRoutes.ymd(System.currentTimeMillis() / 1000 + 30L * 86400);
						store.array("user_tickets").put(new JSONObject().put("id", id).put("uid", user.optLong("uid"))
								.put("ads_id", ad.optLong("ads_id")).put("tid", ticket.optInt("tid")).put("status", -1)
								.put("valid_date", valid).put("qrcode", "http://" + req.host + "/images/logoss.png?ticket=" + id));
						return TuimaoServer.ok(null);
					}
				}
				return TuimaoServer.fail("优惠券不存在");
			}
		});
	}

	/** The user's record of the ad in user_tasks, or null. */
	static JSONObject task(Store store, JSONObject user, JSONObject ad) {
		return match(store.array("user_tasks"), user, ad);
	}

	/** A new record of the user's task of the ad in user_tasks: taken now, not done, no money and no clicks yet. */
	static JSONObject newTask(Store store, JSONObject user, JSONObject ad) throws Exception {
		JSONArray tasks = store.array("user_tasks");
		JSONObject task = new JSONObject().put("task_id", tasks.length() + 1).put("uid", user.optLong("uid"))
				.put("ads_id", ad.optLong("ads_id")).put("ads_type", ad.optInt("ads_type")).put("money", "0.00")
				.put("isdone", -1).put("time", System.currentTimeMillis() / 1000).put("times", 0);
		tasks.put(task);
		return task;
	}

	/** Pays the ad's reward (ads_price times the user's income_percent) for the task, which is done then: the task's
	 * money, the user's money and an income record of the task; returns it. */
	private static BigDecimal pay(Store store, JSONObject user, JSONObject ad, JSONObject task) throws Exception {
		BigDecimal percent = new BigDecimal(user.optString("income_percent", "1"));
		BigDecimal money = new BigDecimal(ad.optString("ads_price", "0")).multiply(percent).setScale(2, BigDecimal.ROUND_HALF_UP);
		task.put("isdone", 1).put("money", money.toPlainString());
		JSONObject record = MeRoutes.credit(store, user, money, "任务收益");
		if (record != null) {
			record.put("task_id", task.optLong("task_id")).put("income_percent", percent.movePointRight(2).stripTrailingZeros().toPlainString() + "%");
		}
		return money;
	}

	/** Checks the answers against the ad's questions once: the money paid (0.00 when one is wrong) or an error message. */
	private static Object answer(Store store, JSONObject user, JSONObject ad, String[] qids, String[] aids) throws Exception {
		if (ad == null || ad.optJSONArray("question_list") == null) {
			return "任务不存在";
		} else if (task(store, user, ad) != null) {
			return "你已经答过了";
		} else if (HomeRoutes.isOn(ad) != 1) {
			return "任务已结束";
		}
		JSONArray questions = ad.getJSONArray("question_list");
		boolean right = true;
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			int at = java.util.Arrays.asList(qids).indexOf(q.optString("an_id"));
			right &= at >= 0 && at < aids.length && q.optString("right").equals(aids[at]);
		}
		BigDecimal money = BigDecimal.ZERO.setScale(2);
		JSONObject task = newTask(store, user, ad).put("isdone", 1);
		if (right) {
			ad.put("free_times", ad.optInt("free_times") - 1);
			money = pay(store, user, ad, task);
		}
		return money;
	}

	/** Likes of the ad, the seeded ones and the users'. */
	private static int likes(Store store, JSONObject ad) {
		JSONArray a = store.array("ad_likes");
		int n = ad.optInt("like_times");
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optLong("ads_id") == ad.optLong("ads_id") ? 1 : 0;
		}
		return n;
	}

	private static JSONObject votes(Store store, JSONObject user, JSONObject ad) {
		return match(store.array("praise_votes"), user, ad);
	}

	private static JSONObject ticketOf(Store store, JSONObject user, JSONObject ad) {
		return match(store.array("user_tickets"), user, ad);
	}

	private static JSONObject match(JSONArray a, JSONObject user, JSONObject ad) {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o.optLong("uid") == user.optLong("uid") && o.optLong("ads_id") == ad.optLong("ads_id")) {
				return o;
			}
		}
		return null;
	}

	/** The x parameter of the web task pages: Base64(DES(JSON)). */
	private static JSONObject x(Request req) throws Exception {
		return new JSONObject(TMStringUtils.DES.decrypt(Base64.decode(req.param("x"))));
	}

	private static String form(Request req, StringBuilder fields) {
		return "<form method=\"post\"><input type=\"hidden\" name=\"x\" value=\"" + req.param("x") + "\">" + fields
				+ "<input type=\"submit\" value=\"提交\"></form>";
	}

	private static Response page(String title, String body) {
		return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}
}
