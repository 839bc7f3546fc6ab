/*
 * Opens the per-task income screen for touid "1" and ads type 1. It checks the title, click count,
 * total earnings and a record row against the stub server's data. The fields fill in later, so the
 * test waits for the title before reading any of them.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyinfoActivityTest extends AppTestCase {

	@Test
	public void showsTheTasksEarnings() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyinfoActivity.class);
		intent.putExtra("touid", "1").putExtra("ads_type", 1);
		final MyinfoActivity a = start(MyinfoActivity.class, intent);
		final TextView title = (TextView) a.findViewById(R.id.title);
		waitFor(new Check() {
			public boolean ok() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("推猫新版上线，转发赚零花钱", title.getText().toString());
		assertEquals("点击：3次", ((TextView) a.findViewById(R.id.click)).getText().toString());
		assertEquals("￥1.50", ((TextView) a.findViewById(R.id.total_money)).getText().toString());
		String shown = texts(a.getWindow().getDecorView());
		// The flattened window text must include the record's time and its 50% share.
		assertTrue(shown, shown.contains("2026-12-02 11:30:00") && shown.contains("50%"));
	}
}
