// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the paths only the older-version screens call: the regions (comm/region) and the password change
 * (user/editPwd).
 */
public class OldRoutes {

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
	}
}
