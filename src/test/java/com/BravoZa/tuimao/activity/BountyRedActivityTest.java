/*
 * Tests the invite-bounty red packet screen for mission 8011. Before each test, user 10001 is
 * logged in and two users invited by 10001 are added to the store; the screen shows them as a
 * person count of 2. splitFirstTier selects the first tier, presses split and gets past the
 * invite-more tip. A success opens the winners list and credits the user; a sold-out tier shows a
 * toast and pays nothing.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

public class BountyRedActivityTest extends AppTestCase {

	@Before
	public void logInDemoWithTwoFriends() throws Exception {
		logIn();
		// The users go into the server's live users array, so the server counts them as invited by
		// 10001.
		TuimaoServer.store().array("users").put(new JSONObject("{uid:20001,username:'小明',inviter:10001}"))
				.put(new JSONObject("{uid:20002,username:'小红',inviter:10001}"));
	}

	private static BountyRedActivity open() throws Exception {
		final BountyRedActivity a = start(BountyRedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BountyRedActivity.class).putExtra("missionId", 8011L));
		waitFor(new Check() {
			public boolean ok() {
				// The list text showing the remaining-slots label means the tiers have arrived.
				return texts(a.findViewById(R.id.boundty_list)).contains("剩余名额");
			}
		});
		return a;
	}

	private static String splitText(BountyRedActivity a) {
		return ((TextView) a.findViewById(R.id.split_red)).getText().toString();
	}

	/** Picks the first tier (one invite, the demo user has two) and splits it, past the "invite more" tip. */
	private static void splitFirstTier(BountyRedActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.boundty_list)).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		a.findViewById(R.id.split_red).performClick();
		AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The tip's title must read 还差1人. Clicking quxiao then lets the split go ahead rather than
		// ending it.
		assertEquals("还差1人", ((TextView) tip.findViewById(R.id.title)).getText().toString());
		tip.findViewById(R.id.quxiao).performClick();
	}

	@Test
	public void splitsQualifiedTierOnceAndShowsTheWinners() throws Exception {
		BountyRedActivity a = open();
		assertEquals("2", texts(a.getWindow().getDecorView().findViewById(R.id.person_count)).trim());
		assertEquals("选择红包", splitText(a));
		splitFirstTier(a);
		Intent list = waitForStarted(a);
		// The winners list is started with type 9, and 1.00 is credited to the user.
		assertEquals(9, list.getIntExtra("type", 0));
		assertEquals("1.00", user().getString("money"));

		BountyRedActivity again = open();
		// After splitting, the button offers details and leads to SeckillGetList instead of
		// splitting again.
		assertEquals("查看红包详情", splitText(again));
		again.findViewById(R.id.split_red).performClick();
		assertEquals(SeckillGetList.class.getName(), waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void soldOutTierGivesNothing() throws Exception {
		// Sets remain_num to 0 on the first tier in the store before the screen loads, so the list
		// shows no slots left.
		TuimaoServer.store().find("ads", "ads_id", 8011).getJSONArray("tiers").getJSONObject(0).put("remain_num", 0);
		final BountyRedActivity a = start(BountyRedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BountyRedActivity.class).putExtra("missionId", 8011L));
		waitFor(new Check() {
			public boolean ok() {
				return texts(a.findViewById(R.id.boundty_list)).contains("剩余名额 0\n");
			}
		});
		splitFirstTier(a);
		waitToast("该红包名额已抢完");
		assertEquals("0.00", user().getString("money"));
	}
}
