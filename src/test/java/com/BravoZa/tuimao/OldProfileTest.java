/*
 * Drives the older profile-editing screens under Robolectric against the stub server and checks
 * that each edit reaches the seeded user's record. Every test starts logged in. Screens are
 * chained by taking the intent the previous screen fired and starting the next activity with it.
 * Results are read back by polling the user record through waitField, because a save finishes only
 * after the click that started it has returned.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older profile screens: RedactActivity and the screens it opens. */
public class OldProfileTest extends AppTestCase {

	/**
	 * Runs before every test, so each screen opens with a logged-in session.
	 */
	@Before
	public void login() {
		logIn();
	}

	/** Waits until the seeded user's field holds the value. */
	static void waitField(final String field, final String value) throws Exception {
		// Polls instead of reading once, because the save reaches the record after the click
		// returns. optString gives an empty string for a missing field, so a missing field never
		// matches a nonempty value.
		waitFor(new Check() {
			public boolean ok() throws Exception {
				return value.equals(user().optString(field));
			}
		});
	}

	static void clickRow(final ListView list, final int row) throws Exception {
		// Waits until the adapter exists and holds more than row items. For example, row 1 needs a
		// count of at least 2, since a list fills only after its data arrives.
		waitFor(new Check() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > row;
			}
		});
		// Builds the row view from the adapter instead of taking a laid-out child, so the click
		// works before layout. Both position and id are passed as row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	static Intent next(Activity a) {
		// Returns the intent the activity started most recently that has not yet been read from
		// the shadow, or null when there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void redactShowsProfileAndSetsSex() throws Exception {
		// The record is seeded before the screen starts, so its first load shows these values.
		// Education "4" is expected to display as 本科.
		user().put("wxNum", "wx123").put("education", "4");
		final RedactActivity a = start(RedactActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return "本科".equals(((TextView) a.findViewById(R.id.education_text_redact)).getText().toString());
			}
		});
		assertEquals("wx123", ((TextView) a.findViewById(R.id.weixin_text_redact)).getText().toString());
		// Tapping the sex row opens a dialog, and the next line clicks its woman option through
		// the window of the latest dialog.
		a.findViewById(R.id.sex_redact).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.woman).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return "女".equals(((TextView) a.findViewById(R.id.sex_text_redact)).getText().toString());
			}
		});
		// the industry list goes to SelectIndustryActivity, which stores the choice
		a.findViewById(R.id.industry_redact).performClick();
		// The selection screen is started by hand from the captured intent, so any extras the
		// profile put on it reach SelectIndustryActivity.
		Intent i = next(a);
		SelectIndustryActivity s = start(SelectIndustryActivity.class, i);
		// Choosing row 1 of the industry list is expected to store industry "22" in the record.
		clickRow((ListView) s.findViewById(R.id.list_industry), 1);
		waitField("industry", "22");
	}

	@Test
	public void editActivityStoresWechatNumber() throws Exception {
		RedactActivity r = start(RedactActivity.class);
		r.findViewById(R.id.weixin_redact).performClick();
		final EditActivity e = start(EditActivity.class, next(r));
		assertEquals("修改微信号", ((TextView) e.findViewById(R.id.title_text_edit)).getText().toString());
		((EditText) e.findViewById(R.id.text_edit)).setText("wx-new");
		e.findViewById(R.id.edit_btn).performClick();
		waitField("wxNum", "wx-new");
		waitFor(new Check() {
			public boolean ok() {
				return e.isFinishing();
			}
		});
	}

	@Test
	public void provinceThenCityStoresRegion() throws Exception {
		SelectProvinceActivity p = start(SelectProvinceActivity.class);
		clickRow((ListView) p.findViewById(R.id.list_province), 2);
		SelectCityActivity c = start(SelectCityActivity.class, next(p));
		ListView cities = (ListView) c.findViewById(R.id.list_city);
		clickRow(cities, 1);
		waitField("city", "302");
		assertEquals("3", user().optString("province"));
		// the profile shows the names
		final RedactActivity r = start(RedactActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return "广东省-深圳市".equals(((TextView) r.findViewById(R.id.city_text_redact)).getText().toString());
			}
		});
	}
}
