// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes of the home screen and the mission lists: banners (main/guide), the download area (main/download),
 * the ad types (comm/adstype), the ads (ads/list) and the user's taken tasks (ads/tasks); the strategy pages
 * (article-index-article-NAME.html) are SettingRoutes' articles. State: "banners", "downloads", "ads_natures", "ads"
 * and the taken tasks in "user_tasks" (as TaskRoutes writes them: task_id, uid, ads_id, ads_type, times = effective
 * times, money = the user's income, isdone = 1 once done, time). Ad times are Unix seconds; whether an ad is on is
 * {@link #isOn}, for every module.
 */
public class HomeRoutes {

	static void register(final Store store) {
		// NavigationFragment reads data.slide["800"]: {img, url, urlType, title, description}
		TuimaoServer.route("main/guide", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject slide = new JSONObject().put("800", store.array("banners"));
				return TuimaoServer.ok(new JSONObject().put("slide", slide));
			}
		});

		// DownloadPrefecture reads data: [{name, start, image, url}]
		TuimaoServer.route("main/download", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				return TuimaoServer.ok(store.array("downloads"));
			}
		});

		// MissionListFragment reads data: [{id = ads_nature, child: [{id = ads_type, name}]}]
		TuimaoServer.route("comm/adstype", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				return TuimaoServer.ok(store.array("ads_natures"));
			}
		});

		// ads of one nature, filtered by ads_type (0: all) and ads_status (1: on and not done by the user, 2: ended)
		TuimaoServer.route("ads/list", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				JSONArray ads = store.array("ads");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					if (nature(ad, req)) {
						JSONObject task = user == null ? null : TaskRoutes.task(store, user, ad);
						JSONObject item = item(ad, task);
						item.put("ads_price", ad.optString("ads_price"));
						item.put("free_times", ad.optString("free_times"));
						item.put("get", task == null ? 0 : 1);
						if (matches(item, req)) {
							found.add(item);
						}
					}
				}
				return page(store, found, req, "list_ads");
			}
		});

		// the logged-in user's taken tasks of one nature, with the same filters
		TuimaoServer.route("ads/tasks", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONObject user = store.userByToken(req);
				if (user == null) {
					return TuimaoServer.fail("请先登录");
				}
				JSONArray tasks = store.array("user_tasks");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (int i = 0; i < tasks.length(); i++) {
					JSONObject task = tasks.getJSONObject(i);
					JSONObject ad = store.find("ads", "ads_id", task.optLong("ads_id"));
					if (task.optLong("uid") == user.optLong("uid") && ad != null
							&& nature(ad, req)) {
						JSONObject item = item(ad, task);
						item.put("price", ad.optString("ads_price"));
						item.put("times", task.optInt("times"));
						item.put("free_times", ad.optString("free_times"));
						item.put("money", task.optString("money", "0.00"));
						item.put("get", 1);
						if (!req.params.has("version")) {
							// the older lists show the end date
							item.put("end_time", ymd(ad.optLong("end_time")));
						}
						if (matches(item, req)) {
							found.add(item);
						}
					}
				}
				return page(store, found, req, "tasks");
			}
		});
	}

	/** Whether the ad is of the asked nature (default 1); the older screens ask by type alone, of any nature. */
	private static boolean nature(JSONObject ad, Request req) {
		return !req.params.has("version") || ad.optInt("ads_nature") == req.params.optInt("ads_nature", 1);
	}

	/** Whether the ad is on, as every module decides it: 1 while it runs (before its end and with copies left), -2 once it has ended. */
	static int isOn(JSONObject ad) {
		return ad.optLong("end_time") > System.currentTimeMillis() / 1000 && ad.optInt("free_times") > 0 ? 1 : -2;
	}

	/** The fields both lists carry. */
	private static JSONObject item(JSONObject ad, JSONObject task) throws Exception {
		JSONObject item = new JSONObject();
		item.put("ads_id", ad.optLong("ads_id"));
		item.put("ads_type", ad.optInt("ads_type"));
		item.put("ads_name", ad.optString("ads_name"));
		item.put("ads_pic", ad.optString("ads_pic"));
		item.put("is_seckil", ad.optInt("is_seckil"));
		item.put("is_on", isOn(ad));
		item.put("start_time", ad.optLong("start_time"));
		item.put("end_time", ad.optLong("end_time"));
		item.put("start_time_ymd", ymd(ad.optLong("start_time")));
		item.put("now", System.currentTimeMillis() / 1000);
		item.put("isdone", task != null && task.optInt("isdone") == 1 ? 1 : 0);
		item.put("task_id", task == null ? 0 : task.optLong("task_id"));
		return item;
	}

	/** Unix seconds as yyyy-MM-dd. */
	static String ymd(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	private static boolean matches(JSONObject item, Request req) {
		long type = req.params.optLong("ads_type", 0);
		long status = req.params.optLong("ads_status", 0);
		return (type == 0 || item.optInt("ads_type") == type)
				&& (status != 1 || item.optInt("is_on") == 1 && item.optInt("isdone") != 1)
				&& (status != 2 || item.optInt("is_on") == -2);
	}

	/** One page of the items, under data[key]; "数据为空" past the last. With an order, largest {@link #figure} first. */
	private static JSONObject page(final Store store, List<JSONObject> items, Request req, String key) throws Exception {
		final String order = req.param("order");
		if (order.length() > 0) {
			Collections.sort(items, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(figure(store, b, order), figure(store, a, order));
				}
			});
		}
		int size = Math.max(1, req.params.optInt("pagesize", 10));
		int from = (Math.max(1, req.params.optInt("page", 1)) - 1) * size;
		if (from >= items.size()) {
			return TuimaoServer.fail("数据为空");
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(items.size(), from + size); i++) {
			page.put(items.get(i));
		}
		// the older screens, which send no version, read the page as data itself
		return TuimaoServer.ok(req.params.has("version") ? new JSONObject().put(key, page) : page);
	}

	/** What an order sorts an item by: "persons", the users who took its ad; "percent", the share of the ad's copies
	 * they took (took / (took + free_times)); else ("time") its start time. */
	private static double figure(Store store, JSONObject item, String order) {
		if (!"persons".equals(order) && !"percent".equals(order)) {
			return item.optLong("start_time");
		}
		JSONArray tasks = store.array("user_tasks");
		int took = 0;
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.optJSONObject(i).optLong("ads_id") == item.optLong("ads_id")) {
				took++;
			}
		}
		if ("persons".equals(order)) {
			return took;
		}
		int free = store.find("ads", "ads_id", item.optLong("ads_id")).optInt("free_times");
		return took == 0 ? 0 : (double) took / (took + free);
	}
}
