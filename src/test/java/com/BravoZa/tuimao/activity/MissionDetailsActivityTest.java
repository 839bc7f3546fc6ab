/*
 * Takes and shares a task from the task detail screen and checks the stub store afterwards: the
 * user's money and points, the ad's remaining free_times and the result code. open starts the
 * screen for an ad id with the intent from mission and waits for the remaining-times text.
 * takeAndShare clicks share and picks the first platform, first closing a share dialog left open
 * by an earlier share. ShareSDK.nextResult sets the share outcome. Other tests cover the my-tasks
 * list and its income screen, the prompt for a logged-out user, and an ad limited to an area that
 * needs locating first.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import org.junit.Test;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MissionDetailsActivityTest extends TaskTestCase {

	private MissionDetailsActivity open(long adsId) throws Exception {
		final MissionDetailsActivity a = start(MissionDetailsActivity.class, mission(MissionDetailsActivity.class, adsId));
		waitFor(new Check() {
			public boolean ok() {
				return ((TextView) a.findViewById(R.id.times)).getText().length() > 0;
			}
		});
		return a;
	}

	/** Takes the task and shares it on WeChat moments (the first platform of the share dialog). */
	private void takeAndShare(MissionDetailsActivity a) throws Exception {
		// the share dialog stays open after a share: close it, so the item clicked is the new one's
		View close = shown(R.id.quxiao);
		// A null from shown means no share dialog is on screen, so there is nothing to close.
		if (close != null) {
			close.performClick();
		}
		a.findViewById(R.id.share_tv).performClick();
		((ViewGroup) waitShown(R.id.line_01)).getChildAt(0).performClick();
	}

	@Test
	public void shareTakenTaskCreditsReward() throws Exception {
		logIn();
		MissionDetailsActivity a = open(9001);
		assertEquals("单价：0.50*1元/次", ((TextView) a.findViewById(R.id.price)).getText().toString());
		assertEquals("剩余次数：20", ((TextView) a.findViewById(R.id.times)).getText().toString());
		takeAndShare(a);
		waitToast("分享成功！");
		// One share credits the unit price once (0.50), adds 10 points and uses one of the 20
		// remaining times.
		assertEquals("0.50", user().getString("money"));
		assertEquals(10, user().getInt("point"));
		assertEquals(19, ad(9001).getInt("free_times"));
		// After a successful share the detail screen sets result code 100.
		assertEquals(100, shadowOf(a).getResultCode());
	}

	@Test
	public void sharedTaskShowsInMyListAndItsIncomeScreen() throws Exception {
		logIn();
		takeAndShare(open(9001));
		waitToast("分享成功！");
		MissionListActivity l = start(MissionListActivity.class,
				new Intent().putExtra(MissionListActivity.MISSION_TYPE, MissionListActivity.TYPE_MISSION_COMMON));
		l.findViewById(R.id.my_mission_list_rb).performClick();
		// The second child of the content holder is the my-tasks fragment that the radio button
		// shows.
		View fragment = ((ViewGroup) l.findViewById(R.id.mission_content)).getChildAt(1);
		final ListView list = ((PullToRefreshListView) fragment.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(new Check() {
			public boolean ok() {
				// The list must hold four items before any row is read; the shared task's row is
				// item 2.
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		View row = list.getAdapter().getView(2, null, list);
		assertTrue(texts(row).contains("推猫春季新品转发") && texts(row).contains("我的收益：￥0.50"));
		row.findViewById(R.id.info_my).performClick();
		final MyinfoActivity income = start(MyinfoActivity.class, shadowOf(l).getNextStartedActivity());
		waitFor(new Check() {
			public boolean ok() {
				return texts(income.getWindow().getDecorView()).contains("100%");
			}
		});
		assertEquals("￥0.50", ((TextView) income.findViewById(R.id.total_money)).getText().toString());
	}

	@Test
	public void cancelledShareCreditsNothingAndTaskIsTakenOnce() throws Exception {
		logIn();
		MissionDetailsActivity a = open(9001);
		// Set to cancel before the first share; the second share below reports success.
		ShareSDK.nextResult = ShareSDK.RESULT_CANCEL;
		takeAndShare(a);
		waitToast("取消分享");
		assertEquals("0.00", user().getString("money"));
		// taken again after the cancel: the same slot, then shared
		takeAndShare(a);
		waitToast("分享成功！");
		// The cancelled take kept its slot, so after two takes only one of the 20 times is used.
		assertEquals(19, ad(9001).getInt("free_times"));
		assertEquals("0.50", user().getString("money"));
		// done: can't be taken a third time
		a.findViewById(R.id.share_tv).performClick();
		waitToast("您已完成该任务，不能重复领取");
		assertEquals("0.50", user().getString("money"));
	}

	@Test
	public void loggedOutTakeAsksToLogIn() throws Exception {
		MissionDetailsActivity a = open(9001);
		a.findViewById(R.id.share_tv).performClick();
		assertEquals("登录", ((TextView) waitShown(R.id.login)).getText().toString());
	}

	@Test
	public void areaOutsideTheAdsIsTakenAfterLocating() throws Exception {
		logIn();
		MissionDetailsActivity a = open(9002);
		a.findViewById(R.id.share_tv).performClick();
		assertEquals("该任务仅限广东省用户参与，请先定位", ((TextView) waitShown(R.id.exit_text)).getText().toString());
		assertEquals(10, ad(9002).getInt("free_times"));
		// Fakes a Guangdong location through system properties for the locate step; only the
		// latitude is cleared afterwards, in finally.
		System.setProperty("location.latitude", "23.13");
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "广州市");
		try {
			// The dialog's action button, id login, locates the user and then takes the task,
			// which opens the share dialog.
			shown(R.id.login).performClick();
			waitShown(R.id.line_01);
		} finally {
			System.clearProperty("location.latitude");
		}
		assertEquals("广东省", user().getString("province_name"));
		// Taking the task after locating used one of its 10 times and saved the province on the
		// user.
		assertEquals(9, ad(9002).getInt("free_times"));
	}
}
