/*
 * Checks the notice screen, opened on the messages tab with panduan 2, against the stub store. It
 * covers the unread mark, the detail screen whose HTML goes into a WebView, and the read state the
 * server records. It also covers paging and failure handling in the pull-to-refresh list. rows
 * waits until a fragment has a view and its list holds exactly n items, then returns that list.
 * detail waits for the detail screen's WebView to receive loadDataWithBaseURL and returns the
 * loaded data.
 */
package com.BravoZa.tuimao.activity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeActivityTest extends AppTestCase {

	private static ListView rows(final Fragment f, final int n) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// getView is null until the fragment has built its view, so it is checked before
				// the list is looked up.
				return f.getView() != null && list(f).getAdapter().getCount() == n;
			}
		});
		return list(f);
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.notice_pull)).getRefreshableView();
	}

	private static View row(ListView l, int i) {
		// Builds a fresh row from the adapter rather than reading the on-screen child, so the row
		// reflects the adapter's current data.
		return l.getAdapter().getView(i, null, l);
	}

	private static String detail(android.app.Activity info) throws Exception {
		final WebView web = (WebView) info.findViewById(R.id.webview);
		waitFor(new Check() {
			public boolean ok() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void messagesAndNoticesWithReadState() throws Exception {
		logIn();
		ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class,
				new Intent().putExtra("panduan", 2)).setup();
		NoticeActivity activity = screen.get();
		ListView messages = rows(activity.messageFragment, 2);
		// message 1 is unread, message 2 was read
		assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.new_notice).getVisibility());
		assertEquals(View.GONE, row(messages, 1).findViewById(R.id.new_notice).getVisibility());
		row(messages, 0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageinfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(detail(start(MessageinfoActivity.class, next)).contains("任务审核通过"));
		// Opening message 1 records user 10001 as the first entry of its readers in the store.
		assertEquals(10001, TuimaoServer.store().find("messages", "id", 1).getJSONArray("readers").getLong(0));

		activity.findViewById(R.id.notice).performClick();
		ListView notices = rows(activity.noticeFragment, 2);
		assertTrue(texts(row(notices, 0)).contains("提现规则调整"));
		row(notices, 0).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoticeInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(detail(start(NoticeInfoActivity.class, next)).contains("单笔提现最低10元"));
		// read now: back on the list, it shows without the new mark
		screen.pause().resume();
		notices = rows(activity.noticeFragment, 2);
		assertEquals(View.GONE, row(notices, 0).findViewById(R.id.new_notice).getVisibility());
	}

	private static NoticeActivity messages() {
		logIn();
		return Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("panduan", 2)).setup().get();
	}

	@Test
	public void aRefreshThatFailsShowsTheEmptyView() throws Exception {
		NoticeActivity activity = messages();
		ListView list = rows(activity.messageFragment, 2);
		failNext("messages");
		pull(activity.messageFragment.getView().findViewById(R.id.notice_pull), 10, 60, 500, 500);
		failed("messages");
		// The failed refresh must end with the list's empty view visible.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void aPageOfMessagesThatFailedIsAskedAgain() throws Exception {
		JSONArray all = TuimaoServer.store().array("messages");
		// Ten copies of the first message, with ids 100 to 109, make twelve messages in all, so
		// the first page of ten leaves two for the next page.
		for (int i = 0; i < 10; i++) {
			all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", 100 + i));
		}
		NoticeActivity activity = messages();
		ListView list = rows(activity.messageFragment, 10);
		failNext("messages");
		// The first request for the next page fails; the second more must ask for that page again
		// and bring the count to 12.
		more(list);
		failed("messages");
		more(list);
		rows(activity.messageFragment, 12);
	}
}
