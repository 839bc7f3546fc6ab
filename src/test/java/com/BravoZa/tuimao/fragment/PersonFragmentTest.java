/*
 * Tests the personal tab of the main screen for logged-in and logged-out users. A test content
 * provider answers the app's picture insert and query, so an avatar can be picked, cropped and
 * uploaded, after which the stub server's file must be as long as the local one. Other tests check
 * that returning to the tab refreshes the balance and today's income, that logging out clears the
 * login flag, and that a logged-out user is offered the login screen.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonFragmentTest extends AppTestCase {

	/** The device's media store: the one picture put in it is written to file() (see registerOutputStream). */
	public static class MediaStoreDevice extends ContentProvider {
		/**
		 * The one file that every media row points to, in the app's cache directory.
		 */
		static File file() {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media1.jpg");
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Every insert gets id 1, which matches the URI the test ties to an output stream, so
			// the written picture lands in file().
			return ContentUris.withAppendedId(uri, 1);
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Returns one row whose DATA column is file()'s path, whatever the query asks.
			cursor.addRow(new Object[] { file().getPath() });
			return cursor;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 1;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	private static MainActivity personTab() {
		// A judge value of 3 opens the main screen on the personal tab.
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("judge", 3));
	}

	@Test
	public void showsTheUserAndUploadsANewAvatar() throws Exception {
		logIn();
		final MainActivity main = personTab();
		final TextView name = (TextView) main.findViewById(R.id.name_person);
		waitFor(new Check() {
			public boolean ok() {
				return name.getText().length() > 0;
			}
		});
		assertEquals("推猫用户", name.getText().toString());
		// The personal tab is taken as fragment 1 of the main screen's fragment manager.
		PersonFragment person = (PersonFragment) main.getFragmentManager().getFragments().get(1);
		main.findViewById(R.id.icon_person).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		// The picker's result is delivered by hand: an image picked under request code 2 leads to
		// a crop intent, which is checked next.
		person.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("com.android.camera.action.CROP", shadowOf(main).getNextStartedActivity().getAction());
		// The provider and the output stream are set up before the result with request code 3 is
		// delivered, because that result is the one followed by the upload.
		Robolectric.setupContentProvider(MediaStoreDevice.class, "media");
		shadowOf(main.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new FileOutputStream(MediaStoreDevice.file()));
		// The cropped 250 by 250 bitmap arrives in the data extra.
		person.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		waitToast("头像上传成功！");
		String url = user().getString("headimg");
		// The server file is named by the last path segment of the headimg url, and its byte
		// length must equal the local file's.
		assertEquals(MediaStoreDevice.file().length(), TuimaoServer.store().file(url.substring(url.lastIndexOf('/') + 1)).length);
	}

	@Test
	public void theFirstReturnToTheTabShowsNewFiguresAndLogOutLogsOut() throws Exception {
		logIn();
		MainActivity main = personTab();
		final TextView balance = (TextView) main.findViewById(R.id.balance_person);
		waitFor(new Check() {
			public boolean ok() {
				return balance.getText().toString().equals("0.00");
			}
		});
		// a task paid 0.60 today and 0.20 went out: today's income counts what came in
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		TuimaoServer.store().array("funds_records").put(new JSONObject().put("uid", 10001).put("amount", "0.60").put("add_date", now))
				.put(new JSONObject().put("uid", 10001).put("amount", "-0.20").put("add_date", now));
		user().put("money", "0.40");
		// Leaving the tab and coming back is what brings in the new figures.
		main.findViewById(R.id.rdb_mission).performClick();
		main.findViewById(R.id.rdb_person).performClick();
		waitFor(new Check() {
			public boolean ok() {
				return balance.getText().toString().equals("0.40");
			}
		});
		assertEquals("0.60", ((TextView) main.findViewById(R.id.day_person)).getText().toString());
		main.findViewById(R.id.exit_person).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		// The default of true makes a missing flag fail, so the flag must actually be written as
		// false.
		assertFalse(PreferenceHelper.readBoolean(main, "tuimao", "ISLOGIN", true));
		// 设置 → 推猫动态 asks to log in instead of opening the dynamics
		main.findViewById(R.id.rdb_set).performClick();
		main.findViewById(R.id.dynamic_more).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void notLoggedInOffersLogin() throws Exception {
		MainActivity main = personTab();
		// Opening the tab while logged out shows a toast at once.
		assertEquals("请登录后查看个人信息", latestToast());
		main.findViewById(R.id.login_person).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
	}
}
