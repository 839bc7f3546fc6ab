/*
 * Tests the award screen for mission 8031. It waits for the name and checks the remaining count
 * and the stored login flag. It then checks that the join button starts WebMissionActivity with
 * the page URL and ads_type 8, and that the first share option reports success.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AwardsActivityTest extends TaskTestCase {

	@Test
	public void showsTheActivityJoinsOnTheWebAndShares() throws Exception {
		logIn();
		final AwardsActivity a = start(AwardsActivity.class, mission(AwardsActivity.class, 8031));
		waitFor(new Check() {
			public boolean ok() {
				// TextView.length() is the length of its text, so this waits until the name has
				// loaded.
				return ((TextView) a.findViewById(R.id.name)).length() > 0;
			}
		});
		assertTrue(texts(a.getWindow().getDecorView()).contains("剩余次数：50次"));
		assertTrue(PreferenceHelper.readBoolean(a, "tuimao", "ISLOGIN", false));

		a.findViewById(R.id.participation).performClick();
		Intent web = waitForStarted(a);
		assertEquals(WebMissionActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://appapi.example/ads/page?ads_id=8031", web.getStringExtra("url"));
		assertEquals(8, web.getIntExtra("ads_type", 0));

		a.findViewById(R.id.share).performClick();
		((ViewGroup) waitShown(R.id.line_01)).getChildAt(0).performClick();
		waitToast("分享成功！");
	}
}
