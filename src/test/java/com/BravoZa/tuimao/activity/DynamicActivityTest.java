package com.BravoZa.tuimao.activity;

import android.app.Fragment;
import android.widget.ListView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

public class DynamicActivityTest extends AppTestCase {

	/** The fragment's list once it holds n rows. */
	private static ListView rows(final Fragment f, final int n) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return f.getView() != null && list(f).getAdapter().getCount() == n;
			}
		});
		return list(f);
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.user_pullistview)).getRefreshableView();
	}

	private static String row(ListView l, int i) {
		return texts(l.getAdapter().getView(i, null, l)).replaceAll("\\s+", " ").trim();
	}

	@Test
	public void dynamicsBuiltFromTheRecords() throws Exception {
		logIn("10001", "demo-token-10001", "13800138000");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONArray profits = TuimaoServer.store().object("dynamics").getJSONArray("profits");
		profits.put(new JSONObject().put("uid", 20002).put("username", "小猫咪").put("money", "3.00").put("date", today));
		profits.put(new JSONObject().put("uid", 10001).put("money", "2.00").put("date", today));
		profits.put(new JSONObject().put("uid", 10001).put("money", "1.50").put("date", today + " 12:00:00"));
		DynamicActivity dyn = start(DynamicActivity.class);

		ListView users = rows(dyn.userFragment, 2);
		assertEquals("小猫咪 2024-05-12 11:05:00 完成了答题任务 商场周年庆", row(users, 0));
		assertEquals("推猫用户 2024-05-12 10:20:00 领取了转发任务 夏日饮品新品上市", row(users, 1));

		dyn.findViewById(R.id.tixian_dynamic).performClick();
		ListView applies = rows(dyn.tiXianFragemnt, 2);
		assertEquals("推广达人 2024-05-12 09:30:00 银行卡提现: ￥120.00", row(applies, 0));

		// today's earnings summed per user, the largest first
		dyn.findViewById(R.id.shouyi_dynamic).performClick();
		ListView profitRows = rows(dyn.shouYiFragment, 2);
		assertEquals("推猫用户 ￥3.50", row(profitRows, 0));
		assertEquals("小猫咪 ￥3.00", row(profitRows, 1));
	}
}
