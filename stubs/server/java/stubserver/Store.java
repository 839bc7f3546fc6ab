// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's whole state, in memory. The JSON tree is read from one data file (stubs/server/data.json) at start;
 * routes read and change it (they run one at a time, holding this object's lock). Uploaded files are kept
 * beside it by name.
 */
public class Store {

	private final String dataFile;
	private JSONObject root;
	private final Map<String, Long> ids = new HashMap<String, Long>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public Store(String dataFile) throws IOException {
		this.dataFile = dataFile;
		reload();
	}

	/** Back to the data file's state: tests call this to start afresh. */
	public synchronized void reload() throws IOException {
		FileInputStream in = new FileInputStream(new File(dataFile));
		try {
			root = new JSONObject(new String(Request.readAll(in), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(dataFile + ": " + e.getMessage(), e);
		}
		ids.clear();
		files.clear();
	}

	public synchronized JSONObject root() {
		return root;
	}

	/** The top-level array under key, made empty when the data holds none. */
	public synchronized JSONArray array(String key) {
		JSONArray a = root.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			put(key, a);
		}
		return a;
	}

	/** The top-level object under key, made empty when the data holds none. */
	public synchronized JSONObject object(String key) {
		JSONObject o = root.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			put(key, o);
		}
		return o;
	}

	private void put(String key, Object value) {
		try {
			root.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A new id for the records in array(key): one past the largest "id" (or "uid") there, then counting on. */
	public synchronized long nextId(String key) {
		Long last = ids.get(key);
		if (last == null) {
			last = 0L;
			JSONArray a = array(key);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null) {
					last = Math.max(last, Math.max(o.optLong("id", 0), o.optLong("uid", 0)));
				}
			}
		}
		ids.put(key, last + 1);
		return last + 1;
	}

	/** The first object in array(key) whose field equals value (compared as strings), or null. */
	public synchronized JSONObject find(String key, String field, Object value) {
		JSONArray a = array(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.has(field) && String.valueOf(o.opt(field)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** The logged-in user of the request: the one in "users" with its "token" (and its "uid", when sent), or null. */
	public synchronized JSONObject userByToken(Request req) {
		String token = req.param("token");
		if (token.isEmpty()) {
			return null;
		}
		JSONObject user = find("users", "token", token);
		String uid = req.param("uid");
		if (user != null && !uid.isEmpty() && !uid.equals(user.optString("uid"))) {
			return null;
		}
		return user;
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	/** An uploaded file, or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}
}
