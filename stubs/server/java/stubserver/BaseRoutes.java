// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start screen's ad (main/ScreenAds), images, and the file upload (upload.php).
 */
public class BaseRoutes {

	static final String IMAGES = "stubs/server/images/";

	static void register(final Store store) {
		// WelcomeActivity: data.android {img, show_time, title, url}, status 0 without an ad
		TuimaoServer.route("main/ScreenAds", new Route() {
			@Override
			public JSONObject handle(Request req) throws Exception {
				JSONArray ads = store.array("screen_ads");
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					if ("android".equals(ad.optString("platform", "android"))) {
						JSONObject android = new JSONObject();
						android.put("img", ad.optString("img"));
						android.put("show_time", ad.optInt("show_time"));
						android.put("title", ad.optString("title"));
						android.put("url", ad.optString("url"));
						return TuimaoServer.ok(new JSONObject().put("android", android));
					}
				}
				return TuimaoServer.fail("暂无广告");
			}
		});

		// uploaded files first, then the image files in stubs/server/images/
		RawRoute images = new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				String name = req.path.substring(req.path.lastIndexOf('/') + 1);
				byte[] data = store.file(name);
				File file = new File(IMAGES + name);
				if (data == null && file.isFile()) {
					data = Files.readAllBytes(file.toPath());
				}
				if (data == null) {
					return Response.text(404, "no such image: " + name);
				}
				String type = name.endsWith(".png") ? "image/png"
						: name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
				return Response.bytes(type, data);
			}
		};
		TuimaoServer.raw("images/*", images);
		TuimaoServer.raw("assets/images/*", images);

		// AuthenticateActivity and PersonFragment post multipart app_upload_file with uid and token,
		// and read the plain JSON {state, url} or {state, msg}
		TuimaoServer.raw("upload.php", new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				JSONObject reply = new JSONObject();
				if (store.userByToken(req) == null) {
					reply.put("state", 0).put("msg", "请先登录");
				} else if (req.fileBytes == null || req.fileBytes.length == 0) {
					reply.put("state", 0).put("msg", "请选择要上传的图片");
				} else {
					String name = req.fileName == null ? "" : req.fileName;
					String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
					name = "upload" + store.nextId("uploads") + ext;
					store.putFile(name, req.fileBytes);
					reply.put("state", 1).put("url", "http://" + req.host + "/images/" + name);
					// PersonFragment's avatar (server=users) becomes the user's head image at once
					if ("users".equals(req.param("server"))) {
						store.userByToken(req).put("headimg", reply.getString("url"));
					}
				}
				return Response.json(reply);
			}
		});
	}
}
