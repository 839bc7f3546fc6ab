// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the red packets: seckill, shake, bounty, answer red packets, awards, everyday money.
 * The packets are ads in "ads": seckill packets ads_type 4 (ads_price each, free_times left, start_time/end_time in
 * seconds, invite_num friends to invite between invite_start and invite_end), bounties ads_type 9 (tiers by invites), answer red
 * packets ads_type 2 (question_list as TaskRoutes keeps it). Start and end are start_time/end_time in seconds; a packet
 * runs while HomeRoutes.isOn says it is on. Money won is a record in "user_tasks" (TaskRoutes.newTask, isdone 1) and
 * goes to the user's balance with an income record (MeRoutes.credit). Friends invited are the users whose inviter is
 * the user. Daily sign-ins are records {uid, signDate, money} in "sign_days" (MeRoutes' calendar); the everyday money
 * page is in "everyday".
 */
public class RedPacketRoutes {

	static void register(final Store store) {
		// SeckillPackegeActivity: status 1 open, 2 grabbed already, 3 sold out or over, 4 no such packet, -3 log in
		TuimaoServer.route("ads/SpikeRedPackets", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject p = ad(store, req.param("pid"), 4);
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (p == null) {
					return TuimaoServer.reply(4, "红包不存在", null);
				}
				JSONObject data = new JSONObject().put("money", p.optString("ads_price")).put("count", p.optInt("free_times"))
						.put("ares", p.optString("ads_area")).put("m", p.optString("invite_start")).put("k", p.optString("invite_end"))
						.put("n", p.optInt("invite_num")).put("x", Math.max(0, p.optInt("invite_num") - invited(store, user)))
						.put("starttime", p.optLong("start_time")).put("endtime", p.optLong("end_time"));
				if (TaskRoutes.task(store, user, p) != null) {
					return TuimaoServer.reply(2, "您已抢过该红包", data);
				} else if (!running(p)) {
					return TuimaoServer.reply(3, "红包已抢完", data);
				}
				return TuimaoServer.reply(1, "成功", data);
			}
		});

		// once a user, after the start time, while stock lasts; 8 locate first, -4 invite more friends
		TuimaoServer.route("ads/GrabRedPackets", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject p = ad(store, req.param("pid"), 4);
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (p == null) {
					return TuimaoServer.reply(0, "红包不存在", null);
				} else if (TaskRoutes.task(store, user, p) != null) {
					return TuimaoServer.reply(2, "您已抢过该红包", null);
				} else if (!running(p)) {
					return TuimaoServer.reply(3, "红包已抢完", null);
				} else if (now() < p.optLong("start_time")) {
					return TuimaoServer.reply(0, "秒杀还未开始", null);
				}
				String area = p.optString("ads_area", "全国"), province = user.optString("province_name", user.optString("province"));
				int missing = p.optInt("invite_num") - invited(store, user);
				if (!"全国".equals(area) && province.isEmpty()) {
					return TuimaoServer.reply(8, "该红包仅限" + area + "用户参与，请先定位", null);
				} else if (!"全国".equals(area) && !area.equals(province)) {
					return TuimaoServer.reply(0, "该红包仅限" + area + "用户参与", null);
				} else if (missing > 0) {
					return TuimaoServer.reply(-4, "还需邀请" + missing + "名好友才能抢该红包", null);
				}
				p.put("free_times", p.optInt("free_times") - 1);
				win(store, user, p, new BigDecimal(p.optString("ads_price")), "秒杀红包");
				return TuimaoServer.reply(1, "恭喜您抢到" + p.optString("ads_price") + "元", null);
			}
		});

		// SeckillGetList: the winners of a seckill packet (type 4) or of a bounty (type 9)
		TuimaoServer.route("ads/SpikeRedPacketsList", winners(store, 4));
		TuimaoServer.route("ads/RewardList", winners(store, 9));

		// the picture the winner shares
		TuimaoServer.route("ads/seckillShare", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject p = store.find("ads", "ads_id", req.param("adsid"));
				if (store.userByToken(req) == null) {
					return MeRoutes.needLogin();
				} else if (p == null || p.optString("share_img").isEmpty()) {
					return TuimaoServer.reply(-2, "没有可分享的图片", null);
				}
				return TuimaoServer.reply(1, "成功", new JSONObject().put("url", p.optString("share_img")));
			}
		});

		// BountyRedActivity: the tiers and how the user stands (-3 when not logged in, with the tiers)
		TuimaoServer.route("ads/reward", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject b = ad(store, req.param("ads_id"), 9);
				if (b == null) {
					return TuimaoServer.reply(0, "活动不存在", null);
				}
				int invites = user == null ? 0 : invited(store, user);
				JSONObject got = user == null ? null : TaskRoutes.task(store, user, b);
				JSONArray tiers = b.optJSONArray("tiers"), info = new JSONArray();
				int persons = 0;
				for (int i = 0; tiers != null && i < tiers.length(); i++) {
					JSONObject t = tiers.getJSONObject(i);
					int need = t.optInt("invite_num");
					if (need > invites && (persons == 0 || need - invites < persons)) {
						persons = need - invites;
					}
					info.put(new JSONObject().put("id", t.optInt("id")).put("invite_num", need).put("reward", t.optString("reward"))
							.put("isGet", got != null && got.optInt("reward_id") == t.optInt("id") ? 1 : 0)
							.put("remain_num", t.optInt("remain_num")).put("isNeed", invites >= need ? 1 : 0));
				}
				SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				JSONObject data = new JSONObject().put("inviteNum", invites).put("persons", persons).put("rewardInfo", info)
						.put("inviteStart", minutes.format(new Date(b.optLong("start_time") * 1000)))
						.put("inviteEnd", minutes.format(new Date(b.optLong("end_time") * 1000)))
						.put("isOn", bountyOn(b) ? 1 : 0).put("isGet", got == null ? 0 : 1);
				return user == null ? TuimaoServer.reply(-3, "请先登录", data) : TuimaoServer.reply(1, "成功", data);
			}
		});

		// one tier a user, while the bounty runs, with enough invites, while the tier's places last
		TuimaoServer.route("ads/getReward", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject b = ad(store, req.param("ads_id"), 9);
				JSONObject t = b == null ? null : byId(b.optJSONArray("tiers"), "id", req.param("reward_id"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (b == null || !bountyOn(b)) {
					return TuimaoServer.reply(0, "活动不在进行中", null);
				} else if (TaskRoutes.task(store, user, b) != null) {
					return TuimaoServer.reply(0, "您已领取过该红包", null);
				} else if (t == null) {
					return TuimaoServer.reply(0, "请选择要拆的红包", null);
				} else if (invited(store, user) < t.optInt("invite_num")) {
					return TuimaoServer.reply(0, "邀请人数不足", null);
				} else if (t.optInt("remain_num") <= 0) {
					return TuimaoServer.reply(0, "该红包名额已抢完", null);
				}
				t.put("remain_num", t.optInt("remain_num") - 1);
				b.put("free_times", b.optInt("free_times") - 1);
				win(store, user, b, new BigDecimal(t.optString("reward")), "悬赏红包").put("reward_id", t.optInt("id"));
				return TuimaoServer.reply(1, "恭喜您获得" + t.optString("reward") + "元", null);
			}
		});

		// AnswerRedActivity: status 1 to answer, 7 answered right, 8 answered wrong, -6 over, -3 log in
		TuimaoServer.route("ads/taskactionApp", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject a = ad(store, req.param("adsid"), 2);
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (a == null) {
					return TuimaoServer.reply(0, "活动不存在", null);
				}
				JSONObject done = TaskRoutes.task(store, user, a);
				JSONArray questions = a.optJSONArray("question_list"), answer = new JSONArray();
				for (int i = 0; questions != null && i < questions.length(); i++) {
					JSONObject q = new JSONObject(questions.getJSONObject(i).toString());
					q.remove("right");
					answer.put(q.put("option", done != null && done.optInt("an_id") == q.optInt("an_id") ? done.optInt("option") : -1));
				}
				JSONObject data = new JSONObject().put("adsmoney", a.optString("ads_price")).put("count", a.optInt("free_times"))
						.put("wxNum", a.opt("wxNum")).put("money", done == null ? "0.00" : done.optString("money"))
						.put("answer", answer);
				if (done != null) {
					return TuimaoServer.reply(new BigDecimal(done.optString("money")).signum() > 0 ? 7 : 8, "您已回答过", data);
				} else if (!running(a)) {
					return TuimaoServer.reply(-6, "活动已结束", data);
				}
				return TuimaoServer.reply(1, "成功", data);
			}
		});

		// one answer a user; a right one takes a place and earns the price (1), a wrong one nothing (-2)
		TuimaoServer.route("ads/truefalseAPP", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject a = ad(store, req.param("adsid"), 2);
				JSONObject q = a == null ? null : byId(a.optJSONArray("question_list"), "an_id", req.param("answerID"));
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (q == null) {
					return TuimaoServer.reply(0, "题目不存在", null);
				} else if (TaskRoutes.task(store, user, a) != null) {
					return TuimaoServer.reply(0, "您已回答过", null);
				} else if (!running(a)) {
					return TuimaoServer.reply(0, "活动已结束", null);
				}
				boolean right = req.param("answer").equals(q.optString("right"));
				BigDecimal money = BigDecimal.ZERO;
				if (right) {
					a.put("free_times", a.optInt("free_times") - 1);
					money = new BigDecimal(a.optString("ads_price")).multiply(new BigDecimal(user.optString("income_percent", "1")));
				}
				JSONObject done = win(store, user, a, money, "答题红包").put("an_id", q.optInt("an_id")).put("option", req.params.optInt("answer"));
				JSONObject data = new JSONObject().put("money", done.optString("money")).put("count", a.optInt("free_times"));
				return right ? TuimaoServer.reply(1, "回答正确", data) : TuimaoServer.reply(-2, "回答错误", data);
			}
		});

		// ShakeAndShakeActivity: once a day; msg carries the money
		TuimaoServer.route("user/usersign", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject signed = user == null ? null : signedToday(store, user);
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (signed != null) {
					return TuimaoServer.reply(0, "今天已经签到过了", null);
				}
				String money = store.object("everyday").optString("sign_money");
				store.array("sign_days").put(new JSONObject().put("uid", user.opt("uid")).put("signDate", MeRoutes.today()).put("money", money));
				MeRoutes.credit(store, user, new BigDecimal(money), "签到");
				return TuimaoServer.reply(1, money, null);
			}
		});

		// EverydayMoneyActivity: the day's things to do, is_done for the profile and the sign-in; banners at slide.800
		TuimaoServer.route("main/everyearn", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONArray things = store.object("everyday").getJSONArray("things"), list = new JSONArray();
				for (int i = 0; i < things.length(); i++) {
					JSONObject t = new JSONObject(things.getJSONObject(i).toString());
					boolean done = user != null && ("签到".equals(t.optString("tagname")) ? signedToday(store, user) != null
							: "完善资料".equals(t.optString("tagname")) && user.optInt("perfect") == 1);
					list.put(t.put("is_done", done ? 1 : 0));
				}
				JSONObject slide = new JSONObject().put("800", store.object("everyday").getJSONArray("slides"));
				return TuimaoServer.reply(1, "成功", new JSONObject().put("things", list).put("slide", slide));
			}
		});
	}

	/** The winners of a packet or bounty (pid), newest first, a page at a time; userstatus 2 when the user is one. */
	private static Route winners(final Store store, final int type) {
		return new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject ad = ad(store, req.param("pid"), type);
				if (user == null) {
					return MeRoutes.needLogin();
				} else if (ad == null) {
					return TuimaoServer.reply(0, "红包不存在", null);
				}
				JSONArray all = store.array("user_tasks"), list = new JSONArray();
				int size = Math.max(1, req.params.optInt("pagesize", 10));
				int skip = (Math.max(1, req.params.optInt("page", 1)) - 1) * size;
				for (int i = all.length() - 1; i >= 0 && list.length() < size; i--) {
					JSONObject r = all.getJSONObject(i);
					if (r.optLong("ads_id") == ad.optLong("ads_id") && r.optInt("isdone") == 1 && skip-- <= 0) {
						JSONObject winner = store.find("users", "uid", r.opt("uid"));
						list.put(new JSONObject().put("username", winner == null ? "" : winner.optString("username"))
								.put("headimg", winner == null ? "" : winner.optString("headimg")).put("money", r.optString("money"))
								.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.optLong("time") * 1000))));
					}
				}
				JSONObject mine = TaskRoutes.task(store, user, ad);
				return TuimaoServer.reply(1, "成功", new JSONObject().put("spikelist", list).put("userstatus", mine == null ? 1 : 2)
						.put("pagemoney", mine == null ? "0.00" : mine.optString("money")));
			}
		};
	}

	/** The ad with that id and type, or null. */
	private static JSONObject ad(Store store, String id, int type) throws Exception {
		JSONObject ad = store.find("ads", "ads_id", id);
		return ad != null && ad.optInt("ads_type") == type ? ad : null;
	}

	private static JSONObject byId(JSONArray a, String field, String id) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optString(field).equals(id)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	/** Records the money won from the ad in user_tasks, done, and credits it to the user's balance. */
	private static JSONObject win(Store store, JSONObject user, JSONObject ad, BigDecimal money, String actType) throws Exception {
		MeRoutes.credit(store, user, money, actType);
		return TaskRoutes.newTask(store, user, ad).put("money", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).put("isdone", 1);
	}

	/** The friends the user invited: the users whose inviter is the user. */
	private static int invited(Store store, JSONObject user) {
		int n = 0;
		JSONArray users = store.array("users");
		for (int i = 0; i < users.length(); i++) {
			n += user.optString("uid").equals(users.optJSONObject(i).optString("inviter")) ? 1 : 0;
		}
		return n;
	}

	/** On, as HomeRoutes.isOn decides for every module. */
	private static boolean running(JSONObject ad) {
		return HomeRoutes.isOn(ad) == 1;
	}

	private static boolean bountyOn(JSONObject b) {
		return running(b) && now() >= b.optLong("start_time");
	}

	private static JSONObject signedToday(Store store, JSONObject user) {
		JSONArray a = store.array("sign_days");
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			if (r.optLong("uid") == user.optLong("uid") && MeRoutes.today().equals(r.optString("signDate"))) {
				return r;
			}
		}
		return null;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
