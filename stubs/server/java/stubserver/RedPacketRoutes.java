// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the red packets: seckill, shake, bounty, answer red packets, awards, everyday money.
 * Data: red_packets and their grabs (red_grabs), bounties (tiers by invites; bounty_gets), invites,
 * answer_reds (answer_logs), signs, everyday (sign_money, things, slides). Money won goes to the user's balance.
 */
public class RedPacketRoutes {

	static void register(final Store store) {
		// SeckillPackegeActivity: status 1 open, 2 grabbed already, 3 sold out or over, 4 no such packet, -3 log in
		TuimaoServer.route("ads/SpikeRedPackets", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject p = store.find("red_packets", "id", req.param("pid"));
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (p == null) {
					return reply(4, "红包不存在", null);
				}
				JSONObject data = new JSONObject().put("money", p.optString("money")).put("count", packetsLeft(store, p))
						.put("ares", p.optString("ares")).put("m", p.optString("m")).put("k", p.optString("k"))
						.put("n", p.optInt("n")).put("x", invitesMissing(store, p, user))
						.put("starttime", p.optLong("starttime")).put("endtime", p.optLong("endtime"));
				if (record(store, "red_grabs", "pid", p.opt("id"), user) != null) {
					return reply(2, "您已抢过该红包", data);
				} else if (packetsLeft(store, p) <= 0 || now() > p.optLong("endtime")) {
					return reply(3, "红包已抢完", data);
				}
				return reply(1, "成功", data);
			}
		});

		// once a user, after the start time, while stock lasts; 8 locate first, -4 invite more friends
		TuimaoServer.route("ads/GrabRedPackets", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject p = store.find("red_packets", "id", req.param("pid"));
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (p == null) {
					return reply(0, "红包不存在", null);
				} else if (record(store, "red_grabs", "pid", p.opt("id"), user) != null) {
					return reply(2, "您已抢过该红包", null);
				} else if (packetsLeft(store, p) <= 0 || now() > p.optLong("endtime")) {
					return reply(3, "红包已抢完", null);
				} else if (now() < p.optLong("starttime")) {
					return reply(0, "秒杀还未开始", null);
				}
				String area = p.optString("ares"), province = user.optString("province_name");
				if (!"全国".equals(area) && province.isEmpty()) {
					return reply(8, "请先定位您所在的地区", null);
				} else if (!"全国".equals(area) && !area.contains(province)) {
					return reply(0, "您不在该红包的参与地区", null);
				} else if (invitesMissing(store, p, user) > 0) {
					return reply(-4, "还需邀请" + invitesMissing(store, p, user) + "名好友才能抢该红包", null);
				}
				win(store, "red_grabs", user, p.optString("money")).put("pid", p.opt("id"));
				return reply(1, "恭喜您抢到" + p.optString("money") + "元", null);
			}
		});

		// SeckillGetList: the winners of a seckill packet (type 4) or of a bounty (type 9)
		TuimaoServer.route("ads/SpikeRedPacketsList", listOf(store, "red_grabs", "pid"));
		TuimaoServer.route("ads/RewardList", listOf(store, "bounty_gets", "ads_id"));

		// the picture the winner shares
		TuimaoServer.route("ads/seckillShare", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject p = store.find("red_packets", "id", req.param("adsid"));
				if (p == null) {
					p = store.find("bounties", "id", req.param("adsid"));
				}
				if (store.userByToken(req) == null) {
					return reply(-3, "请先登录", null);
				} else if (p == null) {
					return reply(-2, "没有可分享的图片", null);
				}
				return reply(1, "成功", new JSONObject().put("url", p.optString("share_img")));
			}
		});

		// BountyRedActivity: the tiers, how the user stands (-3 when not logged in, with the tiers)
		TuimaoServer.route("ads/reward", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject b = store.find("bounties", "id", req.param("ads_id"));
				if (b == null) {
					return reply(0, "活动不存在", null);
				}
				int invites = user == null ? 0 : invites(store, b, user);
				JSONObject got = user == null ? null : record(store, "bounty_gets", "ads_id", b.opt("id"), user);
				JSONArray tiers = b.getJSONArray("tiers"), info = new JSONArray();
				int persons = 0;
				for (int i = 0; i < tiers.length(); i++) {
					JSONObject t = tiers.getJSONObject(i);
					int need = t.optInt("invite_num");
					if (need > invites && (persons == 0 || need - invites < persons)) {
						persons = need - invites;
					}
					info.put(new JSONObject().put("id", t.optInt("id")).put("invite_num", need).put("reward", t.optString("reward"))
							.put("isGet", got != null && got.optInt("reward_id") == t.optInt("id") ? 1 : 0)
							.put("remain_num", tierLeft(store, b, t)).put("isNeed", invites >= need ? 1 : 0));
				}
				JSONObject data = new JSONObject().put("inviteNum", invites).put("inviteStart", b.optString("inviteStart"))
						.put("inviteEnd", b.optString("inviteEnd")).put("persons", persons).put("rewardInfo", info)
						.put("isOn", bountyOn(b) ? 1 : 0).put("isGet", got == null ? 0 : 1);
				return user == null ? reply(-3, "请先登录", data) : reply(1, "成功", data);
			}
		});

		// one tier a user, while the bounty runs, with enough invites, while the tier's places last
		TuimaoServer.route("ads/getReward", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject b = store.find("bounties", "id", req.param("ads_id"));
				JSONObject t = null;
				for (int i = 0; b != null && i < b.getJSONArray("tiers").length(); i++) {
					if (req.param("reward_id").equals(b.getJSONArray("tiers").getJSONObject(i).optString("id"))) {
						t = b.getJSONArray("tiers").getJSONObject(i);
					}
				}
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (b == null || !bountyOn(b)) {
					return reply(0, "活动不在进行中", null);
				} else if (record(store, "bounty_gets", "ads_id", b.opt("id"), user) != null) {
					return reply(0, "您已领取过该红包", null);
				} else if (t == null) {
					return reply(0, "请选择要拆的红包", null);
				} else if (invites(store, b, user) < t.optInt("invite_num")) {
					return reply(0, "邀请人数不足", null);
				} else if (tierLeft(store, b, t) <= 0) {
					return reply(0, "该红包名额已抢完", null);
				}
				win(store, "bounty_gets", user, t.optString("reward")).put("ads_id", b.opt("id")).put("reward_id", t.optInt("id"));
				return reply(1, "恭喜您获得" + t.optString("reward") + "元", null);
			}
		});

		// AnswerRedActivity: status 1 to answer, 7 answered right, 8 answered wrong, -6 over, -3 log in
		TuimaoServer.route("ads/taskactionApp", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject a = store.find("answer_reds", "id", req.param("adsid"));
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (a == null) {
					return reply(0, "活动不存在", null);
				}
				JSONObject log = record(store, "answer_logs", "adsid", a.opt("id"), user);
				JSONArray questions = a.getJSONArray("questions"), answer = new JSONArray();
				for (int i = 0; i < questions.length(); i++) {
					JSONObject q = questions.getJSONObject(i);
					answer.put(new JSONObject().put("an_id", q.optInt("an_id")).put("question", q.optString("question"))
							.put("answer_list", q.getJSONArray("answer_list"))
							.put("option", log != null && log.optInt("an_id") == q.optInt("an_id") ? log.optInt("option") : -1));
				}
				JSONObject data = new JSONObject().put("adsmoney", a.optString("adsmoney")).put("count", answersLeft(store, a))
						.put("wxNum", a.optString("wxNum")).put("money", log == null ? "0.00" : log.optString("money"))
						.put("answer", answer);
				if (log != null) {
					return reply(log.optBoolean("right") ? 7 : 8, "您已回答过", data);
				} else if (a.optInt("is_on") != 1 || answersLeft(store, a) <= 0) {
					return reply(-6, "活动已结束", data);
				}
				return reply(1, "成功", data);
			}
		});

		// one answer a user while places last; a right one earns adsmoney (1), a wrong one nothing (-2)
		TuimaoServer.route("ads/truefalseAPP", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONObject a = store.find("answer_reds", "id", req.param("adsid"));
				JSONObject q = null;
				for (int i = 0; a != null && i < a.getJSONArray("questions").length(); i++) {
					if (req.param("answerID").equals(a.getJSONArray("questions").getJSONObject(i).optString("an_id"))) {
						q = a.getJSONArray("questions").getJSONObject(i);
					}
				}
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (a == null || q == null) {
					return reply(0, "题目不存在", null);
				} else if (record(store, "answer_logs", "adsid", a.opt("id"), user) != null) {
					return reply(0, "您已回答过", null);
				} else if (a.optInt("is_on") != 1 || answersLeft(store, a) <= 0) {
					return reply(0, "活动已结束", null);
				}
				boolean right = req.param("answer").equals(q.optString("right"));
				String money = right ? a.optString("adsmoney") : "0.00";
				win(store, "answer_logs", user, money).put("adsid", a.opt("id")).put("an_id", q.optInt("an_id"))
						.put("option", req.params.optInt("answer")).put("right", right);
				JSONObject data = new JSONObject().put("money", money).put("count", answersLeft(store, a));
				return right ? reply(1, "回答正确", data) : reply(-2, "回答错误", data);
			}
		});

		// ShakeAndShakeActivity: once a day; msg carries the money
		TuimaoServer.route("user/usersign", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return reply(-3, "请先登录", null);
				} else if (signedToday(store, user)) {
					return reply(0, "今天已经签到过了", null);
				}
				String money = store.object("everyday").optString("sign_money");
				win(store, "signs", user, money).put("signDate", today());
				return reply(1, money, null);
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
					boolean done = user != null && ("签到".equals(t.optString("tagname")) ? signedToday(store, user)
							: "完善资料".equals(t.optString("tagname")) && profileDone(user));
					list.put(t.put("is_done", done ? 1 : 0));
				}
				JSONObject slide = new JSONObject().put("800", store.object("everyday").getJSONArray("slides"));
				return reply(1, "成功", new JSONObject().put("things", list).put("slide", slide));
			}
		});
	}

	/** The winners of one packet or bounty (id in pid), newest first, a page at a time; userstatus 2 when the user is one of them. */
	private static Route listOf(final Store store, final String key, final String field) {
		return new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return reply(-3, "请先登录", null);
				}
				JSONArray all = store.array(key), list = new JSONArray();
				int size = Math.max(1, req.params.optInt("pagesize", 10)), skip = (Math.max(1, req.params.optInt("page", 1)) - 1) * size;
				for (int i = all.length() - 1; i >= 0 && list.length() < size; i--) {
					JSONObject r = all.getJSONObject(i);
					if (req.param("pid").equals(r.optString(field)) && skip-- <= 0) {
						list.put(new JSONObject().put("username", r.optString("username")).put("money", r.optString("money"))
								.put("headimg", r.optString("headimg")).put("date", r.optString("date")));
					}
				}
				JSONObject mine = record(store, key, field, req.param("pid"), user);
				return reply(1, "成功", new JSONObject().put("spikelist", list).put("userstatus", mine == null ? 1 : 2)
						.put("pagemoney", mine == null ? "0.00" : mine.optString("money")));
			}
		};
	}

	private static JSONObject reply(int status, String msg, JSONObject data) throws Exception {
		JSONObject reply = new JSONObject().put("status", status).put("msg", msg);
		return data == null ? reply : reply.put("data", data);
	}

	/** The user's record in array key whose field is value, or null. */
	private static JSONObject record(Store store, String key, String field, Object value, JSONObject user) {
		JSONArray a = store.array(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			if (r.optString(field).equals(String.valueOf(value)) && r.optString("uid").equals(user.optString("uid"))) {
				return r;
			}
		}
		return null;
	}

	private static int count(Store store, String key, String field, Object value) {
		int n = 0;
		JSONArray a = store.array(key);
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optString(field).equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}

	/** Records the money won in array key and credits it to the user's balance. */
	private static JSONObject win(Store store, String key, JSONObject user, String money) throws Exception {
		JSONObject r = new JSONObject().put("uid", user.opt("uid")).put("username", user.optString("username"))
				.put("headimg", user.optString("headimg")).put("money", money)
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		store.array(key).put(r);
		BigDecimal balance = new BigDecimal(user.optString("money", "0")).add(new BigDecimal(money));
		user.put("money", balance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		return r;
	}

	private static int packetsLeft(Store store, JSONObject p) {
		return p.optInt("total") - count(store, "red_grabs", "pid", p.opt("id"));
	}

	private static int tierLeft(Store store, JSONObject b, JSONObject t) {
		int n = 0;
		JSONArray a = store.array("bounty_gets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			n += r.optString("ads_id").equals(b.optString("id")) && r.optInt("reward_id") == t.optInt("id") ? 1 : 0;
		}
		return t.optInt("total") - n;
	}

	private static int answersLeft(Store store, JSONObject a) {
		return a.optInt("total") - count(store, "answer_logs", "adsid", a.opt("id"));
	}

	/** Friends the user invited between from and to ("yyyy-MM-dd HH:mm", compared as text). */
	private static int invites(Store store, String from, String to, JSONObject user) {
		int n = 0;
		JSONArray a = store.array("invites");
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			String time = r.optString("time");
			n += r.optString("uid").equals(user.optString("uid")) && time.compareTo(from) >= 0 && time.compareTo(to) <= 0 ? 1 : 0;
		}
		return n;
	}

	private static int invites(Store store, JSONObject bounty, JSONObject user) {
		return invites(store, bounty.optString("inviteStart"), bounty.optString("inviteEnd"), user);
	}

	/** Invites still needed in the packet's invite period (m to k, whole days). */
	private static int invitesMissing(Store store, JSONObject p, JSONObject user) {
		return Math.max(0, p.optInt("n") - invites(store, p.optString("m"), p.optString("k") + " 23:59", user));
	}

	private static boolean bountyOn(JSONObject b) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		return now.compareTo(b.optString("inviteStart")) >= 0 && now.compareTo(b.optString("inviteEnd")) <= 0;
	}

	private static boolean signedToday(Store store, JSONObject user) {
		return record(store, "signs", "signDate", today(), user) != null;
	}

	/** The profile fields the Perfect* screens fill in are all set. */
	private static boolean profileDone(JSONObject user) {
		for (String field : new String[] { "sex", "birthday", "education", "monthlyIncome", "industry", "hobby", "province_name" }) {
			if (user.optString(field).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
