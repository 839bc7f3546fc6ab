/*
 * Submits the feedback and business-join forms and checks that the stub server's store holds what
 * was typed. Feedback needs a login: empty content is refused locally and nothing is stored.
 * Non-empty content finishes the screen and is stored with the user's uid. The business-join form
 * is sent without a login, and only its name field and a non-empty toast are checked.
 */
package com.BravoZa.tuimao.activity;

import android.widget.EditText;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.json.JSONArray;
import org.junit.Test;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedbackActivityTest extends AppTestCase {

	@Test
	public void feedbackIsStoredAndEmptyOneRefused() throws Exception {
		logIn();
		final FeedbackActivity activity = start(FeedbackActivity.class);
		activity.findViewById(R.id.feedback).performClick();
		// The empty-content toast is the latest one right after the click, with no wait, because
		// no request is made.
		assertEquals("请输入您的意见及建议！", latestToast());
		assertEquals(0, TuimaoServer.store().array("feedback").length());

		((EditText) activity.findViewById(R.id.content_feedback)).setText("希望多一些答题任务");
		activity.findViewById(R.id.feedback).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return activity.isFinishing();
			}
		});
		assertEquals("您的意见提交成功，感谢您的反馈！", latestToast());
		JSONArray stored = TuimaoServer.store().array("feedback");
		assertEquals("希望多一些答题任务", stored.getJSONObject(0).getString("content"));
		// 10001 is the uid of the user that logIn signs in.
		assertEquals(10001, stored.getJSONObject(0).getLong("uid"));
	}

	@Test
	public void businessJoinIsStored() throws Exception {
		// No logIn here: the business-join form is submitted without a session.
		final BusinessJoinActivity activity = start(BusinessJoinActivity.class);
		((EditText) activity.findViewById(R.id.business_name)).setText("街角咖啡");
		((EditText) activity.findViewById(R.id.name)).setText("王先生");
		((EditText) activity.findViewById(R.id.telphone)).setText("13900001111");
		activity.findViewById(R.id.submit).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return activity.isFinishing();
			}
		});
		assertEquals("街角咖啡", TuimaoServer.store().array("business_join").getJSONObject(0).getString("business_name"));
		assertFalse(latestToast().isEmpty());
	}
}
