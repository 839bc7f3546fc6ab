// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import org.json.JSONObject;

/**
 * A handler for one path of the alldata protocol; the JSON it returns goes back as {"alldata": Base64(DES(json))}.
 */
public interface Route {
	JSONObject handle(Request req) throws Exception;
}
