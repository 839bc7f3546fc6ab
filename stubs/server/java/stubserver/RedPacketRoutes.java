// The project's replacement backend server: a stand-in for the app's real backend, which can't be had.
package stubserver;

/**
 * The routes of the red packets: seckill, shake, bounty, answer red packets, awards, everyday money.
 */
public class RedPacketRoutes {

	static void register(final Store store) {
	}
}
