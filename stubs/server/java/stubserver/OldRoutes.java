// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the paths only the older-version screens call: the regions (comm/region), the password change
 * (user/editPwd) and the users who took an ad (ads/tasker, whose first page ads/detail carries as persons_list).
 */
public class OldRoutes {

	static final int PAGE_SIZE = 10;

	static void register(final Store store) {
		// SelectProvinceActivity (type province) and SelectCityActivity (type city, pid): data [{id, name}]
		TuimaoServer.route("comm/region", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				if (store.userByToken(req) == null) {
					return TuimaoServer.fail("登录已失效，请重新登录");
				}
				boolean city = "city".equals(req.param("type"));
				JSONArray regions = store.array("regions");
				JSONArray data = new JSONArray();
				for (int i = 0; i < regions.length(); i++) {
					JSONObject r = regions.getJSONObject(i);
					if (city ? r.optString("pid").equals(req.param("pid")) : !r.has("pid")) {
						data.put(new JSONObject().put("id", r.optString("id")).put("name", r.optString("name")));
					}
				}
				return data.length() == 0 ? TuimaoServer.fail("数据为空") : TuimaoServer.ok(data);
			}
		});

		// ChangeActivity: the old password, an updatepwd code sent to the user's phone, the new password (6-12)
		TuimaoServer.route("user/editPwd", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("登录已失效，请重新登录");
				}
				String pwd = req.param("pwd");
				if (pwd.length() < 6 || pwd.length() > 12) {
					return TuimaoServer.fail("请输入6-12位新密码");
				}
				String error = AccountRoutes.checkCode(store, user.optString("phone"), "updatepwd",
						req.param("validation_code"));
				if (error != null) {
					return TuimaoServer.fail(error);
				}
				if (!user.optString("password").equals(req.param("oldpwd"))) {
					return TuimaoServer.fail("原密码错误");
				}
				user.put("password", pwd);
				return TuimaoServer.ok(null);
			}
		});

		// HomeMissioninfoActivity's later pages of the users who took the ad: data [{user_name, accept_time}]
		TuimaoServer.route("ads/tasker", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject ad = store.find("ads", "ads_id", req.param("ads_id"));
				if (ad == null) {
					return TuimaoServer.fail("任务不存在");
				}
				JSONArray page = persons(store, ad, Math.max(1, req.params.optInt("page", 1)));
				return page.length() == 0 ? TuimaoServer.fail("数据为空") : TuimaoServer.ok(page);
			}
		});
	}

	/** One page of the users who took the ad (user_tasks), latest first. */
	static JSONArray persons(Store store, JSONObject ad, int page) throws Exception {
		JSONArray tasks = store.array("user_tasks");
		JSONArray all = new JSONArray();
		for (int i = tasks.length() - 1; i >= 0; i--) {
			JSONObject t = tasks.getJSONObject(i);
			JSONObject user = store.find("users", "uid", t.optLong("uid"));
			if (t.optLong("ads_id") == ad.optLong("ads_id") && user != null) {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.optLong("time") * 1000));
				all.put(new JSONObject().put("user_name", user.optString("username")).put("accept_time", time));
			}
		}
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) {
			out.put(all.get(i));
		}
		return out;
	}
}
