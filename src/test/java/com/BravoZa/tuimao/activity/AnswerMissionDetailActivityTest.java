/*
 * Tests the answer-to-earn mission screen for mission 9003. open() logs in, starts the screen with
 * TaskTestCase's mission intent and waits until the like count is filled, which shows the detail
 * has loaded. answer() works through the activity's popupWindow field: it opens the question
 * popup, clicks one radio child per question, then submits. The tests check the toasts, the user's
 * money, the award label, and the result code set when the back key is pressed.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnswerMissionDetailActivityTest extends TaskTestCase {

	private AnswerMissionDetailActivity open() throws Exception {
		logIn();
		final AnswerMissionDetailActivity a = start(AnswerMissionDetailActivity.class, mission(AnswerMissionDetailActivity.class, 9003));
		waitFor(new Check() {
			public boolean ok() {
				// The like count having text means the mission detail has arrived.
				return ((TextView) a.findViewById(R.id.good_num_tv)).getText().length() > 0;
			}
		});
		return a;
	}

	/** Opens the questions, picks the given answer (by place) of each and submits them. */
	private void answer(AnswerMissionDetailActivity a, int... picks) throws Exception {
		a.findViewById(R.id.answer_award).performClick();
		// The question list lives in popupWindow, which the preceding click opens, so the popup
		// must exist before this lookup.
		ListView list = (ListView) a.popupWindow.getContentView().findViewById(R.id.answer_list);
		for (int i = 0; i < picks.length; i++) {
			// Each row is built fresh from the adapter. picks[i] is the child index in question
			// i's group, so picks {0, 1} chooses the first answer of question 0 and the second of
			// question 1.
			RadioGroup group = (RadioGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.answer_group);
			group.getChildAt(picks[i]).performClick();
			// the picked answer's indicator shows
			assertTrue(((RadioButton) group.getChildAt(picks[i])).getButtonDrawable().getIntrinsicWidth() > 0);
		}
		// Submits whatever was picked. With fewer picks than questions, the screen refuses with
		// 未答完....
		a.popupWindow.getContentView().findViewById(R.id.answer_tv).performClick();
	}


	@Test
	public void rightAnswersEarnTheReward() throws Exception {
		AnswerMissionDetailActivity a = open();
		answer(a, 0, 0);
		waitToast("回答正确");
		assertEquals("1.00", user().getString("money"));
		assertEquals("回答正确 获得￥1.0", ((TextView) a.findViewById(R.id.answer_award)).getText().toString());
		// A single back key-down makes the screen finish with its result: 100 after a correct
		// answer, RESULT_CANCELED without one.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(100, shadowOf(a).getResultCode());
	}

	@Test
	public void backWithoutAnsweringIsNoSuccess() throws Exception {
		AnswerMissionDetailActivity a = open();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void leavingBrieflyKeepsThePage() throws Exception {
		logIn();
		ActivityController<AnswerMissionDetailActivity> c = Robolectric.buildActivity(AnswerMissionDetailActivity.class,
				mission(AnswerMissionDetailActivity.class, 9003)).setup();
		// Pausing and resuming must not reload the web view, so its reload count stays 0.
		c.pause().resume();
		assertEquals(0, shadowOf((WebView) c.get().findViewById(R.id.webview)).getReloadInvocations());
	}

	@Test
	public void wrongAnswerEarnsNothingAndOnlyOneTry() throws Exception {
		AnswerMissionDetailActivity a = open();
		// Answering only one question draws the incomplete-answer toast without using up the
		// single try, since the next submission is still graded.
		answer(a, 0);
		assertEquals("未答完...", latestToast());
		answer(a, 0, 1);
		waitToast("回答错误");
		assertEquals("0.00", user().getString("money"));
		// After a wrong answer, even correct picks are refused and money stays 0.00. A fresh open
		// shows the same refusal on the award label.
		answer(a, 0, 0);
		waitToast("你已经答过了");
		assertEquals("0.00", user().getString("money"));
		assertEquals("你已经答过了", ((TextView) open().findViewById(R.id.answer_award)).getText().toString());
	}

	@Test
	public void likeCountsOnce() throws Exception {
		AnswerMissionDetailActivity a = open();
		// The seeded like count of 12 becomes 13 after one like, and a second like is refused.
		assertEquals("12", ((TextView) a.findViewById(R.id.good_num_tv)).getText().toString());
		a.findViewById(R.id.good_img).performClick();
		waitToast("点赞成功！");
		assertEquals("13", ((TextView) a.findViewById(R.id.good_num_tv)).getText().toString());
		a.findViewById(R.id.good_img).performClick();
		waitToast("您已经赞过了");
	}
}
