// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The server: it listens where the hosts file (system property jdk.net.hosts.file, default stubs/hosts) puts
 * appapi.example, on port 80 (HTTP) and 443 (HTTPS), and answers every host name of the app by the
 * URL path. Requests carry the form field alldata = Base64(DES(JSON)); replies are
 * {"alldata": Base64(DES(JSON))} (see {@link #route}) or plain pages, images and JSON (see {@link #raw}).
 * State: {@link Store}, seeded from stubs/server/data.json. Paths are relative to the repository root.
 *
 * TLS: key stubs/server.p12 (alias tuimao, self-signed for every name in stubs/hosts) and its certificate
 * alone in stubs/truststore.p12, both PKCS12 with the password {@value #PASSWORD}; stubs/make-cert.sh
 * makes them anew. Clients trust it with -Djavax.net.ssl.trustStore=stubs/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 */
public class TuimaoServer {

	public static final String PASSWORD = "changeit";
	private static final String DATA_FILE = "stubs/server/data.json";
	private static final String KEY_FILE = "stubs/server.p12";

	private static final Map<String, RawRoute> routes = new HashMap<String, RawRoute>();
	private static Store store;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (store != null) {
			return;
		}
		try {
			Store s = new Store(DATA_FILE);
			BaseRoutes.register(s);
			HomeRoutes.register(s);
			TaskRoutes.register(s);
			RedPacketRoutes.register(s);
			AccountRoutes.register(s);
			MeRoutes.register(s);
			MoneyRoutes.register(s);
			SettingRoutes.register(s);
			OldRoutes.register(s);
			store = s;
			InetAddress address = hostsAddress(System.getProperty("jdk.net.hosts.file", "stubs/hosts"), "appapi.example");
			ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "TuimaoServer");
					t.setDaemon(true);
					return t;
				}
			});
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					dispatch(ex);
				}
			};
			final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http.createContext("/", handler);
			https.createContext("/", handler);
			http.setExecutor(pool);
			https.setExecutor(pool);
			// started from a daemon thread, so that their dispatcher threads are daemons too and the JVM can end
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					http.start();
					https.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.out.println("[TuimaoServer] listening on " + address.getHostAddress() + ":80 and :443");
		} catch (Exception e) {
			store = null;
			throw new IllegalStateException("TuimaoServer could not start: " + e, e);
		}
	}

	/** The server's state, for routes and tests (null before start()). */
	public static synchronized Store store() {
		return store;
	}

	/** Registers an alldata route: its JSON reply goes back as {"alldata": Base64(DES(reply))}. A path ending in '*' matches every path it begins. */
	public static void route(String path, final Route route) {
		raw(path, new RawRoute() {
			@Override
			public Response handle(Request req) throws Exception {
				return Response.json(alldata(route.handle(req)));
			}
		});
	}

	/** Registers a route answering a plain response (page, image, plain JSON). A path ending in '*' matches every path it begins. */
	public static void raw(String path, RawRoute route) {
		synchronized (routes) {
			routes.put(path, route);
		}
	}

	/** {"status": status, "msg": msg, "data": data} (no data when null). */
	public static JSONObject reply(int status, String msg, Object data) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", status);
		reply.put("msg", msg);
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	/** {"status": 1, "msg": "成功", "data": data} (no data when null). */
	public static JSONObject ok(Object data) throws JSONException {
		return reply(1, "成功", data);
	}

	/** {"status": 0, "msg": msg} */
	public static JSONObject fail(String msg) throws JSONException {
		return reply(0, msg, null);
	}

	/** The protocol's envelope: {"alldata": Base64(DES(reply))}. */
	public static JSONObject alldata(JSONObject reply) throws JSONException {
		JSONObject envelope = new JSONObject();
		envelope.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(reply.toString().getBytes(Charset.forName("UTF-8")))));
		return envelope;
	}

	private static RawRoute find(String path) {
		synchronized (routes) {
			RawRoute route = routes.get(path);
			String best = null;
			if (route == null) {
				for (String key : routes.keySet()) {
					if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
							&& (best == null || key.length() > best.length())) {
						best = key;
					}
				}
				route = best == null ? null : routes.get(best);
			}
			return route;
		}
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		Response res;
		try {
			Request req = Request.parse(ex);
			System.out.println("[TuimaoServer] " + req.method + " " + req.host + "/" + req.path);
			RawRoute route = find(req.path);
			if (!(ex instanceof HttpsExchange) && (req.params.has("token") || req.params.has("password") || req.params.has("x"))) {
				// the session token, passwords and the pages' field x (DES of uid and token) are taken over HTTPS only
				res = Response.text(403, "HTTPS only: " + req.path);
			} else if (route == null) {
				res = Response.text(404, "no such path: " + req.path);
			} else {
				synchronized (store) {
					res = route.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = Response.text(500, "server error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", res.contentType);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(res.body);
		out.close();
	}

	private static InetAddress hostsAddress(String hostsFile, String name) throws IOException {
		for (String line : Files.readAllLines(Paths.get(hostsFile))) {
			String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				if (words[i].equalsIgnoreCase(name)) {
					return InetAddress.getByName(words[0]);
				}
			}
		}
		throw new IOException(hostsFile + " gives no address for " + name);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEY_FILE);
		try {
			keys.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
