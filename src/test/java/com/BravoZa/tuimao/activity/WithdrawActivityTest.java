/*
 * Tests the withdrawal screen for a logged-in user with a balance of 120.00. The screen shows the
 * balance, the minimum amount and the stub server's two records, newest first, and leads to the
 * apply screen. It shares a paid-out record, loads ten records at a time when scrolled to the end,
 * and starts again at page one when pulled down. Records are read through the pull-to-refresh
 * widget's inner ListView, skipping its two leading rows.
 */
package com.BravoZa.tuimao.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WithdrawActivityTest extends AppTestCase {

	@Before
	public void loggedInWithBalance() throws Exception {
		logIn();
		user().put("money", "120.00");
	}

	private static ListView list(WithdrawActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mfreshListView)).getRefreshableView();
	}

	/** The records shown: the list holds its header, then the adapter's title row, then the records. */
	private static int rows(WithdrawActivity a) {
		return list(a).getCount() - 2;
	}

	private static String row(WithdrawActivity a, int i) {
		// The index is offset by 2 to skip the header and the title row. A fresh view is built
		// from the adapter, so the row need not be laid out.
		return texts(list(a).getAdapter().getView(i + 2, null, list(a)));
	}

	@Test
	public void showsBalanceAndRecordsAndLeadsToApply() throws Exception {
		final WithdrawActivity a = start(WithdrawActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return rows(a) == 2;
			}
		});
		// the records' list gets the room: the root screen's own list, which this one never fills, takes none
		assertEquals(0, a.findViewById(R.id.mlistview).getHeight());
		assertEquals("￥120.00", ((TextView) a.findViewById(R.id.money_withdraw)).getText().toString());
		assertEquals("￥50", ((TextView) a.findViewById(R.id.minmoney)).getText().toString());
		assertTrue(row(a, 0), row(a, 0).matches("(?s).*2016-05-20.*￥80.00.*拒发.*"));
		assertTrue(row(a, 1), row(a, 1).matches("(?s).*2016-05-03.*￥50.00.*已发放.*"));
		a.findViewById(R.id.btn_withdraw).performClick();
		assertEquals(ApplyActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	@Test
	public void aPaidOutRecordIsShared() throws Exception {
		final WithdrawActivity a = start(WithdrawActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return rows(a) == 2;
			}
		});
		// Position 3 is record 1 once the two leading rows are skipped, and that is the record
		// marked as paid out.
		list(a).getAdapter().getView(3, null, list(a)).findViewById(R.id.show_off).performClick();
		((ViewGroup) TaskTestCase.waitShown(R.id.line_01)).getChildAt(0).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return "1".equals(TuimaoServer.store().find("withdrawals", "id", 1).optString("is_share"));
			}
		});
	}

	@Test
	public void pagesOnScrollAndRefreshesOnPull() throws Exception {
		// Twelve more records for the same user make 14 in all: the first page shows 10 and the
		// second adds the other 4.
		for (int i = 0; i < 12; i++) {
			TuimaoServer.store().array("withdrawals").put(new JSONObject().put("id", 100 + i).put("uid", 10001)
					.put("money", "60.00").put("status", "-1").put("apply_date", "2016-06-01"));
		}
		final WithdrawActivity a = start(WithdrawActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return rows(a) == 10;
			}
		});
		final ListView list = list(a);
		// scrolled to its end, the list loads page 2
		waitFor(new Check() {
			public boolean ok() {
				// The drag runs again on every poll until page 2 has arrived.
				drag(list, list.getHeight() - 1, 1);
				return rows(a) == 14;
			}
		});
		// pulled down, it starts again at page 1
		list.setSelection(0);
		waitFor(new Check() {
			public boolean ok() {
				// The drag goes from near the top down to y 900 on the refresh wrapper rather than
				// the inner list, so the wrapper receives the pull.
				drag(a.findViewById(R.id.mfreshListView), 10, 900);
				return rows(a) == 10;
			}
		});
	}

	/** A finger drawn slowly over the view, from y to y. */
	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Sends six events one second apart at x 50: DOWN at from, MOVEs at quarter steps,
			// then the last MOVE and the UP both at to, since i is capped at 4. From 10 to 900
			// gives y 10, 232.5, 455, 677.5, 900, 900.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 50, from + (to - from) * Math.min(i, 4) / 4, 0));
		}
	}
}
