/*
 * Checks the VIP grade screen against a logged-in user's experience points. With 600 points it
 * shows the level name, the next level's threshold and three experience rules; with 5 points the
 * experience figure settles at exactly 5.
 */
package com.BravoZa.tuimao.activity;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VipGradeActivityTest extends AppTestCase {

	@Test
	public void showsLevelFromExperience() throws Exception {
		logIn();
		// The points are set on the stub server's user before the screen starts, so the first load
		// already sees them.
		user().put("point", 600);
		final VipGradeActivity a = start(VipGradeActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				// Four rows in the explanation list mark that the level data has arrived, and the
				// other views are read only after that.
				return ((ListView) a.findViewById(R.id.list_explain)).getCount() == 4;
			}
		});
		assertEquals("LV2 | 黄金会员", ((TextView) a.findViewById(R.id.vip_grade)).getText().toString());
		assertEquals("2000", ((TextView) a.findViewById(R.id.nextLevelPoint)).getText().toString());
		assertEquals(3, ((GridView) a.findViewById(R.id.exp_rule_gridview)).getCount());
	}

	@Test
	public void smallExperienceIsCountedUpInFull() throws Exception {
		logIn();
		user().put("point", 5);
		final TextView exp = (TextView) start(VipGradeActivity.class).findViewById(R.id.exp);
		// Polled rather than read once, because the shown figure may pass through other values
		// before it settles on 5.
		waitFor(new Check() {
			public boolean ok() {
				return "5".equals(exp.getText().toString());
			}
		});
	}
}
