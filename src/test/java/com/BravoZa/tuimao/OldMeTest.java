/*
 * Covers the invitation, ranking, sign-in calendar, task income and hobby screens. Each test seeds
 * the stub store with users, fund records or sign days before starting a screen. Results arrive
 * asynchronously, so assertions wait on view text or list size through waitText, row and count.
 * The today() helper keeps date-dependent seeds inside the current day.
 */
package com.BravoZa.tuimao;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.BravoZa.tuimao.base.MyApplication;

import cn.sharesdk.framework.ShareSDK;
import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.OldMissionTest.count;
import static com.BravoZa.tuimao.OldMissionTest.row;
import static com.BravoZa.tuimao.OldProfileTest.waitField;
import static com.BravoZa.tuimao.OldSettingsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older "me" screens: invitations and sharing them, ranking, sign-in calendar, a task's income, hobbies. */
public class OldMeTest extends AppTestCase {

	@Before
	public void login() {
		// Every test here runs as user 10001, the uid the seeded records refer to.
		logIn();
	}

	static void waitText(final android.app.Activity a, final int id, final String text) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// Matches the TextView's whole text exactly; a partial match keeps waiting.
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	static String today() {
		// Local date in the same yyyy-MM-dd form the seeded dates use, so a record dated today()
		// falls on today.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	@Test
	public void popularizeThenShareInvitation() throws Exception {
		// One user with inviter 10001 makes the invitation count read "1".
		TuimaoServer.store().array("users").put(new JSONObject().put("uid", 10002).put("username", "好友").put("inviter", 10001));
		PopularizeActivity p = start(PopularizeActivity.class);
		waitText(p, R.id.persons_popularize, "1");
		p.findViewById(R.id.share_btn).performClick();
		Intent i = waitForStarted(p);
		assertEquals("推猫：转发赚钱", i.getStringExtra("sharetitle"));
		InviteActivity a = start(InviteActivity.class, i);
		a.findViewById(R.id.wechat_share).performClick();
		waitToast("分享成功！");
		// The next share is cancelled, so the second platform shows the cancel toast. startServer
		// resets this before every test.
		ShareSDK.nextResult = ShareSDK.RESULT_CANCEL;
		a.findViewById(R.id.qq_share).performClick();
		waitToast("取消分享");
	}

	@Test
	public void inviteQueryListsTheFriendsWhoRegisteredInTheRange() throws Exception {
		// One friend registered today and one inside the queried March range. The count shows
		// both; the query must list only the older one.
		TuimaoServer.store().array("users").put(new JSONObject().put("uid", 10002).put("username", "新友").put("inviter", 10001)
				.put("reg_date", today() + " 09:00:00")).put(new JSONObject().put("uid", 10003).put("username", "老友")
				.put("inviter", 10001).put("reg_date", "2020-03-31 18:00:00"));
		final PopularizeActivity p = start(PopularizeActivity.class);
		waitText(p, R.id.persons_popularize, "2");
		// The query bounds are set directly on the fields, bypassing the date pickers, and are
		// written without leading zeros.
		p.star = "2020-3-1";
		p.end = "2020-3-31";
		p.findViewById(R.id.inquire).performClick();
		waitFor(new Check() {
			public boolean ok() {
				String shown = texts(p.getWindow().getDecorView());
				return shown.contains("老友") && !shown.contains("新友");
			}
		});
	}

	/** n friends invited by the user who registered in March 2020, from the friend number from. */
	static void invitees(int from, int n) throws Exception {
		// Uids start at 10100, so invitees(0, 1) then invitees(1, 10) give 10100 through 10110.
		for (int i = from; i < from + n; i++) {
			TuimaoServer.store().array("users").put(new JSONObject().put("uid", 10100 + i).put("username", "好友" + i)
					.put("inviter", 10001).put("reg_date", "2020-03-15 10:00:00"));
		}
	}

	@Test
	public void inviteQueryPagesOnAfterAnEmptyPageAndFromTheStartOfANewQuery() throws Exception {
		invitees(0, 1);
		PopularizeActivity p = start(PopularizeActivity.class);
		p.star = "2020-3-1";
		p.end = "2020-3-31";
		p.findViewById(R.id.inquire).performClick();
		ListView list = OldMissionTest.list(p, R.id.pullrefresh);
		row(list, 0);
		// One friend fills less than a page, so the next page comes back empty.
		more(list);
		waitToast("没有更多数据了");
		// 11 friends: a second page
		invitees(1, 10);
		// With 11 friends, the page that was empty now holds friend 10. The screen asks for that
		// same page again, so the list grows from 1 to 2 rather than reloading all 11.
		more(list);
		waitFor(count(list, 2));
		// A new query starts from the first page: 10 rows, and one more page adds the eleventh.
		p.findViewById(R.id.inquire).performClick();
		waitFor(count(list, 10));
		more(list);
		waitFor(count(list, 11));
	}

	@Test
	public void rankingShowsTodaysEarners() throws Exception {
		TuimaoServer.store().array("funds_records").put(new JSONObject().put("uid", 10001).put("amount", "2.00")
				.put("add_date", today() + " 08:00:00"));
		RankingActivity a = start(RankingActivity.class);
		waitText(a, R.id.title1, "今日收益");
		// Row 0 must show the seeded user's name, since that user has the only funds record dated
		// today.
		assertTrue(texts(row((ListView) a.findViewById(R.id.ranking_list), 0)).contains("推猫用户"));
	}

	@Test
	public void signInCalendarShowsMonthSum() throws Exception {
		// Replaces any sign_days with a single record for today, so the month sum equals its 0.35.
		TuimaoServer.store().root().put("sign_days", new JSONArray().put(new JSONObject().put("uid", 10001)
				.put("signDate", today()).put("money", "0.35")));
		waitText(start(SinginActivity.class), R.id.money_singin, "￥0.35元");
	}

	@Test
	public void taskIncomeListsItsClicks() throws Exception {
		MyinfoActivity a = start(MyinfoActivity.class, with(MyinfoActivity.class, "touid", "1"));
		ListView list = OldMissionTest.list(a, R.id.myPulltolist);
		// The first item carries the task's title, and more than one item means click rows follow
		// it.
		assertTrue(texts(row(list, 0)).contains("推猫新版上线，转发赚零花钱"));
		assertTrue(list.getAdapter().getCount() > 1);
	}

	@Test
	public void hobbiesAreStored() throws Exception {
		// The selection screen reads its choices from the application object, so the store's
		// interest list is placed there before the screen starts.
		JSONArray interest = TuimaoServer.store().object("enumlist").getJSONArray("interest");
		((MyApplication) RuntimeEnvironment.getApplication()).setArray(interest);
		SelectInterestActivity a = start(SelectInterestActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_interest);
		// Selects the first and third choices. The stored hobby is their ids, each followed by a
		// comma.
		row(list, 0).performClick();
		list.getAdapter().getView(2, null, list).performClick();
		a.findViewById(R.id.btn_interest).performClick();
		waitField("hobby", "41,43,");
	}
}
