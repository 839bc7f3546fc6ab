/*
 * Tests the settings tab. The version check shows a newest-version dialog when the stub server's
 * version matches the installed one, and a download dialog when the server's is newer. The cache
 * size counts files under external storage, and clearing removes them. Each entry opens its
 * screen, except that the dynamics and invitation entries first ask a logged-out user to log in.
 */
package com.BravoZa.tuimao.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.AboutActivity;
import com.BravoZa.tuimao.activity.AgreementActivity;
import com.BravoZa.tuimao.activity.BusinessJoinActivity;
import com.BravoZa.tuimao.activity.DynamicActivity;
import com.BravoZa.tuimao.activity.FeedbackActivity;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.PopularizeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingFragmentTest extends AppTestCase {

	private static MainActivity settings() {
		// A judge value of 4 opens the main screen on the settings tab.
		return start(MainActivity.class, new Intent().putExtra("judge", 4));
	}

	/** Clicks "检查更新" and waits for the dialog that holds the view id. */
	private static AlertDialog checkVersion(MainActivity main, final int id) throws Exception {
		main.findViewById(R.id.check_more).performClick();
		// Polled because the dialog appears only after the check answers, and only the latest
		// alert dialog is looked at, and only while it shows.
		waitFor(new Check() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.getWindow().findViewById(id) != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sameVersionSaysNewest() throws Exception {
		MainActivity main = settings();
		assertEquals("当前版本号:V1.0", ((TextView) main.findViewById(R.id.yes_setting)).getText().toString());
		AlertDialog d = checkVersion(main, R.id.ok);
		// The newest-version dialog has no download button.
		assertNull(d.getWindow().findViewById(R.id.download));
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		// Raising the server's version before the screen starts makes the check find an update.
		TuimaoServer.store().object("app_version").put("version", "1.10");
		MainActivity main = settings();
		AlertDialog d = checkVersion(main, R.id.download);
		assertEquals("V1.10", ((TextView) d.getWindow().findViewById(R.id.version)).getText().toString());
		assertEquals("8.6M", ((TextView) d.getWindow().findViewById(R.id.app_size)).getText().toString());
		// Drains any activity started earlier, so the next one read is the download's.
		shadowOf(main).getNextStartedActivity();
		d.getWindow().findViewById(R.id.download).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download opens the package url with ACTION_VIEW.
		assertEquals("https://files.example/tuimao.apk", view.getDataString());
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.BravoZa.tuimao/tuwen");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "a.png"));
		out.write(new byte[2048]);
		out.close();
		MainActivity main = settings();
		TextView size = (TextView) main.findViewById(R.id.size_setting);
		// 2048 bytes show as 2.00KB, which is 2048 / 1024 with two decimals; once cleared, the
		// size reads 0KB with no decimals.
		assertEquals("2.00KB", size.getText().toString());
		main.findViewById(R.id.cache_more).performClick();
		assertEquals("0KB", size.getText().toString());
		// Clearing deletes the directory itself, not only the files in it.
		assertFalse(dir.exists());
	}

	private static String opened(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Null when the click started nothing, as with entries that need a login.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		MainActivity main = settings();
		// Forgets the activities started while the tab was set up, so each check reads only its
		// own click.
		shadowOf(main).clearNextStartedActivities();
		// dynamics and invitation ask to log in first
		assertNull(opened(main, R.id.dynamic_more));
		// A logged-out click shows a dialog offering login instead of opening the screen.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.login));
		assertEquals(FeedbackActivity.class.getName(), opened(main, R.id.feedback_more));
		assertEquals(BusinessJoinActivity.class.getName(), opened(main, R.id.business_join));
		assertEquals(AgreementActivity.class.getName(), opened(main, R.id.agreement_more));
		assertEquals(AboutActivity.class.getName(), opened(main, R.id.aboutus_more));
		// Once logged in, the same two entries open their screens directly.
		logIn();
		assertEquals(DynamicActivity.class.getName(), opened(main, R.id.dynamic_more));
		assertEquals(PopularizeActivity.class.getName(), opened(main, R.id.invite_more));
	}
}
