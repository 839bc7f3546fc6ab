/*
 * Tests identity verification. pickPhoto walks one image through the gallery pick and the crop
 * round trip by feeding results into the activity's shadow. fillIn enters an ID number, sets both
 * sides and submits. The tests check the refusal when one side is missing, the stored fields and
 * the uploaded file after success, and that a rejected token stores nothing.
 */
package com.BravoZa.tuimao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TuimaoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticateActivityTest extends AppTestCase {

	/** Picks a picture for the image view from the gallery; the crop screen writes it where it was told, or is cancelled. */
	private static void pickPhoto(AuthenticateActivity a, int imageId, int cropResult) throws Exception {
		ShadowActivity shadow = shadowOf(a);
		a.findViewById(imageId).performClick();
		// Clicking an image opens a dialog whose photo option starts the gallery pick for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// Answers the pick with a content URI. The activity is expected to respond by starting a
		// crop for it.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		if (cropResult == Activity.RESULT_OK) {
			// The crop intent names its output path in EXTRA_OUTPUT. The test writes a 416x260
			// JPEG at quality 90 there, as a finished crop would.
			Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			FileOutputStream file = new FileOutputStream(new File(out.getPath()));
			Bitmap.createBitmap(416, 260, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
			file.close();
		}
		// The crop result is delivered in either case. On RESULT_CANCELED, the test has written no
		// file.
		shadow.receiveResult(crop, cropResult, new Intent());
		// Runs queued main-thread work, so the activity finishes handling the result before the
		// next step.
		ShadowLooper.idleMainLooper();
	}

	private static AuthenticateActivity fillIn() throws Exception {
		// Creates the external storage directory first, so the crop output path can be written.
		Environment.getExternalStorageDirectory().mkdirs();
		AuthenticateActivity a = start(AuthenticateActivity.class);
		((EditText) a.findViewById(R.id.id_card_edit)).setText("11010519491231002X");
		pickPhoto(a, R.id.authentication_positive_img, Activity.RESULT_OK);
		pickPhoto(a, R.id.authentication_negative_img, Activity.RESULT_OK);
		a.findViewById(R.id.submit).performClick();
		return a;
	}

	@Test
	public void cancelledCropLeavesThatSideToUpload() throws Exception {
		logIn();
		Environment.getExternalStorageDirectory().mkdirs();
		// an earlier visit left its front picture on the card
		pickPhoto(start(AuthenticateActivity.class), R.id.authentication_positive_img, Activity.RESULT_OK);
		AuthenticateActivity a = start(AuthenticateActivity.class);
		((EditText) a.findViewById(R.id.id_card_edit)).setText("11010519491231002X");
		pickPhoto(a, R.id.authentication_positive_img, Activity.RESULT_CANCELED);
		pickPhoto(a, R.id.authentication_negative_img, Activity.RESULT_OK);
		a.findViewById(R.id.submit).performClick();
		assertEquals("请上传身份证正面图片。。。。", latestToast());
	}

	@Test
	public void submitsNumberAndPhotosForReview() throws Exception {
		logIn();
		fillIn();
		waitToast("信息上传成功...");
		JSONObject user = user();
		// After success the record holds identity_auth -2 and the number. The file name at the end
		// of identity_pic2 must exist in the store's files.
		assertEquals(-2, user.getInt("identity_auth"));
		assertEquals("11010519491231002X", user.getString("identity_num"));
		String pic = user.getString("identity_pic2");
		assertEquals(true, TuimaoServer.store().file(pic.substring(pic.lastIndexOf('/') + 1)) != null);
	}

	@Test
	public void refusedUploadSubmitsNothing() throws Exception {
		// Logs in with a token the server rejects, so the upload fails and identity_auth is never
		// set.
		logIn("10001", "stale-token", "13800138000");
		fillIn();
		waitToast("请先登录");
		assertEquals(false, user().has("identity_auth"));
	}
}
