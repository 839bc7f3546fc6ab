/*
 * Drives the withdraw-account edit screen as the logged-in user and checks what reaches the stub
 * server. The screen is opened with the user's phone and every account extra empty. One test
 * switches to the Alipay form, asks for an SMS code and enters the code the stub server recorded
 * for that phone. It then confirms and opens the apply screen to see the new account shown. The
 * other fills the bank-card form: a missing bank name is refused before any request, a wrong code
 * is refused by the server, and neither stores anything.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditApplyActivityTest extends AppTestCase {

	private EditApplyActivity a;

	@Before
	public void open() {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditApplyActivity.class);
		// Every account extra is an empty string, so both tests start from a user with no saved
		// bank or Alipay details.
		intent.putExtra("phone", "13800138000").putExtra("kainame", "").putExtra("banknum", "").putExtra("bankname", "")
				.putExtra("alipay_name", "").putExtra("alipay_num", "");
		a = start(EditApplyActivity.class, intent);
	}

	@Test
	public void setsTheAlipayAccountThatTheNextApplicationUses() throws Exception {
		// The bank form's confirm button is shown at first and hidden once the Alipay option is
		// picked, so the Alipay form is confirmed with its own button further down.
		assertTrue(a.findViewById(R.id.edi_apply_btn).isShown());
		a.findViewById(R.id.alipay_radiobutton).performClick();
		assertFalse(a.findViewById(R.id.edi_apply_btn).isShown());
		type(a, R.id.name, "李四");
		type(a, R.id.alipay, "lisi@example.com");
		a.findViewById(R.id.post).performClick();
		waitToast("获取短信验证码成功!");
		// Uses the code the stub server issued for this phone, so the confirmation passes the
		// server's check.
		type(a, R.id.verification_code, AccountRoutes.lastCode("13800138000"));
		a.findViewById(R.id.confrim).performClick();
		waitToast("修改成功!");
		assertTrue(a.isFinishing());
		// The apply screen is started only after the edit screen finishes; waiting for its Alipay
		// number shows the new account came back from the server.
		final ApplyActivity apply = start(ApplyActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return "lisi@example.com".equals(((TextView) apply.findViewById(R.id.alipay_number)).getText().toString());
			}
		});
		assertEquals("李四", ((TextView) apply.findViewById(R.id.alipay_name)).getText().toString());
	}

	@Test
	public void bankCardNeedsEveryFieldAndTheRightCode() throws Exception {
		type(a, R.id.name_edi_apply, "王五");
		type(a, R.id.banknum_edi_apply, "6222020200112233445");
		// This code was never issued, so only the server can refuse it.
		type(a, R.id.code_edi_apply, "123456");
		View ok = a.findViewById(R.id.edi_apply_btn);
		ok.performClick();
		// The bank-name check runs before any request, so its toast is already the latest one
		// without waiting.
		assertEquals("请输入银行卡的开户行！", latestToast());
		type(a, R.id.bankname_edi_apply, "工商银行");
		ok.performClick();
		waitToast("验证码错误");
		assertFalse(a.isFinishing());
		// Neither the local refusal nor the server refusal may leave a withdraw account in the
		// store.
		assertEquals(0, TuimaoServer.store().array("withdraw_accounts").length());
	}
}
