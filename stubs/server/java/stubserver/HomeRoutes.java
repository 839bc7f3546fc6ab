// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the home screen: banners (main/guide) and its entries.
 */
public class HomeRoutes {

	static void register(final Store store) {
	}
}
