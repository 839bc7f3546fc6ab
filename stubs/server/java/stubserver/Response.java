// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * A plain reply of a {@link RawRoute}: status, content type and body.
 */
public class Response {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public final int status;
	public final String contentType;
	public final byte[] body;

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Response html(String html) {
		return new Response(200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}

	public static Response json(JSONObject json) {
		return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
	}

	public static Response bytes(String contentType, byte[] body) {
		return new Response(200, contentType, body);
	}

	public static Response text(int status, String text) {
		return new Response(status, "text/plain; charset=utf-8", text.getBytes(UTF8));
	}
}
