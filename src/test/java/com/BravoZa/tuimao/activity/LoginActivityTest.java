/*
 * Logs in through the login screen against the stub server and checks the result code, the saved
 * session and the refusals. logIn(phone, password) starts a fresh login screen, types both fields
 * and clicks login; the caller then waits for a toast or for the finish. The WeChat test first
 * reaches the binding screen for an unbound openid. It then attaches that openid to the user and
 * logs in again, finishing like a password login.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

	/**
	 * Static and not private, so it can be called from other classes in this package.
	 */
	static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
	}

	private LoginActivity logIn(String phone, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_login, phone);
		type(login, R.id.password_login, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInStoresTheIssuedTokenAndAnswers1000() throws Exception {
		LoginActivity login = logIn("13800138000", "123456");
		waitForFinish(login);
		// The login screen finishes with result code 1000 on success.
		assertEquals(1000, shadowOf(login).getResultCode());
		assertTrue(login.isLogin());
		assertEquals("10001", login.readUID());
		assertEquals("13800138000", login.readPhone());
		JSONObject user = user();
		assertEquals(user.getString("token"), login.readToken());
		// The saved token must be the one the server issued at this login, not the literal
		// demo-token-10001.
		assertFalse("demo-token-10001".equals(login.readToken()));
	}

	@Test
	public void wrongPasswordUnknownPhoneAndBadInputAreRefused() throws Exception {
		LoginActivity login = logIn("13800138000", "654321");
		waitToast("密码错误");
		logIn("13900000000", "123456");
		waitToast("该手机号未注册");
		// A malformed phone and an empty password are refused before any request, so their toasts
		// are read without waiting.
		logIn("12345", "123456");
		assertEquals("请输入正确的手机号码!", latestToast());
		logIn("13800138000", "");
		assertEquals("请输入密码!", latestToast());
		assertFalse(login.isLogin());
	}

	@Test
	public void weixinWithoutPhoneGoesToBindingAndBoundOneLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.weixin_login).performClick();
		Intent bind = waitForStarted(login);
		assertEquals(WxPhoneActivity.class.getName(), bind.getComponent().getClassName());
		String openid = bind.getStringExtra("openid");
		// The binding intent carries the WeChat profile's openid, and sex 1.
		assertEquals(1, bind.getIntExtra("sex", 0));

		// Attaching the openid to the user record lets the next WeChat login find a bound account.
		user().put("openid", openid);
		login = start(LoginActivity.class);
		login.findViewById(R.id.weixin_login).performClick();
		waitForFinish(login);
		assertEquals(1000, shadowOf(login).getResultCode());
		assertEquals("10001", login.readUID());
	}
}
