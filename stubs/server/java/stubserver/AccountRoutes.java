// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the account: log in, register, SMS and voice codes, forget password, WeChat phone binding, profile completion.
 */
public class AccountRoutes {

	static void register(final Store store) {
	}
}
