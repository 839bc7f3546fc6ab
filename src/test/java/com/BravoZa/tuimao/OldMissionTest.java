/*
 * Exercises the mission detail, red-packet, share-task and my-missions lists, and MissionFragment,
 * against the stub server. The lists sit inside PullToRefreshListView, so list() unwraps the inner
 * ListView, and row and count wait on its adapter. The paging tests assume a page size of ten: a
 * later page that came back empty must be asked for again once the store grows, and a new sort
 * order or query starts again from the first page. Other tests hold the store's monitor to delay
 * replies, recreate the host, or plant an unreadable record, to check that failed pages and late
 * replies leave the lists consistent.
 */
package com.BravoZa.tuimao;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.BravoZa.tuimao.activity.AnswerMissionDetailActivity;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.fragment.MissionFragment;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.OldProfileTest.waitField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older mission screens: the lists of PersonFragment's entries and the mission detail they open. */
public class OldMissionTest extends AppTestCase {

	@Before
	public void login() {
		logIn();
	}

	static HomeMissioninfoActivity detail(String adsId) throws Exception {
		// The ad id goes in the touid extra, which is what the detail screen reads.
		final HomeMissioninfoActivity a = start(HomeMissioninfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeMissioninfoActivity.class).putExtra("touid", adsId));
		waitFor(new Check() {
			public boolean ok() {
				// The detail counts as loaded once its list has a header view.
				return list(a, R.id.mPullToRefreshListView).getHeaderViewsCount() > 0;
			}
		});
		return a;
	}

	static ListView list(android.app.Activity a, int id) {
		// The inner ListView, whose adapter and scroll listener the tests drive directly.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void takeAndShareTaskPaysOnceAndListsTheTaker() throws Exception {
		HomeMissioninfoActivity a = detail("9001");
		assertTrue(texts(a.getWindow().getDecorView()).contains("推猫科技"));
		// The adapter count includes the header, so count minus one is the number of takers: none
		// yet.
		assertEquals(0, list(a, R.id.mPullToRefreshListView).getAdapter().getCount() - 1);
		a.findViewById(R.id.getmission_homeinfo).performClick();
		waitFor(new Check() {
			public boolean ok() {
				// Taking opens a share dialog. The test waits until it is showing before clicking
				// inside it.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.weixin_share).performClick();
		waitToast("分享成功！");
		// The share credits the seeded user's balance with 0.50.
		waitField("money", "0.50");
		// the detail now lists who took it
		a = detail("9001");
		View row = list(a, R.id.mPullToRefreshListView).getAdapter().getView(1, null, null);
		assertTrue(texts(row).contains("推猫用户"));
	}

	@Test
	public void takingAnswerTaskOpensAnswerScreen() throws Exception {
		// each ad's detail carries what the screen reads: the older answer packet 8021 has its advertiser and preview
		assertTrue(texts(detail("8021").getWindow().getDecorView()).contains("推猫科技"));
		// Taking this task starts the answer screen with the ad id as a long missionId extra
		// instead of opening a share dialog.
		HomeMissioninfoActivity a = detail("9007");
		a.findViewById(R.id.getmission_homeinfo).performClick();
		Intent i = waitForStarted(a);
		assertEquals(AnswerMissionDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(9007L, i.getLongExtra("missionId", 0));
	}

	@Test
	public void takingWhenLoggedOutAsksToLogIn() throws Exception {
		// Saves a token other than the seeded one, so the app's session no longer matches the
		// server's user.
		logIn("10001", "old-token", "13800138000");
		HomeMissioninfoActivity a = detail("9001");
		a.findViewById(R.id.getmission_homeinfo).performClick();
		waitToast("请先登录");
		assertTrue(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.login) != null);
	}

	/** Waits for the list's rows and returns the texts of row i. */
	static View row(final ListView list, int i) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// A null adapter counts as not ready. getView then builds row i afresh, with no
				// convertView.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list.getAdapter().getView(i, null, list);
	}

	static Check count(final ListView list, final int n) {
		return new Check() {
			public boolean ok() {
				// The count must match exactly; any other count keeps waiting until the timeout.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	/** Publishes n more ads like the ad like. */
	static void moreAds(long like, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Copies the ad by parsing its JSON text, so each copy is a separate object. The
			// copies get ids counting up from 9900.
			TuimaoServer.store().array("ads").put(new JSONObject(TuimaoServer.store().find("ads", "ads_id", like).toString())
					.put("ads_id", 9900 + i));
		}
	}

	@Test
	public void missionDetailAsksAgainForTheTakersPageThatWasEmpty() throws Exception {
		ListView list = list(detail("9001"), R.id.mPullToRefreshListView);
		// The takers fit on one page, so the next page comes back empty.
		more(list);
		waitToast("没有更多数据了");
		// Eleven takers for 9001: the page that was empty now holds one, so the count becomes the
		// header plus one row, which is 2.
		for (int i = 0; i < 11; i++) {
			TuimaoServer.store().array("user_tasks").put(new JSONObject().put("uid", 10001).put("ads_id", 9001));
		}
		more(list);
		waitFor(count(list, 2));
	}

	@Test
	public void redPacketListOpensMissionDetail() throws Exception {
		RedBaoListActivity a = start(RedBaoListActivity.class);
		ListView list = list(a, R.id.all_pulltorefresh);
		View found = row(list, 0);
		// Scans the rows in order until the answer red packet's title shows up.
		for (int i = 1; !texts(found).contains("答题红包：推猫知识"); i++) {
			found = row(list, i);
		}
		found.performClick();
		// The row opens the detail with its ad id as a string touid extra.
		assertEquals("9007", waitForStarted(a).getStringExtra("touid"));
	}

	@Test
	public void redPacketListSortsByTakersAndByTheShareOfCopiesTaken() throws Exception {
		// 8022: two takers of 12 copies; 8021: one of 2
		TuimaoServer.store().find("ads", "ads_id", 8021).put("free_times", 1);
		TuimaoServer.store().array("user_tasks").put(new JSONObject().put("uid", 10001).put("ads_id", 8022))
				.put(new JSONObject().put("uid", 10002).put("ads_id", 8022)).put(new JSONObject().put("uid", 10001).put("ads_id", 8021));
		RedBaoListActivity a = start(RedBaoListActivity.class);
		final ListView list = list(a, R.id.all_pulltorefresh);
		assertTrue(texts(row(list, 0)).contains("答题抢红包"));
		// all_num sorts by takers, putting 8022 (two) first. all_scale sorts by the share of
		// copies taken, putting 8021 first (1 of 2 beats 2 of 12).
		a.findViewById(R.id.all_num).performClick();
		waitFor(firstRow(list, "答题红包：推猫吉祥物"));
		a.findViewById(R.id.all_scale).performClick();
		waitFor(firstRow(list, "答题红包：推猫公众号"));
	}

	private static Check firstRow(final ListView list, final String title) {
		return new Check() {
			public boolean ok() {
				// Checks only row 0. The reorder reply arrives asynchronously, so this is used
				// with waitFor.
				return list.getAdapter().getCount() > 0 && texts(list.getAdapter().getView(0, null, list)).contains(title);
			}
		};
	}

	@Test
	public void redPacketListPagesOnAfterAnEmptyPageAndFromTheStartOfANewOrder() throws Exception {
		RedBaoListActivity a = start(RedBaoListActivity.class);
		ListView list = list(a, R.id.all_pulltorefresh);
		row(list, 0);
		// The seeded red packets fit on one page, so the next page is empty.
		more(list);
		waitToast("没有更多数据了");
		// 11 red packets: a second page
		moreAds(9007, 7);
		more(list);
		// 11 − 7 = 4 rows shown; the second page, asked for again, adds the eleventh packet, which
		// makes 5.
		waitFor(count(list, 5));
		a.findViewById(R.id.all_num).performClick();
		// A new order starts from the first page: ten rows, then the eleventh with one more page.
		waitFor(count(list, 10));
		more(list);
		waitFor(count(list, 11));
	}

	@Test
	public void transpondListShowsShareTasks() throws Exception {
		TranspondActivity a = start(TranspondActivity.class);
		assertTrue(texts(row(list(a, R.id.all_pulltorefresh), 0)).contains("推猫"));
		assertTrue(texts(a.getWindow().getDecorView()).contains("本地美食节邀你转发"));
	}

	@Test
	public void transpondAsksAgainForThePageThatWasEmpty() throws Exception {
		ListView list = list(start(TranspondActivity.class), R.id.all_pulltorefresh);
		row(list, 0);
		more(list);
		waitToast("没有更多数据了");
		// 11 share tasks: a second page
		moreAds(9001, 7);
		more(list);
		// Four seeded share tasks plus seven copies make 11; the repeated second page adds the one
		// past ten, which makes 5.
		waitFor(count(list, 5));
	}

	@Test
	public void myMissionsListOpensTaskIncome() throws Exception {
		MissionInfoActivity a = start(MissionInfoActivity.class);
		ListView list = list(a, R.id.my_pulltorefresh);
		View first = row(list, 0);
		// The seeded user's missions number four, all on one page.
		assertEquals(4, list.getAdapter().getCount());
		// the row shows its end date
		String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(4102444740000L));
		assertEquals(end, ((android.widget.TextView) first.findViewById(R.id.time_my)).getText().toString());
		// The info button inside the row, not the row itself, opens the task income screen.
		first.findViewById(R.id.info_my).performClick();
		Intent i = waitForStarted(a);
		assertEquals(MyinfoActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void missionFragmentShowsAllThenMyMissions() throws Exception {
		// A bare Activity hosts the fragment, whose layout supplies ids such as all_pulltorefresh.
		final android.app.Activity host = start(android.app.Activity.class);
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new MissionFragment()).commit();
		waitFor(new Check() {
			public boolean ok() {
				// Runs the pending add. The wait ends either when that call did work or once the
				// list view is present.
				return host.getFragmentManager().executePendingTransactions() || host.findViewById(R.id.all_pulltorefresh) != null;
			}
		});
		assertTrue(row(list(host, R.id.all_pulltorefresh), 0).findViewById(R.id.title_allmission) != null);
		host.findViewById(R.id.my_mission).performClick();
		// The tab switch commits a transaction; running it now puts my_pulltorefresh into the view
		// tree.
		host.getFragmentManager().executePendingTransactions();
		ListView my = list(host, R.id.my_pulltorefresh);
		row(my, 0);
		assertEquals(4, my.getAdapter().getCount());
	}

	/** MissionFragment in the activity, with its all-missions list and, on my, its my-missions list added. */
	static android.app.Activity mission(android.app.Activity host, boolean my) {
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new MissionFragment()).commit();
		// The add is run synchronously, so the fragment's views exist for the findViewById calls
		// that follow.
		host.getFragmentManager().executePendingTransactions();
		if (my) {
			host.findViewById(R.id.my_mission).performClick();
			host.getFragmentManager().executePendingTransactions();
		}
		return host;
	}

	/** Two pages, another order, a page the server fails to give and that page again: two pages of the new order. */
	private static void pagesOfAnotherOrder(android.app.Activity host, ListView list, int order) throws Exception {
		// Two full pages need at least 20 records behind the list. The calling test seeds 16 extra
		// tasks.
		waitFor(count(list, 10));
		more(list);
		waitFor(count(list, 20));
		host.findViewById(order).performClick();
		waitFor(count(list, 10));
		// Plants an unreadable user_tasks record so the next page request fails. failed waits for
		// the error and removes the record, and the same page asked for again brings the list to
		// 20.
		failNext("user_tasks");
		more(list);
		failed("user_tasks");
		more(list);
		waitFor(count(list, 20));
	}

	@Test
	public void missionListsPageOnInANewOrderAndAfterAFailedPage() throws Exception {
		JSONArray tasks = TuimaoServer.store().array("user_tasks");
		// Sixteen tasks on ad 9001 for the seeded user, with task ids from 900 to 915.
		for (int i = 0; i < 16; i++) {
			tasks.put(new JSONObject().put("task_id", 900 + i).put("uid", 10001).put("ads_id", 9001));
		}
		android.app.Activity host = mission(start(android.app.Activity.class), false);
		pagesOfAnotherOrder(host, list(host, R.id.all_pulltorefresh), R.id.all_num);
		host.findViewById(R.id.my_mission).performClick();
		host.getFragmentManager().executePendingTransactions();
		// The my-missions tab repeats the same paging with its own order button.
		pagesOfAnotherOrder(host, list(host, R.id.my_pulltorefresh), R.id.my_num);
	}

	@Test
	public void missionListsEmptyWhenTheServerHasNone() throws Exception {
		android.app.Activity host = mission(start(android.app.Activity.class), true);
		ListView all = list(host, R.id.all_pulltorefresh), my = list(host, R.id.my_pulltorefresh);
		waitFor(count(all, 10));
		waitFor(count(my, 4));
		// Empties the ads, so reordering either list returns nothing and both lists drop to 0.
		TuimaoServer.store().root().put("ads", new JSONArray());
		host.findViewById(R.id.my_num).performClick();
		waitFor(count(my, 0));
		host.findViewById(R.id.all_mission).performClick();
		host.getFragmentManager().executePendingTransactions();
		host.findViewById(R.id.all_num).performClick();
		waitFor(count(all, 0));
	}

	@Test
	public void missionListsArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
		ActivityController<android.app.Activity> left = Robolectric.buildActivity(android.app.Activity.class).setup();
		// the server holds its replies until the screen is gone
		synchronized (TuimaoServer.store()) {
			mission(left.get(), true);
			waitFor(new Check() {
				public boolean ok() {
					// Both lists' requests are in flight once two dialogs are showing.
					return ShadowDialog.getShownDialogs().size() == 2;
				}
			});
			// The activity is destroyed inside the synchronized block, so its replies can only
			// come after that.
			left.pause().stop().destroy();
		}
		// back on the screen, its lists arrive after the earlier replies
		android.app.Activity back = mission(start(android.app.Activity.class), true);
		// The new screen's list must reach 4 despite the late replies meant for the destroyed one.
		waitFor(count(list(back, R.id.my_pulltorefresh), 4));
	}

	@Test
	public void turningTheScreenKeepsOneMissionList() throws Exception {
		ActivityController<android.app.Activity> screen = Robolectric.buildActivity(android.app.Activity.class).setup();
		mission(screen.get(), true);
		// recreate destroys and rebuilds the activity along with its restored fragments.
		screen.recreate();
		screen.get().getFragmentManager().executePendingTransactions();
		// Exactly one child under layout means a single mission list after recreation, not a
		// restored one plus a new one.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.layout)).getChildCount());
		waitFor(count(list(screen.get(), R.id.all_pulltorefresh), 10));
	}

	@Test
	public void personTabOpensRedPacketsAndMyMissions() throws Exception {
		MainActivity main = start(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("judge", 3));
		// getNextStartedActivity removes each intent it returns, so each click's intent is read
		// before the next click.
		main.findViewById(R.id.hongbao_person).performClick();
		assertEquals(RedBaoListActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		main.findViewById(R.id.mission_person).performClick();
		assertEquals(MissionInfoActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
	}
}
