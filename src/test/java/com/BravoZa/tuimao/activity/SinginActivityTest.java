/*
 * Seeds one sign-in for today and one long past, opens the sign-in calendar, and checks that the
 * month total and today's amount count only today's 0.20. It then taps the calendar's
 * previous-month arrow. Once eventDays is replaced, today's day of the month moved back one month
 * must not be among the marked days.
 */
package com.BravoZa.tuimao.activity;

import android.view.MotionEvent;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SinginActivityTest extends AppTestCase {

	@Test
	public void showsThisMonthsSignIns() throws Exception {
		TuimaoServer.store().root().put("sign_days", new JSONArray()
				.put(new JSONObject("{uid:10001,money:'0.20'}").put("signDate", TimeUtil.getCurrentDate()))
				.put(new JSONObject("{uid:10001,money:'5.00',signDate:'2000-01-01'}")));
		logIn();
		// the sound the screen plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.BravoZa.tuimao/" + R.raw.shake_match),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		final SinginActivity a = start(SinginActivity.class);
		final TextView month = (TextView) a.findViewById(R.id.money_month);
		waitFor(new Check() {
			public boolean ok() {
				// The month total is filled only from the server's answer, so non-empty text marks
				// the load as done.
				return month.getText().length() > 0;
			}
		});
		assertEquals("￥0.20元", month.getText().toString());
		assertEquals("￥0.20", ((TextView) a.findViewById(R.id.money_day)).getText().toString());

		// the previous month ("<") shows none of this month's days
		final ArrayList<String> shown = a.eventDays;
		// An ACTION_UP near the view's top-left corner lands on the previous-month arrow.
		a.mFCalendarView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(new Check() {
			public boolean ok() {
				return a.eventDays != shown;
			}
		});
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// Builds last month's yyyy-MM- prefix plus today's two-digit day, the date today's sign-in
		// would fall on had it been a month earlier.
		assertFalse(a.eventDays.contains(new SimpleDateFormat("yyyy-MM-").format(last.getTime()) + TimeUtil.getCurrentDate().substring(8)));
	}
}
