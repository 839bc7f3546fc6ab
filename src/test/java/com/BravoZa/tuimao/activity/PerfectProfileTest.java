/*
 * Walks the profile-completion screens in turn, starting each screen from the intent the previous
 * one fired, then checks what reached the stub server's user record. next() taps the next button
 * and asserts which activity was launched. pick() first waits for the grid to fill from
 * comm/enumlist, because clicking an empty grid would select nothing. The tests simulate a
 * location fix through the location.* system properties, and noFix() clears them after every test
 * so that one test's fix cannot leak into another.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;

/** The profile steps in the order the screens hand on: location, birthday, sex, industry, income, education, hobby. */
public class PerfectProfileTest extends AppTestCase {

	private static Intent next(Activity a, Class<?> expected) throws Exception {
		a.findViewById(R.id.next).performClick();
		Intent intent = waitForStarted(a);
		// Checks the target by class name; the returned intent is what the caller then passes to
		// start() to open the following screen.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the choices from comm/enumlist, picks the items at the positions, then goes on. */
	private static Intent pick(Class<? extends Activity> cls, Intent in, Class<?> expected, int... positions) throws Exception {
		Activity a = start(cls, in);
		final GridView grid = (GridView) a.findViewById(R.id.gridview);
		waitFor(new Check() {
			public boolean ok() {
				return grid.getChildCount() > 0;
			}
		});
		for (int p : positions) {
			// The position is also passed as the row id.
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
		return next(a, expected);
	}

	@After
	public void noFix() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.province");
		System.clearProperty("location.city");
	}

	@Test
	public void profileStepsAreStoredAndPaid() throws Exception {
		logIn();
		final PerfectLocationActivity loc = start(PerfectLocationActivity.class);
		loc.findViewById(R.id.next).performClick();
		// Tapping next before any successful fix is refused on the spot, so the toast can be read
		// without waiting.
		assertEquals("请先定位才可点击下一步", latestToast());
		// without a fix the device fails and no place is taken
		loc.findViewById(R.id.text).performClick();
		waitToast("定位失败!");
		loc.findViewById(R.id.next).performClick();
		assertEquals("请先定位才可点击下一步", latestToast());
		// a fix that carries no place fails as well
		System.setProperty("location.latitude", "22.54");
		loc.findViewById(R.id.text).performClick();
		// No toast marks this failure, so the pending main-thread work is run out before the next
		// tap is checked.
		ShadowLooper.idleMainLooper();
		loc.findViewById(R.id.next).performClick();
		assertEquals("请先定位才可点击下一步", latestToast());
		System.setProperty("location.latitude", "22.54");
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "深圳市");
		loc.findViewById(R.id.text).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return "广东省-深圳市".equals(((TextView) loc.findViewById(R.id.text)).getText().toString());
			}
		});
		PerfectBirthdayActivity birthday = start(PerfectBirthdayActivity.class, next(loc, PerfectBirthdayActivity.class));
		birthday.findViewById(R.id.next).performClick();
		assertEquals("必须选择一项才可点击下一步", latestToast());
		birthday.findViewById(R.id.birthday_click).performClick();
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		dateDialog.findViewById(R.id.confirm).performClick();
		// The dialog's default date is January 1st twenty years before the current year: if the
		// clock says year Y, the text is (Y-20)-01-01.
		String date = (Calendar.getInstance().get(Calendar.YEAR) - 20) + "-01-01";
		assertEquals(date, ((TextView) birthday.findViewById(R.id.text)).getText().toString());
		PerfectSexActivity sex = start(PerfectSexActivity.class, next(birthday, PerfectSexActivity.class));
		sex.findViewById(R.id.woman).performClick();
		Intent in = next(sex, PerfectIndustryActivity.class);
		// Choosing woman hands sex 2 on to the industry step.
		assertEquals(2, in.getIntExtra("sex", 0));
		in = pick(PerfectIndustryActivity.class, in, PerfectIncomeActivity.class, 1);
		in = pick(PerfectIncomeActivity.class, in, PerfectEducationActivity.class, 0);
		in = pick(PerfectEducationActivity.class, in, PerfectHobbyActivity.class, 3);
		in = pick(PerfectHobbyActivity.class, in, PhoneAuthorize.class, 0, 2);
		// The hobby step ends in phone authorization with type perfect, the same extra
		// PhoneAuthorizeTest starts that screen with.
		assertEquals("perfect", in.getStringExtra("type"));

		JSONObject user = user();
		assertEquals("2", user.getString("sex"));
		assertEquals(date, user.getString("birthday"));
		// Grid positions map to the ids the server serves: industry position 1 gives 22, income 0
		// gives 11, education 3 gives 4, and hobby 0 and 2 give 41 and 43.
		assertEquals("22", user.getString("industry"));
		assertEquals("11", user.getString("monthlyIncome"));
		assertEquals("4", user.getString("education"));
		// The chosen hobby ids are joined with a comma after each one, trailing comma included.
		assertEquals("41,43,", user.getString("hobby"));
		assertEquals("广东省", user.getString("province_name"));
		assertEquals("深圳市", user.getString("city_name"));
		// completing the profile pays 5 yuan, once
		assertEquals("5.00", user.getString("money"));
	}

	@Test
	public void ageStepOffersTheAgeListAndHandsOnTheEarlierSteps() throws Exception {
		// Without a choice the age step refuses to go on; this check needs no login.
		start(PerfectAgeActivity.class).findViewById(R.id.next).performClick();
		assertEquals("必须选择一项才可点击下一步", latestToast());
		Intent in = pick(PerfectAgeActivity.class, new Intent().putExtra("birthday", "2000-01-01").putExtra("province", "广东省")
				.putExtra("city", "深圳市"), PerfectEducationActivity.class, 1);
		// Age position 1 carries id 62, and the birthday, province and city extras pass through
		// unchanged to the education step.
		assertEquals("62", in.getStringExtra("ageID"));
		assertEquals("2000-01-01", in.getStringExtra("birthday"));
		assertEquals("广东省", in.getStringExtra("province"));
		assertEquals("深圳市", in.getStringExtra("city"));
	}

	@Test
	public void locationWithoutACityGoesOn() throws Exception {
		System.setProperty("location.latitude", "22.54");
		System.setProperty("location.province", "广东省");
		// An empty city still counts as a successful fix, and only the province is handed on.
		System.setProperty("location.city", "");
		PerfectLocationActivity loc = start(PerfectLocationActivity.class);
		loc.findViewById(R.id.text).performClick();
		waitToast("定位成功!");
		assertEquals("广东省", next(loc, PerfectBirthdayActivity.class).getStringExtra("province"));
	}

	@Test
	public void hobbyStepFinishedBeforeItsListArrives() throws Exception {
		logIn();
		PerfectHobbyActivity hobby;
		// a slow connection: the server answers only after the tap
		synchronized (TuimaoServer.store()) {
			hobby = start(PerfectHobbyActivity.class);
			hobby.findViewById(R.id.next).performClick();
		}
		assertEquals(PhoneAuthorize.class.getName(), waitForStarted(hobby).getComponent().getClassName());
	}

	@Test
	public void hobbyStepWithAStaleTokenIsRefused() throws Exception {
		logIn();
		// a later login issued another token
		user().put("token", "newer-token");
		PerfectHobbyActivity hobby = start(PerfectHobbyActivity.class);
		final GridView grid = (GridView) hobby.findViewById(R.id.gridview);
		waitFor(new Check() {
			public boolean ok() {
				return grid.getChildCount() > 0;
			}
		});
		hobby.findViewById(R.id.next).performClick();
		// The mismatch surfaces only when next sends the hobbies, after the list has loaded.
		waitToast("登录已失效，请重新登录");
	}
}
