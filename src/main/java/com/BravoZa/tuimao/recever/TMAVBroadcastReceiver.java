/*
 * Handles push broadcasts that carry a JSON payload. Control pushes store a flag and a ratio in
 * preferences; other pushes must pass a version check and are then sent on by push_type. Mission,
 * message and notice pushes pick a target activity. When a push names a user, the notification is
 * posted only on that user's matching device. Login pushes clear the stored session and show a
 * toast, and every notification goes through showNotify with one shared id.
 */
package com.BravoZa.tuimao.recever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.AnswerMissionDetailActivity;
import com.BravoZa.tuimao.activity.AnswerRedActivity;
import com.BravoZa.tuimao.activity.AwardsActivity;
import com.BravoZa.tuimao.activity.BountyRedActivity;
import com.BravoZa.tuimao.activity.MainActivity;
import com.BravoZa.tuimao.activity.MessageinfoActivity;
import com.BravoZa.tuimao.activity.MissionDetailsActivity;
import com.BravoZa.tuimao.activity.NoticeInfoActivity;
import com.BravoZa.tuimao.activity.ScanCodeMissionActivity;
import com.BravoZa.tuimao.activity.SeckillPackegeActivity;
import com.BravoZa.tuimao.activity.WebMissionActivity;
import com.BravoZa.tuimao.activity.WelcomeActivity;
import com.avos.avoscloud.AVOSCloud;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 推送和消息的广播
 * 
 */
public class TMAVBroadcastReceiver extends BroadcastReceiver {

	public static final String RECEVER_TYPE_MISSON_ = "mission";// 任务推送
	public static final String RECEVER_TYPE_MESSAGE = "message";// 消息推送
	public static final String RECEVER_TYPE_NOTICE = "notice";// 通知推送
	public static final String RECEVER_TYPE_LOGIN = "login";// 登录推送

	/**
	 * 消息推送广播的action
	 */
	public static final String TUIMAO_RECEVER = "com.tuimao.recever.push";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(TUIMAO_RECEVER)) {
				// The payload is the JSON string in the com.avos.avoscloud.Data extra. A null
				// action, a missing extra or bad JSON throws; the catch below logs it and nothing
				// is shown.
				JSONObject jsonObj = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				KJLoger.debug("广播接收消息:" + jsonObj);
				if (jsonObj.has("control")) { // 推送的控制操作
					// A control value that is false or not a boolean turns control off. A value of
					// true turns it on and stores ratio, or 0 when ratio is absent.
					if (!jsonObj.optBoolean("control", false)) {
						PreferenceHelper.write(context, "tuimao", "control", false);
					} else {
						PreferenceHelper.write(context, "tuimao", "control", true);
						PreferenceHelper.write(context, "tuimao", "ratio",
								jsonObj.optInt("ratio", 0));
					}
				} else {
					// A push without versionCode reads as 0.
					int versionCode = jsonObj.optInt("versionCode", 0);
					// 推送版本小于或者等于当前版本才弹窗
					if (versionCode <= SystemTool.getAppVersionCode(context)) {
						doOparetion(context, jsonObj);
					}
				}

			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}

	/**
	 * 推送解析
	 * 
	 * @param context
	 * @param jsonObj
	 */
	private void doOparetion(Context context, JSONObject jsonObj) {
		// A push with no data object leaves json null, and the resulting exception is caught in
		// onReceive.
		JSONObject json = jsonObj.optJSONObject("data");
		String alert = json.optString("alert").trim();
		// With an empty alert the method returns before any branch, so even a login push is then
		// ignored.
		if (TextUtils.isEmpty(alert))
			return;
		long adsId = json.optLong("ads_id", 0);
		int ads_type = json.optInt("ads_type", 0);
		String userid = json.optString("userid", "").trim();
		String push_type = json.optString("push_type", "").trim();
		String device_id = json.optString("device_id", "").trim();
		// 跳转页面
		Intent resultIntent = null;

		if (push_type.equals(RECEVER_TYPE_MISSON_)) {

			// ads_type picks the screen, and most cases pass ads_id as a long extra named
			// missionId. E.g. ads_type 2 with ads_id 57 opens AnswerRedActivity with missionId
			// 57L.
			switch (ads_type) {
			case 1:
			case 11:
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						MissionDetailsActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			case 2:
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						AnswerRedActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			case 3:
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						MissionDetailsActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			case 4:
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						SeckillPackegeActivity.class);
				// Unlike the other cases, the id goes as a String under pid, so ads_id 57 becomes
				// "57".
				resultIntent.putExtra("pid", adsId + "");

			}
				break;
			case 5:
				// Case 5 and unlisted types open WelcomeActivity, built from the receiver's
				// context rather than the application context.
				resultIntent = new Intent(context, WelcomeActivity.class);
				break;
			case 6:
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						AnswerMissionDetailActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			case 7: {
				resultIntent = new Intent(AVOSCloud.applicationContext,
						WebMissionActivity.class);
				resultIntent.putExtra("missionId", adsId);
				// This screen also gets the type itself as ads_type.
				resultIntent.putExtra("ads_type", 7);
			}
				break;
			case 8:// 奖品
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						AwardsActivity.class);
				resultIntent.putExtra("missionId", adsId);

			}
				break;
			case 9:// 悬赏令
			{
				resultIntent = new Intent(AVOSCloud.applicationContext,
						BountyRedActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			case 12: {
				resultIntent = new Intent(AVOSCloud.applicationContext,
						ScanCodeMissionActivity.class);
				resultIntent.putExtra("missionId", adsId);
			}
				break;
			default:
				resultIntent = new Intent(context, WelcomeActivity.class);
				break;
			}
			// A non-empty userid targets one user: the notification shows only when the stored
			// kUID_KEY equals userid and the phone IMEI equals device_id. An empty userid notifies
			// every device.
			if (!TextUtils.isEmpty(userid)) {// 确认是否是指定人发送的通知
				if (PreferenceHelper.readString(context, "tuimao", "kUID_KEY", "")
						.equals(userid)) {
					if (SystemTool.getPhoneIMEI(context).equals(device_id)) {
						showNotify(alert, resultIntent);
					}
				}
			} else {
				showNotify(alert, resultIntent);
			}

		} else if (push_type.equals(RECEVER_TYPE_MESSAGE)) {
			// An ads_id of zero or less, including a missing one, opens MainActivity; a positive
			// one opens MessageinfoActivity. Both carry the id as touid.
			if (adsId <= 0) {
				resultIntent = new Intent(AVOSCloud.applicationContext, MainActivity.class);

			} else {
				resultIntent = new Intent(AVOSCloud.applicationContext,
						MessageinfoActivity.class);

			}
			resultIntent.putExtra("action", RECEVER_TYPE_MESSAGE);
			resultIntent.putExtra("touid", adsId);
			// Same targeting rule as above. userid is trimmed and defaults to "", so this test
			// matches the isEmpty checks.
			if (!userid.equals("")) {// 确认是否是指定人发送的通知
				if (PreferenceHelper.readString(context, "tuimao", "kUID_KEY", "")
						.equals(userid)) {
					if (SystemTool.getPhoneIMEI(context).equals(device_id)) {
						showNotify(alert, resultIntent);
					}
				}
			} else {
				showNotify(alert, resultIntent);
			}
		} else if (push_type.equals(RECEVER_TYPE_NOTICE)) {
			resultIntent = new Intent(AVOSCloud.applicationContext,
					NoticeInfoActivity.class);
			resultIntent.putExtra("action", RECEVER_TYPE_NOTICE);
			resultIntent.putExtra("touid", adsId);
			if (!TextUtils.isEmpty(userid)) {// 确认是否是指定人发送的通知
				if (PreferenceHelper.readString(context, "tuimao", "kUID_KEY", "")
						.equals(userid)) {
					if (SystemTool.getPhoneIMEI(context).equals(device_id)) {
						showNotify(alert, resultIntent);
					}
				}
			} else {
				showNotify(alert, resultIntent);
			}
		} else if (push_type.equals(RECEVER_TYPE_LOGIN)) {

			// Signs out locally by clearing the login flag and the stored id, name, phone and
			// token. No notification is posted.
			PreferenceHelper.write(context, "tuimao", "ISLOGIN", false);
			PreferenceHelper.write(context, "tuimao", "kUID_KEY","");
			PreferenceHelper.write(context, "tuimao", "kUNAME_KEY","");
			PreferenceHelper.write(context, "tuimao", "kPHONE_KEY","");
			PreferenceHelper.write(context, "tuimao", "kUTOKEN_KEY", "");
			Toast.makeText(
					context,
					"该帐号已在其他地方登陆,您被迫下线", Toast.LENGTH_LONG)
					.show();

		}

	}

	/**
	 * 显示推送通知
	 * 
	 * @param alert
	 * @param resultIntent
	 */
	private void showNotify(String alert, Intent resultIntent) {

		// Request code 0 with FLAG_UPDATE_CURRENT means a later push to the same activity replaces
		// the extras of the earlier pending intent instead of adding a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				AVOSCloud.applicationContext, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						AVOSCloud.applicationContext.getResources().getString(
								R.string.app_name)).setContentText(alert)
				.setTicker(alert);
		mBuilder.setContentIntent(pendingIntent);
		// Tapping the notification dismisses it.
		mBuilder.setAutoCancel(true);
		Notification notification = mBuilder.build();
		// Set after build, so of the system defaults only the sound is used.
		notification.defaults = Notification.DEFAULT_SOUND;

		// With one fixed id, each new push replaces the notification already shown instead of
		// stacking.
		int mNotificationId = 10086;
		NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotifyMgr.notify(mNotificationId, notification);
	}

}
