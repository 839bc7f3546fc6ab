/*
 * Exercises feedback, the notice and message screens, and the two phone-change screens against the
 * stub server. Results are read either from the server's Store or from the user's record through
 * OldProfileTest.waitField. The with helper builds a start intent carrying one extra. waitPage
 * reads the HTML a screen passed to its web view, because these pages are loaded as data strings
 * rather than URLs. Phone changes get their codes through code(), whose return value is typed into
 * the code field.
 */
package com.BravoZa.tuimao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.OldProfileTest.waitField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older settings screens: feedback, notices and messages, changing the phone. */
public class OldSettingsTest extends AppTestCase {

	/**
	 * Runs before every test, so each screen sees a logged-in user.
	 */
	@Before
	public void login() {
		logIn();
	}

	/**
	 * Builds an explicit intent for class c. An Integer is stored as an int extra; any other value
	 * is cast to String, so passing any other type throws ClassCastException.
	 */
	static Intent with(Class<?> c, String key, Object value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		return value instanceof Integer ? i.putExtra(key, (Integer) value) : i.putExtra(key, (String) value);
	}

	static void waitPage(final android.app.Activity a, final String text) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// Reads the shadow's last loadDataWithBaseURL call, which is null until the screen
				// has loaded anything. That is why the null check comes before reading data.
				String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() == null ? null
						: shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
				return html != null && html.contains(text);
			}
		});
	}

	@Test
	public void feedbackIsStored() throws Exception {
		FeedbackActivity a = start(FeedbackActivity.class);
		// Clicking with both fields empty must only show a prompt toast, before anything is sent.
		a.findViewById(R.id.feedback).performClick();
		assertEquals("请输入您的意见及建议！", latestToast());
		type(a, R.id.content_feedback, "希望多些任务");
		type(a, R.id.phone_feedback, "13800138000");
		a.findViewById(R.id.feedback).performClick();
		waitToast("您的意见提交成功，感谢您的反馈！");
		// Reads the first entry of the server's stored feedback array and expects it to hold the
		// typed content.
		assertEquals("希望多些任务", TuimaoServer.store().array("feedback").getJSONObject(0).optString("content"));
	}

	@Test
	public void noticesListThenNoticeAndMessagePages() throws Exception {
		// The screen is started with panduan set to 1, and its notice list is expected to include
		// the title 提现规则调整.
		final NoticeActivity n = start(NoticeActivity.class, with(NoticeActivity.class, "panduan", 1));
		waitFor(new Check() {
			public boolean ok() {
				return texts(n.getWindow().getDecorView()).contains("提现规则调整");
			}
		});
		// The notice and message pages are started directly with a touid string extra rather than
		// from a list click.
		waitPage(start(NoticeInfoActivity.class, with(NoticeInfoActivity.class, "touid", "2")), "单笔提现最低10元");
		waitPage(start(MessageinfoActivity.class, with(MessageinfoActivity.class, "touid", "1")), "任务审核通过");
		// Opening message 1 is expected to add the logged-in user 10001 to that message's readers
		// on the server.
		assertTrue(TuimaoServer.store().find("messages", "id", 1).getJSONArray("readers").toString().contains("10001"));
	}

	@Test
	public void noticesShowOneTabAfterTheScreenTurns() throws Exception {
		// setup followed by recreate rebuilds the activity as a configuration change would, before
		// the tab is clicked.
		final NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, with(NoticeActivity.class, "panduan", 1))
				.setup().recreate().get();
		n.findViewById(R.id.message).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return texts(n.getWindow().getDecorView()).contains("任务审核通过");
			}
		});
		ViewGroup tabs = (ViewGroup) n.findViewById(R.id.layout);
		int shown = 0;
		// Counts the visible children of the tab container. The test needs exactly one, so a
		// recreated screen that shows a second tab fails.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void changePhoneWithBothCodes() throws Exception {
		// The current phone number is passed in as the "phone" extra.
		OldChangePhoneActivity a = start(OldChangePhoneActivity.class,
				with(OldChangePhoneActivity.class, "phone", "13800138000"));
		// Each code is requested for its own number: the old code for the current phone, the new
		// code for the target phone.
		type(a, R.id.old_code, code(a, R.id.old_code_btn, "13800138000"));
		type(a, R.id.phone_old, "13700137000");
		type(a, R.id.new_code, code(a, R.id.new_code_btn, "13700137000"));
		a.findViewById(R.id.old_btn).performClick();
		// Success is judged by the phone stored in the record, not by a toast.
		waitField("phone", "13700137000");
	}

	@Test
	public void changePhoneSendsACodeTo16xAndRefusesAComma() throws Exception {
		OldChangePhoneActivity a = start(OldChangePhoneActivity.class,
				with(OldChangePhoneActivity.class, "phone", "13800138000"));
		// A number containing a comma must be refused with a toast before any code is requested.
		type(a, R.id.phone_old, "1,012345678");
		a.findViewById(R.id.new_code_btn).performClick();
		assertEquals("请输入正确的手机号码！", latestToast());
		type(a, R.id.phone_old, "16600166000");
		// This code() call exists only to request a code for a 166 number; the test needs it to
		// complete.
		code(a, R.id.new_code_btn, "16600166000");
	}

	@Test
	public void newPhoneBindsPhoneOfUserWithout() throws Exception {
		// Blanks the phone, so the bind screen serves a user who has none.
		OldProfileTest.user().put("phone", "");
		NewPhoneActivity a = start(NewPhoneActivity.class);
		type(a, R.id.phone_new, "13600136000");
		type(a, R.id.new_code, code(a, R.id.new_code_btn, "13600136000"));
		a.findViewById(R.id.old_btn).performClick();
		waitField("phone", "13600136000");
	}
}
