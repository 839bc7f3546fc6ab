package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.widget.EditText;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.utils.PostSMSUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;

import stubserver.AccountRoutes;
import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

public class OldChangePhoneActivityTest extends AppTestCase {

	private final List<Object> screens = new ArrayList<Object>();

	/** PostSMSUtil's countdowns would tick on into the next tests: stop them. */
	@After
	public void stopCountdowns() throws Exception {
		// replies on their way start countdowns too: let them arrive first
		drainReplies();
		Field timer = PostSMSUtil.class.getDeclaredField("timer");
		timer.setAccessible(true);
		for (Object screen : screens) {
			for (Field f : screen.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getType() == PostSMSUtil.class && f.get(screen) != null) {
					((Timer) timer.get(f.get(screen))).cancel();
				}
			}
		}
	}

	private static String codeSentTo(final String phone) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return AccountRoutes.lastCode(phone) != null;
			}
		});
		return AccountRoutes.lastCode(phone);
	}

	private static String answer(android.app.Activity a, int button) throws Exception {
		final String before = latestToast();
		a.findViewById(button).performClick();
		waitFor(new Check() {
			public boolean ok() {
				String now = latestToast();
				return now != null && !now.equals(before) && !now.equals("获取短信验证码成功!");
			}
		});
		return latestToast();
	}

	private static String userPhone() throws Exception {
		return TuimaoServer.store().find("users", "uid", 10001).getString("phone");
	}

	@Test
	public void phoneChangesOnlyWithBothCodesRight() throws Exception {
		logIn("10001", "demo-token-10001", "13800138000");
		OldChangePhoneActivity a = start(OldChangePhoneActivity.class, new Intent().putExtra("phone", "13800138000"));
		screens.add(a);
		a.findViewById(R.id.old_code_btn).performClick();
		String oldCode = codeSentTo("13800138000");
		((EditText) a.findViewById(R.id.phone_old)).setText("13911112222");
		a.findViewById(R.id.new_code_btn).performClick();
		String newCode = codeSentTo("13911112222");

		((EditText) a.findViewById(R.id.old_code)).setText(oldCode.equals("000000") ? "111111" : "000000");
		((EditText) a.findViewById(R.id.new_code)).setText(newCode);
		assertEquals("原手机验证码错误", answer(a, R.id.old_btn));
		((EditText) a.findViewById(R.id.old_code)).setText(oldCode);
		((EditText) a.findViewById(R.id.new_code)).setText(newCode.equals("000000") ? "111111" : "000000");
		assertEquals("新手机验证码错误", answer(a, R.id.old_btn));
		assertEquals("13800138000", userPhone());

		((EditText) a.findViewById(R.id.new_code)).setText(newCode);
		assertEquals("修改手机成功！", answer(a, R.id.old_btn));
		assertEquals("13911112222", userPhone());
	}

	@Test
	public void newPhoneScreenNeedsTheBoundPhonesCodeToo() throws Exception {
		logIn("10001", "demo-token-10001", "13800138000");
		NewPhoneActivity a = start(NewPhoneActivity.class);
		screens.add(a);
		((EditText) a.findViewById(R.id.phone_new)).setText("13911112222");
		a.findViewById(R.id.new_code_btn).performClick();
		((EditText) a.findViewById(R.id.new_code)).setText(codeSentTo("13911112222"));
		assertEquals("请输入原手机验证码", answer(a, R.id.old_btn));
		assertEquals("13800138000", userPhone());
	}
}
