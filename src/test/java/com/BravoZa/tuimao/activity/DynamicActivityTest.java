/*
 * Tests the activity feed screen, whose user, withdrawal and earnings fragments are fields of
 * DynamicActivity, fed from store arrays the test replaces. rows waits until a fragment has a view
 * and its pull list holds n rows. row flattens one row's text so it compares as a single line. A
 * second test checks that a recreated screen holds only one fragment view.
 */
package com.BravoZa.tuimao.activity;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;
import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

public class DynamicActivityTest extends AppTestCase {

	/** The fragment's list once it holds n rows. */
	private static ListView rows(final Fragment f, final int n) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// getView is null until the fragment's view exists, so it is checked before the
				// list is read.
				return f.getView() != null && list(f).getAdapter().getCount() == n;
			}
		});
		return list(f);
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.user_pullistview)).getRefreshableView();
	}

	private static String row(ListView l, int i) {
		// Builds the row fresh from the adapter and collapses each whitespace run to one space, so
		// a newline between name and time compares as a space.
		return texts(l.getAdapter().getView(i, null, l)).replaceAll("\\s+", " ").trim();
	}

	@Test
	public void dynamicsBuiltFromTheRecords() throws Exception {
		logIn();
		SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Store store = TuimaoServer.store();
		store.array("users").put(new JSONObject("{uid:20002,username:'小猫咪'}")).put(new JSONObject("{uid:20003,username:'推广达人'}"));
		// Task times are stored in seconds: getTime() gives milliseconds, divided by 1000. They
		// are parsed in the default time zone, so the times shown match only if the app formats
		// them in the same zone.
		store.root().put("user_tasks", new JSONArray()
				.put(new JSONObject("{uid:10001,ads_id:9001,ads_type:1,isdone:-1}").put("time", seconds.parse("2024-05-12 10:20:00").getTime() / 1000))
				.put(new JSONObject("{uid:20002,ads_id:9003,ads_type:6,isdone:1}").put("time", seconds.parse("2024-05-12 11:05:00").getTime() / 1000)));
		store.root().put("withdrawals", new JSONArray().put(new JSONObject("{uid:20002,money:'50.00',alipay_num:'1',apply_date:'2024-05-11'}"))
				.put(new JSONObject("{uid:20003,money:'120.00',bank_num:'1',apply_date:'2024-05-12'}")));
		// Funds records carry today's date, so they count toward today's earnings.
		store.root().put("funds_records", new JSONArray().put(new JSONObject("{uid:20002,amount:'3.00'}").put("add_date", today + " 08:00:00"))
				.put(new JSONObject("{uid:10001,amount:'2.00'}").put("add_date", today + " 09:00:00"))
				.put(new JSONObject("{uid:10001,amount:'1.50'}").put("add_date", today + " 12:00:00"))
				.put(new JSONObject("{uid:10001,amount:'-9.00'}").put("add_date", today + " 13:00:00")));
		DynamicActivity dyn = start(DynamicActivity.class);

		ListView users = rows(dyn.userFragment, 2);
		// Newest task first: 11:05:00 is listed before 10:20:00.
		assertEquals("小猫咪 2024-05-12 11:05:00 完成了阅读任务 阅读答题：推猫是什么", row(users, 0));
		assertEquals("推猫用户 2024-05-12 10:20:00 领取了转发任务 推猫春季新品转发", row(users, 1));

		dyn.findViewById(R.id.tixian_dynamic).performClick();
		ListView applies = rows(dyn.tiXianFragemnt, 2);
		// The newer withdrawal, the 2024-05-12 bank one, comes first.
		assertEquals("推广达人 2024-05-12 银行卡提现: ￥120.00", row(applies, 0));

		// today's earnings (no withdrawal) summed per user, the largest first
		dyn.findViewById(R.id.shouyi_dynamic).performClick();
		ListView profitRows = rows(dyn.shouYiFragment, 2);
		// User 10001 sums 2.00 + 1.50 = 3.50, with the -9.00 record left out. User 20002 has 3.00,
		// so 10001 ranks first.
		assertEquals("推猫用户 ￥3.50", row(profitRows, 0));
		assertEquals("小猫咪 ￥3.00", row(profitRows, 1));
	}

	@Test
	public void recreatedScreenShowsItsListOnce() throws Exception {
		logIn();
		ActivityController<DynamicActivity> screen = Robolectric.buildActivity(DynamicActivity.class).setup();
		// turning the device builds the screen anew from its saved state
		screen.recreate();
		// Runs queued main-thread work, so fragment transactions from the rebuild finish before
		// the count.
		ShadowLooper.idleMainLooper();
		// Exactly one child must remain in the frame. A second fragment view added on recreation
		// fails the test.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.dymanic_frame)).getChildCount());
	}
}
