/*
 * Resets a password through the SMS-code flow and checks that the reset leaves the user logged in.
 * The code comes from the stub server's record for the phone, and the new password lands in the
 * stored user. The token saved on the device must equal the one the server stored. An unregistered
 * phone gets no code.
 */
package com.BravoZa.tuimao.activity;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.json.JSONObject;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordActivityTest extends AppTestCase {

	@Test
	public void newPasswordWithSmsCodeLogsIn() throws Exception {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.phone_forget, "13800138000");
		forget.findViewById(R.id.code_forget).performClick();
		waitToast("获取短信验证码成功!");
		type(forget, R.id.code_edit_forget, AccountRoutes.lastCode("13800138000"));
		type(forget, R.id.password_forget, "newpass1");
		type(forget, R.id.twopassword_forget, "newpass1");
		forget.findViewById(R.id.forget_btn).performClick();
		// A successful reset goes straight to the main screen instead of back to login.
		assertEquals(MainActivity.class.getName(), waitForStarted(forget).getComponent().getClassName());
		JSONObject user = user();
		assertEquals("newpass1", user.getString("password"));
		// The locally saved token must be the one now in the user record, so the reset also issued
		// a login.
		assertEquals(user.getString("token"), forget.readToken());
		assertTrue(forget.isLogin());
	}

	@Test
	public void unknownPhoneGetsNoCode() throws Exception {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.phone_forget, "13900000000");
		forget.findViewById(R.id.code_forget).performClick();
		waitToast("该手机号未注册");
	}
}
