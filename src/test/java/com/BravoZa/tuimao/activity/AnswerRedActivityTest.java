/*
 * Tests the answer-red-packet screen against seeded missions 8021 and 8022. open() starts the
 * screen with a long missionId extra and waits until the submit label has text, which shows the
 * mission has loaded. answer() clicks a radio child of anwser_list, submits, and waits for the
 * reply toast. The balance is read from the user record.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnswerRedActivityTest extends AppTestCase {

	/**
	 * Runs before every test, so every answer is made by the logged-in user.
	 */
	@Before
	public void logInDemo() {
		logIn();
	}

	private static AnswerRedActivity open(long id) throws Exception {
		final AnswerRedActivity a = start(AnswerRedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnswerRedActivity.class).putExtra("missionId", id));
		waitFor(new Check() {
			public boolean ok() {
				// An empty label means the mission has not loaded yet. Once loaded, it reads 提交,
				// an earnings line or 已结束.
				return answerText(a).length() > 0;
			}
		});
		return a;
	}

	private static String answerText(AnswerRedActivity a) {
		return ((TextView) a.findViewById(R.id.answer_tv)).getText().toString();
	}

	/** Picks the answer at index and submits it; waits for the reply's toast. */
	private static void answer(AnswerRedActivity a, int index, String toast) throws Exception {
		((RadioButton) ((RadioGroup) a.findViewById(R.id.anwser_list)).getChildAt(index)).performClick();
		a.findViewById(R.id.answer_tv).performClick();
		waitToast(toast);
	}

	private static String balance() throws Exception {
		return user().getString("money");
	}

	@Test
	public void rightAnswerEarnsTheUnitPrice() throws Exception {
		AnswerRedActivity a = open(8021);
		assertTrue(texts(a.getWindow().getDecorView()).contains("剩余次数：10次"));
		assertEquals("提交", answerText(a));
		// On mission 8021, index 1 is the right answer. It pays 0.5, shown on the label and stored
		// as 0.50.
		answer(a, 1, "回答正确");
		assertEquals("我的收益：0.5元", answerText(a));
		assertEquals("0.50", balance());
	}

	@Test
	public void wrongAnswerEarnsNothingAndCannotBeRetried() throws Exception {
		answer(open(8021), 0, "回答错误");
		// Reopening after a wrong answer shows earnings of 0.00 and the earlier choice still
		// checked, so the question is not offered again.
		AnswerRedActivity again = open(8021);
		assertEquals("我的收益：0.00元", answerText(again));
		assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.anwser_list)).getChildAt(0)).isChecked());
		assertEquals("0.00", balance());
	}

	@Test
	public void endedActivityTakesNoAnswers() throws Exception {
		// Mission 8022 is over, so the label reads 已结束 instead of 提交.
		assertEquals("已结束", answerText(open(8022)));
	}
}
