// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.BravoZa.tuimao.utils.TMStringUtils;

/**
 * The routes of the account: log in, register, SMS and voice codes, forget password, WeChat phone binding, profile completion.
 * The SMS gateway is a device: a code "sent" is printed to System.out and kept in the state (sms_codes, per phone
 * and type, with an expiry); tests read it with {@link #lastCode(String)}. Other modules check a code with
 * {@link #checkCode(Store, String, String, String)}. Rewards are paid through MeRoutes.credit; the agreement page is
 * SettingRoutes' article appagreement.
 */
public class AccountRoutes {

	/** How long a sent code stays good. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The profile fields user/userinfo with edit=1 stores (as the callers name them). */
	private static final String[] PROFILE = { "sex", "age", "birthday", "education", "monthlyIncome", "industry",
			"hobby", "province", "city", "province_name", "city_name", "address", "wxNum", "userName" };

	static void register(final Store store) {
		// LoginActivity: phone + password, or WeChat openid/unionid with authType "2" (status 2: no phone bound yet)
		TuimaoServer.route("user/login", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user;
				if ("2".equals(req.param("authType"))) {
					user = req.param("openid").isEmpty() ? null : store.find("users", "openid", req.param("openid"));
					if (user == null && !req.param("unionid").isEmpty()) {
						user = store.find("users", "unionid", req.param("unionid"));
					}
					if (user == null) {
						return new JSONObject().put("status", 2).put("msg", "该微信还没有绑定手机");
					}
				} else {
					if (req.param("phone").isEmpty() || req.param("password").isEmpty()) {
						return TuimaoServer.fail("请输入手机号码和密码");
					}
					user = store.find("users", "phone", req.param("phone"));
					if (user == null) {
						return TuimaoServer.fail("该手机号未注册");
					}
					if (!user.optString("password").equals(req.param("password"))) {
						return TuimaoServer.fail("密码错误");
					}
				}
				return TuimaoServer.ok(session(user));
			}
		});

		// RegisterActivity (authType 0) and WxPhoneActivity (authType 2, with openid): a phone registers once
		TuimaoServer.route("user/register", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				String phone = req.param("phone");
				String password = req.param("password");
				if (!TMStringUtils.isMobileNum(phone)) {
					return TuimaoServer.fail("请输入正确的手机号码");
				}
				if (password.length() < 6 || password.length() > 12) {
					return TuimaoServer.fail("请输入6-12位密码");
				}
				if (store.find("users", "phone", phone) != null) {
					return TuimaoServer.fail("该手机号已注册");
				}
				String error = checkCode(store, phone, "regsms", req.param("validation_code"));
				if (error != null) {
					return TuimaoServer.fail(error);
				}
				long uid = store.nextId("users");
				JSONObject user = new JSONObject();
				user.put("uid", uid).put("phone", phone).put("password", password);
				user.put("username", req.param("username").isEmpty() ? phone : req.param("username"));
				user.put("headimg", req.param("openimage")).put("money", "0.00").put("reg_date", MeRoutes.now());
				user.put("shareCode", Long.toString(uid * 7919, 36).toUpperCase());
				JSONObject inviter = req.param("share_code").isEmpty() ? null
						: store.find("users", "shareCode", req.param("share_code"));
				if (inviter != null) {
					user.put("inviter", inviter.optLong("uid"));
				}
				if ("2".equals(req.param("authType")) && !req.param("openid").isEmpty()) {
					user.put("openid", req.param("openid"));
				}
				store.array("users").put(user);
				return TuimaoServer.ok(session(user));
			}
		});

		// ForgetPasswordActivity: a new password with a forgetsms code, then logged in
		TuimaoServer.route("user/retrievepassword", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				String password = req.param("password");
				JSONObject user = store.find("users", "phone", req.param("phone"));
				if (user == null) {
					return TuimaoServer.fail("该手机号未注册");
				}
				if (password.length() < 6 || password.length() > 12) {
					return TuimaoServer.fail("请输入6-12位密码");
				}
				String error = checkCode(store, req.param("phone"), "forgetsms", req.param("validation_code"));
				if (error != null) {
					return TuimaoServer.fail(error);
				}
				user.put("password", password);
				return TuimaoServer.ok(session(user));
			}
		});

		// PostSMSUtil and the older screens: a code per phone and type
		TuimaoServer.route("user/verificationcode", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				String phone = req.param("phone");
				String type = req.param("type");
				if (!TMStringUtils.isMobileNum(phone)) {
					return TuimaoServer.fail("请输入正确的手机号码");
				}
				boolean known = store.find("users", "phone", phone) != null;
				if (known && ("regsms".equals(type) || "updatesms2".equals(type))) {
					return TuimaoServer.fail("该手机号已注册");
				}
				if (!known && ("forgetsms".equals(type) || "updatesms1".equals(type))) {
					return TuimaoServer.fail("该手机号未注册");
				}
				send(store, phone, type, "短信");
				return TuimaoServer.ok(null).put("msg", "验证码已发送");
			}
		});

		// PostSMSUtil: the voice code (status 1, -2 bad number)
		TuimaoServer.route("user/voiceCode", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				String phone = req.param("phone");
				if (!TMStringUtils.isMobileNum(phone)) {
					return new JSONObject().put("status", -2).put("msg", "请输入正确的手机号码");
				}
				send(store, phone, req.param("type").isEmpty() ? "voicesms" : req.param("type"), "语音");
				return TuimaoServer.ok(null).put("msg", "语音验证码已发送，请注意接听来电");
			}
		});

		// PhoneAuthorize: the voice code confirms the logged-in user's phone (status -3: log in again, -1: wrong code)
		TuimaoServer.route("user/checkVoiceCode", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return new JSONObject().put("status", -3).put("msg", "登录已失效，请重新登录");
				}
				String error = checkCode(store, user.optString("phone"), "voicesms", req.param("voice_code"));
				if (error != null) {
					return new JSONObject().put("status", -1).put("msg", error);
				}
				if (user.optInt("phone_auth") != 1) {
					user.put("phone_auth", 1);
					MeRoutes.credit(store, user, BigDecimal.ONE, "手机认证奖励");
				}
				return TuimaoServer.ok(null).put("msg", "手机认证成功");
			}
		});

		// every profile screen: read (data.userinfo and the same fields in data), or edit=1 with the fields to store
		TuimaoServer.route("user/userinfo", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return new JSONObject().put("status", -3).put("msg", "登录已失效，请重新登录");
				}
				if (!"1".equals(req.param("edit"))) {
					JSONObject info = info(store, user);
					JSONObject data = new JSONObject(info.toString());
					// RedactActivity reads the choice lists beside the profile
					data.put("enumlist", new JSONObject(store.object("enumlist").toString()));
					return TuimaoServer.ok(data.put("userinfo", info));
				}
				boolean changed = false;
				for (String field : PROFILE) {
					if (req.params.has(field)) {
						user.put("userName".equals(field) ? "username" : field, req.param(field));
						if ("province".equals(field) || "city".equals(field)) {
							user.remove(field + "_name");
						}
						changed = true;
					}
				}
				if (!changed) {
					return TuimaoServer.fail("没有要修改的资料");
				}
				JSONObject data = new JSONObject().put("userinfo", info(store, user));
				if (user.optInt("perfect") != 1 && complete(user)) {
					// completing the profile pays 5 yuan once (PerfectLocationActivity's skip dialog)
					user.put("perfect", 1);
					MeRoutes.credit(store, user, new BigDecimal(5), "完善资料奖励");
					data.put("add_point", 5);
				}
				return TuimaoServer.ok(data);
			}
		});

		// the choice lists (education, income, industry, interest, age) of the profile screens
		TuimaoServer.route("comm/enumlist", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				return TuimaoServer.ok(new JSONObject(store.object("enumlist").toString()));
			}
		});
	}

	/** The code last sent to phone (any type), or null: the SMS gateway's log, for tests. */
	public static String lastCode(String phone) {
		Store store = TuimaoServer.store();
		synchronized (store) {
			JSONObject sent = store.object("sms_codes").optJSONObject(phone);
			String code = null;
			long latest = 0;
			Iterator<String> types = sent == null ? null : sent.keys();
			while (types != null && types.hasNext()) {
				JSONObject c = sent.optJSONObject(types.next());
				if (c.optLong("sent") >= latest) {
					latest = c.optLong("sent");
					code = c.optString("code");
				}
			}
			return code;
		}
	}

	/** Checks and uses up the code sent to phone for type: null when good, else the reason. */
	public static String checkCode(Store store, String phone, String type, String code) throws Exception {
		JSONObject sent = store.object("sms_codes").optJSONObject(phone);
		JSONObject c = sent == null ? null : sent.optJSONObject(type);
		if (code == null || code.isEmpty()) {
			return "请输入验证码";
		}
		if (c == null || !c.optString("code").equals(code)) {
			return "验证码错误";
		}
		sent.remove(type);
		if (System.currentTimeMillis() > c.optLong("expires")) {
			return "验证码已过期，请重新获取";
		}
		return null;
	}

	private static void send(Store store, String phone, String type, String how) throws Exception {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject sent = store.object("sms_codes").optJSONObject(phone);
		if (sent == null) {
			sent = new JSONObject();
			store.object("sms_codes").put(phone, sent);
		}
		long now = System.currentTimeMillis();
		sent.put(type, new JSONObject().put("code", code).put("sent", now).put("expires", now + CODE_LIFE_MS));
		System.out.println("[SMS gateway] " + how + " to " + phone + " (" + type + "): " + code);
	}

	/** A new token for the user (the old one stops working) and the login reply's data. */
	private static JSONObject session(JSONObject user) throws Exception {
		String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		user.put("token", token);
		JSONObject data = new JSONObject();
		data.put("uid", user.optString("uid")).put("token", token);
		data.put("phone", user.optString("phone")).put("mobile", user.optString("phone"));
		data.put("username", user.optString("username"));
		return data;
	}

	private static boolean complete(JSONObject user) {
		for (String field : new String[] { "sex", "birthday", "education", "monthlyIncome", "industry", "hobby" }) {
			if (user.optString(field).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** The user's profile as the screens read it: the stored ids with their names. */
	private static JSONObject info(Store store, JSONObject user) throws Exception {
		JSONObject enums = store.object("enumlist");
		JSONObject info = new JSONObject();
		info.put("uid", user.optString("uid")).put("userName", user.optString("username"));
		info.put("phone", user.optString("phone")).put("headIMG", user.optString("headimg"));
		// today's income: the user's earnings recorded today
		double todayMoney = 0;
		for (JSONObject r : MeRoutes.records(store.array("funds_records"), user.optString("uid"), "add_date")) {
			if (r.optString("add_date").startsWith(MeRoutes.today()) && r.optDouble("amount", 0) > 0) {
				todayMoney += r.optDouble("amount", 0);
			}
		}
		info.put("money", user.optString("money", "0.00")).put("todaymoney", MeRoutes.money(todayMoney));
		int invited = 0;
		JSONArray users = store.array("users");
		for (int i = 0; i < users.length(); i++) {
			if (user.optString("uid").equals(users.getJSONObject(i).optString("inviter"))) {
				invited++;
			}
		}
		info.put("countinvite", String.valueOf(invited)).put("shareCode", user.optString("shareCode"));
		String sex = user.optString("sex");
		info.put("sex", sex).put("sexname", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
		info.put("age", user.optString("age")).put("agename", names(enums.optJSONArray("age"), user.optString("age")));
		info.put("birthday", user.optString("birthday"));
		info.put("education", user.optString("education"));
		info.put("educationname", names(enums.optJSONArray("education"), user.optString("education")));
		info.put("monthlyIncome", user.optString("monthlyIncome"));
		info.put("incomename", names(enums.optJSONArray("income"), user.optString("monthlyIncome")));
		info.put("industry", user.optString("industry"));
		info.put("industryname", names(enums.optJSONArray("industry"), user.optString("industry")));
		info.put("hobby", user.optString("hobby"));
		info.put("interestname", names(enums.optJSONArray("interest"), user.optString("hobby")));
		info.put("province", user.optString("province")).put("city", user.optString("city"));
		info.put("provincename", names(store.array("regions"), user.optString("province_name", user.optString("province"))));
		info.put("cityname", names(store.array("regions"), user.optString("city_name", user.optString("city"))));
		info.put("address", user.optString("address")).put("wxNum", user.optString("wxNum"));
		info.put("phone_auth", user.optInt("phone_auth"));
		// the profile's withdrawal account and identity rows
		info.put("identity_auth", user.optInt("identity_auth", -3)).put("reason", user.optString("identity_reason"));
		JSONObject account = store.find("withdraw_accounts", "uid", user.optString("uid"));
		for (String field : new String[] { "bank_account", "bank_name", "bank_num", "alipay_name", "alipay_num" }) {
			info.put(field, account == null ? "" : account.optString(field));
		}
		return info;
	}

	/** The names of the comma-separated ids in the list; a value that is no id stands as it is. */
	private static String names(JSONArray list, String ids) {
		StringBuilder out = new StringBuilder();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			String name = id;
			for (int i = 0; list != null && i < list.length(); i++) {
				if (id.trim().equals(list.optJSONObject(i).optString("id"))) {
					name = list.optJSONObject(i).optString("name");
				}
			}
			out.append(out.length() > 0 ? "," : "").append(name);
		}
		return out.toString();
	}
}
