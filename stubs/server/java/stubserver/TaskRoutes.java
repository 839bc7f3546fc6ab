// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the missions (ads/*): lists, details, taking, sharing, answering, web, scan-code and shop tasks, vouchers.
 */
public class TaskRoutes {

	static void register(final Store store) {
	}
}
