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
		logIn("10001", "demo-token-10001", "13800138000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditApplyActivity.class);
		intent.putExtra("phone", "13800138000").putExtra("kainame", "").putExtra("banknum", "").putExtra("bankname", "")
				.putExtra("alipay_name", "").putExtra("alipay_num", "");
		a = start(EditApplyActivity.class, intent);
	}

	private void set(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return text.equals(latestToast());
			}
		});
	}

	@Test
	public void setsTheAlipayAccountThatTheNextApplicationUses() throws Exception {
		assertTrue(a.findViewById(R.id.edi_apply_btn).isShown());
		a.findViewById(R.id.alipay_radiobutton).performClick();
		assertFalse(a.findViewById(R.id.edi_apply_btn).isShown());
		set(R.id.name, "李四");
		set(R.id.alipay, "lisi@example.com");
		a.findViewById(R.id.post).performClick();
		toast("获取短信验证码成功!");
		set(R.id.verification_code, AccountRoutes.lastCode("13800138000"));
		a.findViewById(R.id.confrim).performClick();
		toast("修改成功!");
		assertTrue(a.isFinishing());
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
		set(R.id.name_edi_apply, "王五");
		set(R.id.banknum_edi_apply, "6222020200112233445");
		set(R.id.code_edi_apply, "123456");
		View ok = a.findViewById(R.id.edi_apply_btn);
		ok.performClick();
		assertEquals("请输入银行卡的开户行！", latestToast());
		set(R.id.bankname_edi_apply, "工商银行");
		ok.performClick();
		toast("验证码错误");
		assertFalse(a.isFinishing());
		assertEquals(0, TuimaoServer.store().array("withdraw_accounts").length());
	}
}
