/*
 * Checks that the phone-authorization screen, opened with type perfect, sends a voice code and
 * refuses a wrong code. On the right code it must mark the phone authorized on the server, pay
 * 1.00 and open the main screen.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.json.JSONObject;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;

public class PhoneAuthorizeTest extends AppTestCase {

	@Test
	public void voiceCodeConfirmsThePhoneThenMain() throws Exception {
		logIn();
		PhoneAuthorize auth = start(PhoneAuthorize.class, new Intent().putExtra("type", "perfect"));
		auth.findViewById(R.id.get_voice_code).performClick();
		waitToast("语音验证码已发送，请注意接听来电");
		// The stub's AccountRoutes keeps the last code sent to each phone, so the test can read
		// back the real code.
		String code = AccountRoutes.lastCode("13800138000");
		// Uses a code that surely differs from the real one: 111111 when the real one is 000000,
		// otherwise 000000.
		type(auth, R.id.auth_code, code.equals("000000") ? "111111" : "000000");
		auth.findViewById(R.id.submit).performClick();
		waitToast("验证码错误");
		type(auth, R.id.auth_code, code);
		auth.findViewById(R.id.submit).performClick();
		Intent main = waitForStarted(auth);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// judge is the extra MainActivity reads to pick its starting tab.
		assertEquals(3, main.getIntExtra("judge", 0));
		JSONObject user = user();
		assertEquals(1, user.getInt("phone_auth"));
		assertEquals("1.00", user.getString("money"));
	}
}
