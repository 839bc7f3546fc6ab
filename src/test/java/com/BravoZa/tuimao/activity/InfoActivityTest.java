/*
 * Exercises the logged-in user's profile screen: rows that open other screens with extras, the sex
 * and birthday dialogs, and the nickname, industry and hobby pickers. Each is checked against the
 * user record in the stub store. openProfile starts the screen and waits for the phone text, so
 * every test begins with the profile loaded. Tests that change the user record call it again to
 * get a screen built from the new data. open keeps clicking a row until it starts an activity,
 * because those rows respond only once their list has loaded.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoActivityTest extends AppTestCase {

	private InfoActivity info;

	@Before
	public void openProfile() throws Exception {
		logIn();
		info = start(InfoActivity.class);
		waitFor(new Check() {
			public boolean ok() {
				return ((TextView) info.findViewById(R.id.phone_text_redact)).getText().length() > 0;
			}
		});
	}

	/** Clicks the row until it opens its screen (its list comes with comm/enumlist). */
	private Intent open(final int row) throws Exception {
		// A one-element array lets the anonymous Check hand the started intent back to the method.
		final Intent[] got = new Intent[1];
		waitFor(new Check() {
			public boolean ok() {
				info.findViewById(row).performClick();
				// getNextStartedActivity removes the intent it returns, so each round sees only a
				// newly started screen or null.
				got[0] = shadowOf(info).getNextStartedActivity();
				return got[0] != null;
			}
		});
		return got[0];
	}

	@Test
	public void accountPasswordAndAuthenticationRowsOpenTheirScreens() throws Exception {
		// Plants a withdraw account with an Alipay number and sets identity_auth to -2. The
		// account row then passes the number on, and the authentication row reports the checking
		// state.
		TuimaoServer.store().array("withdraw_accounts").put(new JSONObject().put("uid", "10001").put("alipay_num", "zs@example.com"));
		user().put("identity_auth", -2);
		// Opened again so the screen is built from the changed records.
		openProfile();
		Intent account = open(R.id.withdraw_info);
		assertEquals(EditApplyActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("zs@example.com", account.getStringExtra("alipay_num"));
		assertEquals("13800138000", open(R.id.password_info).getStringExtra("phone"));
		assertEquals("info", open(R.id.phone_authorize_layout).getStringExtra("type"));
		Intent auth = open(R.id.identity_authentication);
		assertEquals(AuthenticateActivity.AUTHENTICATE_CHECKING, auth.getIntExtra(AuthenticateActivity.AUTHENTICATE_STATE, -1));
	}

	@Test
	public void sexIsChosenInPlace() throws Exception {
		info.findViewById(R.id.sex_redact).performClick();
		// The sex dialog is the latest dialog shown; choosing woman must update the label and
		// store sex as "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
		final TextView sex = (TextView) info.findViewById(R.id.sex_text_redact);
		waitFor(new Check() {
			public boolean ok() {
				return "女".equals(sex.getText().toString());
			}
		});
		assertEquals("2", user().getString("sex"));
	}

	/** Opens the birthday dialog on the stored birthday; confirming it stores the chosen date. */
	private Dialog birthday(String stored) throws Exception {
		// The birthday is written before the profile is reopened, so the dialog starts from this
		// stored value.
		user().put("birthday", stored);
		openProfile();
		info.findViewById(R.id.birthday_click).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void confirm(Dialog dialog, final String stored) throws Exception {
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(new Check() {
			public boolean ok() {
				// Confirming must change the stored value, so a confirm that writes back the same
				// date never satisfies the wait.
				return !stored.equals(user().optString("birthday"));
			}
		});
	}

	@Test
	public void aBirthdayNotInDashesOpensOnTheDefaultDate() throws Exception {
		confirm(birthday("1990/05/17"), "1990/05/17");
		// A slash-separated date does not give a starting date, so the dialog opens on January 1
		// twenty years back: with current year Y, confirming stores (Y-20)-01-01.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 20) + "-01-01", user().getString("birthday"));
	}

	@Test
	public void theDayStaysWithinAShorterMonth() throws Exception {
		Dialog dialog = birthday("1990-03-31");
		// the month wheel is moved up by one item, from March to April
		View month = dialog.findViewById(R.id.month);
		// Measuring with unspecified specs gives the wheel's natural height, and dividing it by 7
		// gives the height of one of seven items.
		month.measure(0, 0);
		int item = month.getMeasuredHeight() / 7;
		long t = SystemClock.uptimeMillis();
		// Down, move and up are each one second apart, and the move is exactly one item upward, so
		// the wheel advances a single month.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 500 - item, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 500 - item, 0));
		confirm(dialog, "1990-03-31");
		// April has 30 days, so the 31st from March is clamped to 30 when the month changes.
		assertEquals("1990-04-30", user().getString("birthday"));
	}

	@Test
	public void nicknameIsEditedOnItsScreen() throws Exception {
		info.findViewById(R.id.name_info).performClick();
		final EditActivity edit = start(EditActivity.class, shadowOf(info).getNextStartedActivity());
		// The edit screen opens on the current nickname, passed through the intent the info row
		// started.
		assertEquals("推猫用户", ((EditText) edit.findViewById(R.id.text_edit)).getText().toString());
		((EditText) edit.findViewById(R.id.text_edit)).setText("小猫");
		edit.findViewById(R.id.edit_btn).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return edit.isFinishing();
			}
		});
		assertEquals("小猫", user().getString("username"));
	}

	@Test
	public void industryIsPickedFromTheList() throws Exception {
		final SelectIndustryActivity pick = start(SelectIndustryActivity.class, open(R.id.industry_redact));
		ListView list = (ListView) pick.findViewById(R.id.list_industry);
		// Clicks the item at position 1; the stored industry must become "22".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(new Check() {
			public boolean ok() {
				return pick.isFinishing();
			}
		});
		assertEquals("22", user().getString("industry"));
	}

	@Test
	public void hobbiesArePickedTogether() throws Exception {
		final SelectInterestActivity pick = start(SelectInterestActivity.class, open(R.id.hobby_redact));
		ListView list = (ListView) pick.findViewById(R.id.list_interest);
		for (int i = 0; i < 2; i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox_interest)).setChecked(true);
		}
		pick.findViewById(R.id.btn_interest).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return pick.isFinishing();
			}
		});
		// The chosen ids are joined with a comma after each one, including the last.
		assertEquals("41,42,", user().getString("hobby"));
	}
}
