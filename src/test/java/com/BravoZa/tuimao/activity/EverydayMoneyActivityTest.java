/*
 * Checks the daily-tasks screen: its task rows, the check-in row leading to the shake screen, and
 * the banner pager opening a web page. It also covers a check-in already recorded for today, a
 * pull before the first load, and a banner tapped across a pause and resume. show builds the
 * activity and keeps its controller for the lifecycle calls; open also waits until the list holds
 * the check-in row that the stub server supplies. click matches rows by their flattened text,
 * which starts with two spaces, the tag name and a newline.
 */
package com.BravoZa.tuimao.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EverydayMoneyActivityTest extends AppTestCase {

	private ActivityController<EverydayMoneyActivity> c;
	private EverydayMoneyActivity a;
	private ListView list;

	@Before
	public void logInDemo() {
		logIn();
	}

	private void show() {
		// setup runs create, start and resume, so the list view exists even though its rows may
		// not have arrived yet.
		c = Robolectric.buildActivity(EverydayMoneyActivity.class).setup();
		a = c.get();
		list = ((PullToRefreshListView) a.findViewById(R.id.refreshlistView)).getRefreshableView();
	}

	private void open() throws Exception {
		show();
		waitFor(new Check() {
			public boolean ok() {
				return texts(list).contains("签到");
			}
		});
	}

	/**
	 * Only visible children are scanned, so the first visible position is added to turn a child
	 * index into an adapter position.
	 */
	private void click(String tagname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The leading spaces and trailing newline pin the match to the title line, so a row
			// whose description begins with the same word is not clicked.
			if (texts(row).startsWith("  " + tagname + "\n")) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
			}
		}
	}

	@Test
	public void showsTheDaysThingsAndBannersAndOpensThem() throws Exception {
		open();
		assertTrue(texts(list).startsWith("  完善资料\n  完善资料，领取奖励\n  签到\n  每天摇一摇签到，领取红包\n"));
		click("签到");
		assertEquals(ShakeAndShakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) a.findViewById(R.id.advpager)).getChildAt(0).performClick();
		assertEquals("http://wap.portal.example/article-index-article-gongnue.html",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void signedInDayCannotSignAgain() throws Exception {
		// Records a check-in for user 10001 dated today, in the same yyyy-MM-dd form, before the
		// screen loads.
		TuimaoServer.store().array("sign_days").put(new JSONObject().put("uid", 10001)
				.put("signDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		open();
		click("签到");
		// On a day already signed in, clicking the check-in row starts no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		// only the check-in row is disabled
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows that contain the layout view are checked, and the check-in row is excluded
			// by its title.
			if (row.findViewById(R.id.layout) != null && !texts(row).startsWith("  签到\n")) {
				assertTrue(texts(row), row.findViewById(R.id.layout).isEnabled());
			}
		}
	}

	@Test
	public void pullBeforeTheFirstReplyLoadsTheList() throws Exception {
		show();
		// Pulls the list down before the first reply arrives; the wait below requires the rows to
		// load anyway.
		pull(a.findViewById(R.id.refreshlistView), 10, 60, 500, 500);
		waitFor(new Check() {
			public boolean ok() {
				return texts(list).contains("签到");
			}
		});
	}

	@Test
	public void bannerTappedWhileTheScreenReloadsOpensOnceItIsBack() throws Exception {
		open();
		final ViewGroup banners = (ViewGroup) a.findViewById(R.id.advpager);
		final View shown = banners.getChildAt(0);
		// Pause and resume rebuilds the banners. The old view is clicked before its replacement
		// appears, and the first new banner must then open the same page.
		c.pause().resume();
		shown.performClick();
		waitFor(new Check() {
			public boolean ok() {
				return banners.getChildAt(0) != shown;
			}
		});
		banners.getChildAt(0).performClick();
		assertEquals("http://wap.portal.example/article-index-article-gongnue.html",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}
}
