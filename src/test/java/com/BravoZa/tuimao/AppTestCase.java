package com.BravoZa.tuimao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.kymjs.kjframe.utils.PreferenceHelper;

import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.ShareSDK;

import stubserver.StartApp;
import stubserver.TuimaoServer;

/** Base of the app's tests: the replacement server runs in this JVM, the app talks to it over HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() throws Exception {
		TuimaoServer.start();
		TuimaoServer.store().reload();
		ShareSDK.nextResult = ShareSDK.RESULT_COMPLETE;
	}

	/** Lets the replies still on their way reach this test's screens, not the next test's. */
	@After
	public void drainReplies() throws Exception {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on other threads), 8 s at most. */
	protected static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// the app's clock runs with the real one, so delayed posts come due
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStarted(final Activity from) throws Exception {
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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Marks the seeded user as logged in, as the login screen does. */
	protected static void logIn(String uid, String token, String phone) {
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kUID_KEY", uid);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kUTOKEN_KEY", token);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "kPHONE_KEY", phone);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "tuimao", "ISLOGIN", true);
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All texts shown under a view. */
	protected static String texts(View v) {
		return StartApp.texts(v);
	}
}
