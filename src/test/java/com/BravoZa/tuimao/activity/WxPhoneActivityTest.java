/*
 * Follows a Weixin sign-in that needs a phone number. The login screen's button starts the binding
 * screen, which requests an SMS code and registers with the code the stub server last sent.
 * Registration is refused until the agreement box is ticked. Afterwards the stub user holds the
 * intent's openid and the stored token matches, and handing the result back to the login screen
 * leaves it with result code 1000 and the new uid.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.json.JSONObject;

import stubserver.AccountRoutes;
import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.activity.LoginActivityTest.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WxPhoneActivityTest extends AppTestCase {

	@Test
	public void weixinUserBindsAPhoneAndIsLoggedIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.weixin_login).performClick();
		// The intent the login screen started is reused to launch the binding screen, so its
		// openid extra reaches that screen.
		Intent bind = waitForStarted(login);
		WxPhoneActivity wx = start(WxPhoneActivity.class, bind);
		type(wx, R.id.phone_wx, "13712345678");
		wx.findViewById(R.id.code_wx_btn).performClick();
		waitToast("获取短信验证码成功!");
		// The stub server keeps the last code sent to each phone, which lets the test type the
		// real code.
		type(wx, R.id.code_wx, AccountRoutes.lastCode("13712345678"));
		type(wx, R.id.password, "wxpass1");
		type(wx, R.id.twopassword, "wxpass1");
		wx.findViewById(R.id.register_btn).performClick();
		// Registering before the agreement box is ticked is refused with a toast.
		assertEquals("请勾选协议！", latestToast());
		wx.findViewById(R.id.checkbox_wx).performClick();
		wx.findViewById(R.id.register_btn).performClick();
		waitForFinish(wx);

		JSONObject user = TuimaoServer.store().find("users", "phone", "13712345678");
		assertEquals(bind.getStringExtra("openid"), user.getString("openid"));
		assertEquals(user.getString("token"), wx.readToken());
		// The result is fed back as RESULT_CANCELED, and the login screen still ends with result
		// code 1000 and the new uid stored.
		shadowOf(login).receiveResult(bind, Activity.RESULT_CANCELED, null);
		assertEquals(1000, shadowOf(login).getResultCode());
		assertEquals(user.getString("uid"), login.readUID());
	}
}
