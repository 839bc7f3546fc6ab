/*
 * Robolectric tests for how the app reacts to incoming pushes. Each test builds a push as JSON and
 * hands it to the PushService stub, which broadcasts it. The test then runs the main looper so the
 * receiver handles the broadcast, and checks the notification posted under id 10086 and the
 * activity its content intent opens. push() builds the usual {data: {...}} shape, while deliver()
 * does the sending, so pushes without a data object call deliver() directly. The login and control
 * pushes post no notification, so their effects are checked through the "tuimao" preferences and
 * the latest toast.
 */
package com.BravoZa.tuimao.recever;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.MessageinfoActivity;
import com.BravoZa.tuimao.activity.MissionDetailsActivity;
import com.BravoZa.tuimao.activity.NoticeInfoActivity;
import com.BravoZa.tuimao.activity.SeckillPackegeActivity;
import com.avos.avoscloud.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TMAVBroadcastReceiverTest extends AppTestCase {

	/** Pushes {data: {push_type, alert, ads_id, ...}} and returns the notification's intent (null: none shown). */
	private static Intent push(String type, long adsId, Object... more) throws Exception {
		JSONObject data = new JSONObject().put("push_type", type).put("alert", "推送内容").put("ads_id", adsId);
		// more is read as alternating key and value, so it must have an even length with a String
		// at each even index. Otherwise the cast or more[i + 1] throws.
		for (int i = 0; i < more.length; i += 2) {
			data.put((String) more[i], more[i + 1]);
		}
		return deliver(new JSONObject().put("data", data));
	}

	private static Intent deliver(JSONObject json) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means a notification left by an earlier push in the same test can't be
		// taken for this one's, so null really means this push showed nothing.
		nm.cancelAll();
		PushService.push(app, json.toString());
		// The broadcast is only queued by sendBroadcast and reaches the receiver when the main
		// looper runs. Reading the notification before this would always give null.
		ShadowLooper.idleMainLooper();
		Notification n = shadowOf(nm).getNotification(10086);
		// getSavedIntent gives the Intent wrapped by the notification's PendingIntent, that is,
		// the screen a tap would open.
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void missionPushOpensTheTaskOfItsType() throws Exception {
		// ads_type picks the screen. For example, ads_type 1 with ads_id 7 opens
		// MissionDetailsActivity with the long extra missionId = 7, while ads_type 4 with ads_id 9
		// opens SeckillPackegeActivity with the id as the String "9" in pid.
		Intent i = push("mission", 7, "ads_type", 1);
		assertEquals(MissionDetailsActivity.class.getName(), target(i));
		assertEquals(7, i.getLongExtra("missionId", 0));
		i = push("mission", 9, "ads_type", 4);
		assertEquals(SeckillPackegeActivity.class.getName(), target(i));
		assertEquals("9", i.getStringExtra("pid"));
		// one meant for another user shows nothing
		assertNull(push("mission", 7, "ads_type", 1, "userid", "20002"));
	}

	@Test
	public void messageAndNoticePushesOpenTheirDetails() throws Exception {
		Intent i = push("message", 3);
		assertEquals(MessageinfoActivity.class.getName(), target(i));
		assertEquals(3, i.getLongExtra("touid", 0));
		// A message push with ads_id 0 opens MainActivity instead of a conversation.
		assertEquals(MainActivity.class.getName(), target(push("message", 0)));
		i = push("notice", 2);
		assertEquals(NoticeInfoActivity.class.getName(), target(i));
		assertEquals(2, i.getLongExtra("touid", 0));
		// a push for a newer app version is left alone
		JSONObject newer = new JSONObject().put("versionCode", 2)
				.put("data", new JSONObject().put("push_type", "notice").put("alert", "新版本").put("ads_id", 2));
		assertNull(deliver(newer));
	}

	@Test
	public void loginPushLogsOutAndControlPushSetsRatio() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// logIn() first marks a user as signed in, so that the login push has a session to end.
		logIn();
		assertNull(push("login", 0));
		// The defaults passed here (true, "x") are the opposite of the expected values, so the
		// assertions pass only if the receiver really wrote false and "".
		assertFalse(PreferenceHelper.readBoolean(app, "tuimao", "ISLOGIN", true));
		assertEquals("", PreferenceHelper.readString(app, "tuimao", "kUTOKEN_KEY", "x"));
		assertEquals("该帐号已在其他地方登陆,您被迫下线", latestToast());

		// A control push carries no data object, so it goes through deliver(). Here too, the
		// defaults read back are the opposite of what the push should write.
		deliver(new JSONObject().put("control", true).put("ratio", 30));
		assertTrue(PreferenceHelper.readBoolean(app, "tuimao", "control", false));
		assertEquals(30, PreferenceHelper.readInt(app, "tuimao", "ratio", 0));
		deliver(new JSONObject().put("control", false));
		assertFalse(PreferenceHelper.readBoolean(app, "tuimao", "control", true));
	}
}
