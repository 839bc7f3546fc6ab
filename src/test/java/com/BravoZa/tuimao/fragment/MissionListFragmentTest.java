/*
 * Exercises the task lists: the main screen's task tab, and the list screen opened per task type,
 * which has an all-tasks tab and a my-tasks tab, each a fragment holding a pull-to-refresh list.
 * The helpers reach a tab's inner ListView, poll until its adapter holds a given number of rows,
 * build row views straight from the adapter, and click rows or drop-down filter entries, reading
 * back the intent each click started. The tests cover routing to each task screen, the seckill
 * countdown, income in my list, status filtering, paging on scroll, the empty view and the
 * logged-out prompt.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.AnswerRedActivity;
import com.BravoZa.tuimao.activity.BountyRedActivity;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.MissionDetailsActivity;
import com.BravoZa.tuimao.activity.MissionListActivity;
import com.BravoZa.tuimao.activity.MyinfoActivity;
import com.BravoZa.tuimao.activity.SeckillPackegeActivity;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MissionListFragmentTest extends AppTestCase {

	private static MissionListActivity list(int missionType) {
		// MISSION_TYPE chooses which kind of task the screen lists.
		return start(MissionListActivity.class, new Intent().putExtra(MissionListActivity.MISSION_TYPE, missionType));
	}

	/** The list of the tab's fragment (0: all, 1: mine). */
	private static ListView rows(Activity a, int tab) {
		// The tab's fragment view is the tab-th child of the content container, so this relies on
		// the fragments' views being added in tab order.
		View fragment = ((ViewGroup) a.findViewById(R.id.mission_content)).getChildAt(tab);
		return ((PullToRefreshListView) fragment.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static Check count(final ListView list, final int n) {
		return new Check() {
			public boolean ok() {
				// The adapter is null until the first load, so it is checked before its count.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	private static View row(ListView list, int i) {
		// A fresh view built with no view to reuse, so it shows the adapter's data whether or not
		// the row is laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static Intent click(Activity a, ListView list, int i) {
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
		// Null when the click started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void pick(Activity a, int panel, int list, int i) {
		// The panel click opens the drop-down, and the item click then applies the filter.
		a.findViewById(panel).performClick();
		ListView items = (ListView) a.findViewById(list);
		items.performItemClick(row(items, i), i, items.getAdapter().getItemId(i));
	}

	@Test
	public void missionTabListsTasksByTypeAndOpensTheirScreens() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rdb_mission).performClick();
		ListView list = (ListView) ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(count(list, 10));
		assertTrue(texts(row(list, 0)).contains("扫码关注公众号"));
		assertTrue(texts(row(list, 0)).contains("任务单价：￥0.60/次"));
		// the type filter holds the task types of comm/adstype; 转发任务 keeps the four share ads, newest first
		assertEquals(7, ((ListView) main.findViewById(R.id.type_list)).getCount());
		pick(main, R.id.type_layout, R.id.type_list, 1);
		waitFor(count(list, 4));
		assertEquals("转发任务", ((TextView) main.findViewById(R.id.type_text)).getText().toString());
		Intent details = click(main, list, 0);
		assertEquals(MissionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1001L, details.getLongExtra("missionId", 0));
		// the ended one is last and carries the ended badge
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.yesorno_allmission).getVisibility());
	}

	@Test
	public void redPacketListRoutesEachTypeAndCountsDownToTheSeckill() throws Exception {
		JSONObject seckill = TuimaoServer.store().find("ads", "ads_id", 2002);
		// Moves the seckill's start 5400 s ahead of now, in epoch seconds; 5400 s is 1 h 30 min,
		// so the countdown's hour field reads 01.
		seckill.put("start_time", System.currentTimeMillis() / 1000 + 5400);
		MissionListActivity a = list(MissionListActivity.TYPE_MISSION_RED);
		assertEquals("红包列表", ((TextView) a.findViewById(R.id.mission_list_rb)).getText().toString());
		ListView list = rows(a, 0);
		waitFor(count(list, 10));
		// newest first: the seckill of 2099 (8002), this one, the answer packet, the bounty
		assertEquals("01时", ((TextView) list.getChildAt(1).findViewById(R.id.hour)).getText().toString());
		// Position 1 is the seckill 2002, following the order given above.
		Intent packet = click(a, list, 1);
		assertEquals(SeckillPackegeActivity.class.getName(), packet.getComponent().getClassName());
		// The seckill screen takes its id as the string extra pid, while the bounty screen takes
		// it as the long missionId.
		assertEquals("2002", packet.getStringExtra("pid"));
		assertEquals(AnswerRedActivity.class.getName(), click(a, list, 2).getComponent().getClassName());
		Intent bounty = click(a, list, 3);
		assertEquals(BountyRedActivity.class.getName(), bounty.getComponent().getClassName());
		assertEquals(2003L, bounty.getLongExtra("missionId", 0));
	}

	@Test
	public void myListShowsTheTakenTasksWithIncome() throws Exception {
		logIn();
		MissionListActivity a = list(MissionListActivity.TYPE_MISSION_COMMON);
		a.findViewById(R.id.my_mission_list_rb).performClick();
		ListView list = rows(a, 1);
		waitFor(count(list, 3));
		// The view of row 1 is kept and clicked again below, after the list has been filtered.
		View taken = row(list, 1);
		String first = texts(taken);
		assertTrue(first, first.contains("我的收益：￥1.50") && first.contains("有效次数：3次"));
		taken.findViewById(R.id.info_my).performClick();
		Intent income = shadowOf(a).getNextStartedActivity();
		assertEquals(MyinfoActivity.class.getName(), income.getComponent().getClassName());
		assertEquals("1", income.getStringExtra("touid"));
		// my list offers no "unfinished" status: 全部状态, 已结束
		View fragment = ((ViewGroup) a.findViewById(R.id.mission_content)).getChildAt(1);
		ListView status = (ListView) fragment.findViewById(R.id.status_list);
		assertEquals(2, status.getCount());
		fragment.findViewById(R.id.status_layout).performClick();
		// Entry 1 of the status filter is the ended tasks.
		status.performItemClick(row(status, 1), 1, status.getAdapter().getItemId(1));
		// the emptied list is told at once, so it lays out no rows it no longer has
		assertEquals(0, list.getCount());
		// while the filtered list loads, the row still shown reports its own task
		taken.findViewById(R.id.info_my).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("touid"));
		waitFor(count(list, 1));
		assertTrue(texts(row(list, 0)).contains("夏季新品发布会"));
	}

	@Test
	public void aWonPacketShowsInMyRedPackets() throws Exception {
		logIn();
		final SeckillPackegeActivity packet = start(SeckillPackegeActivity.class, new Intent().putExtra("pid", "8001"));
		waitFor(new Check() {
			public boolean ok() {
				// A filled price marks that the packet's data has arrived before it is clicked.
				return ((TextView) packet.findViewById(R.id.price_value)).length() > 0;
			}
		});
		packet.findViewById(R.id.click).performClick();
		// Waits for the screen the win starts before opening the my red-packets list.
		waitForStarted(packet);
		MissionListActivity a = list(MissionListActivity.TYPE_MISSION_RED);
		a.findViewById(R.id.my_mission_list_rb).performClick();
		ListView list = rows(a, 1);
		waitFor(count(list, 1));
		assertTrue(texts(row(list, 0)).contains("新人秒杀红包"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		JSONArray ads = TuimaoServer.store().array("ads");
		for (int i = 0; i < 2; i++) {
			// Each copy of ad 1001 is made through its JSON text and given the new ads_id 5000 or
			// 5001, so the stored original keeps its id.
			ads.put(new JSONObject(TuimaoServer.store().find("ads", "ads_id", 1001).toString()).put("ads_id", 5000 + i));
		}
		MissionListActivity a = list(MissionListActivity.TYPE_MISSION_COMMON);
		ListView list = rows(a, 0);
		waitFor(count(list, 10));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The scroll listener is called directly: first row 0, ten visible, ten in all, then idle.
		// The test expects this to count as reaching the end and to load page 2.
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds six rows, making 16.
		waitFor(count(list, 16));
		// Here 6 + 10 = 16 again reaches the end; with nothing more on the server, a toast says so
		// and the count stays at 16.
		scroll.onScroll(list, 6, 10, 16);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitToast("没有更多数据了");
		assertEquals(16, list.getAdapter().getCount());
	}

	@Test
	public void aFilterMatchingNothingShowsTheEmptyViewAndMyListAsksToLogIn() throws Exception {
		MissionListActivity a = list(MissionListActivity.TYPE_MISSION_ACTIVITY);
		ListView list = rows(a, 0);
		waitFor(count(list, 3));
		// none of the activities has ended
		pick(a, R.id.status_layout, R.id.status_list, 2);
		waitToast("没有更多数据了");
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		// While logged out, the my-tasks tab asks the user to log in.
		a.findViewById(R.id.my_mission_list_rb).performClick();
		waitToast("请先登录");
	}
}
