/*
 * Registers through the sign-up screen against the stub server, where AccountRoutes keeps the last
 * code sent to each phone. requestCode() has to run before fill(), because the code exists only
 * once the server has answered the request. fill() also enters a fixed name and the password
 * twice. One test checks that success stores the account, logs the device in with the server's
 * token and uid, and opens the profile flow. The other checks that bad input registers nobody and
 * leaves the device logged out.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.json.JSONObject;

import stubserver.AccountRoutes;
import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppTestCase {

	/** Asks for a code for phone and waits until the server has sent it. */
	static String requestCode(RegisterActivity reg, final String phone) throws Exception {
		type(reg, R.id.phone_register, phone);
		reg.findViewById(R.id.code_btn).performClick();
		waitToast("获取短信验证码成功!");
		// Returns the code the server recorded, read only after the success toast shows the
		// request finished.
		return AccountRoutes.lastCode(phone);
	}

	private static void fill(RegisterActivity reg, String code, String password) {
		type(reg, R.id.code_register, code);
		type(reg, R.id.name_register, "小明");
		type(reg, R.id.password, password);
		type(reg, R.id.twopassword, password);
	}

	@Test
	public void registerWithSmsCodeLogsInAndGoesToTheProfile() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		fill(reg, requestCode(reg, "13912345678"), "abc123");
		reg.findViewById(R.id.register_btn).performClick();
		Intent next = waitForStarted(reg);
		assertEquals(PerfectLocationActivity.class.getName(), next.getComponent().getClassName());
		JSONObject user = TuimaoServer.store().find("users", "phone", "13912345678");
		assertEquals("小明", user.getString("username"));
		// The token and uid saved on the device are exactly those in the server's user record.
		assertEquals(user.getString("token"), reg.readToken());
		assertEquals(user.getString("uid"), reg.readUID());
		assertTrue(reg.isLogin());

		// a phone registers once
		reg = start(RegisterActivity.class);
		// Asking for a code for a phone that already has an account is refused by the server.
		type(reg, R.id.phone_register, "13912345678");
		reg.findViewById(R.id.code_btn).performClick();
		waitToast("该手机号已注册");
	}

	@Test
	public void wrongCodeEmptyFieldAndBadPhoneAreRefused() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		// The agreement link opens the agreement screen, which is started to check that it runs.
		reg.findViewById(R.id.chakan).performClick();
		Intent agreement = waitForStarted(reg);
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		start(AgreementActivity.class, agreement);
		String code = requestCode(reg, "13912345678");
		// Fills in a code that surely differs from the real one: 111111 if the real one is 000000,
		// otherwise 000000.
		fill(reg, code.equals("000000") ? "111111" : "000000", "abc123");
		reg.findViewById(R.id.register_btn).performClick();
		waitToast("验证码错误");
		// An empty code is refused on the device before any request, so the toast is there at
		// once.
		fill(reg, "", "abc123");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入手机验证码!", latestToast());
		// A seven-digit number fails the local phone check, so no code request is sent.
		type(reg, R.id.phone_register, "1391234");
		reg.findViewById(R.id.code_btn).performClick();
		assertEquals("请输入正确的手机号码!", latestToast());
		// After all refusals the server still has no user for that phone.
		assertNull(TuimaoServer.store().find("users", "phone", "13912345678"));
		assertFalse(reg.isLogin());
	}
}
