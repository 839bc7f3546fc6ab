// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * A handler that answers a plain response (HTML page, image, plain JSON) instead of an alldata reply.
 */
public interface RawRoute {
	Response handle(Request req) throws Exception;
}
