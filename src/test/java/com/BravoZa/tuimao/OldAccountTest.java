/*
 * Drives the password-change, WeChat phone-registration and forgotten-password screens against the
 * stub server. Each test fetches a real SMS code through code(), then checks the server's user
 * record or the session token the app saved.
 */
package com.BravoZa.tuimao;

import android.content.Intent;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;

import com.BravoZa.tuimao.activity.MainActivity;

import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.OldProfileTest.waitField;
import static org.junit.Assert.assertEquals;

/** The older account screens: changing the password, and the codes they ask for. */
public class OldAccountTest extends AppTestCase {

	private ChangeActivity change() {
		// Logs in before starting, so the screen's requests carry the seeded session. The phone
		// extra matches the seeded user's phone.
		logIn();
		return start(ChangeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChangeActivity.class)
				.putExtra("phone", "13800138000"));
	}

	@Test
	public void changePasswordWithCode() throws Exception {
		ChangeActivity a = change();
		// code() is evaluated before type, so the SMS request completes and its code is then
		// entered in the code field.
		type(a, R.id.code_change, code(a, R.id.code_btn, "13800138000"));
		type(a, R.id.old_change, "123456");
		type(a, R.id.password_change, "654321");
		type(a, R.id.twopassword_change, "654321");
		a.findViewById(R.id.change_btn).performClick();
		// The server record changes asynchronously, so the test waits on the field instead of
		// asserting once.
		waitField("password", "654321");
	}

	@Test
	public void changePasswordRefusesWrongOldPassword() throws Exception {
		ChangeActivity a = change();
		type(a, R.id.code_change, code(a, R.id.code_btn, "13800138000"));
		type(a, R.id.old_change, "000000");
		type(a, R.id.password_change, "654321");
		type(a, R.id.twopassword_change, "654321");
		a.findViewById(R.id.change_btn).performClick();
		// The seeded password is 123456 (the first test's old password), and a refused change must
		// leave it untouched.
		waitToast("原密码错误");
		assertEquals("123456", user().optString("password"));
	}

	@Test
	public void wechatUserRegistersPhoneAndIsLoggedIn() throws Exception {
		WxPhoneActivity a = start(WxPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WxPhoneActivity.class).putExtra("openid", "wx-open-1").putExtra("nickname", "微信用户"));
		type(a, R.id.phone_wx, "13900139000");
		type(a, R.id.code_wx, code(a, R.id.code_wx_btn, "13900139000"));
		type(a, R.id.password, "abcdef");
		type(a, R.id.twopassword, "abcdef");
		a.findViewById(R.id.register_btn).performClick();
		// The first click, with the agreement box unchecked, is checked locally; the toast is read
		// at once, without waiting.
		assertEquals("请勾选协议！", latestToast());
		((CheckBox) a.findViewById(R.id.checkbox_wx)).setChecked(true);
		a.findViewById(R.id.register_btn).performClick();
		waitToast("注册成功！");
		// The new user is found by openid, the extra the screen was started with.
		JSONObject user = TuimaoServer.store().find("users", "openid", "wx-open-1");
		assertEquals("13900139000", user.optString("phone"));
		// The token the server stored must be the one the app saved as its session token.
		assertEquals(user.optString("token"), PreferenceHelper.readString(a, "tuimao", "kUTOKEN_KEY", ""));
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		ForgetPasswordActivity a = start(ForgetPasswordActivity.class);
		type(a, R.id.phone_forget, "13800138000");
		type(a, R.id.code_edit_forget, code(a, R.id.code_forget, "13800138000"));
		type(a, R.id.password_forget, "112233");
		type(a, R.id.twopassword_forget, "112233");
		a.findViewById(R.id.forget_btn).performClick();
		waitField("password", "112233");
		// After the reset the screen starts MainActivity, read from the next started intent.
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertEquals(user().optString("token"), PreferenceHelper.readString(a, "tuimao", "kUTOKEN_KEY", ""));
	}
}
