/*
 * Runs the app's screens under Robolectric against the in-process stub server. Before each test
 * the server is started, its store is reloaded and shares are set to complete. After each test,
 * pending main-looper work is drained and the countdown timers started by code requests are
 * cancelled. HTTP replies come back on other threads and are posted to the looper, so the helpers
 * poll the looper until a condition holds. Other helpers seed the login preferences, fill in
 * views, simulate scrolling and dragging, and make one request fail by planting a record that
 * failed later removes.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.kymjs.kjframe.utils.PreferenceHelper;

import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.ShareSDK;

import com.BravoZa.tuimao.utils.PostSMSUtil;

import stubserver.AccountRoutes;
import stubserver.StartApp;
import stubserver.TuimaoServer;

/** Base of the app's tests: the replacement server runs in this JVM, the app talks to it over HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() throws Exception {
		TuimaoServer.start();
		// Tests change the store directly (extra users, ads, planted records), so it is reloaded
		// before every test.
		TuimaoServer.store().reload();
		// Shares succeed by default; a test that wants a cancelled share sets nextResult itself,
		// as popularizeThenShareInvitation does.
		ShareSDK.nextResult = ShareSDK.RESULT_COMPLETE;
	}

	/** The screens {@link #code} asked a code on, whose resend countdowns stop after the test. */
	private static final List<Object> counting = new ArrayList<Object>();

	/** Lets the replies still on their way reach this test's screens, not the next test's (replies start countdowns
	 * too); then stops the countdowns (java.util.Timer threads that outlive a test). */
	@After
	public void drainReplies() throws Exception {
		// Twenty rounds of a 10 ms idle plus a 10 ms sleep give replies still in flight roughly
		// 200–400 ms to arrive and be handled.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		for (Object screen : counting) {
			stopTimers(screen);
		}
		// The list is static, so it is cleared here; otherwise it would keep the finished test's
		// activities.
		counting.clear();
	}

	/** Cancels the Timer fields of the screen and of its PostSMSUtil. */
	private static void stopTimers(Object screen) throws Exception {
		// getDeclaredFields covers only the class's own fields, not inherited ones. A PostSMSUtil
		// field is searched by recursion, so a Timer held there is cancelled too.
		for (Field f : screen.getClass().getDeclaredFields()) {
			// Needed to read private fields.
			f.setAccessible(true);
			Object value = f.get(screen);
			if (value instanceof Timer) {
				((Timer) value).cancel();
			} else if (value instanceof PostSMSUtil) {
				stopTimers(value);
			}
		}
	}

	/** Clicks the code button and returns the code the SMS gateway sent to the phone. */
	protected static String code(Activity a, int button, final String phone) throws Exception {
		// The activity is registered before the click, so drainReplies cancels the countdown the
		// click starts even if the wait below times out.
		counting.add(a);
		a.findViewById(button).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return AccountRoutes.lastCode(phone) != null;
			}
		});
		// Read again after the wait, which has already seen a non-null code for this phone.
		return AccountRoutes.lastCode(phone);
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on other threads), 15 s at most. */
	protected static void waitFor(Check check) throws Exception {
		// The deadline uses wall-clock time. A check that never holds fails the test with an
		// AssertionError after 15 s instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// the app's clock runs with the real one, so delayed posts come due
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// One last full idle runs whatever the awaited reply posted, so callers see the UI
		// settled.
		ShadowLooper.idleMainLooper();
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStarted(final Activity from) throws Exception {
		// A one-element array lets the anonymous Check hand the intent out. getNextStartedActivity
		// removes the intent it returns, so the intent has to be kept when it is found.
		final Intent[] got = new Intent[1];
		waitFor(new Check() {
			public boolean ok() {
				got[0] = shadowOf(from).getNextStartedActivity();
				return got[0] != null;
			}
		});
		return got[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// first requests exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Marks the seeded user as logged in, as the login screen does. */
	protected static void logIn(String uid, String token, String phone) {
		// Writes the "tuimao" preference file under the keys the app reads its session from.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kUID_KEY", uid);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kUTOKEN_KEY", token);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kPHONE_KEY", phone);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "ISLOGIN", true);
	}

	/** Marks the seeded user (uid 10001) as logged in. */
	protected static void logIn() {
		logIn("10001", "demo-token-10001", "13800138000");
	}

	/** The seeded user's record in the server's data. */
	protected static JSONObject user() {
		return TuimaoServer.store().find("users", "uid", 10001);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				// text is the receiver, so a null latest toast gives false rather than an
				// exception.
				return text.equals(latestToast());
			}
		});
	}

	/** Scrolls the list to its end, which asks for the next page. */
	protected static void more(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The listener sees rows 0 to count-1 visible out of count (the end is reached), then the
		// scroll coming to rest.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Makes the server fail the app's next request reading the records of key (it holds one it can't read). */
	protected static void failNext(String key) {
		// Appends a plain string where the server expects record objects. The log is then cleared
		// so that failed matches only an onFailure logged after this point.
		TuimaoServer.store().array(key).put("unreadable");
		ShadowLog.clear();
	}

	/** Waits until the app has had the error reply (the HTTP client logs each reply it hands to onFailure); mends the server. */
	protected static void failed(String key) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
					// Any onFailure entry counts, which is why failNext clears the log first.
					if (item.msg.startsWith("onFailure")) {
						return true;
					}
				}
				return false;
			}
		});
		JSONArray records = TuimaoServer.store().array(key);
		// Removes the last element, the planted string. Nothing may be appended to this array
		// between failNext and here, or a different record is removed.
		records.remove(records.length() - 1);
	}

	/** Drags a finger down the view through the heights ys and lets go. */
	protected static void pull(View view, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first height is the press, the last the release, and everything between is a
			// move. Two heights give a press and a release with no move.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share down time t, are 50 ms apart in event time, and fall at x 100.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
	}

	/** All texts shown under a view. */
	protected static String texts(View v) {
		return StartApp.texts(v);
	}
}
