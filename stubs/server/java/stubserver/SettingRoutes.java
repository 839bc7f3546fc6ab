// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the settings: dynamics, business join, feedback, about, version, notices and messages, change phone.
 */
public class SettingRoutes {

	static void register(final Store store) {
	}
}
