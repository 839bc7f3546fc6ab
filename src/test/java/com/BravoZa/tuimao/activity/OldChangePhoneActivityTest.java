/*
 * Drives the phone-change screens against the stub server. It asks for SMS codes for the old and
 * the new number, then submits with first one code wrong and then the other, and checks that the
 * bound phone changes only once both codes are right. answer() clicks a button and waits for a
 * toast that differs from the one shown before the click and is not the code-sent toast. That way
 * neither a leftover toast nor the code request's own toast is taken as the answer to the click.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OldChangePhoneActivityTest extends AppTestCase {

	private static String answer(android.app.Activity a, int button) throws Exception {
		final String before = latestToast();
		a.findViewById(button).performClick();
		waitFor(new Check() {
			public boolean ok() {
				String now = latestToast();
				// Skips the code-sent toast, so only a toast produced after the clicked button
				// ends the wait.
				return now != null && !now.equals(before) && !now.equals("获取短信验证码成功!");
			}
		});
		return latestToast();
	}

	private static String userPhone() throws Exception {
		return user().getString("phone");
	}

	@Test
	public void phoneChangesOnlyWithBothCodesRight() throws Exception {
		logIn();
		OldChangePhoneActivity a = start(OldChangePhoneActivity.class, new Intent().putExtra("phone", "13800138000"));
		String oldCode = code(a, R.id.old_code_btn, "13800138000");
		// a number of the newer 19x range
		type(a, R.id.phone_old, "19911112222");
		String newCode = code(a, R.id.new_code_btn, "19911112222");

		// Picks a code that surely differs from the real one: 111111 if the real code happens to
		// be 000000, otherwise 000000.
		type(a, R.id.old_code, oldCode.equals("000000") ? "111111" : "000000");
		type(a, R.id.new_code, newCode);
		assertEquals("原手机验证码错误", answer(a, R.id.old_btn));
		type(a, R.id.old_code, oldCode);
		type(a, R.id.new_code, newCode.equals("000000") ? "111111" : "000000");
		assertEquals("新手机验证码错误", answer(a, R.id.old_btn));
		// Neither refused attempt touched the phone stored for the user on the server.
		assertEquals("13800138000", userPhone());

		type(a, R.id.new_code, newCode);
		assertEquals("修改手机成功！", answer(a, R.id.old_btn));
		assertEquals("19911112222", userPhone());
	}

	@Test
	public void newPhoneScreenNeedsTheBoundPhonesCodeToo() throws Exception {
		logIn();
		NewPhoneActivity a = start(NewPhoneActivity.class);
		type(a, R.id.phone_new, "13911112222");
		type(a, R.id.new_code, code(a, R.id.new_code_btn, "13911112222"));
		// Without the old phone's code the change is refused, even though the new phone's code is
		// valid, and the stored phone stays as it was.
		assertEquals("请输入原手机验证码", answer(a, R.id.old_btn));
		assertEquals("13800138000", userPhone());
	}
}
