// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the money (funds/*): withdraw records, withdrawal, Alipay and bank card.
 */
public class MoneyRoutes {

	static void register(final Store store) {
	}
}
