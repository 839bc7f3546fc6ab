/*
 * Tests the withdrawal screen. Each test logs in and sets the user's balance to 100.00. loaded()
 * waits until the phone field is filled. typeCode requests a code and types the one AccountRoutes
 * recorded for 13800138000. applyAndConfirm clicks apply, then the confirm button of the latest
 * alert dialog. Client-side checks are read from the latest toast straight away; server replies
 * are awaited as toasts. Money and withdrawal records are read back from the user and the Store.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountRoutes;
import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyActivityTest extends AppTestCase {

	/**
	 * The server's own record for the user: a value put here is what the server sees on its next
	 * request, as the 55.00 case below depends on.
	 */
	private JSONObject user;

	@Before
	public void loggedInWithBalance() throws Exception {
		logIn();
		user = user();
		user.put("money", "100.00");
	}

	private static ApplyActivity loaded() throws Exception {
		final ApplyActivity a = start(ApplyActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				// The phone field being filled means the screen's load request has finished.
				return ((TextView) a.findViewById(R.id.phone_apply)).getText().length() > 0;
			}
		});
		return a;
	}

	/** Asks the server for a code and types the one it sent. */
	private static void typeCode(ApplyActivity a) throws Exception {
		a.findViewById(R.id.code_btn_apply).performClick();
		waitToast("获取短信验证码成功!");
		// lastCode gives the code most recently sent to that number, so the typed code is the
		// valid one.
		type(a, R.id.code_apply, AccountRoutes.lastCode("13800138000"));
	}

	/** Clicks apply and confirms the dialog. */
	private static void applyAndConfirm(ApplyActivity a) {
		a.findViewById(R.id.apply_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The request is sent only from the dialog's confirm button; apply alone submits nothing.
		dialog.getWindow().findViewById(R.id.queding).performClick();
	}

	@Test
	public void appliesToAlipayTakingTheMoneyOutOfTheBalance() throws Exception {
		final ApplyActivity a = loaded();
		assertEquals("￥100", ((TextView) a.findViewById(R.id.kemoney_apply)).getText().toString());
		a.findViewById(R.id.alipay_radiobutton).performClick();
		// Withdrawing 60 of 100 leaves 40.00. The record stores 60.00 with status "-1".
		type(a, R.id.money_apply, "60");
		type(a, R.id.alipay_name, "张三");
		type(a, R.id.alipay_number, "zhangsan@example.com");
		typeCode(a);
		applyAndConfirm(a);
		waitToast("提现申请已提交，请等待审核");
		assertTrue(a.isFinishing());
		assertEquals("40.00", user.getString("money"));
		JSONObject record = TuimaoServer.store().find("withdrawals", "alipay_num", "zhangsan@example.com");
		assertEquals("60.00", record.getString("money"));
		assertEquals("-1", record.getString("status"));
		// the account used is the one the next application starts with
		ApplyActivity next = loaded();
		assertEquals("张三", ((TextView) next.findViewById(R.id.alipay_name)).getText().toString());
	}

	@Test
	public void unauthenticatedUserIsSentToAuthenticate() throws Exception {
		ApplyActivity a = loaded();
		TextView auth = (TextView) a.findViewById(R.id.authenticate);
		assertEquals("未认证", auth.getText().toString());
		auth.performClick();
		Intent started = waitForStarted(a);
		assertEquals(AuthenticateActivity.class.getName(), started.getComponent().getClassName());
		// An unauthenticated user opens the authenticate screen with authenticate_state 0.
		assertEquals(0, started.getIntExtra("authenticate_state", -1));
	}

	@Test
	public void refusesAmountsOutsideBalanceAndMinimumAndEmptyFields() throws Exception {
		ApplyActivity a = loaded();
		// The checks fire in a fixed order: empty amount, below the minimum (30), above the
		// balance (150), then a missing card holder name. Each step fixes the previous fault.
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("请输入提现金额！", latestToast());
		type(a, R.id.money_apply, "30");
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("您输入的提现金额小于最低提现标准，请重新输入！", latestToast());
		type(a, R.id.money_apply, "150");
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("您输入的提现金额大于您的余额，请重新输入！", latestToast());
		// 3000000000 is beyond the int range, yet it must still be reported as more than the
		// balance.
		type(a, R.id.money_apply, "3000000000");
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("您输入的提现金额大于您的余额，请重新输入！", latestToast());
		type(a, R.id.money_apply, "60");
		type(a, R.id.code_apply, "123456");
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals("请输入银行卡对应的开户人姓名！", latestToast());
		// the server holds to the same rules
		user.put("money", "55.00");
		// applyupdata sends the request directly, skipping the screen's checks, so the server's
		// rules are tested. First, 55.00 is less than 60; then a 100.00 balance has no withdrawal
		// account set.
		a.applyupdata();
		waitToast("余额不足");
		user.put("money", "100.00");
		a.applyupdata();
		waitToast("请先设置提现账户");
		// Neither refused request adds a record, so the count stays at the 2 already in the store.
		assertEquals(2, TuimaoServer.store().array("withdrawals").length());
	}

	@Test
	public void phoneWithANewerPrefixGetsItsCode() throws Exception {
		user.put("phone", "16612345678");
		ApplyActivity a = loaded();
		assertTrue(code(a, R.id.code_btn_apply, "16612345678").length() > 0);
	}

	@Test
	public void wrongCodeMovesNoMoney() throws Exception {
		ApplyActivity a = loaded();
		type(a, R.id.money_apply, "60");
		type(a, R.id.name_apply, "张三");
		type(a, R.id.banknumber_apply, "6222020200112233445");
		type(a, R.id.bankname_apply, "工商银行");
		typeCode(a);
		// Types a code that cannot match the one sent: 000000, or 111111 if 000000 was the code
		// sent.
		type(a, R.id.code_apply, "000000".equals(AccountRoutes.lastCode("13800138000")) ? "111111" : "000000");
		applyAndConfirm(a);
		waitToast("验证码错误");
		assertEquals("100.00", user.getString("money"));
		// A rejected code moves no money and creates no withdrawal record.
		assertEquals(2, TuimaoServer.store().array("withdrawals").length());
	}
}
