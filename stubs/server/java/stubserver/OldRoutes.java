// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the paths only the older-version screens call.
 */
public class OldRoutes {

	static void register(final Store store) {
	}
}
