/*
 * Checks the monthly income list against funds records planted in the stub store. Before each test
 * the store's records are replaced by a single record dated one month back. Tests add
 * current-month records before starting the screen. Only the current month's entries must show; an
 * empty month gives the no-data toast, and a logged-out user is asked to log in.
 */
package com.BravoZa.tuimao.activity;

import android.widget.ListView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IncomeActivityTest extends AppTestCase {

	private JSONArray records;

	/**
	 * Returns the date monthsBack months before now at 08:00:00; with 1 it is the same day last
	 * month, and Calendar clamps the day when last month is shorter.
	 */
	private static String day(int monthsBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 08:00:00";
	}

	@Before
	public void oneRecordLastMonth() throws Exception {
		records = new JSONArray().put(new JSONObject("{uid:10001,amount:'9.90',act_type:'红包'}").put("add_date", day(1)));
		// The same JSONArray instance is put into the store and kept in records, so puts made
		// later in a test reach the store.
		TuimaoServer.store().root().put("funds_records", records);
	}

	private static ListView list(IncomeActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullliset)).getRefreshableView();
	}

	@Test
	public void listsThisMonthsIncome() throws Exception {
		records.put(new JSONObject("{uid:10001,amount:'0.50',act_type:'转发收益'}").put("add_date", day(0)));
		logIn();
		final IncomeActivity a = start(IncomeActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				// Waits for two adapter items; the shown text must then contain this month's
				// amount and type but not last month's 9.90.
				return list(a).getAdapter().getCount() == 2;
			}
		});
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("0.50") && shown.contains("转发收益") && !shown.contains("9.90"));
	}

	@Test
	public void emptyMonthSaysNoData() throws Exception {
		logIn();
		start(IncomeActivity.class);
		waitToast("暂无数据！");
	}

	@Test
	public void notLoggedInAsksToLogIn() throws Exception {
		start(IncomeActivity.class);
		waitToast("请先登录");
	}
}
