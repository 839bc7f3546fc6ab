/*
 * Drives the web task screen. It starts the activity with a task id and an ad type, takes the URL
 * its WebView loaded, then sends requests to that URL directly over HTTP, as the page's browser
 * would. The survey test checks that an incomplete answer is refused, a full one pays once and a
 * repeat pays nothing. The answer test checks that a wrong answer pays nothing and blocks a second
 * try, and another test checks that a pause and resume keep the page.
 */
package com.BravoZa.tuimao.activity;

import android.webkit.WebView;

import com.BravoZa.tuimao.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebMissionActivityTest extends TaskTestCase {

	/** The page the screen's WebView loads for this task. */
	private static String pageUrl(long adsId, int type) {
		logIn();
		// The ads_type extra chooses the page: in these tests 7 gives the survey and 2 the answer
		// packet.
		WebMissionActivity a = start(WebMissionActivity.class, mission(WebMissionActivity.class, adsId).putExtra("ads_type", type));
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** What the browser gets for the url; with a form, posted there with the page's x. */
	private static String browse(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			// The page's own query is posted first and the form fields after it, so a form must
			// start with '&'. For a URL ending in '?x=abc' and the form '&q1=2', the body is
			// 'x=abc&q1=2'.
			c.getOutputStream().write((url.substring(url.indexOf("?") + 1) + form).getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to the end of the stream one byte at a time and decodes it as UTF-8 only at the
		// end, so no multibyte character is split.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void surveyPaysOnceWhenEveryQuestionIsAnswered() throws Exception {
		String url = pageUrl(9006, 7);
		assertTrue(url.startsWith("https://appapi.example/ads/survey?x="));
		assertTrue(browse(url, null).contains("您每天使用手机多久？"));
		// Only one of the two questions is answered, so the server refuses and pays nothing yet.
		assertTrue(browse(url, "&q1=1-3小时").contains("请回答所有问题"));
		assertTrue(browse(url, "&q1=1-3小时&q2=微信").contains("提交成功，获得2.00元"));
		assertEquals("2.00", user().getString("money"));
		// Resubmitting the same answers is refused, and the balance stays at 2.00.
		assertTrue(browse(url, "&q1=1-3小时&q2=微信").contains("您已提交过该问卷"));
		assertEquals("2.00", user().getString("money"));
	}

	@Test
	public void leavingTheSurveyBrieflyKeepsItsPage() throws Exception {
		logIn();
		ActivityController<WebMissionActivity> c = Robolectric.buildActivity(WebMissionActivity.class,
				mission(WebMissionActivity.class, 9006).putExtra("ads_type", 7)).setup();
		c.pause().resume();
		// A brief pause and resume must keep the loaded page, so no reload is recorded.
		assertEquals(0, shadowOf((WebView) c.get().findViewById(R.id.webView)).getReloadInvocations());
	}

	@Test
	public void answerRedPacketWrongAnswerPaysNothing() throws Exception {
		String url = pageUrl(9007, 2);
		assertTrue(browse(url, null).contains("推猫的任务单价以什么为单位？"));
		assertTrue(browse(url, "&q1=2").contains("啊哦，回答错误!"));
		assertEquals("0.00", user().getString("money"));
		assertTrue(browse(url, null).contains("你已经答过了"));
	}
}
