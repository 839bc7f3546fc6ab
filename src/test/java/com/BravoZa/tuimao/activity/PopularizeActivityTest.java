/*
 * Covers the invite screen. With two seeded users, only the logged-in user's direct invitee is
 * listed and a second-level invitee is left out. The screen shows the invite code and the reward,
 * and the share dialog's first target reports success. When nobody is logged in, the screen raises
 * a dialog that offers login.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PopularizeActivityTest extends AppTestCase {

	@Test
	public void listsInviteesAndSharesTheCode() throws Exception {
		// someone else's invitee is not counted
		TuimaoServer.store().array("users").put(new JSONObject("{uid:10002,username:'小推',inviter:10001}"))
				.put(new JSONObject("{uid:10003,username:'别人',inviter:10002}"));
		logIn();
		final PopularizeActivity a = start(PopularizeActivity.class);
		final TextView code = (TextView) a.findViewById(R.id.code);
		waitFor(new Check() {
			public boolean ok() {
				// The code text is filled only from the server's answer, so a non-empty code marks
				// the screen as loaded.
				return code.getText().length() > 0;
			}
		});
		String shown = texts(a.getWindow().getDecorView());
		// The collected text is the failure message, so a failure shows everything the screen
		// held.
		assertTrue(shown, shown.contains("TM0001") && shown.contains("小推") && !shown.contains("别人"));
		assertEquals("￥1.00", ((TextView) a.findViewById(R.id.money_popularize)).getText().toString());
		a.findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		((ViewGroup) share.findViewById(R.id.line_01)).getChildAt(0).performClick();
		waitToast("分享成功");
	}

	@Test
	public void notLoggedInOffersLogin() throws Exception {
		start(PopularizeActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				// Both checks are needed: before the answer there may be no dialog at all, or the
				// latest dialog may lack the login button.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login) != null;
			}
		});
	}
}
