// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the money (funds/*): withdraw records, withdrawal, Alipay and bank card.
 * State: withdrawals (the records, newest last), withdraw_accounts (one per uid: the account the next
 * applications use), funds_config (lowest amount, fee); the balance is the user's "money", changed through
 * MeRoutes.credit (which writes the income record).
 * A withdrawal takes the amount out of the balance at once and waits as status -1 (待处理).
 */
public class MoneyRoutes {

	static void register(final Store store) {
		// WithdrawActivity: funds (page 1) and funds/list (later pages): data {money, lowest, list}
		Route records = new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				int page = Math.max(1, req.params.optInt("page", 1));
				int size = Math.max(1, req.params.optInt("pagesize", 10));
				JSONArray all = store.array("withdrawals");
				JSONArray list = new JSONArray();
				int seen = 0;
				for (int i = all.length() - 1; i >= 0 && list.length() < size; i--) {
					JSONObject w = all.getJSONObject(i);
					if (w.optString("uid").equals(user.optString("uid")) && seen++ >= (page - 1) * size) {
						list.put(w);
					}
				}
				JSONObject data = new JSONObject();
				data.put("money", user.optString("money", "0.00"));
				data.put("lowest", store.object("funds_config").optInt("lowest"));
				data.put("list", list);
				return TuimaoServer.ok(data);
			}
		};
		TuimaoServer.route("funds", records);
		TuimaoServer.route("funds/list", records);

		// ApplyActivity: balance, phone, lowest amount (withdrawal), fee, the set account and the identity state
		TuimaoServer.route("funds/apply", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				JSONObject config = store.object("funds_config");
				JSONObject data = new JSONObject(account(store, user).toString());
				data.put("money", user.optString("money", "0.00"));
				data.put("phone", user.optString("phone"));
				data.put("withdrawal", config.optInt("lowest"));
				data.put("fee", config.optString("fee"));
				data.put("identity_auth", user.optInt("identity_auth", -3));
				data.put("identity_num", user.optString("identity_num"));
				data.put("reason", user.optString("identity_reason"));
				return TuimaoServer.ok(data);
			}
		});

		// ApplyActivity: payType 1 (bank_account, bank_name, bank_num) or 2 (alipay_name, alipay_num), money,
		// validation_code (applysms); data {note}
		TuimaoServer.route("funds/post", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				double amount;
				try {
					amount = Double.parseDouble(req.param("money"));
				} catch (NumberFormatException e) {
					return TuimaoServer.fail("请输入提现金额！");
				}
				int lowest = store.object("funds_config").optInt("lowest");
				if (amount < lowest) {
					return TuimaoServer.fail("提现金额至少" + lowest + "元");
				}
				double balance = Double.parseDouble(user.optString("money", "0"));
				if (amount > balance) {
					return TuimaoServer.fail("余额不足");
				}
				String[] fields = "2".equals(req.param("payType")) ? new String[] { "alipay_name", "alipay_num" }
						: new String[] { "bank_account", "bank_name", "bank_num" };
				JSONObject account = account(store, user);
				JSONObject used = new JSONObject();
				for (String field : fields) {
					String value = req.param(field).isEmpty() ? account.optString(field) : req.param(field);
					if (value.isEmpty()) {
						return TuimaoServer.fail("请先设置提现账户");
					}
					used.put(field, value);
				}
				String error = AccountRoutes.checkCode(store, user.optString("phone"), "applysms",
						req.param("validation_code"));
				if (error != null) {
					return TuimaoServer.fail(error);
				}
				for (String field : fields) {
					account.put(field, used.getString(field));
				}
				MeRoutes.credit(store, user, BigDecimal.valueOf(amount).negate(), "提现");
				used.put("id", store.nextId("withdrawals")).put("uid", user.optString("uid"));
				used.put("money", String.format("%.2f", amount)).put("status", "-1").put("is_share", "0");
				used.put("apply_date", MeRoutes.today());
				store.array("withdrawals").put(used);
				return TuimaoServer.ok(new JSONObject().put("note", "提现申请已提交，请等待审核"));
			}
		});

		// AlipayFragment (type alipay: alipay_name, alipay_num) and BankCardFragment (type bank: bankAccount,
		// bankName, bankNum), with validation_code (updatewithdraw)
		TuimaoServer.route("user/editwithdraw", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				boolean alipay = "alipay".equals(req.param("type"));
				String[] sent = alipay ? new String[] { "alipay_name", "alipay_num" }
						: new String[] { "bankAccount", "bankName", "bankNum" };
				String[] kept = alipay ? sent : new String[] { "bank_account", "bank_name", "bank_num" };
				for (String field : sent) {
					if (req.param(field).isEmpty()) {
						return TuimaoServer.fail("请填写完整的账户信息");
					}
				}
				String error = AccountRoutes.checkCode(store, user.optString("phone"), "updatewithdraw",
						req.param("validation_code"));
				if (error != null) {
					return TuimaoServer.fail(error);
				}
				JSONObject account = account(store, user);
				for (int i = 0; i < sent.length; i++) {
					account.put(kept[i], req.param(sent[i]));
				}
				return TuimaoServer.ok(null);
			}
		});
	}

	/** The user's withdraw account {bank_account, bank_name, bank_num, alipay_name, alipay_num}, made empty when none. */
	private static JSONObject account(Store store, JSONObject user) throws Exception {
		JSONObject account = store.find("withdraw_accounts", "uid", user.optString("uid"));
		if (account == null) {
			account = new JSONObject().put("uid", user.optString("uid"));
			for (String field : new String[] { "bank_account", "bank_name", "bank_num", "alipay_name", "alipay_num" }) {
				account.put(field, "");
			}
			store.array("withdraw_accounts").put(account);
		}
		return account;
	}
}
