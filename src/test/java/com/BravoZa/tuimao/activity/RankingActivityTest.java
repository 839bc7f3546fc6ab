/*
 * Seeds today's funds records for two users and checks the ranking screen. Each user's positive
 * amounts are summed, the -3.00 entry is left out, users are listed by earnings, and the header
 * total is shown.
 */
package com.BravoZa.tuimao.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

public class RankingActivityTest extends AppTestCase {

	@Test
	public void ranksUsersByTodaysEarnings() throws Exception {
		// Every record is stamped with the current time so that it counts as today.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		TuimaoServer.store().root().put("funds_records", new JSONArray()
				.put(new JSONObject("{uid:10001,amount:'2.00'}").put("add_date", now))
				.put(new JSONObject("{uid:10002,amount:'5.00'}").put("add_date", now))
				.put(new JSONObject("{uid:10001,amount:'-3.00'}").put("add_date", now)));
		final RankingActivity a = start(RankingActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.ranking_list);
		waitFor(new Check() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		// The header total is the positive amounts, 5.00 + 2.00 = 7.00; the -3.00 entry lowers
		// neither this nor user 10001's row.
		assertEquals("7.00", ((TextView) a.findViewById(R.id.content1)).getText().toString());
		// Rows run from highest to lowest; double spaces from the row layout are dropped before
		// comparing.
		assertEquals("推猫用户10002\n5.00\n推猫用户\n2.00\n", texts(list).replace("  ", ""));
	}
}
