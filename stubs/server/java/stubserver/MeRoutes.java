// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the "me" tab: profile, avatar, level and VIP grade, identity authentication, income, ranking, sign-in, invite.
 */
public class MeRoutes {

	static void register(final Store store) {
	}
}
