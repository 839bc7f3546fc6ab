/*
 * Exercises the praise-mission shop page, where a voucher can be taken only once the user's praise
 * count reaches three. open() logs in, starts the page and waits until its adapter is set, which
 * happens once the server has answered. voucher() builds the first voucher row afresh from the
 * adapter, so its text reflects the current stock rather than a row drawn earlier. Tests seed or
 * edit praise_votes in the stub store before opening, because the page reads the count when it
 * loads and again on refresh.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PraiseMissionInfoActivityTest extends TaskTestCase {

	private PraiseMissionInfoActivity open() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), PraiseMissionInfoActivity.class).putExtra("ads_id", "9005"));
	}

	private PraiseMissionInfoActivity open(Intent intent) throws Exception {
		logIn();
		final PraiseMissionInfoActivity a = start(PraiseMissionInfoActivity.class, intent);
		waitFor(new Check() {
			public boolean ok() {
				// The adapter field is read directly; it stays null until the mission data has
				// arrived.
				return a.adapter != null;
			}
		});
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first voucher's row as the list shows it now. */
	private static View voucher(PraiseMissionInfoActivity a) {
		ListView list = (ListView) a.findViewById(R.id.voucher_list);
		// Passing a null convertView makes the adapter build a fresh row from its current data.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void enoughPraiseGetsAVoucherFromStock() throws Exception {
		final PraiseMissionInfoActivity a = open();
		assertEquals("推猫咖啡馆", text(a.getWindow().getDecorView(), R.id.company));
		// The seeded votes for ads_id 9005 already meet the goal, so the progress shows 100%.
		assertEquals("100%", text(a.getWindow().getDecorView(), R.id.percentage));
		// The map is centred on the shop's longitude, compared to four decimals.
		assertEquals(113.953, a.mBaiduMap.getMapStatus().target.longitude, 0.0001);
		assertEquals("剩余数量:5", text(voucher(a), R.id.number));
		voucher(a).findViewById(R.id.get).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return a.findViewById(R.id.barcode_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("未使用", text(a.getWindow().getDecorView(), R.id.status_text));
		// Taking a voucher lowers the stock from 5 to 4 and switches that row's button to the
		// taken label.
		assertEquals("剩余数量:4", text(voucher(a), R.id.number));
		assertEquals("已领取", text(voucher(a), R.id.get));
	}

	@Test
	public void aPraiseRowOfTheMissionListOpensItsShop() throws Exception {
		MissionListActivity list = start(MissionListActivity.class,
				new Intent().putExtra(MissionListActivity.MISSION_TYPE, MissionListActivity.TYPE_MISSION_COMMON));
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(new Check() {
			public boolean ok() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		int i = 0;
		// Finds the position of the row for ad 1004, whose click opens the praise page.
		while (rows.getAdapter().getItemId(i) != 1004) {
			i++;
		}
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 1004);
		Intent praise = shadowOf(list).getNextStartedActivity();
		assertEquals(PraiseMissionInfoActivity.class.getName(), praise.getComponent().getClassName());
		// Seeds votes for user 10001 on ad 1004 before the page loads, since the page reads them
		// at load.
		TuimaoServer.store().array("praise_votes").put(new JSONObject().put("uid", 10001).put("ads_id", 1004).put("nums", 2));
		final PraiseMissionInfoActivity a = open(praise);
		assertEquals("推猫面包房", text(a.getWindow().getDecorView(), R.id.company));
		voucher(a).findViewById(R.id.get).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return a.findViewById(R.id.barcode_layout).getVisibility() == View.VISIBLE;
			}
		});
		// This shop's stock stands at 2 after the voucher is taken.
		assertEquals("剩余数量:2", text(voucher(a), R.id.number));
	}

	@Test
	public void tooFewPraiseUntilFriendsPraiseTheSharedPage() throws Exception {
		// One vote out of three shows as 33%.
		TuimaoServer.store().array("praise_votes").getJSONObject(0).put("nums", 1);
		final PraiseMissionInfoActivity a = open();
		assertEquals("33%", text(a.getWindow().getDecorView(), R.id.percentage));
		voucher(a).findViewById(R.id.get).performClick();
		// Below the goal, taking a voucher is refused with a toast and no barcode is shown.
		waitToast("集满3个赞才能领取");
		a.findViewById(R.id.share).performClick();
		((ViewGroup) waitShown(R.id.line_01)).getChildAt(0).performClick();
		waitToast("分享成功！");
		for (int i = 0; i < 2; i++) {
			// Each POST to the page's shared url counts as a friend's praise; two more bring one
			// vote up to the three needed.
			HttpURLConnection c = (HttpURLConnection) new URL(a.url).openConnection();
			c.setDoOutput(true);
			// Writing to the output stream with doOutput set sends the request as a POST.
			c.getOutputStream().write(new byte[0]);
			assertEquals(200, c.getResponseCode());
		}
		// The page reads votes only on load or refresh, so refresh_home is tapped to see 100%.
		a.findViewById(R.id.refresh_home).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return text(a.getWindow().getDecorView(), R.id.percentage).equals("100%");
			}
		});
	}
}
