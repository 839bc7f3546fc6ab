/*
 * Tests the withdrawal screens with the seeded user's balance set to 120.00 before each test. The
 * tests cover the record list and balance, a full withdrawal request with an SMS code, changing
 * the bank card, and an amount too large for an int. The first test also scans the device log,
 * cleared before the apply screen starts, to check that the bank_num field name never appears
 * there.
 */
package com.BravoZa.tuimao;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.TuimaoServer;

import static com.BravoZa.tuimao.OldProfileTest.waitField;
import static com.BravoZa.tuimao.OldSettingsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The older money screens: withdraw records, applying for a withdrawal, setting the bank card. */
public class OldMoneyTest extends AppTestCase {

	@Before
	public void login() throws Exception {
		logIn();
		// user() is the store's own record, so this put changes the balance the server reports.
		user().put("money", "120.00");
	}

	@Test
	public void recordsThenWithdrawToBankCard() throws Exception {
		final WithdrawActivity w = start(WithdrawActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return "120.00元".equals(((TextView) w.findViewById(R.id.money_withdraw)).getText().toString());
			}
		});
		ListView records = OldMissionTest.list(w, R.id.mfreshListView);
		// The seeded withdrawal records number three.
		assertEquals(3, records.getAdapter().getCount());
		w.findViewById(R.id.btn_withdraw).performClick();
		Intent i = waitForStarted(w);
		assertEquals(ApplyActivity.class.getName(), i.getComponent().getClassName());
		// Cleared here so that only logs from the apply flow are checked at the end.
		ShadowLog.clear();
		final ApplyActivity a = start(ApplyActivity.class, i);
		waitFor(new Check() {
			public boolean ok() {
				// The apply screen shows the balance as the whole number 120, not 120.00.
				return "120".equals(((TextView) a.findViewById(R.id.kemoney_apply)).getText().toString());
			}
		});
		type(a, R.id.money_apply, "60");
		type(a, R.id.code_apply, code(a, R.id.code_btn_apply, "13800138000"));
		type(a, R.id.name_apply, "张三");
		type(a, R.id.banknumber_apply, "6222020200001234567");
		type(a, R.id.id_apply, "11010119900101123X");
		type(a, R.id.bankname_apply, "工商银行");
		a.findViewById(R.id.apply_btn).performClick();
		// The confirm dialog is clicked right after the apply click, with no wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		// 120 − 60 leaves 60.00 in the server record.
		waitField("money", "60.00");
		// getJSONObject(2) is the record this request appended to withdrawals.
		assertEquals("6222020200001234567", TuimaoServer.store().array("withdrawals").getJSONObject(2).optString("bank_num"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("the device log shows the account: " + item.msg, item.msg.contains("bank_num"));
		}
	}

	@Test
	public void editApplySetsBankCard() throws Exception {
		EditApplyActivity a = start(EditApplyActivity.class, with(EditApplyActivity.class, "phone", "13800138000"));
		type(a, R.id.name_edi_apply, "李四");
		type(a, R.id.banknum_edi_apply, "6222020200007654321");
		type(a, R.id.id_edi_apply, "11010119900101123X");
		type(a, R.id.bankname_edi_apply, "建设银行");
		a.findViewById(R.id.edi_apply_btn).performClick();
		// Without a code the screen refuses at once; the toast is read without waiting.
		assertEquals("请输入验证码！", latestToast());
		type(a, R.id.code_edi_apply, code(a, R.id.code_btn_apply, "13800138000"));
		a.findViewById(R.id.edi_apply_btn).performClick();
		waitToast("修改成功!");
		assertEquals("6222020200007654321",
				TuimaoServer.store().array("withdraw_accounts").getJSONObject(0).optString("bank_num"));
	}

	@Test
	public void applyRefusesAnAmountPastAnInt() throws Exception {
		ApplyActivity a = start(ApplyActivity.class);
		OldMeTest.waitText(a, R.id.kemoney_apply, "120");
		// 3000000000 is above Integer.MAX_VALUE (2147483647). The screen must still answer that
		// the amount exceeds the balance.
		type(a, R.id.money_apply, "3000000000");
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("您输入的提现金额大于您的余额，请重新输入！", latestToast());
	}
}
