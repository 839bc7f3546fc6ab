/*
 * Checks the timed red-packet screen. open() starts it for a packet id and waits until the price
 * text has been filled from the server. Every test logs in first through the @Before method, so
 * balance() reads the logged-in user's money. In the seeded store, packet 8001 is open, 8002 has
 * not started yet and 8003 is sold out.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SeckillPackegeActivityTest extends AppTestCase {

	@Before
	public void logInDemo() {
		logIn();
	}

	private static SeckillPackegeActivity open(String pid) throws Exception {
		final SeckillPackegeActivity a = start(SeckillPackegeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SeckillPackegeActivity.class).putExtra("pid", pid));
		waitFor(new Check() {
			public boolean ok() {
				// A non-empty price marks that the packet's data has arrived.
				return ((android.widget.TextView) a.findViewById(R.id.price_value)).length() > 0;
			}
		});
		return a;
	}

	private static String balance() throws Exception {
		return user().getString("money");
	}

	@Test
	public void grabsPacketAndShowsItInTheWinnersList() throws Exception {
		SeckillPackegeActivity a = open("8001");
		assertTrue(texts(a.getWindow().getDecorView()).contains("5"));
		a.findViewById(R.id.click).performClick();
		Intent list = waitForStarted(a);
		assertEquals(SeckillGetList.class.getName(), list.getComponent().getClassName());
		// Grabbing packet 8001 credits 2.00 and opens the winners list.
		assertEquals("2.00", balance());

		final SeckillGetList l = start(SeckillGetList.class, list);
		waitFor(new Check() {
			public boolean ok() {
				return texts(l.findViewById(R.id.get_list)).contains("推猫用户");
			}
		});
		assertEquals("2.00", texts(l.findViewById(R.id.money)).trim());
		// The winners list shows the amount grabbed under the visible mask layer.
		assertEquals(View.VISIBLE, l.findViewById(R.id.mask_layer).getVisibility());
	}

	@Test
	public void secondGrabGoesToTheListWithoutMoney() throws Exception {
		open("8001").findViewById(R.id.click).performClick();
		// Waits until the credit is recorded, so that reopening sees the packet as already
		// grabbed.
		waitFor(new Check() {
			public boolean ok() throws Exception {
				return "2.00".equals(balance());
			}
		});
		SeckillPackegeActivity again = open("8001");
		// A grabbed packet is reported at load; tapping still opens the list but pays nothing
		// more.
		assertEquals("您已抢过该红包", latestToast());
		again.findViewById(R.id.click).performClick();
		assertEquals(SeckillGetList.class.getName(), waitForStarted(again).getComponent().getClassName());
		assertEquals("2.00", balance());
	}

	@Test
	public void tooEarlyAndSoldOutGiveNothing() throws Exception {
		SeckillPackegeActivity early = open("8002");
		early.findViewById(R.id.click).performClick();
		// Before the start time, the tap is refused by the server with a toast.
		waitToast("秒杀还未开始");
		SeckillPackegeActivity soldOut = open("8003");
		assertEquals("红包已抢完", latestToast());
		// The sold-out packet shows 0 left, and the balance stays 0.00 across all three packets.
		assertEquals("0", texts(soldOut.findViewById(R.id.residue_value)).trim());
		assertEquals("0.00", balance());
	}
}
